/*
 * Shows a vertical, scrolling list of top-up report rows, built from a JSON array string passed in
 * the launching Intent under "JSONDATASET". onCreate first sets up the views through findIds. It
 * then turns each array element into a TopupReportListingModel and hands the finished list to
 * TopupReportListingAdapter. Both the on-screen back control and the system back button open
 * TopupReport with a left slide and finish this screen.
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
import com.app.paythrough.adapter.TopupReportListingAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.TopupReportListingModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class TopupReportListing extends AppCompatActivity implements View.OnClickListener{
    LinearLayout ll_back_key;
    RecyclerView rv_reports;
    /**
     * Reused as the holder for each row while the list is built; the list keeps every instance
     * that passes through it.
     */
    TopupReportListingModel topupReportListingModel;
    ArrayList<TopupReportListingModel> reportListingModelArrayList;
    private static final String TAG="REPORTLISTING";
    String token="",csrId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_topup_listing);
        // findIds has to run first, so that rv_reports already has its layout manager when the
        // adapter is attached below.
        findIds();

        try {
            token= SharedHelper.fetchPreference(TopupReportListing.this,AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(TopupReportListing.this,AppData.sharedPrefName,"CSRID");

            String str_json="";
            // The launching Intent must carry extras holding the "JSONDATASET" string, because the
            // array is parsed straight from that value.
            Bundle bundle= getIntent().getExtras();
            str_json=bundle.getString("JSONDATASET");

            JSONArray jsonArray=new JSONArray(str_json);
            reportListingModelArrayList=new ArrayList<>();
            Log.d(TAG,"TOPUPREPORT: "+jsonArray.toString());
            // Each element needs all six keys spelled exactly as written, including the spaced
            // "API TRANS ID". getString throws JSONException on a missing key, which jumps to the
            // catch below, so no adapter is set and the list shows nothing.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                String DATE=object.getString("DATE");
                String APITRANSID=object.getString("API TRANS ID");
                String TRANID=object.getString("TRAN ID");
                String TYPE=object.getString("TYPE");
                String STATUS=object.getString("STATUS");
                String AMOUNT=object.getString("AMOUNT");


                topupReportListingModel=new TopupReportListingModel();
                topupReportListingModel.setDate(DATE);
                topupReportListingModel.setApiTransId(APITRANSID);
                topupReportListingModel.setTranId(TRANID);
                topupReportListingModel.setType(TYPE);
                topupReportListingModel.setStatus(STATUS);
                topupReportListingModel.setAmount(AMOUNT);

                reportListingModelArrayList.add(topupReportListingModel);
            }

            TopupReportListingAdapter topupReportListingAdapter=new TopupReportListingAdapter(TopupReportListing.this,reportListingModelArrayList);
            rv_reports.setAdapter(topupReportListingAdapter);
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
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(TopupReportListing.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_reports.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh TopupReport instead of returning to a back-stack entry, then finishes so
        // this listing leaves the stack; onClick repeats the same three steps for ll_back_key.
        startActivity(new Intent(TopupReportListing.this,TopupReport.class));
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        finish();
    }


    @Override
    public void onClick(View v) {
        if(v==ll_back_key){
            startActivity(new Intent(TopupReportListing.this,TopupReport.class));
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }
    }
}
