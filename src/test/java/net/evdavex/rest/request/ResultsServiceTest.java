/*
 * Robolectric tests of ResultsService, the overlay that shows a looked-up number and its names.
 * start() builds and starts the service with the number and the contacts JSON as extras. The
 * overlay views the service adds are read back from the window manager's shadow. The tests cover
 * the overlay's contents and close button, when the service stops itself, placement from the
 * "result_num_position" preference, dragging, and the timed stop through start(Context, Intent).
 */
package net.evdavex.rest.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import net.dalil.eg.R;

@RunWith(RobolectricTestRunner.class)
public class ResultsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<ResultsService> start(String number, String contacts) {
        Intent intent = new Intent(app, ResultsService.class)
                .putExtra("mobile_number", number).putExtra("contacts_results", contacts);
        // The extras are in place before startCommand, and that call is where the service reads
        // them.
        return Robolectric.buildService(ResultsService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowWindowManagerImpl windows(ResultsService service) {
        return Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void overlayShowsNumberAndNamesAndCloses() {
        ServiceController<ResultsService> controller = start("1001234567", CacheTest.TWO_CONTACTS);
        ResultsService service = controller.get();

        // Exactly one overlay is expected, holding both the number and the list of names.
        assertEquals(1, windows(service).getViews().size());
        View overlay = windows(service).getViews().get(0);
        assertEquals("1001234567", ((TextView) overlay.findViewById(R.id.textView1)).getText().toString());
        ListView names = (ListView) overlay.findViewById(R.id.usersListView);
        assertEquals(2, names.getCount());
        for (int i = 0; i < 2; i++) {
            // Each row is built from the adapter so both names can be checked.
            View row = names.getAdapter().getView(i, null, names);
            assertEquals(i == 0 ? "Ahmed Ali" : "Mona Adel",
                    ((TextView) row.findViewById(R.id.contactName)).getText().toString());
        }

        assertTrue(overlay.findViewById(R.id.imageView1).performClick());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows(service).getViews().isEmpty());
    }

    @Test
    public void serviceStopsItselfWithoutNumberOrNames() {
        assertTrue(shadowOf(start("1001234567", "not json").get()).isStoppedBySelf());
        assertTrue(shadowOf(start("1001234567", null).get()).isStoppedBySelf());
        assertTrue(shadowOf(start("", CacheTest.TWO_CONTACTS).get()).isStoppedBySelf());
        assertFalse(shadowOf(start("1001234567", CacheTest.TWO_CONTACTS).get()).isStoppedBySelf());
    }

    @Test
    public void preferencePlacesTheOverlay() {
        // Each pair maps a preference value to the expected gravity. Here 7, outside 1 to 3, gets
        // the same top-center placement as 1.
        int[][] cases = {{3, Gravity.BOTTOM | Gravity.CENTER}, {2, Gravity.CENTER}, {1, Gravity.TOP | Gravity.CENTER},
                {7, Gravity.TOP | Gravity.CENTER}};
        for (int[] c : cases) {
            // commit() writes the value synchronously, so the service started next reads it.
            app.getSharedPreferences("dalil_egypt", Context.MODE_PRIVATE).edit().putInt("result_num_position", c[0]).commit();
            assertEquals("preference " + c[0], c[1], start("1001234567", CacheTest.TWO_CONTACTS).get().params.gravity);
        }
    }

    /** Drags 30 px right and 20 px up; at the bottom y counts up from the screen's edge. */
    @Test
    public void dragMovesTheOverlayByTheFingersMovement() {
        for (int preference : new int[]{1, 3}) {
            app.getSharedPreferences("dalil_egypt", Context.MODE_PRIVATE).edit().putInt("result_num_position", preference).commit();
            ResultsService service = start("1001234567", CacheTest.TWO_CONTACTS).get();
            // The drag is checked against the offsets the service set at start.
            int x = service.params.x, y = service.params.y;
            long now = SystemClock.uptimeMillis();

            service.ll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
            // A press at (100, 200) moved to (130, 180) gives a change of +30 in x and -20 in y.
            service.ll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 180, 0));

            assertEquals(x + 30, service.params.x);
            // With bottom placement (preference 3), y grows by 20 as the finger moves up. With top
            // placement it shrinks by 20.
            assertEquals("preference " + preference, preference == 3 ? y + 20 : y - 20, service.params.y);
        }
    }

    @Test
    public void timedStartStopsTheServiceAfterTwentySeconds() throws InterruptedException {
        Intent intent = new Intent(app, ResultsService.class).putExtra("mobile_number", "1001234567");
        long started = System.currentTimeMillis();
        // start is called on a plain instance, not one built by Robolectric, and the started
        // service is then read back from the application's shadow.
        new ResultsService().start(app, intent);

        assertEquals(intent, shadowOf(app).getNextStartedService());
        // Nothing is stopped right after the start, so the stop has to come from a later timer.
        assertNull(shadowOf(app).getNextStoppedService());
        Intent stopped = null;
        // The real clock is polled every 200 ms for up to 25 s, since the stop is expected 20 s
        // after start.
        while (stopped == null && System.currentTimeMillis() - started < 25000) {
            Thread.sleep(200);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertTrue(System.currentTimeMillis() - started >= 20000);
        assertEquals(ResultsService.class.getName(), stopped.getComponent().getClassName());
    }
}
