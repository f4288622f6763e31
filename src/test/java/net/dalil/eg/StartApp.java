/*
 * Runs the app's two entry points under Robolectric with no device. One look-up is written to the
 * shared cache helper, and the same number and JSON go to ResultsService. LogActivity then reads
 * the cache back, so the cache write has to come first.
 */
package net.dalil.eg;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import net.evdavex.model.Contact;
import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.ResultsService;

/**
 * Starts the app in Robolectric, its Android host here: records the look-up given by -Dnumber and
 * -Dcontacts in the cache, starts ResultsService with it, then launches LogActivity, and prints
 * what each shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Both inputs fall back to a sample number and a one-entry JSON array, so the method runs
        // without any -D options.
        String number = System.getProperty("number", "1001234567");
        String contacts = System.getProperty("contacts", "[{\"user_id\":\"7\",\"name\":\"Ahmed Ali\"}]");

        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(app);
        // The id from AddNumber is what ties the parsed names to this number in the next call.
        int id = helper.AddNumber(number, 0);
        helper.AddNumberNamesList(Contact.PareseToUsersList(contacts), id, number);

        Intent intent = new Intent(app, ResultsService.class)
                .putExtra("mobile_number", number).putExtra("contacts_results", contacts);
        // create() and then startCommand(0, 1) drive the service through its start, with no flags
        // and start id 1.
        ResultsService service = Robolectric.buildService(ResultsService.class, intent).create().startCommand(0, 1).get();
        // The service shows its result as views added to the window manager, and this shadow lets
        // the test read those overlays back.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View overlay : windows.getViews()) {
            System.out.println("Overlay: " + ((TextView) overlay.findViewById(R.id.textView1)).getText());
            ListView names = (ListView) overlay.findViewById(R.id.usersListView);
            for (int i = 0; i < names.getCount(); i++) {
                // Each row is built straight from the adapter, so every entry is printed whether
                // or not the list has laid it out.
                View row = names.getAdapter().getView(i, null, names);
                System.out.println("  " + ((TextView) row.findViewById(R.id.contactName)).getText());
            }
        }

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) log.findViewById(R.id.logRecycler);
        System.out.println("Log:");
        // Only the rows the RecyclerView has laid out after setup() are children here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.contactName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.contactNumber)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.log_date)).getText());
        }
    }
}
