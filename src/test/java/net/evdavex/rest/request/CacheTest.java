/*
 * Robolectric tests of the SQLite look-up cache and of the JSON and date helpers it uses. Each
 * test gets the singleton helper, records look-ups the way the app does through cache(), and
 * checks the results through the helper's queries or raw COUNT(*) reads on its db. Some tests
 * backdate rows with daysAgo() to cover expiry. The singleton is cleared after each test and
 * inside the upgrade loop, so every helper opens against the current application's database.
 */
package net.evdavex.rest.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.evdavex.model.Contact;
import net.evdavex.model.Number;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    static final String TWO_CONTACTS = "[{\"user_id\":\"7\",\"name\":\"Ahmed Ali\"},{\"user_id\":9,\"name\":\"Mona Adel\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The stored date form, daysAgo days back. */
    static String daysAgo(int days) {
        // This is the same pattern that Number.calculateDuration parses. For example, daysAgo(3)
        // gives now minus 259,200,000 ms, and formatting drops the milliseconds, so the parsed age
        // is just over 3 days and rounds down to 3.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    /** Records a look-up as the program does: the number, then the names found for it. */
    static int cache(CashingSqlitOpenHelper helper, String number, String contacts) {
        // The second argument is passed as 0, the same as in StartApp.
        int id = helper.AddNumber(number, 0);
        helper.AddNumberNamesList(Contact.PareseToUsersList(contacts), id, number);
        return id;
    }

    @After
    public void resetSingleton() {
        // The static instance outlives the test, so clearing it makes the next getInsttance build
        // a helper for the new test's application.
        CashingSqlitOpenHelper.mInstance = null;
    }

    @Test
    public void cachedNumberGivesBackItsNamesAndUnknownGivesNothing() {
        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(app);
        int id = cache(helper, "1001234567", TWO_CONTACTS);

        List<Contact> names = helper.getNumberNamesList("1001234567");
        assertEquals(2, names.size());
        assertEquals("7", names.get(0).user_id);
        assertEquals("Ahmed Ali", names.get(0).name);
        assertEquals("9", names.get(1).user_id);
        assertEquals("Mona Adel", names.get(1).name);
        // A fresh cached number reports its own row id, while an unknown one reports -1 and has no
        // name list.
        assertEquals(id, helper.checkNumberExistence("1001234567"));

        assertEquals(-1, helper.checkNumberExistence("1009999999"));
        assertNull(helper.getNumberNamesList("1009999999"));
    }

    @Test
    public void expiredEntryIsDeletedAndReported() {
        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(app);
        cache(helper, "1001234567", TWO_CONTACTS);
        cache(helper, "1007654321", "[{\"user_id\":\"8\",\"name\":\"Sara Omar\"}]");
        // This backdates every cached number by 3 days, past the expiry limit.
        helper.db.execSQL("UPDATE NumbersTable SET number_date=?", new Object[]{daysAgo(3)});

        // The first check finds the expired row, deletes it and reports -2. The second check then
        // finds nothing and reports -1.
        assertEquals(-2, helper.checkNumberExistence("1001234567"));
        assertEquals(-1, helper.checkNumberExistence("1001234567"));
        assertNull(helper.getNumberNamesList("1007654321"));
        assertEquals(-1, helper.checkNumberExistence("1007654321"));
        assertEquals(0, count(helper.db, "NamesTable"));

        // One day old is still within the limit.
        int id = cache(helper, "1001234567", TWO_CONTACTS);
        // Together with the 3-day case, this puts the limit above one day and at or below three.
        helper.db.execSQL("UPDATE NumbersTable SET number_date=?", new Object[]{daysAgo(1)});
        assertEquals(id, helper.checkNumberExistence("1001234567"));
        assertEquals(2, helper.getNumberNamesList("1001234567").size());
    }

    @Test
    public void removeNumAndClearTablesDeleteTheirRows() {
        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(app);
        int removed = cache(helper, "1001234567", "[{\"user_id\":\"7\",\"name\":\"Ahmed Ali\"}]");
        cache(helper, "1007654321", "[{\"user_id\":\"9\",\"name\":\"Mona Adel\"}]");

        // Only the row with the given id and its names go. The other number keeps its single name.
        helper.removeNum(removed);
        assertEquals(-1, helper.checkNumberExistence("1001234567"));
        assertEquals(1, count(helper.db, "NamesTable"));
        assertEquals("Mona Adel", helper.getNumberNamesList("1007654321").get(0).name);

        // Clearing names leaves the numbers table untouched, so the two tables are cleared
        // independently.
        helper.clearNamesTable();
        assertEquals(0, count(helper.db, "NamesTable"));
        assertEquals(1, count(helper.db, "NumbersTable"));
        helper.clearNumbersTable();
        assertEquals(0, count(helper.db, "NumbersTable"));
    }

    @Test
    public void olderDatabasesGetTheNewColumnsAndKeepTheirRows() {
        // Version 1 lacks the call_search column and version 2 has it. Both must come up at
        // version 3 with row 5 and its name intact.
        for (int version = 1; version <= 2; version++) {
            // This removes the previous iteration's file and makes sure the databases directory
            // exists before openOrCreateDatabase writes there.
            app.deleteDatabase("PhoneBookEgyptDB");
            app.getDatabasePath("PhoneBookEgyptDB").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("PhoneBookEgyptDB"), null);
            old.execSQL("CREATE TABLE NumbersTable(number_id INTEGER PRIMARY KEY, number_date TEXT, number TEXT"
                    + (version == 2 ? ", call_search INTEGER DEFAULT 0)" : ")"));
            old.execSQL("CREATE TABLE NamesTable(name_id INTEGER PRIMARY KEY, name_number_id INTEGER, name TEXT)");
            old.execSQL("INSERT INTO NumbersTable(number_id, number_date, number) VALUES (5, ?, '201001234567')",
                    new Object[]{daysAgo(0)});
            old.execSQL("INSERT INTO NamesTable VALUES (7, 5, 'Ahmed Ali')");
            // setVersion marks the file as the old schema, so the helper upgrades it rather than
            // creating it anew.
            old.setVersion(version);
            old.close();

            // Without this reset, getInsttance would return the helper closed at the end of the
            // previous iteration.
            CashingSqlitOpenHelper.mInstance = null;
            CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(app);
            assertEquals(3, helper.db.getVersion());
            assertEquals(5, helper.checkNumberExistence("1001234567"));
            assertEquals("Ahmed Ali", helper.getNumberNamesList("1001234567").get(0).name);
            helper.AddNumberNamesList(Contact.PareseToUsersList("[{\"user_id\":\"9\",\"name\":\"Mona Adel\"}]"), 5, "1001234567");
            // The log's first row is expected to carry the name added after the upgrade.
            assertEquals("Mona Adel", helper.getLogResults().get(0).name);
            helper.close();
        }
    }

    @Test
    public void malformedContactsGiveNullAndDurationCountsWholeDays() {
        assertNull(Contact.PareseToUsersList("not json"));
        // A JSON array of plain strings fails at getJSONObject, so the method returns null just as
        // it does for text that is not JSON.
        assertNull(Contact.PareseToUsersList("[\"Ahmed Ali\"]"));

        assertEquals(3, Number.calculateDuration(daysAgo(3)));
        assertEquals(0, Number.calculateDuration(daysAgo(0)));
    }

    private static int count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        // COUNT(*) always yields exactly one row, but the cursor must be moved onto it before
        // getInt.
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
