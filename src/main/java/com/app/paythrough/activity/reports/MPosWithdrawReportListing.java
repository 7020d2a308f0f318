/*
 * Rebuilds the mPOS withdraw rows, passed in as a JSON string under "JSONDATASET", into model
 * objects and shows them in a vertical RecyclerView through MPosWithdrawReportListingAdapter.
 * findIds runs first in onCreate because the list building at the end attaches the adapter to the
 * view it looks up. Both back paths start a new MPosWithdrawReport with a reverse slide and finish
 * this screen.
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
import com.app.paythrough.adapter.MPosWithdrawReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.MposWithdrawReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class MPosWithdrawReportListing extends AppCompatActivity implements View.OnClickListener {

    //"DATE","RESPONSEMESSAGE","AMOUNT","RRN","CARDHOLDERNAME
    // ","CARDNUMBER","CARDTYPE","CURRENTBALANCE","MRCHANTREFNO","PAYMENTMETHOD"
    private static final String TAG = "REPORTLISTING";

    RecyclerView rv_reports;

    LinearLayout ll_back_key;

    /**
     * Works as the slot for the model being filled; each loop pass assigns a new instance, so
     * every list entry is a separate object.
     */
    MposWithdrawReportListingModel mposWithdrawReportListingModel;
    ArrayList<MposWithdrawReportListingModel> reportListingModelArrayList;

    String token = "";
    String csrId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_mpos_withdraw_listing);

        findIds();

        try {
            token = SharedHelper.fetchPreference(MPosWithdrawReportListing.this,
                    AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(MPosWithdrawReportListing.this,
                    AppData.sharedPrefName, "CSRID");

            // The extra is the string form of the JSON array that MPosWithdrawReport puts on the
            // intent.
            String jsonBody = getIntent().getExtras().getString("JSONDATASET");

            JSONArray array = new JSONArray(jsonBody);

            reportListingModelArrayList = new ArrayList<>();

            // Each element must carry all ten keys, spelled exactly as read below. getString
            // throws JSONException on a missing key, which jumps to the catch, so no adapter is
            // attached and the list shows nothing.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                String DATE = object.getString("DATE");
                String RESPONSEMESSAGE = object.getString("RESPONSEMESSAGE");
                String AMOUNT = object.getString("AMOUNT");
                String RRN = object.getString("RRN");
                String CARDHOLDERNAME = object.getString("CARDHOLDERNAME");
                String CARDNUMBER = object.getString("CARDNUMBER");
                String CARDTYPE = object.getString("CARDTYPE");
                String CURRENTBALANCE = object.getString("CURRENTBALANCE");
                String MRCHANTREFNO = object.getString("MRCHANTREFNO");
                String PAYMENTMETHOD = object.getString("PAYMENTMETHOD");


                mposWithdrawReportListingModel = new MposWithdrawReportListingModel();

                // Values are kept as the strings the server sent; no number or date parsing
                // happens here.
                mposWithdrawReportListingModel.setDate(DATE);
                mposWithdrawReportListingModel.setResponseMessage(RESPONSEMESSAGE);
                mposWithdrawReportListingModel.setAmount(AMOUNT);
                mposWithdrawReportListingModel.setRrn(RRN);
                mposWithdrawReportListingModel.setCardHolderName(CARDHOLDERNAME);
                mposWithdrawReportListingModel.setCardNumber(CARDNUMBER);
                mposWithdrawReportListingModel.setCardType(CARDTYPE);
                mposWithdrawReportListingModel.setCurrentBalance(CURRENTBALANCE);
                mposWithdrawReportListingModel.setMarchantRefNo(MRCHANTREFNO);
                mposWithdrawReportListingModel.setPaymentMethod(PAYMENTMETHOD);


                reportListingModelArrayList.add(mposWithdrawReportListingModel);
            }

            MPosWithdrawReportListingAdapter mPosWithdrawReportListingAdapter =
                    new MPosWithdrawReportListingAdapter(MPosWithdrawReportListing.this,
                            reportListingModelArrayList);
            // The adapter gets the whole list at once; the list is not changed again in the code
            // shown.
            rv_reports.setAdapter(mPosWithdrawReportListingAdapter);
            rv_reports.setNestedScrollingEnabled(false);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }//end onCreate() method...

    private void findIds() {

        ll_back_key = findViewById(R.id.ll_back_key);

        rv_reports = findViewById(R.id.rv_reports);

        ll_back_key.setOnClickListener(this);

        // A vertical linear layout shows one row per model, in array order.
        LinearLayoutManager recyclerViewLayoutManager =
                new LinearLayoutManager(MPosWithdrawReportListing.this);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(recyclerViewLayoutManager);

    }//end findIds() method...

    @Override
    public void onBackPressed() {
        // Back returns to a fresh MPosWithdrawReport, since the earlier one finished itself before
        // opening this screen, so its dates start empty.
        startActivity(new Intent(MPosWithdrawReportListing.this,
                MPosWithdrawReport.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }//end onBackPressed() method...

    @Override
    public void onClick(View v) {
        if (v == ll_back_key) {
            // The on-screen back key repeats the system back behaviour, slide animation included.
            startActivity(new Intent(MPosWithdrawReportListing.this,
                    MPosWithdrawReport.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }//end onClick() method...

}//end MPosWithdrawReportListing class...
