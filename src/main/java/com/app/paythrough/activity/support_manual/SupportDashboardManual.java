/*
 * Shows the support menu as a grid of two tiles, "Create Ticket" and "Fetch Ticket", built locally
 * in code with no server call. onCreate wires the views, checks connectivity, reads the stored
 * JWT, and only then fills the list and attaches it to the RecyclerView through
 * SupportDashboardManualAdapter. Taps on the tiles are handled by that adapter. The on-screen back
 * arrow and the hardware back key both return to Dashboard through BackKeyCaller.
 */
package com.app.paythrough.activity.support_manual;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.SupportDashboardManualAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.GravitySnapHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.SupportDashboardModel;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class SupportDashboardManual extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;

    RecyclerView rv_all_Items;
    SupportDashboardModel supportDashboardModel;
    GravitySnapHelper gravitySnapHelper;

    String token = "", responseCode = "", responseMessage = "";
    /**
     * Backing list handed to the adapter; each call to loadSupportDashboardManual appends two more
     * entries, so it is meant to run once per activity instance.
     */
    ArrayList<SupportDashboardModel> arrayListSupport = new ArrayList<SupportDashboardModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_dashboard_manual);
        findIds();
        try {

            // When offline, the grid is never populated and only an error toast appears, so the
            // screen stays empty until it is reopened.
            if (Util.isConnected(SupportDashboardManual.this)) {

                token = SharedHelper.fetchPreference(SupportDashboardManual.this, AppData.sharedPrefName, "JWTTOKEN");

                loadSupportDashboardManual();
            } else {
                CustomToast.getErrorToast(SupportDashboardManual.this, "Check internet connectivity");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //function for loading the Support Manual Dashboard page
    private void loadSupportDashboardManual() {

        // The shared field is reassigned to a fresh instance before each tile, so the list holds
        // two distinct objects rather than one object added twice.
        supportDashboardModel = new SupportDashboardModel();
        supportDashboardModel.setServiceId("1");
        supportDashboardModel.setIsBlock("0");
        supportDashboardModel.setServiceType("Create Ticket");
        arrayListSupport.add(supportDashboardModel);


        supportDashboardModel = new SupportDashboardModel();
        supportDashboardModel.setServiceId("2");
        supportDashboardModel.setIsBlock("0");
        supportDashboardModel.setServiceType("Fetch Ticket");
        arrayListSupport.add(supportDashboardModel);

        // Three spans per row, so the two tiles sit side by side in the first row and the third
        // cell stays blank.
        rv_all_Items.setLayoutManager(new GridLayoutManager(SupportDashboardManual.this, 3));
        rv_all_Items.setAdapter(new SupportDashboardManualAdapter(SupportDashboardManual.this, arrayListSupport));
        rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(5));

        // Snaps scrolling so an item's start edge aligns with the RecyclerView's start after a
        // fling.
        gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        gravitySnapHelper.attachToRecyclerView(rv_all_Items);
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_all_Items = findViewById(R.id.rv_all_Items);

        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only ll_back_key registers this listener, so every click here means "go back".
        BackKeyCaller.call(SupportDashboardManual.this, Dashboard.class);
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(SupportDashboardManual.this, Dashboard.class);
    }
}
