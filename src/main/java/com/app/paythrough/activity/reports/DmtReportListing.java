/*
 * Shows the report rows passed in by DmtReport as a vertical RecyclerView list. onCreate parses
 * the JSONDATASET extra, copies nine fields of each row into a DMTReportListingModel and hands the
 * list to DMTReportListingAdapter. findIds runs first, so the RecyclerView already has its layout
 * manager when the adapter is set. Both back paths start DmtReport again and finish this screen.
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
import com.app.paythrough.adapter.DMTReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.DMTReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class DmtReportListing extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    DMTReportListingModel dmtReportListingModel;
    /**
     * Filled in JSON array order, so the list shows rows in the order the server sent them.
     */
    ArrayList<DMTReportListingModel> dmtReportListingModelArrayList;

    private static final String TAG = "REPORTLISTING";

    String token = "", csrId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_dmt_listing);
        findIds();

        try {
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");

            // The serialized array that DmtReport put into the intent before starting this screen.
            String DATASET = getIntent().getExtras().getString("JSONDATASET");
            JSONArray dataJsonArray = new JSONArray(DATASET);
            dmtReportListingModelArrayList = new ArrayList<>();

            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject obj = dataJsonArray.getJSONObject(i);
                // getString throws JSONException when a key is absent. That jumps to the catch
                // block, so no adapter is attached and the list stays empty even for rows parsed
                // before the faulty one.
                String transactionId = obj.getString("TRAN ID");
                String apiTransId = obj.getString("API TRANS ID");
                String bankRefNumber = obj.getString("BANK REF NO");
                String senderMobileNumber = obj.getString("MOBILE");
                String receiverName = obj.getString("RECEIVER");
                String receiverAccountNumber = obj.getString("ACCOUNT");
                String receiverIfscCode = obj.getString("IFSC");
                String transactionStatusRemarks = obj.getString("REMARKS");
                String amount = obj.getString("AMOUNT");

                // The field is reassigned on each pass, and each new instance is added to the list
                // before the next one replaces it.
                dmtReportListingModel = new DMTReportListingModel();
                dmtReportListingModel.setTransactionId(transactionId);
                dmtReportListingModel.setApiTransId(apiTransId);
                dmtReportListingModel.setBankRefNumber(bankRefNumber);
                dmtReportListingModel.setSenderMobileNumber(senderMobileNumber);
                dmtReportListingModel.setReceiverName(receiverName);
                dmtReportListingModel.setReceiverAccountNumber(receiverAccountNumber);
                dmtReportListingModel.setReceiverIfscCode(receiverIfscCode);
                dmtReportListingModel.setTransactionStatusRemarks(transactionStatusRemarks);
                dmtReportListingModel.setAmount(amount);

                dmtReportListingModelArrayList.add(dmtReportListingModel);
            }

            DMTReportListingAdapter dmtReportListingAdapter = new DMTReportListingAdapter(this, dmtReportListingModelArrayList);
            rv_reports.setAdapter(dmtReportListingAdapter);
            rv_reports.setNestedScrollingEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_reports = findViewById(R.id.rv_reports);
        ll_back_key.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(layoutManager);
    }

    @Override
    public void onBackPressed() {
        // Returns by launching a new DmtReport, whose dates start empty, with slide animations
        // that mirror the forward transition.
        Intent intent = new Intent(DmtReportListing.this, DmtReport.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back_key) {
            // The header back control behaves the same as the system back key.
            Intent intent = new Intent(DmtReportListing.this, DmtReport.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
}
