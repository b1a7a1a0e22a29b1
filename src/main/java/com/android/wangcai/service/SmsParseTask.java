package com.android.wangcai.service;

import com.android.wangcai.database.BillDao;
import com.android.wangcai.model.SmsMessage;
import com.android.wangcai.sms.SmsParser;
import com.android.wangcai.sms.TradeInfo;

/**
 * Parses off the main thread. Only a non-null result is posted to the service's handler, which
 * shows the notification.
 */
class SmsParseTask implements Runnable { // thread that parses this sms and shows notification of new payment
	final SmsContentWatcherService service;
	final SmsParser parser;
	final SmsMessage sms;

	SmsParseTask(SmsContentWatcherService service, SmsParser parser, SmsMessage sms) {
		this.service = service;
		this.parser = parser;
		this.sms = sms;
	}

	@Override
	public void run() {
		// Tasks run one at a time, so a message already stored by an earlier task is seen here.
		if (BillDao.getInstance(service).existsBill(parser.smsHash(sms))) return;
		TradeInfo trade = parser.parseMessage(service, sms);

		if (trade != null) {
			SmsContentWatcherService.handler.post(service.new SmsNotifyTask(trade)); // run in UI thread
		}
	}
}
