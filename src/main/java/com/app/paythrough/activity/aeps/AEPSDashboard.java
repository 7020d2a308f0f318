/*
 * Fills a RecyclerView grid with AEPS service entries and handles leaving the screen. onCreate
 * installs the crash and ANR hook, inflates the layout, binds views in findIds and then calls
 * loadAepsDashboard, which needs rv_all_Items already bound. The entries are appended to an
 * instance list, so a second call in the same activity would show each service twice. Both the
 * back key and the system back button hand off through BackKeyCaller with Dashboard as the target.
 */
package com.app.paythrough.activity.aeps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.AepsDashboardAdapter;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.GravitySnapHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.AepsDashboardModel;

import java.util.ArrayList;

/**
 * AEPS service grid, built from a fixed local list of the four services AepsDashboardAdapter
 * routes. Back, from either the on-screen key or the system button, leads to Dashboard.
 */
public class AEPSDashboard extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;

    RecyclerView rv_all_Items;
    /**
     * Scratch reference reused for every entry. Each block assigns a new instance before filling
     * it, so the list holds four separate objects.
     */
    AepsDashboardModel aepsDashboardModel;
    GravitySnapHelper gravitySnapHelper;

    /**
     * Entries appear in the order they are added: Balance Enquiry, Deposit, Withdraw, Mini
     * Statement.
     */
    ArrayList<AepsDashboardModel> aepsDashboardList = new ArrayList<AepsDashboardModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_dashboard);
        // Must run before loadAepsDashboard, which dereferences rv_all_Items.
        findIds();
        loadAepsDashboard();
    }

    private void loadAepsDashboard() {
        // Service ids are the ones AepsDashboardAdapter compares as strings, so "010000" keeps
        // its leading zero.
        aepsDashboardModel = new AepsDashboardModel();
        aepsDashboardModel.setServiceId("310000");
        aepsDashboardModel.setServiceType("Balance Enquiry");
        aepsDashboardModel.setServiceImage("");
        aepsDashboardModel.setIsBlock("0");
        aepsDashboardList.add(aepsDashboardModel);

        aepsDashboardModel = new AepsDashboardModel();
        aepsDashboardModel.setServiceId("210000");
        aepsDashboardModel.setServiceType("Deposit");
        aepsDashboardModel.setServiceImage("");
        aepsDashboardModel.setIsBlock("0");
        aepsDashboardList.add(aepsDashboardModel);

        aepsDashboardModel = new AepsDashboardModel();
        aepsDashboardModel.setServiceId("010000");
        aepsDashboardModel.setServiceType("Withdraw");
        aepsDashboardModel.setServiceImage("");
        aepsDashboardModel.setIsBlock("0");
        aepsDashboardList.add(aepsDashboardModel);

        aepsDashboardModel = new AepsDashboardModel();
        aepsDashboardModel.setServiceId("380000");
        aepsDashboardModel.setServiceType("Mini Statement");
        aepsDashboardModel.setServiceImage("");
        aepsDashboardModel.setIsBlock("0");
        aepsDashboardList.add(aepsDashboardModel);

        // Three columns, so the four entries fill one row and leave Mini Statement alone on a
        // second row.
        rv_all_Items.setLayoutManager(new GridLayoutManager(AEPSDashboard.this, 3));
        rv_all_Items.setAdapter(new AepsDashboardAdapter(AEPSDashboard.this, aepsDashboardList));
        rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(5));
        gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        gravitySnapHelper.attachToRecyclerView(rv_all_Items);
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_all_Items = findViewById(R.id.rv_all_Items);
        // Only the back key gets this listener, so onClick does not check which view was clicked;
        // any click it receives goes back.
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        BackKeyCaller.call(AEPSDashboard.this, Dashboard.class);
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(AEPSDashboard.this, Dashboard.class);
    }
}
