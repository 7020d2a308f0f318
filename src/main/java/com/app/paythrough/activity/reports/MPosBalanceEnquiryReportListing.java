/*
 * Shows the balance enquiry rows handed over by the report screen in a vertical list. onCreate
 * parses the JSONDATASET extra into one model per JSON object, copying ten string fields, and
 * gives the finished list to the adapter. Both back paths start the report screen again with a
 * reverse slide and finish this one.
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
import com.app.paythrough.adapter.MPosBalanceEnquiryReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.MposBalanceEnquiryReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class MPosBalanceEnquiryReportListing extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    /**
     * Reused for each row while the list is built; after onCreate it holds the last row's model.
     */
    MposBalanceEnquiryReportListingModel mposBalanceEnquiryReportListingModel;
    ArrayList<MposBalanceEnquiryReportListingModel> reportListingModelArrayList;
    private static final String TAG = "REPORTLISTING";
    /**
     * Read from the same preferences and keys as on the report screen.
     */
    String token="";
    String csrId ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_mpos_balance_enquiry_listing);
        // findIds must run first, so that rv_reports already has its layout manager when the
        // adapter is set.
        findIds();
        try {
            token= SharedHelper.fetchPreference(MPosBalanceEnquiryReportListing.this, AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(MPosBalanceEnquiryReportListing.this, AppData.sharedPrefName,"CSRID");
            // The extra is the array string written by the report screen's listing path.
            String jsonArrayStr = getIntent().getExtras().getString("JSONDATASET");
            JSONArray jArray= new JSONArray(jsonArrayStr);
            reportListingModelArrayList = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                // getString throws when a key is missing, so one incomplete row stops the loop,
                // and the catch below leaves the list without an adapter, showing no rows at all.
                JSONObject jobj1 = jArray.getJSONObject(i);
                String date=jobj1.getString("DATE");
                String responsemessage=jobj1.getString("RESPONSEMESSAGE");
                String amount=jobj1.getString("AMOUNT");
                String rrn=jobj1.getString("RRN");
                String cardhlname=jobj1.getString("CARDHOLDERNAME");
                String cardnumber=jobj1.getString("CARDNUMBER");
                String cardtype=jobj1.getString("CARDTYPE");
                String currentbal=jobj1.getString("CURRENTBALANCE");
                String mrchntrefno=jobj1.getString("MRCHANTREFNO");
                String payment_method=jobj1.getString("PAYMENTMETHOD");
                mposBalanceEnquiryReportListingModel = new MposBalanceEnquiryReportListingModel();
                mposBalanceEnquiryReportListingModel.setDate(date);
                mposBalanceEnquiryReportListingModel.setResponseMessage(responsemessage);
                mposBalanceEnquiryReportListingModel.setAmount(amount);
                mposBalanceEnquiryReportListingModel.setRrn(rrn);
                mposBalanceEnquiryReportListingModel.setCardHolderName(cardhlname);
                mposBalanceEnquiryReportListingModel.setCardNumber(cardnumber);
                mposBalanceEnquiryReportListingModel.setCardType(cardtype);
                mposBalanceEnquiryReportListingModel.setCurrentBalance(currentbal);
                mposBalanceEnquiryReportListingModel.setMarchantRefNo(mrchntrefno);
                mposBalanceEnquiryReportListingModel.setPaymentMethod(payment_method);
                reportListingModelArrayList.add(mposBalanceEnquiryReportListingModel);
            }
            // The adapter receives the full list once; this screen does not change the list
            // afterwards.
            MPosBalanceEnquiryReportListingAdapter mPosBalanceEnquiryReportListingAdapter = new MPosBalanceEnquiryReportListingAdapter(MPosBalanceEnquiryReportListing.this,reportListingModelArrayList);
            rv_reports.setAdapter(mPosBalanceEnquiryReportListingAdapter);
            rv_reports.setNestedScrollingEnabled(false);
        }catch (JSONException e){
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

    /**
     * Back starts a new report screen, because that screen finished itself when it opened this
     * one; the left-entering slide reverses the forward animation.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(MPosBalanceEnquiryReportListing.this, MPosBalanceEnquiryReport.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Same as onBackPressed: reopen the report screen and finish this one.
        if(v==ll_back_key){
            startActivity(new Intent(MPosBalanceEnquiryReportListing.this, MPosBalanceEnquiryReport.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
}
