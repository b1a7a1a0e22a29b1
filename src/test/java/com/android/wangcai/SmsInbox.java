/*
 * Test support shared across the app's tests: an SMS inbox served through a ContentProvider, and a
 * reset that clears static caches before each test. install() empties the inbox, nulls the cached
 * fields and registers Provider, and it must run before add(), which appends rows to the same
 * static list that query() reads. The remaining static helpers read text from views and drive the
 * options dialog.
 */
package com.android.wangcai;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.BillBankDbHelper;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.CollectionDao;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.database.PushDao;
import com.android.wangcai.database.ReadInfoDao;
import com.android.wangcai.database.ServiceTypeDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.util.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper (data area): a phone's SMS inbox (content://sms) that the app reads, and a reset of
 * the app's singletons, which otherwise keep the database and preferences of an earlier test; also
 * the screen look-ups the bills and cards tests share.
 */
public class SmsInbox {
    /**
     * One hour in milliseconds, 3,600,000, for building SMS dates relative to now.
     */
    public static final long HOUR = 3600 * 1000L;

    /** Registers an empty inbox under the authority "sms" and resets the app's singletons. */
    public static void install() throws Exception {
        // The rows live in a static list that outlives each test, so they are cleared first.
        Provider.rows.clear();
        for (Class<?> c : new Class<?>[] { BillBankDbHelper.class, BillDao.class, CardDao.class,
                BankStorage.class, MatchRuleDao.class, BankServiceDao.class, ServiceTypeDao.class,
                StatisticDao.class, CreditCardSummary.class, PreferenceStore.class, PushDao.class,
                CollectionDao.class, ReadInfoDao.class }) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final fields whose type is SharedPreferences or a class in the
                // database package are reset; a static final field keeps its value.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == SharedPreferences.class
                        || f.getType().getName().startsWith("com.android.wangcai.database."))) {
                    // Needed because the cached fields are private.
                    f.setAccessible(true);
                    // The static field is set to null, and the instance it held is dropped.
                    f.set(null, null);
                }
            }
        }
        Robolectric.setupContentProvider(Provider.class, "sms");
    }

    /** A message received from address at time date (ms); no change is notified. */
    public static void add(String address, String body, long date) {
        // The row follows COLUMNS order: _id is one more than the current count (1, 2, 3, ...),
        // person is null, type is 1 and read is 0.
        Provider.rows.add(new Object[] { Provider.rows.size() + 1, address, null, body, date, 1, 0 });
    }

    /** Runs the main looper until done is true (see StubServerRule.waitFor). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        StubServerRule.waitFor(done);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an option in the open OptionsDialog, which then closes. */
    public static void pickOption(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.options_dialog_list)).performItemClick(null, position, position);
        // The dialog must have closed after the pick; if it is still showing, the test fails here.
        assertFalse(dialog.isShowing());
    }

    public static class Provider extends ContentProvider {
        /**
         * A synchronized list, so add() and the copy taken in query() do not interleave.
         */
        static final List<Object[]> rows = Collections.synchronizedList(new ArrayList<Object[]>());
        static final String[] COLUMNS = { "_id", "address", "person", "body", "date", "type", "read" };

        @Override
        public boolean onCreate() {
            return true;
        }

        /** content://sms and content://sms/inbox both list the inbox; sorted by "date" or "date desc". */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Works on a copy so sorting never reorders rows; the uri, selection and args are
            // ignored, so every query returns every row.
            List<Object[]> sorted = new ArrayList<Object[]>(rows);
            // A sort order ending in "desc" puts the newest first; any other order, or none, puts
            // the oldest first.
            final int sign = sort != null && sort.endsWith("desc") ? -1 : 1;
            // Date must be a Long here, which add() ensures by taking a long.
            Collections.sort(sorted, (a, b) -> sign * Long.compare((Long) a[4], (Long) b[4]));
            // A null projection returns every column in COLUMNS order.
            String[] cols = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(cols);
            for (Object[] row : sorted) {
                Object[] out = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    int index = java.util.Arrays.asList(COLUMNS).indexOf(cols[i]);
                    // A column outside COLUMNS comes back as null; a projection of {"body",
                    // "thread_id"} gives each row's body and a null.
                    out[i] = index < 0 ? null : row[index];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations do nothing: getType and insert return null, and delete and
            // update report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
