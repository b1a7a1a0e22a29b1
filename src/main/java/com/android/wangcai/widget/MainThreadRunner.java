/*
 * Static helper that queues Runnables as messages on one shared Handler and runs each one when the
 * handler's looper delivers it. The handler is created without a Looper argument, so it binds to
 * the looper of the thread that first loads this class.
 */
package com.android.wangcai.widget;

import android.os.Handler;
import android.os.Message;

public class MainThreadRunner {
    public static final int DEFAULT_DELAY = 16;
    private static final int WHAT_RUN = 1000;

    private static final Handler HANDLER = new MainHandler();

    private MainThreadRunner() {
        throw new UnsupportedOperationException();
    }

    /**
     * Even the plain post waits DEFAULT_DELAY, 16 ms, rather than running on the next loop pass.
     */
    public static void post(Runnable runnable) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = runnable;
        HANDLER.sendMessageDelayed(msg, DEFAULT_DELAY);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = runnable;
        HANDLER.sendMessageDelayed(msg, delayMillis);
    }

    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RUN:
                    if (msg.obj != null) {
                        Runnable runnable = (Runnable) msg.obj;
                        runnable.run();
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
