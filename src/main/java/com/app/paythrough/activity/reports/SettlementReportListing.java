/*
 * Shows the settlement rows that SettlementReport passes in, as a vertical RecyclerView list.
 * onCreate inflates the layout and prepares the list in findIds. It then turns the JSONDATASET
 * extra into SettlementReportListingModel objects and binds them through
 * SettlementReportListingAdapter. Both back paths start a new SettlementReport and finish this
 * screen, because SettlementReport finished itself when it opened this one.
 */
package com.app.paythrough.activity.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.adapter.SettlementReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.SettlementReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class SettlementReportListing extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG="REPORTLISTING";
    String token="",csrId="";
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    ArrayList<SettlementReportListingModel> reportListingModelArrayList;
    SettlementReportListingModel settlementReportListingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_settlement_listing);
        // Runs before parsing, so rv_reports already exists and has its layout manager when the
        // adapter is attached.
        findIds();

        try {
            token = SharedHelper.fetchPreference(SettlementReportListing.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(SettlementReportListing.this,AppData.sharedPrefName,"CSRID");

            //report rows passed in from the report screen
            String jsonDataSet=getIntent().getExtras().getString("JSONDATASET");
            JSONArray jsonArray=new JSONArray(jsonDataSet);
            reportListingModelArrayList=new ArrayList<>();
            Log.d(TAG,"SETTLEMENTREPORT: "+jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each row object needs all four keys. getString throws JSONException if one is
                // missing, and the catch below only prints it. Because the adapter is attached
                // after the loop, no rows are shown in that case.
                String date = object.getString("DATE");
                String apiTransId = object.getString("API TRANSID");
                String transId = object.getString("TRANSID");
                String amount = object.getString("AMOUNT");

                // A new model is made for each row, so every list entry is a distinct object even
                // though the field holding it is reused.
                settlementReportListingModel = new SettlementReportListingModel();
                settlementReportListingModel.setDate(date);
                settlementReportListingModel.setApiTransId(apiTransId);
                settlementReportListingModel.setTransId(transId);
                settlementReportListingModel.setAmount(amount);

                reportListingModelArrayList.add(settlementReportListingModel);
            }

            SettlementReportListingAdapter settlementReportListingAdapter=new SettlementReportListingAdapter(this,reportListingModelArrayList);
            rv_reports.setAdapter(settlementReportListingAdapter);
            rv_reports.setNestedScrollingEnabled(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the back key and the list, and gives the list a vertical LinearLayoutManager, which
     * RecyclerView needs before it can lay out any rows.
     */
    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        rv_reports=findViewById(R.id.rv_reports);

        ll_back_key.setOnClickListener(this);

        LinearLayoutManager llm=new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(llm);
    }

    /**
     * The system back key does the same as the on-screen back key: it recreates SettlementReport
     * with a slide that mirrors the forward transition.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SettlementReport.class));
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v==ll_back_key){
            startActivity(new Intent(SettlementReportListing.this, SettlementReport.class));
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }
    }
}
