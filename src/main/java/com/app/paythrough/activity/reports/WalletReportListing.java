/*
 * Shows a vertical, scrolling list of wallet report rows, built from the JSON array string that
 * WalletReport passes in the Intent under "JSONDATASET". onCreate sets up the views through
 * findIds. It then maps each element's eight fields into a WalletReportListingModel and attaches
 * the list to WalletReportListingAdapter. Both back paths start a new WalletReport with a left
 * slide and finish this screen.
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
import com.app.paythrough.adapter.WalletReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.WalletReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class WalletReportListing extends AppCompatActivity implements View.OnClickListener{
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    /**
     * Reused as the holder for each row while the list is built; every instance ends up in
     * reportListingModelArrayList.
     */
    WalletReportListingModel walletReportListingModel;
    ArrayList<WalletReportListingModel> reportListingModelArrayList;
    private static final String TAG="REPORTLISTING";
    String token="",csrId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_wallet_listing);
        // findIds has to run first, so that rv_reports has its layout manager before the adapter
        // is set.
        findIds();

        try {
            token= SharedHelper.fetchPreference(WalletReportListing.this,AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(WalletReportListing.this,AppData.sharedPrefName,"CSRID");

            String str_json="";
            Bundle bundle= getIntent().getExtras();
            // Expects the extras to hold the "JSONDATASET" string that WalletReport puts there
            // when the Listing action succeeds.
            str_json=bundle.getString("JSONDATASET");

            JSONArray jsonArray=new JSONArray(str_json);
            reportListingModelArrayList=new ArrayList<>();

            // Each element needs all eight keys exactly as written; this report uses "API TRANSID"
            // with no space. A missing key makes getString throw JSONException, which skips the
            // adapter setup, so the list stays empty.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                String DATE=object.getString("DATE");
                String APITRANSID=object.getString("API TRANSID");
                String SERVICE=object.getString("SERVICE");
                String FEES=object.getString("FEES");
                String CREDIT=object.getString("CREDIT");
                String DEBIT=object.getString("DEBIT");
                String BALANCE=object.getString("BALANCE");
                String AMOUNT=object.getString("AMOUNT");


                walletReportListingModel=new WalletReportListingModel();
                walletReportListingModel.setDate(DATE);
                walletReportListingModel.setApiTransId(APITRANSID);
                walletReportListingModel.setService(SERVICE);
                walletReportListingModel.setFees(FEES);
                walletReportListingModel.setCredit(CREDIT);
                walletReportListingModel.setDebit(DEBIT);
                walletReportListingModel.setBalance(BALANCE);
                walletReportListingModel.setAmount(AMOUNT);

                reportListingModelArrayList.add(walletReportListingModel);
            }

            WalletReportListingAdapter walletReportListingAdapter=new WalletReportListingAdapter(WalletReportListing.this,reportListingModelArrayList);
            rv_reports.setAdapter(walletReportListingAdapter);
            // Turns off nested scrolling, so the RecyclerView does not pass its scroll events on
            // to an enclosing scrolling parent.
            rv_reports.setNestedScrollingEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        rv_reports=findViewById(R.id.rv_reports);
        ll_back_key.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(WalletReportListing.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        // WalletReport finished itself before opening this screen, so a new instance is started
        // here; its date fields begin empty. onClick repeats these steps for ll_back_key.
        startActivity(new Intent(WalletReportListing.this,WalletReport.class));
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }


    @Override
    public void onClick(View v) {
        if(v==ll_back_key){
            startActivity(new Intent(WalletReportListing.this,WalletReport.class));
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }
    }
}
