/*
 * Each loader parses its raw resource, a saved server reply, with the matching ApiResponse. It
 * then passes the parsed data and version to a DAO method along with the database being created. A
 * loader returns true only when both the parse and the store succeed, so the caller can tell which
 * seed is missing.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.R;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.parser.BankServiceResponse;
import com.android.wangcai.parser.BankServiceTypeResponse;
import com.android.wangcai.parser.BanksInfoResponse;
import com.android.wangcai.parser.MatchRuleParser;

import java.io.InputStream;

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
	 * res/raw/match_rule: the reply of get_matche_rule_v2 (MatchRuleParser).
	 */
	public static boolean loadMatchRules(Context context, SQLiteDatabase db) {
		MatchRuleParser parser = new MatchRuleParser();
		// A reply that parses but holds no rule counts as a failure, so replaceRule never receives
		// null.
		if (!parse(context, R.raw.match_rule, parser) || parser.getMatchRule() == null) {
			return false;
		}
		return MatchRuleDao.getInstance(context).replaceRule(parser.getMatchRule(),
				parser.getConfigVersion(), db);
	}

	/**
	 * res/raw/banks: the reply of get_banks_info (BanksInfoResponse).
	 */
	public static boolean loadBanks(Context context, SQLiteDatabase db) {
		BanksInfoResponse response = new BanksInfoResponse();
		// && short-circuits: if parsing fails, the DAO is never called and nothing is written.
		return parse(context, R.raw.banks, response) && BankStorage.getInstance(context)
				.saveBanksInTransaction(response.getBanks(), response.getVersion(), db);
	}

	/**
	 * res/raw/banks_services: the reply of get_banks_service (BankServiceResponse).
	 */
	public static boolean loadBankServices(Context context, SQLiteDatabase db) {
		BankServiceResponse response = new BankServiceResponse();
		return parse(context, R.raw.banks_services, response) && BankServiceDao.getInstance(context)
				.replaceBankServices(response.getBankServices(), response.getVersion(), db);
	}

	/**
	 * res/raw/bank_service_type: the reply of get_bank_service_type (BankServiceTypeResponse).
	 */
	public static boolean loadBankServiceTypes(Context context, SQLiteDatabase db) {
		BankServiceTypeResponse response = new BankServiceTypeResponse();
		return parse(context, R.raw.bank_service_type, response) && ServiceTypeDao.getInstance(context)
				.replaceServiceTypes(response.getServiceTypes(), response.getVersion(), db);
	}

	private static boolean parse(Context context, int rawId, ApiResponse response) {
		// An unknown id throws here, before the try, so in that case there is no stream to close.
		InputStream stream = context.getResources().openRawResource(rawId);
		try {
			if (!response.parseStream(stream)) {
				Logger.error(TAG, "seed not loaded: " + response.getApiName());
				return false;
			}
			return true;
		} finally {
			// Also runs when parseStream throws. That exception is not caught here and reaches the
			// loader's caller.
			close(stream);
		}
	}

	private static void close(InputStream stream) {
		try {
			// A failing close is ignored, since the data is already parsed and the result stands.
			stream.close();
		} catch (Exception e) {
			// ignore exception
		}
	}
}
