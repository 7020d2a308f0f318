/*
 * Shows the electricity report rows that ElectricityBillReport passes as a JSON array string in
 * the "JSONDATASET" extra. Each object becomes an ElectricityReportListingModel, and the list goes
 * to an adapter on a vertical RecyclerView. Both back paths start a new ElectricityBillReport,
 * because that screen finished itself when it opened this one.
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
import com.app.paythrough.adapter.ElectricityReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.ElectricityReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class ElectricityBillReportListing extends AppCompatActivity implements  View.OnClickListener{

    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    String token="",csrId="";
    private static final String TAG="REPORTLISTING";
    /**
     * Built fresh in onCreate, one model per array element, in array order.
     */
    ArrayList<ElectricityReportListingModel> reportListingModelArrayList;
    ElectricityReportListingModel electricityReportListingModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_electricity_listing);
        // findIds runs first so rv_reports has its layout manager before the adapter is attached.
        findIds();
        try {
            token = SharedHelper.fetchPreference(ElectricityBillReportListing.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(ElectricityBillReportListing.this,AppData.sharedPrefName,"CSRID");
            // The SESSIONID and APITRANSID values here already carry the "#" prefix added by the
            // report screen.
            String item = getIntent().getExtras().getString("JSONDATASET");
            JSONArray jsonArrayData = new JSONArray(item);

            reportListingModelArrayList = new ArrayList<ElectricityReportListingModel>();
            for(int i=0;i<jsonArrayData.length();i++){
                JSONObject object = jsonArrayData.getJSONObject(i);

                // getString throws JSONException when any of these eight keys is missing, which
                // stops the whole loop; the catch only logs, so no adapter is set and the list
                // stays empty.
                String DATE = object.getString("DATE");
                String APITRANSID = object.getString("APITRANSID");
                String CUSTOMERID = object.getString("CUSTOMERID");
                String SESSIONID = object.getString("SESSIONID");
                // The server key is "OPERATOR"; only the local variable name differs.
                String OPERATER = object.getString("OPERATOR");
                String ERROR = object.getString("ERROR");
                String REMARKS = object.getString("REMARKS");
                String AMOUNT = object.getString("AMOUNT");

                electricityReportListingModel  = new ElectricityReportListingModel();
                electricityReportListingModel.setDate(DATE);
                electricityReportListingModel.setApiTransId(APITRANSID);
                electricityReportListingModel.setCustomerId(CUSTOMERID);
                electricityReportListingModel.setSessionId(SESSIONID);
                electricityReportListingModel.setOperator(OPERATER);
                electricityReportListingModel.setError(ERROR);
                electricityReportListingModel.setRemarks(REMARKS);
                electricityReportListingModel.setAmount(AMOUNT);


                reportListingModelArrayList.add(electricityReportListingModel);
            }

            ElectricityReportListingAdapter reportListingAdapter = new ElectricityReportListingAdapter(ElectricityBillReportListing.this,reportListingModelArrayList);
            // The adapter receives the complete list only after every row has been converted.
            rv_reports.setAdapter(reportListingAdapter);
            rv_reports.setNestedScrollingEnabled(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_reports = findViewById(R.id.rv_reports);

        ll_back_key.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ElectricityBillReportListing.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onBackPressed() {
        // The report screen opens with empty dates, since it is a new instance, and the left slide
        // reverses the animation used on the way in.
        startActivity(new Intent(ElectricityBillReportListing.this,ElectricityBillReport.class));
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view==ll_back_key){
            startActivity(new Intent(ElectricityBillReportListing.this, ElectricityBillReport.class));
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }
    }
}
