/*
 * Shows the recharge vendors in a three-column grid and links to the requery screen. onCreate
 * reads the stored token, checks connectivity and, when online, calls fetchVendorList. Its
 * response callback parses vendorList into rechargeVendorListArray, and only then attaches the
 * layout manager, adapter, spacing and snap helper to the RecyclerView. Offline, a warning toast
 * appears and the grid stays empty. Back goes to Dashboard, and the re-query link starts Requery
 * and closes this screen.
 */
package com.app.paythrough.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.RechargeVendorListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.GravitySnapHelper;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.RechargeVendorListModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class VendorList extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rv_all_Items;
    GravitySnapHelper gravitySnapHelper;
    String token = "", responseCode = "", responseMessage = "";
    /**
     * Only appended to, never reset. It starts empty for each activity instance, and
     * fetchVendorList runs once from onCreate.
     */
    ArrayList<RechargeVendorListModel> rechargeVendorListArray = new ArrayList<>();
    RechargeVendorListModel rechargeVendorListModel;
    LinearLayout ll_back_key;
    TextView tv_re_query;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(VendorList.this);
        setContentView(R.layout.recharge_vendor_list);

        findIds();

        //fetching JWT Token from SharedHelper
        try {
            // If this throws, token stays empty, and the vendor request still goes out with that
            // empty value.
            token = SharedHelper.fetchPreference(VendorList.this, AppData.sharedPrefName, "JWTTOKEN");

        } catch (Exception er) {
            er.printStackTrace();
        }

        try {
            // Without a connection, no request is made at all.
            if (Util.isConnected(VendorList.this)) {

                //fetch vendor list
                fetchVendorList();

            } else {
                CustomToast.getWarningToast(VendorList.this, "Internet Connection Error");
            }

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    private void findIds() {

        rv_all_Items = findViewById(R.id.rv_all_Items);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_re_query = findViewById(R.id.tv_re_query);

        ll_back_key.setOnClickListener(this);
        tv_re_query.setOnClickListener(this);
    }

    private void fetchVendorList() {

        String apiUrl = UrlPaythroughApp.rechargeVendorList;

        HashMap<String, String> params = new HashMap<String, String>();

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("JWTTOKEN",token);

        new PostDataParserObjectRequest(VendorList.this, apiUrl, headParams, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject response) {
                try {

                    if (!Util.getValidJsonData(response)) {
                        ResponseHelper.callResponseHelper(VendorList.this, "304", "API ERROR");
                        return;
                    }

                    // getString throws when either key is missing. The catch below reports it as
                    // "304" with "API ERROR".
                    responseCode  = response.getString("responseCode");
                    responseMessage  = response.getString("responseMessage");

                    // Only "200" fills the grid; other codes show the server's message through
                    // ResponseHelper.
                    if (responseCode.equals("200")){

                        JSONArray jsonArray = response.getJSONArray("vendorList");

                        for (int i=0; i<jsonArray.length(); i++){

                            JSONObject object = jsonArray.getJSONObject(i);

                            //initialize the model class
                            rechargeVendorListModel = new RechargeVendorListModel();

                            // Values are lowercased before storing. For example, a logo of
                            // "ABC.PNG" becomes "abc.png".
                            String name  = Util.checkKeyPart(object,"name");
                            name = name.toLowerCase();

                            String logo  = Util.checkKeyPart(object,"logo");
                            logo = logo.toLowerCase();

                            String isBlock  = Util.checkKeyPart(object,"isblock");
                            isBlock = isBlock.toLowerCase();

                            //set items
                            rechargeVendorListModel.setName(name);
                            rechargeVendorListModel.setLogo(logo);
                            rechargeVendorListModel.setIsBlock(isBlock);

                            rechargeVendorListArray.add(rechargeVendorListModel);
                        }

                        // The grid is wired up only once data exists. An empty list shows "No Data
                        // Found" and leaves the RecyclerView with no layout manager or adapter.
                        if (rechargeVendorListArray.size() > 0){

                            // Three columns; the adapter is handed the same list instance that was
                            // just filled.
                            rv_all_Items.setLayoutManager(new GridLayoutManager(VendorList.this, 3));
                            rv_all_Items.setAdapter(new RechargeVendorListAdapter(VendorList.this,rechargeVendorListArray));
                            rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(2));
                            // Snaps scrolled items to the start edge of the grid.
                            gravitySnapHelper = new GravitySnapHelper(Gravity.START);
                            gravitySnapHelper.attachToRecyclerView(rv_all_Items);

                        }else {
                            CustomToast.getInfoToast(VendorList.this, "No Data Found");
                        }

                    }else {
                        ResponseHelper.callResponseHelper(VendorList.this, responseCode, responseMessage);
                    }

                } catch (Exception er) {
                    er.printStackTrace();
                    ResponseHelper.callResponseHelper(VendorList.this, "304", "API ERROR");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back_key){

            BackKeyCaller.call(VendorList.this, Dashboard.class);

        }else if (v == tv_re_query){

            // finish() runs after starting Requery; Requery's own back key and system back return
            // here through BackKeyCaller.
            Intent i = new Intent(VendorList.this, Requery.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same target as ll_back_key in onClick; super is not called, so the default back handling
        // does not run.
        BackKeyCaller.call(VendorList.this, Dashboard.class);
    }
}
