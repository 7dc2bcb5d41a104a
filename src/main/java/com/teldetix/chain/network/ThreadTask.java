package com.teldetix.chain.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a RequestCallBack in the background and hands its result to the main thread; reusable until
 * cancelled.
 */
public class ThreadTask {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack callBack;
    private volatile boolean cancelled;

    public ThreadTask(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    public void execute(final Object... params) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = callBack.callInThread(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) callBack.callInMain(result);
                    }
                });
            }
        });
    }

    /** Results that arrive after this are dropped. */
    public void cancel() {
        cancelled = true;
    }
}
