/*
 * Turns the recharge rows passed by RechargeReport, a JSON array string in the JSONDATASET extra,
 * into RechargeReportListingModel objects and shows them in a vertical RecyclerView. The adapter
 * is only set after every row has parsed; a JSONException on any row is caught and leaves the list
 * without an adapter, so nothing is shown. Both back paths start a new RechargeReport, because
 * that activity finished itself when it opened this screen.
 */
package com.app.paythrough.activity.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.adapter.RechargeReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.RechargeReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class RechargeReportListing extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "REPORTLISTING";
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    String token = "", csrId = "";
    ArrayList<RechargeReportListingModel> reportListingModelArrayList;
    RechargeReportListingModel rechargeReportListingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_recharge_listing);
        findIds();
        try {
            token = SharedHelper.fetchPreference(RechargeReportListing.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(RechargeReportListing.this, AppData.sharedPrefName, "CSRID");
            // getExtras() assumes this screen was started with extras, as RechargeReport does.
            String jsonDataArrayInString = getIntent().getExtras().getString("JSONDATASET");
            JSONArray jsonDataArray = new JSONArray(jsonDataArrayInString);
            reportListingModelArrayList = new ArrayList<>();
            for (int i = 0; i < jsonDataArray.length(); i++) {
                JSONObject jsonObject = jsonDataArray.getJSONObject(i);
                // Unlike Util.checkKeyPart used elsewhere, getString throws a JSONException when a
                // key is missing, and that stops parsing of all the rows.
                String DATE = jsonObject.getString("DATE");
                String OPERATOR = jsonObject.getString("OPERATOR");
                String MOBILE = jsonObject.getString("MOBILE");
                // These two values already carry the '#' prefix that RechargeReport adds before
                // sending the rows.
                String SESSIONID = jsonObject.getString("SESSIONID");
                String APITRANSID = jsonObject.getString("APITRANSID");
                String ERROR = jsonObject.getString("ERROR");
                String REMARKS = jsonObject.getString("REMARKS");
                String AMOUNT = jsonObject.getString("AMOUNT");
                // A new model is created for each row, so every entry in the list is a separate
                // object even though the field is reused.
                rechargeReportListingModel = new RechargeReportListingModel();
                rechargeReportListingModel.setDate(DATE);
                rechargeReportListingModel.setApiTransId(APITRANSID);
                rechargeReportListingModel.setOperator(OPERATOR);
                rechargeReportListingModel.setMobile(MOBILE);
                rechargeReportListingModel.setSessionId(SESSIONID);
                rechargeReportListingModel.setError(ERROR);
                rechargeReportListingModel.setRemarks(REMARKS);
                rechargeReportListingModel.setAmount(AMOUNT);
                reportListingModelArrayList.add(rechargeReportListingModel);
            }
            // Reached only when every row has all eight keys.
            RechargeReportListingAdapter adapter = new RechargeReportListingAdapter(RechargeReportListing.this, reportListingModelArrayList);
            rv_reports.setAdapter(adapter);
            rv_reports.setNestedScrollingEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_reports = findViewById(R.id.rv_reports);
        ll_back_key.setOnClickListener(this);
        // The layout manager is set here in findIds, before onCreate attaches the adapter.
        LinearLayoutManager lm = new LinearLayoutManager(RechargeReportListing.this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(lm);
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh RechargeReport instead of returning to the old one, which already
        // finished. Its dates are therefore empty again.
        startActivity(new Intent(RechargeReportListing.this, RechargeReport.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == ll_back_key) {
            startActivity(new Intent(RechargeReportListing.this, RechargeReport.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
}
