package net.dalil.eg;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import Adapter.RecyclerAdapter;
import net.evdavex.rest.request.CashingSqlitOpenHelper;

/**
 * Launcher screen: the cached look-ups, each row with call, message and delete.
 */
public class LogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // The helper is created here first, since RecyclerAdapter takes the shared instance.
        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.logRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerAdapter(helper.getLogResults()));
    }
}
