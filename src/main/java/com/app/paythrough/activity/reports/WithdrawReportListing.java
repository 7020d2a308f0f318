/*
 * Shows the withdraw-report rows that WithdrawReport sends as the JSON string extra "JSONDATASET".
 * onCreate parses each array element into a WithdrawReportListingModel and gives the list to
 * WithdrawReportListingAdapter on a vertical RecyclerView. Back, by key or button, starts a new
 * WithdrawReport because that screen finished itself when it opened this one.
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
import com.app.paythrough.adapter.WithdrawReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.WithdrawReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class WithdrawReportListing extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    WithdrawReportListingModel withdrawReportListingModel;
    ArrayList<WithdrawReportListingModel> reportListingModelArrayList;
    private static final String TAG ="REPORTLISTING";
    //Session
    String token,csrId;

    public WithdrawReportListing() {
        token="";
        csrId="";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_withdraw_listing);
        // findIds runs first so rv_reports already has its layout manager when the adapter is
        // attached.
        findIds();

        try {
            token= SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(this,AppData.sharedPrefName,"CSRID");

            String jsonArrayData = getIntent().getExtras().getString("JSONDATASET");
            JSONArray jsonArray = new JSONArray(jsonArrayData);
            reportListingModelArrayList = new ArrayList<>();
            // Every row must carry all seven keys. getString throws JSONException on a missing
            // key, the catch below swallows it, and the adapter is never set, so one bad row
            // leaves the whole screen empty.
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String TRANSID = jsonObject.getString("TRANS ID");
                String DATE = jsonObject.getString("DATE");
                String AADHAAR = jsonObject.getString("AADHAAR");
                String REMARKS = jsonObject.getString("REMARKS");
                String BALANCE = jsonObject.getString("BALANCE");
                String RRN = jsonObject.getString("RRN");
                String AMOUNT = jsonObject.getString("AMOUNT");

                // A fresh model is created for each row, so although the field is reused, each
                // list entry is a distinct object.
                withdrawReportListingModel = new WithdrawReportListingModel();
                withdrawReportListingModel.setTransId(TRANSID);
                withdrawReportListingModel.setDate(DATE);
                withdrawReportListingModel.setAadhaar(AADHAAR);
                withdrawReportListingModel.setRemarks(REMARKS);
                withdrawReportListingModel.setBalance(BALANCE);
                withdrawReportListingModel.setRrn(RRN);
                withdrawReportListingModel.setAmount(AMOUNT);
                reportListingModelArrayList.add(withdrawReportListingModel);
            }

            WithdrawReportListingAdapter adapter = new WithdrawReportListingAdapter(WithdrawReportListing.this, reportListingModelArrayList);
            rv_reports.setAdapter(adapter);
            // Nested scrolling is turned off for the list.
            rv_reports.setNestedScrollingEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        rv_reports=findViewById(R.id.rv_reports);

        ll_back_key.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(layoutManager);
    }

    @Override
    public void onBackPressed() {
        // The new WithdrawReport starts with empty dates, so the user must pick the range again.
        Intent in = new Intent(this,WithdrawReport.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == ll_back_key){
            // Same path as onBackPressed, so the on-screen back key and system back behave alike.
            Intent in = new Intent(this, WithdrawReport.class);
            startActivity(in);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
}
