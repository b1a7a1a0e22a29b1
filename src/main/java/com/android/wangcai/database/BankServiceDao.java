/*
 * Reads and rewrites the bankService table, which holds service entries for banks keyed by bank id
 * and service type id. Each public method takes the lock obtained from the database helper and
 * opens a database from that helper. It then runs its query or transaction, and in a finally block
 * closes the cursor and database before releasing the lock. Replacing the list empties the table
 * and reinserts every entry, stamping each row with one version number that getVersion later reads
 * back. Reads that need a service type name join against the serviceType table managed by
 * ServiceTypeDao.
 */
package com.android.wangcai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.BankServiceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class BankServiceDao {
	static final String TABLE_NAME = "bankService";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_BANK_ID = "bankId";
	static final String COLUMN_TYPE = "type";
	static final String COLUMN_PHONE = "phone";
	static final String COLUMN_SERVICE_TYPE_ID = "serviceTypeId";
	static final String COLUMN_CONTENT = "content";
	static final String COLUMN_DETAIL = "detail";
	static final String COLUMN_VERSION = "version";
	
	private BillBankDbHelper databaseHelper;
	/**
	 * Taken from the database helper rather than created here, and held around every database
	 * access in this class.
	 */
	private ReentrantLock lock;
	private static BankServiceDao instance;
	private BankServiceDao(Context context) {
		databaseHelper = BillBankDbHelper.getInstance(context);
		lock = databaseHelper.getLock();
	}
	
	/**
	 * Creates the instance lazily on the first call; later calls ignore their context argument and
	 * return the existing object.
	 */
	public static BankServiceDao getInstance(Context context) {
		if(instance == null) {
			instance = new BankServiceDao(context);
		}
		return instance;
	}
	
	/**
	 * Opens a writable database, delegates to the three-argument overload, then closes it. The
	 * overload locks again, which a ReentrantLock allows for the same thread, so the hold count
	 * reaches two and both unlocks are needed. The database is closed only after the overload has
	 * ended its transaction.
	 */
	public boolean replaceBankServices(List<BankServiceModel> bankServiceList,int version){
		SQLiteDatabase database = null;
		try {
			lock.lock();
			database = databaseHelper.getWritableDatabase();
			return replaceBankServices(bankServiceList,version,database);
		} finally {
			if(database!=null)
				database.close();
			lock.unlock();
		}
	}
	
	/**
	 * 替换银行业务服务信息
	 * @param bankServiceList
	 * @param database
	 */
	public boolean replaceBankServices(List<BankServiceModel> bankServiceList,int version,SQLiteDatabase database){
		// This return happens before the try, so its finally block never runs and no unlock occurs
		// without a matching lock.
		if(bankServiceList == null || database == null) return false;
		boolean result = false;
		try {
			//清空数据
			lock.lock();
			// The delete and all inserts share one transaction. If any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, leaving the
			// previous rows in place. An empty list commits an empty table.
			database.beginTransaction();
			database.execSQL("DELETE FROM " + TABLE_NAME);
			
			for (BankServiceModel bankService : bankServiceList) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_BANK_ID, bankService.getBankId());
				contentValues.put(COLUMN_TYPE, bankService.getType());
				contentValues.put(COLUMN_PHONE, bankService.getPhone());
				contentValues.put(COLUMN_DETAIL, bankService.getDetail());
				contentValues.put(COLUMN_SERVICE_TYPE_ID, bankService.getServiceTypeId());
				contentValues.put(COLUMN_CONTENT, bankService.getContent());
				// Every row gets the same version, which is why getVersion can read it from any
				// single row.
				contentValues.put(COLUMN_VERSION, version);
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so such a row is dropped while the others still commit.
				database.insert(TABLE_NAME, null, contentValues);
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		finally{
			if(database!=null){
				// Commits only if setTransactionSuccessful was reached, otherwise rolls back; the
				// database itself stays open because the caller owns it.
				database.endTransaction();
			}
			lock.unlock();
		}
		return result;
	}
	
	/**
	 * 根据Id判断银行的服务是否存在
	 * @param bankId 银行Id
	 */
	public boolean hasBankService(String bankId,int serviceTypeId) {
		// Stays false when no row matches both ids, and also when the query throws.
		boolean result = false;
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			StringBuilder selection = new StringBuilder();
			selection.append(COLUMN_BANK_ID).append("=?")
					.append(" and ").append(COLUMN_SERVICE_TYPE_ID).append("=").append(serviceTypeId);
			cursor = database.query(TABLE_NAME, null,selection.toString() ,new String[] { bankId }, null, null,
					null);
			result = cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		return result;
	}
	
	/**
	 * 获取单个银行业务服务信息
	 * @param bankId 银行ID
	 * @param serviceTypeId 业务类型ID
	 */
	public BankServiceModel getBankService(String bankId,int serviceTypeId) {
		// Only the first matching row is read. The result stays null when nothing matches, when
		// the service type id has no serviceType row in the join, or when the query throws.
		BankServiceModel result = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			cursor = database
					.rawQuery(
							"SELECT bankService.*,serviceType.serviceTypeName FROM bankService,serviceType WHERE bankService.serviceTypeId=serviceType.serviceTypeId AND bankId=? AND bankService.serviceTypeId=?",
							new String[] { bankId,""+serviceTypeId });
			if (cursor.moveToFirst()) {
				result = new BankServiceModel();
				result.setBankId(cursor.getString(cursor
						.getColumnIndex(COLUMN_BANK_ID)));
				result.setType(cursor.getInt(cursor
						.getColumnIndex(COLUMN_TYPE)));
				result.setPhone(cursor.getString(cursor
						.getColumnIndex(COLUMN_PHONE)));
				result.setDetail(cursor.getString(cursor
						.getColumnIndex(COLUMN_DETAIL)));
				result.setServiceTypeId(cursor.getInt(cursor
						.getColumnIndex(COLUMN_SERVICE_TYPE_ID)));
				result.setServiceTypeName(cursor.getString(cursor
						.getColumnIndex(ServiceTypeDao.COLUMN_SERVICE_TYPE_NAME)));
				result.setContent(cursor.getString(cursor
						.getColumnIndex(COLUMN_CONTENT)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		return result;
	}

	/**
	 * 根据银行ID获取银行业务服务信息
	 * 
	 * @param bankId
	 */
	public ArrayList<BankServiceModel> getPrimaryBankServices(String bankId) {
		// Type 1 selects primary services for the bank, and getSecondaryBankServices uses type 2.
		return queryBankServices(bankId,1);
	}
	
	public ArrayList<BankServiceModel> getSecondaryBankServices(String bankId){
		return queryBankServices(bankId,2);
	}

	private ArrayList<BankServiceModel> queryBankServices(String bankId,int type) {
		// Runs the same join as getBankService but collects every row of the given type for one
		// bank. It returns null, not an empty list, when no row matches or the query fails, so
		// callers must check for null.
		ArrayList<BankServiceModel> resultList = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			cursor = database
					.rawQuery(
							"SELECT bankService.*,serviceType.serviceTypeName FROM bankService,serviceType WHERE bankService.serviceTypeId=serviceType.serviceTypeId AND bankId=?"
									+ " AND type="+type, new String[] { bankId });
			if (cursor.moveToFirst()) {
				resultList = new ArrayList<BankServiceModel>();
				do {
					BankServiceModel bankService = new BankServiceModel();
					bankService.setBankId(cursor.getString(cursor
							.getColumnIndex(COLUMN_BANK_ID)));
					bankService.setType(cursor.getInt(cursor
							.getColumnIndex(COLUMN_TYPE)));
					bankService.setPhone(cursor.getString(cursor
							.getColumnIndex(COLUMN_PHONE)));
					bankService.setDetail(cursor.getString(cursor
							.getColumnIndex(COLUMN_DETAIL)));
					bankService.setServiceTypeId(cursor.getInt(cursor
							.getColumnIndex(COLUMN_SERVICE_TYPE_ID)));
					bankService.setServiceTypeName(cursor.getString(cursor
							.getColumnIndex(ServiceTypeDao.COLUMN_SERVICE_TYPE_NAME)));
					bankService.setContent(cursor.getString(cursor
							.getColumnIndex(COLUMN_CONTENT)));
					resultList.add(bankService);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		return resultList;
	}
	
	/**
	 * 获取银行业务服务的中有业务功能的银行列表
	 */
	public ArrayList<BankDetail> getBanks() {
		// Each bank id in bankService appears once, paired with its name from the bank table. The
		// inner join drops service rows whose bank id has no bank row. Unlike queryBankServices,
		// this returns an empty list, not null, when there are no rows or the query fails.
		ArrayList<BankDetail> resultList = new ArrayList<BankDetail>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			cursor = database
					.rawQuery(
							"SELECT DISTINCT bankService.bankId,bank.name FROM bankService INNER JOIN bank ON bank.bankId=bankService.bankId",
							null);
			if (cursor.moveToFirst()) {
				resultList = new ArrayList<BankDetail>();
				do {
					BankDetail bankDetail = new BankDetail();
					bankDetail.setBankName(cursor.getString(cursor
							.getColumnIndex(COLUMN_BANK_ID)));
					bankDetail.setBankCode(cursor.getString(cursor
							.getColumnIndex("name")));
					resultList.add(bankDetail);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor!=null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		return resultList;
	}

	/**
	 * 获取版本号
	 */
	public int getVersion(){
		Cursor cursor=null;
		int version =0;
		SQLiteDatabase database = null;
		try{
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			// LIMIT 1 reads an arbitrary row, which is enough because replaceBankServices stamps
			// every row with the same version.
			cursor = database.rawQuery("SELECT "+COLUMN_VERSION+" FROM "+TABLE_NAME+" LIMIT 1",null);
			if(cursor.moveToFirst()){
				version=cursor.getInt(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		// 0 when the table is empty or the query fails, so an empty table and a stored version of
		// 0 look the same.
		return version;
	}
}
