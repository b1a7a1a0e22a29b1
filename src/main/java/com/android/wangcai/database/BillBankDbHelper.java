/*
 * Owns the one SQLite database behind the DAOs: it creates every table on first open, fills seed
 * data through DbInitializer, and adds or rebuilds tables when an older schema version is opened.
 * The DAOs get the single instance through getInstance and share its lock through getLock, so
 * reads and writes from all DAO classes run one at a time. The read-info, push and match-rule
 * table and column names come from constants on those DAO classes, so changing a constant there
 * changes the schema created here.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.wangcai.util.DbInitializer;

import java.util.concurrent.locks.ReentrantLock;

public class BillBankDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bill_bank.db";
    /**
     * Raising this number makes the next getWritableDatabase or getReadableDatabase call run
     * onUpgrade, with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 17;
    /**
     * These four private names are used only by the drop step for databases older than 14; the
     * CREATE statements below use their own table names.
     */
    private static final String TABLE_BANK_CFG = "t_bank_cfg";
    private static final String TABLE_BILL = "t_bill";
    private static final String TABLE_BANK_SCAN = "t_bank_scan";
    private static final String TABLE_USER_MARK = "t_user_mark";

    private static BillBankDbHelper instance;

    /**
     * Fair lock shared by every DAO through getLock. Waiting threads get it roughly in arrival
     * order, and because it is reentrant a DAO method that already holds it can call another that
     * locks again.
     */
    private final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Application context from getInstance, passed to DbInitializer when seed data is loaded.
     */
    private Context context;

    private BillBankDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * Synchronized so two first callers cannot build two helpers with two separate locks. It keeps
     * the application context, so the singleton holds no Activity. Later calls ignore their
     * context argument.
     */
    public static synchronized BillBankDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BillBankDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs once, when the database file does not exist yet. Tables are created first because
     * loadSeedData inserts into them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        loadSeedData(db);
    }

    // Versions before 14 are rebuilt; later ones only get the tables added since
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database stored at version 12 takes this branch, while one stored at 15 takes
        // the else branch and gains only collection and statistic.
        if (oldVersion < 14) {
            // Drops only the tables named by the TABLE_ constants. Every CREATE below uses IF NOT
            // EXISTS, so any other table already present keeps its old columns and rows when
            // createTables runs.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BILL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_SCAN);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_MARK);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_CFG);
            createTables(db);
            loadSeedData(db);
        } else {
            // No fall-through: each branch lists every table added after that version. A new
            // schema version needs its own branch, and its table added to every earlier branch.
            // Seed data from loadSeedData() is not reloaded on this path.
            if (oldVersion == 14) {
                createReadInfoTable(db);
                createCollectionTable(db);
                createStatisticTable(db);
            } else if (oldVersion == 15) {
                createCollectionTable(db);
                createStatisticTable(db);
            } else if (oldVersion == 16) {
                createStatisticTable(db);
            }
        }
    }

    /**
     * Runs the four DbInitializer loaders, in this order, with the stored context against the db
     * passed in. It is called only from onCreate and the pre-14 upgrade branch.
     */
    private void loadSeedData(SQLiteDatabase db){
        DbInitializer.loadMatchRules(context, db);
        DbInitializer.loadBanks(context, db);
        DbInitializer.loadBankServices(context, db);
        DbInitializer.loadBankServiceTypes(context, db);
    }

    /**
     * Creates all eleven tables. Each statement uses IF NOT EXISTS, so running it on a database
     * that already has some of them only adds the missing ones.
     */
    private void createTables(SQLiteDatabase db) {
        createBankTable(db);
        createCardTable(db);
        createBillTable(db);
        createMatchRuleTable(db);
        createServiceTypeTable(db);
        createSendHistoryTable(db);
        createBankServiceTable(db);
        createPushTable(db);
        // Fresh installs get read-info, collection and statistic here; upgraded installs get them
        // from the onUpgrade branches, so a new table must be listed in both places.
        createReadInfoTable(db);
        createCollectionTable(db);
        createStatisticTable(db);
    }

    private void createStatisticTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS statistic(id integer primary key autoincrement, "
                + "event varchar(50), keys varchar(100), value_s varchar(100), reserved1 varchar(100))";
        db.execSQL(sql);
    }

    private void createCollectionTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS collection(id integer primary key autoincrement, "
                + "article_id varchar(30), article_title varchar(50), article_desc varchar(100), "
                + "article_imageUrl varchar(50), article_itemUrl varchar(50), article_isRecommend integer)";
        db.execSQL(sql);
    }

    private void createReadInfoTable(SQLiteDatabase db) {
        // Name and columns come from ReadInfoDao constants, and ReadInfoDao's queries use the same
        // constants, so the two stay in step.
        String sql = "CREATE TABLE IF NOT EXISTS " + ReadInfoDao.TABLE_NAME + "(" + ReadInfoDao.COLUMN_ID
                + " integer primary key autoincrement, " + ReadInfoDao.COLUMN_INFO_ID + " varchar(30))";
        db.execSQL(sql);
    }

    private void createPushTable(SQLiteDatabase db) {
        // Columns come from PushDao constants. savePush does not set reserver, so that column
        // stays NULL for the rows it inserts.
        String sql = "CREATE TABLE IF NOT EXISTS " + PushDao.TABLE_NAME + "(" + PushDao.COLUMN_ID
                + " integer primary key autoincrement, " + PushDao.COLUMN_TITLE + " varchar(100), "
                + PushDao.COLUMN_MESSAGE + " varchar(1024), " + PushDao.COLUMN_TYPE + " integer, "
                + PushDao.COLUMN_IS_READ + " integer, " + PushDao.COLUMN_MSG_ID + " varchar(100), "
                + PushDao.COLUMN_TIME + " varchar(100), " + PushDao.COLUMN_LINK_URL + " varchar(2048), "
                + PushDao.COLUMN_RESERVER + " varchar(1024))";
        db.execSQL(sql);
    }

    private void createBankServiceTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS bankService("
                + "_id integer primary key autoincrement, "
                + "bankId varchar(20), "
                + "type integer, "
                + "content varchar(500), "
                + "phone varchar(100), "
                + "serviceTypeId integer, "
                + "detail varchar(200), "
                + "version integer )";
        db.execSQL(sql);
    }

    // 银行及其服务电话
    private void createBankTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS bank(bankId"
                + " varchar(20) primary key, name varchar(20), "
                + "phones varchar(100), version"
                + " integer, " + "reserved1 varchar(100))";
        db.execSQL(sql);
    }

    private void createCardTable(SQLiteDatabase db) {
        // Columns declared as number get NUMERIC affinity in SQLite, so each value is stored as an
        // integer or a real depending on what is inserted.
        String sql = "CREATE TABLE IF NOT EXISTS card(_id"
                + " integer primary key autoincrement, bankId"
                + " varchar(20), cardNum varchar(20), "
                + "cardType integer, amount"
                + " number, totalExpenditure number, "
                + "creditLine number, "
                + "remainingBalance number, "
                + "repaymentDate integer, "
                + "statementDate integer, "
                + "real_card integer, remark"
                + " varchar(30), isEditCardType integer, "
                + "newBillCount integer, "
                + "amountUpdateTime number, "
                + "remainingBalanceUpdateTime number, "
                + "reserved1 varchar(100))";
        db.execSQL(sql);
    }

    private void createBillTable(SQLiteDatabase db) {
        // id is declared integer primary key, so it aliases the rowid, and an insert without an id
        // gets the next rowid.
        String sql = "CREATE TABLE IF NOT EXISTS bill("
                + "id integer primary key, content"
                + " varchar(200), phone varchar(20), "
                + "time number, bankId"
                + " varchar(20), cardNum varchar(20), "
                + "processable integer, tradeType"
                + " integer, tradeTypeStr varchar(20), "
                + "money number, amount"
                + " number, send"
                + " number, mark"
                + " varchar(20), reserved1 varchar(100))";
        db.execSQL(sql);
    }

    private void createMatchRuleTable(SQLiteDatabase db) {
        // Built from MatchRuleDao constants, including reserved1, which MatchRuleDao uses to hold
        // the fuzzy bill amount rule.
        String sql = "CREATE TABLE IF NOT EXISTS " + MatchRuleDao.TABLE_NAME + "("
                + MatchRuleDao.COLUMN_ID + " integer primary key autoincrement, "
                + MatchRuleDao.COLUMN_FUZZY_CARD_NUM + " varchar(500), "
                + MatchRuleDao.COLUMN_CARD_TYPE + " varchar(500), "
                + MatchRuleDao.COLUMN_FUZZY_MONEY + " varchar(500), "
                + MatchRuleDao.COLUMN_INCOME + " varchar(500), "
                + MatchRuleDao.COLUMN_OUTLAY + " varchar(500), "
                + MatchRuleDao.COLUMN_FUZZY_AMOUNT + " varchar(500), "
                + MatchRuleDao.COLUMN_FILTER + " varchar(500), "
                + MatchRuleDao.COLUMN_MONEY + " varchar(200), "
                + MatchRuleDao.COLUMN_CARD_NUM + " varchar(200), "
                + MatchRuleDao.COLUMN_CARD_NUM_TAIL + " varchar(200), "
                + MatchRuleDao.COLUMN_MONEY_TAIL + " varchar(200), "
                + MatchRuleDao.COLUMN_VERSION + " integer, "
                + MatchRuleDao.COLUMN_RESERVED1 + " varchar(500))";
        db.execSQL(sql);
    }

    private void createServiceTypeTable(SQLiteDatabase db) {
        // serviceTypeId has no declared type, so SQLite gives it no type affinity and it is not a
        // rowid alias. Values keep whatever type they were inserted with.
        String sql = "CREATE TABLE IF NOT EXISTS serviceType("
                + "serviceTypeId primary key, "
                + "serviceTypeName varchar(20), "
                + "serviceTypeVersion integer)";
        db.execSQL(sql);
    }

    private void createSendHistoryTable(SQLiteDatabase db) {
        // sendHashCode integer primary key is the rowid itself, so each hash value can appear at
        // most once, and a plain INSERT of a duplicate fails.
        String sql = "CREATE TABLE IF NOT EXISTS sendHistory("
                + "sendHashCode integer primary key)";
        db.execSQL(sql);
    }
}
