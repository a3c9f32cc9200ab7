/*
 * Thread whose run only posts the given Runnable to the given Handler, so the Runnable executes on
 * that Handler's thread rather than this one.
 */
package com.beldavan.billing;

import android.os.Handler;

public class DoSomethingThread extends Thread {

    private Handler  handler;
    private final Runnable listener;

    public DoSomethingThread(Handler _handler, Runnable _listener) {
        this.handler  = _handler;
        this.listener = _listener;
    }
    @Override
    public void run() {
        handler.post(listener);
    }
}
