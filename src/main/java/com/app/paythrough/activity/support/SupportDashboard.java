/*
 * Shows a three-item support menu (Chat Help, Create Ticket, Fetch Ticket) in a grid that fits it
 * on one row. The items are built locally in loadSupportDashboard, not fetched, although that
 * method runs only when the device reports a connection. Clicks on the items are left to
 * SupportDashboardAdapter; this activity handles only the back key, which, like system back,
 * returns to Dashboard.
 */
package com.app.paythrough.activity.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.SupportDashboardAdapter;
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

public class SupportDashboard extends AppCompatActivity implements View.OnClickListener {

    //declaration
    LinearLayout ll_back_key;
    GravitySnapHelper gravitySnapHelper;

    //Dynamic
    ArrayList<SupportDashboardModel> arrayListSupport = new ArrayList<>();
    /**
     * Reused as a scratch reference; each entry gets a new instance, so the list items share no
     * state.
     */
    SupportDashboardModel supportDashboardModel;

    //FindId
    RecyclerView rv_all_Items;

    String token = "", responseCode = "", responseMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_dashboard);
        findIds();
        try {
            if(Util.isConnected(this)){
                // The JWT is read only when online, so offline it stays an empty string.
                token = SharedHelper.fetchPreference(SupportDashboard.this, AppData.sharedPrefName, "JWTTOKEN");
                loadSupportDashboard();
            }else {
                CustomToast.getErrorToast(SupportDashboard.this, "Check internet connectivity");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //load Support Dashboard
    private void loadSupportDashboard() {
        // Each model gets an id, an isBlock flag of "0" and a service type label; ids 1 to 3
        // follow list order.
        supportDashboardModel = new SupportDashboardModel();
        supportDashboardModel.setServiceId("1");
        supportDashboardModel.setIsBlock("0");
        supportDashboardModel.setServiceType("Chat Help");
        arrayListSupport.add(supportDashboardModel);

        supportDashboardModel = new SupportDashboardModel();
        supportDashboardModel.setServiceId("2");
        supportDashboardModel.setIsBlock("0");
        supportDashboardModel.setServiceType("Create Ticket");
        arrayListSupport.add(supportDashboardModel);

        supportDashboardModel = new SupportDashboardModel();
        supportDashboardModel.setServiceId("3");
        supportDashboardModel.setIsBlock("0");
        supportDashboardModel.setServiceType("Fetch Ticket");
        arrayListSupport.add(supportDashboardModel);

        // Three columns for three items puts the whole menu on one row.
        GridLayoutManager layoutManager = new GridLayoutManager(SupportDashboard.this, 3);
        rv_all_Items.setLayoutManager(layoutManager);
        // The adapter is handed the same list, so it sees all three items already added above.
        SupportDashboardAdapter supportDashboardAdapter = new SupportDashboardAdapter(SupportDashboard.this, arrayListSupport);
        rv_all_Items.setAdapter(supportDashboardAdapter);
        rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(5)); //border
        // Scrolling settles with an item aligned at the start edge; loadSupportDashboard runs once
        // per onCreate, so the decoration and snap helper are attached only once.
        gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        gravitySnapHelper.attachToRecyclerView(rv_all_Items);
    }

    //find Ids
    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_all_Items = findViewById(R.id.rv_all_Items);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only ll_back_key is registered with this listener, so every click here is a back
        // navigation.
        BackKeyCaller.call(SupportDashboard.this, Dashboard.class);
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(SupportDashboard.this, Dashboard.class);
    }
}
