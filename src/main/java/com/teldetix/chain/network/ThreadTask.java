package com.teldetix.chain.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a RequestCallBack in the background and hands its result to the main thread; reusable. */
public class ThreadTask {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack callBack;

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
                        callBack.callInMain(result);
                    }
                });
            }
        });
    }
}
