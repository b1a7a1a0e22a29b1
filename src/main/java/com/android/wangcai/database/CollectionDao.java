/*
 * Stores articles saved by the user in the collection table of the database that BillBankDbHelper
 * opens, keyed by article id. Every method takes the helper's ReentrantLock, opens a database,
 * runs one statement and closes it in finally. saveArticle adds a row, hasArticle and
 * deleteArticle match on article_id, and getAllArticles reads every row through readArticle and
 * reverses the list.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.wangcai.model.InformationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文章收藏表
 */
public class CollectionDao {

    /**
     * Each row stores one saved InformationModel. article_id is what hasArticle and deleteArticle match on.
     */
    static final String TABLE_COLLECTION = "collection";
    static final String ID_COLUMN = "id";

    // collection内容Article
    static final String ARTICLE_ID = "article_id";
    static final String ARTICLE_IMAGE_URL = "article_imageUrl";
    static final String ARTICLE_TITLE = "article_title";
    static final String ARTICLE_DESC = "article_desc";
    static final String ARTICLE_ITEM_URL = "article_itemUrl";
    static final String ARTICLE_IS_RECOMMEND = "article_isRecommend";

    /**
     * Created lazily by the first getInstance call; later Context arguments are ignored.
     */
    private static CollectionDao instance;
    private BillBankDbHelper databaseHelper;
    private ReentrantLock lock;

    private CollectionDao(Context conext) {
        databaseHelper = BillBankDbHelper.getInstance(conext);
        lock = databaseHelper.getLock();
    }

    public static CollectionDao getInstance(Context conext) {
        if (instance == null) {
            instance = new CollectionDao(conext);
        }
        return instance;
    }

    /**
     * 保存收藏文章
     */
    public boolean saveArticle(InformationModel art) {
        // Both the id and the item URL are required; without them nothing is written and false is
        // returned.
        if (art == null || TextUtils.isEmpty(art.getId()) || TextUtils.isEmpty(art.getItemUrl())) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // No duplicate check is made here; hasArticle looks up the same id, and a second save
            // of one id adds another row.
            db.execSQL("INSERT INTO " + TABLE_COLLECTION + "(" + ARTICLE_ID + "," + ARTICLE_IMAGE_URL + "," + ARTICLE_TITLE
                            + "," + ARTICLE_DESC + "," + ARTICLE_ITEM_URL + "," + ARTICLE_IS_RECOMMEND + ")"
                            + " VALUES(?,?,?,?,?,?)",
                    new Object[]{art.getId(), art.getImageUrl(), art.getTitle(),art.getDesc(),art.getItemUrl(),art.getRecommend()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return true;

    }

    /**
     * 是否有过收藏
     */
    public boolean hasArticle(InformationModel art) {
        if (art == null || TextUtils.isEmpty(art.getId())) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = databaseHelper.getReadableDatabase();
            // Exact match on article_id; only whether a row exists matters, not its content.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_COLLECTION + " WHERE "+ARTICLE_ID+"=?", new String[]{art.getId()});
            if (cursor.moveToFirst()) {
                // Returning inside try still runs finally, which closes the cursor and database
                // and releases the lock.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return false;
    }

    public void deleteArticle(InformationModel art) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Deletes every row with this id, so an article saved twice is removed in one call;
            // failures, including a null art, are only printed.
            db.execSQL("DELETE FROM " + TABLE_COLLECTION +" WHERE "+ARTICLE_ID+"=? "
                    ,new Object[]{art.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }

    }
    public ArrayList<InformationModel> getAllArticles() {
        ArrayList<InformationModel> artList = new ArrayList<>();
        // Taken before the try, so exceptions from the query reach the caller after finally
        // unlocks.
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_COLLECTION,null);
            while (cursor.moveToNext()) {
                InformationModel article = readArticle(cursor);
                artList.add(article);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        // Reversal turns the cursor's order around: rows returned A, B, C come back as C, B, A.
        Collections.reverse(artList);//收藏时间反转(即最近的在最前)
        return artList;
    }

    /**
     * 生成Article
     */
    private InformationModel readArticle(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all six article columns.
        InformationModel art = new InformationModel();
        art.setId(cursor.getString(cursor.getColumnIndex(ARTICLE_ID)));
        art.setDesc(cursor.getString(cursor.getColumnIndex(ARTICLE_DESC)));
        art.setImageUrl(cursor.getString(cursor.getColumnIndex(ARTICLE_IMAGE_URL)));
        // The recommend flag is read back as an int, the same value saveArticle bound from
        // getRecommend.
        art.setRecommend(cursor.getInt(cursor.getColumnIndex(ARTICLE_IS_RECOMMEND)));
        art.setItemUrl(cursor.getString(cursor.getColumnIndex(ARTICLE_ITEM_URL)));
        art.setTitle(cursor.getString(cursor.getColumnIndex(ARTICLE_TITLE)));
        return art;
    }
}
