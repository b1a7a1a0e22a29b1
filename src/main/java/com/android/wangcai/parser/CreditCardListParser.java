/*
 * Parses the get_credit_card_list XML reply into paging numbers and a list of CreditCardItem
 * objects. parseStream saves the response to a file in the app's files directory, reopens it and
 * passes it to parseXml. parseXml checks the info tag through handleInfo, reads currentPage and
 * totalPage from the credit_card_list tag, and builds one item from each credit_card tag. The
 * getters return what the last parse left behind.
 */
package com.android.wangcai.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.util.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CreditCardListParser extends ApiResponse {
	private static final String TAG = "GetCreditCardListResultData";
	private int totalPage;
	private int currentPage;
	private List<CreditCardItem> creditCards;
	private Context context;

	public CreditCardListParser(Context context) {
		this.context = context;
	}

	public List<CreditCardItem> getCreditCards() {
		return creditCards;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public String getApiName() {
		return "get_credit_card_list";
	}

	@Override
	public boolean parseStream(InputStream stream) {
		// 先将inputstream保存为文件 然后再重新读
		String path = context.getFilesDir().getAbsolutePath() + "/";
		try {
			OutputStream outputStream = new FileOutputStream(path
					+ "temp_apply_card.xml");
			FileUtil.copyStream(stream, outputStream);
			outputStream.close();
			// The parse reads the saved copy; if copying or reopening throws, stream keeps
			// pointing at the caller's stream and parsing goes on with it.
			stream = FileUtil.openFileStream(context, "temp_apply_card.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean result = parseXml(stream);
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean parseXml(InputStream stream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, attributes written without a prefix are looked up below with an
			// empty namespace string.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				if (eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					if (TextUtils.equals(name, "info")) {
						if (!handleInfo(parseAttributes(xpp))) {
							return false;
						}
					} else if (TextUtils.equals(name, "credit_card_list")) {
						// Each credit_card_list tag starts a new list, so cards from an earlier
						// list are dropped. A missing or non-numeric currentPage or totalPage
						// makes Integer.valueOf throw, and the method returns false.
						creditCards = new ArrayList<CreditCardItem>();
						currentPage = Integer.valueOf(xpp.getAttributeValue("",
								"currentPage"));
						totalPage = Integer.valueOf(xpp.getAttributeValue("",
								"totalPage"));
					} else if (TextUtils.equals(name, "credit_card")) {
						String iconUrl = xpp.getAttributeValue("", "icon_url");
						String bankName = xpp.getAttributeValue("", "bank_name");
						String url = xpp.getAttributeValue("", "request_url");
						// A credit_card tag before any credit_card_list tag finds creditCards null
						// and throws, which ends in false; missing card attributes are passed on
						// as null.
						creditCards.add(new CreditCardItem(iconUrl, bankName, url));
					}
				}
				eventType = xpp.next();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		// Reached only after an exception, which is logged above.
		return false;
	}
}
