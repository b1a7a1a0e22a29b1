/*
 * Carries one progress step of an SmsParser run, with the totals and the message text, to the main
 * thread. The listener is read when it runs, and a null listener skips the report.
 */
package com.android.wangcai.sms;

/**
 * Posted to the main thread for each message handled; reports progress to the listener.
 */
class ProgressNotifier implements Runnable {
    final SmsParser parser;
    final int total;
    final int count;
    final String content;

    ProgressNotifier(SmsParser parser, int total, int count, String content) {
        this.parser = parser;
        this.total = total;
        this.count = count;
        this.content = content;
    }

    @Override
    public void run() {
        if (parser.listener != null) {
            parser.listener.onProgress(total, count, content);
        }
    }
}
