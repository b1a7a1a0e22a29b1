/*
 * Reads and rewrites the serviceType table, which maps service type ids to names and stores a
 * version number on every row. Each method takes the lock obtained from the database helper and
 * opens a database. It runs the query or transaction, then closes the cursor and database and
 * releases the lock in finally. Replacing the list empties the table and reinserts every key/value
 * pair inside one transaction.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.model.KeyValuePair;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceTypeDao {
	static final String TABLE_NAME = "serviceType";
	static final String COLUMN_SERVICE_TYPE_ID = "serviceTypeId";
	static final String COLUMN_SERVICE_TYPE_NAME = "serviceTypeName";
	static final String COLUMN_VERSION = "serviceTypeVersion";
	
	private BillBankDbHelper databaseHelper;
	private ReentrantLock lock;
	private static ServiceTypeDao instance;
	private ServiceTypeDao(Context context) {
		databaseHelper = BillBankDbHelper.getInstance(context);
		lock = databaseHelper.getLock();
	}

	/**
	 * Created lazily on the first call; later calls ignore the context and return the same object.
	 */
	public static ServiceTypeDao getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceTypeDao(context);
		}
		return instance;
	}

	/**
	 * Reads the version column by name from whichever row LIMIT 1 returns, since every row carries
	 * the same value. Returns 0 for an empty table or on error.
	 */
	public int getVersion(){
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int version=0;
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT * FROM "+TABLE_NAME+" LIMIT 1", null);
			if(cursor.moveToFirst()) {
				version = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		return version;
	}
	
	/**
	 * 根据业务类型ID获取业务类型名称
	 * 
	 * @param serviceTypeId
	 *            业务类型ID
	 */
	public String getServiceTypeName(int serviceTypeId) {
		String result = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		// The id is written into the selection text as a number, so no selection arguments are
		// passed; id 5 gives "serviceTypeId=5".
		StringBuilder selection = new StringBuilder();
		selection.append(COLUMN_SERVICE_TYPE_ID).append("=")
				.append(serviceTypeId);
		try {
			lock.lock();
			database = databaseHelper.getReadableDatabase();
			cursor = database.query(TABLE_NAME, null, selection.toString(),
					null, null, null, null);
			if(cursor.moveToFirst()){
				result = cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE_TYPE_NAME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null)
				cursor.close();
			if(database!=null)
				database.close();
			lock.unlock();
		}
		// Null when no row has this id or when the query throws.
		return result;
	}
	/**
	 * 替换业务种类 
	 * @param serviceTypeList
	 */
	public boolean replaceServiceTypes(List<KeyValuePair> serviceTypeList,int version){
		// Opens a writable database, delegates, then closes it; the overload locks again, which
		// the ReentrantLock allows for the same thread.
		SQLiteDatabase database = null;
		try {
			lock.lock();
			database = databaseHelper.getWritableDatabase();
			return replaceServiceTypes(serviceTypeList,version,database);
		} finally {
			if(database!=null)
				database.close();
			lock.unlock();
		}
	}
	/**
	 * 替换业务种类
	 * @param serviceTypeList
	 * @param database
	 */
	public boolean replaceServiceTypes(List<KeyValuePair> serviceTypeList,int version,SQLiteDatabase database){
		if(serviceTypeList == null || database == null) return false;
		boolean result = false;
		try {
			lock.lock();
			//事务
			database.beginTransaction();
			//清空表
			database.execSQL("DELETE FROM " + TABLE_NAME);
			//插入数据
			for (KeyValuePair kvPair : serviceTypeList) {
				// Each pair's key becomes the type id and its value the name. Unlike insert in
				// BankServiceDao, execSQL throws when a row fails, which jumps to the catch and
				// rolls back the whole replacement, leaving the old rows.
				database.execSQL("INSERT INTO "+TABLE_NAME+"(" + COLUMN_SERVICE_TYPE_ID + ","
						+ COLUMN_SERVICE_TYPE_NAME + "," + COLUMN_VERSION
						+ ") VALUES(?,?,?)",new Object[]{kvPair.getKey(),kvPair.getValue(),version});
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		finally{
			if(database!=null){
				// Commits only when setTransactionSuccessful ran; the passed-in database is left
				// open for the caller to close.
				database.endTransaction();
			}
			lock.unlock();
		}
		return result;
	}
}
