/*
 * Robolectric tests of the log screen against the cache helper. Before each test, two look-ups are
 * cached, one of them backdated a day. LogActivity is then built, and its RecyclerView rows are
 * checked for name, number and date, then driven through each row's popup menu. Dial and message
 * intents are read back from the activity's shadow. A delete is expected to drop the row both from
 * the list and from the cache.
 */
package net.evdavex.rest.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import net.dalil.eg.LogActivity;
import net.dalil.eg.R;

@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CashingSqlitOpenHelper helper;
    private String olderDate = CacheTest.daysAgo(1);

    /** Two look-ups stored at different times, the second one a day older. */
    @Before
    public void cacheTwoLookUps() {
        helper = CashingSqlitOpenHelper.getInsttance(app);
        CacheTest.cache(helper, "1001111111", "[{\"user_id\":\"7\",\"name\":\"Ahmed Ali\"}]");
        int older = CacheTest.cache(helper, "1002222222", "[{\"user_id\":\"9\",\"name\":\"Mona Adel\"}]");
        // Only the second look-up is backdated, so the two rows differ in age.
        helper.db.execSQL("UPDATE NumbersTable SET number_date=? WHERE number_id=?", new Object[]{olderDate, older});
    }

    @After
    public void resetSingleton() {
        CashingSqlitOpenHelper.mInstance = null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's popMore popup and picks an item, as a tap on it does. */
    private static void choose(View row, int item) {
        row.findViewById(R.id.popMore).performClick();
        // The click on popMore is what creates the popup, so it must come before fetching the
        // latest popup menu from the shadow.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is found by id and passed straight to the popup's click listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** A look-up from last year with a shorter name is listed last, newest first. */
    @Test
    public void logListsEachLookUpWithNameNumberAndDate() {
        int lastYear = CacheTest.cache(helper, "1003333333", "[{\"user_id\":\"5\",\"name\":\"Ola\"}]");
        // This fixed timestamp is older than both other rows, so the newest-first order puts this
        // entry third.
        helper.db.execSQL("UPDATE NumbersTable SET number_date=? WHERE number_id=?", new Object[]{"12/31/2025 10:00:00", lastYear});
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent resolved from the package is expected to open LogActivity.
        assertEquals(LogActivity.class.getName(), launch.getComponent().getClassName());
        RecyclerView rows = (RecyclerView) Robolectric.buildActivity(LogActivity.class, launch).setup().get()
                .findViewById(R.id.logRecycler);

        assertEquals(3, rows.getChildCount());
        assertEquals("Ahmed Ali", text(rows.getChildAt(0), R.id.contactName));
        // The log shows each number with a leading "20" in front of the number that was looked up.
        assertEquals("201001111111", text(rows.getChildAt(0), R.id.contactNumber));
        assertEquals("Mona Adel", text(rows.getChildAt(1), R.id.contactName));
        assertEquals("201002222222", text(rows.getChildAt(1), R.id.contactNumber));
        assertEquals(olderDate, text(rows.getChildAt(1), R.id.log_date));
        assertEquals("Ola", text(rows.getChildAt(2), R.id.contactName));
    }

    @Test
    public void rowPopupCallsMessagesAndDeletes() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.logRecycler);

        // Row 1 is the day-older look-up, so both intents carry its number.
        choose(rows.getChildAt(1), R.id.callItem);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is expected as "tel: +" followed by the number with its leading "20".
        assertEquals("tel: +201002222222", dial.getDataString());
        choose(rows.getChildAt(1), R.id.sendMsgItem);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals("smsto: +201002222222", message.getDataString());

        choose(rows.getChildAt(1), R.id.deleteItem);
        // Pending main-thread work has to run first, or the list would still show the deleted row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("Ahmed Ali", text(rows.getChildAt(0), R.id.contactName));
        // The delete also removes the number from the cache, so only one log row is left.
        assertEquals(-1, helper.checkNumberExistence("1002222222"));
        assertEquals(1, helper.getLogResults().size());
    }
}
