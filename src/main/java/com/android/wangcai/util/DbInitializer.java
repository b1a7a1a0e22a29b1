package com.android.wangcai.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.android.wangcai.R;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.KeyValuePair;
import com.android.wangcai.parser.MatchRuleParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库创建时从 res/raw 载入初始数据：匹配规则、银行、银行业务、业务种类。
 * Each loader writes through the DAO method that takes the open database, because it runs inside
 * BillBankDbHelper.onCreate: opening or closing the database here would break the creation.
 */
public class DbInitializer {
	private static final String TAG = "DbInitializer";

	private DbInitializer() {
	}

	/**
	 * res/raw/match_rule: the reply of get_matche_rule_v2, read by MatchRuleParser.
	 */
	public static boolean loadMatchRules(Context context, SQLiteDatabase db) {
		MatchRuleParser parser = new MatchRuleParser();
		InputStream stream = context.getResources().openRawResource(R.raw.match_rule);
		try {
			if (!parser.parseStream(stream) || parser.getMatchRule() == null) {
				Logger.error(TAG, "match_rule not loaded");
				return false;
			}
		} finally {
			close(stream);
		}
		return MatchRuleDao.getInstance(context).replaceRule(parser.getMatchRule(),
				parser.getConfigVersion(), db);
	}

	/**
	 * res/raw/banks: &lt;banks cfg_version&gt; of &lt;bank id name phones/&gt;.
	 */
	public static boolean loadBanks(Context context, SQLiteDatabase db) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int version = readRows(context, R.raw.banks, "bank", rows);
		List<BankDetail> banks = new ArrayList<BankDetail>();
		for (Map<String, String> row : rows) {
			// BankDetail's bankName holds the bank id and bankCode the name shown.
			banks.add(new BankDetail(row.get("id"), row.get("name"), row.get("phones")));
		}
		return BankStorage.getInstance(context).saveBanksInTransaction(banks, version, db);
	}

	/**
	 * res/raw/banks_services: &lt;services cfg_version&gt; of
	 * &lt;service bankId type serviceTypeId phone detail content/&gt;; type 1 is an SMS service, 2 a phone
	 * service.
	 */
	public static boolean loadBankServices(Context context, SQLiteDatabase db) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int version = readRows(context, R.raw.banks_services, "service", rows);
		List<BankServiceModel> services = new ArrayList<BankServiceModel>();
		for (Map<String, String> row : rows) {
			BankServiceModel service = new BankServiceModel();
			service.setBankId(row.get("bankId"));
			service.setType(Integer.parseInt(row.get("type")));
			service.setServiceTypeId(Integer.parseInt(row.get("serviceTypeId")));
			service.setPhone(row.get("phone"));
			service.setDetail(row.get("detail"));
			service.setContent(row.get("content"));
			services.add(service);
		}
		return BankServiceDao.getInstance(context).replaceBankServices(services, version, db);
	}

	/**
	 * res/raw/bank_service_type: &lt;service_types cfg_version&gt; of &lt;service_type id name/&gt;.
	 */
	public static boolean loadBankServiceTypes(Context context, SQLiteDatabase db) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int version = readRows(context, R.raw.bank_service_type, "service_type", rows);
		List<KeyValuePair> types = new ArrayList<KeyValuePair>();
		for (Map<String, String> row : rows) {
			KeyValuePair type = new KeyValuePair();
			type.setKey(row.get("id"));
			type.setValue(row.get("name"));
			types.add(type);
		}
		return ServiceTypeDao.getInstance(context).replaceServiceTypes(types, version, db);
	}

	/**
	 * Adds the attributes of every element named tag to rows and returns the cfg_version of the
	 * file (0 when absent).
	 */
	private static int readRows(Context context, int rawId, String tag, List<Map<String, String>> rows) {
		int version = 0;
		InputStream stream = context.getResources().openRawResource(rawId);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String version_s = parser.getAttributeValue(null, "cfg_version");
					if (version_s != null) {
						version = Integer.parseInt(version_s);
					}
					if (tag.equals(parser.getName())) {
						Map<String, String> row = new java.util.HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						rows.add(row);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.error(TAG, "read raw " + tag + " error:" + e.toString());
		} finally {
			close(stream);
		}
		return version;
	}

	private static void close(InputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
			// ignore exception
		}
	}
}
