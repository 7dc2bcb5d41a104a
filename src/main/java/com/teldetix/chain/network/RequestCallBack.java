package com.teldetix.chain.network;

/** Work for ThreadTask: callInThread runs off the main thread, callInMain gets its result on it. */
public interface RequestCallBack {
    Object callInThread(Object... params);

    void callInMain(Object obj);
}
