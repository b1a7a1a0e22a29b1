/*
 * Carries the final totals and card list of an SmsParser run to the main thread. The parser's
 * listener is read only when run executes, so a listener removed meanwhile means the result is
 * dropped.
 */
package com.android.wangcai.sms;

import java.util.List;

/**
 * Posted to the main thread when a parse run ends; hands the result to the listener.
 */
class ListResultNotifier implements Runnable {
    final SmsParser parser;
    final int total;
    final int count;
    final List<String> cardList;

    ListResultNotifier(SmsParser parser, int total, int count, List<String> cardList) {
        this.parser = parser;
        this.total = total;
        this.count = count;
        this.cardList = cardList;
    }

    @Override
    public void run() {
        if (parser.listener != null) {
            parser.listener.onComplete(total, count, cardList);
        }
    }
}
