/*
 * On open, fetches the list of report services from the server and shows the unblocked ones, plus
 * two fixed MPOS entries, in a 3-column grid built by ReportDashboardAdapter. The request is only
 * sent when the device is connected; otherwise a toast is shown and the grid stays empty. Both the
 * on-screen back button and the hardware back key go to Dashboard through BackKeyCaller.
 */
package com.app.paythrough.activity.reports;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.ReportDashboardAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.ReportDashboardModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class ReportDashboard extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    RecyclerView rv_all_Items;
    ReportDashboardModel reportDashboardModel;
    ArrayList<ReportDashboardModel> reportDashboardList;
    /**
     * The response code and message are stored by the request callback, which fills in these
     * fields when the response arrives.
     */
    String token = "", responseCode = "", responseMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(ReportDashboard.this);
        setContentView(R.layout.reports_dashboard);
        // Created before the request, because the response callback appends to this list.
        reportDashboardList = new ArrayList<>();
        findIds();
        try {
            if (Util.isConnected(ReportDashboard.this)) {
                // The token is only read when there is a connection, and it is passed straight
                // into the request.
                token = SharedHelper.fetchPreference(ReportDashboard.this, AppData.sharedPrefName, "JWTTOKEN");
                loadReportsServiceList(UrlPaythroughApp.reportDashboard, token);
            } else {
                CustomToast.getErrorToast(ReportDashboard.this, "Check internet connectivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        rv_all_Items = findViewById(R.id.rv_all_Items);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(ReportDashboard.this, Dashboard.class);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back_key) {
            BackKeyCaller.call(ReportDashboard.this, Dashboard.class);
        }
    }

    /**
     * Posts to the given endpoint with the token and, on code 200, turns each serviceList entry
     * into a ReportDashboardModel, keeping only entries whose isServiceBlock is exactly "0". It
     * then appends the two MPOS entries and attaches the grid adapter.
     */
    private void loadReportsServiceList(String url, String token) {
        new PostDataParserObjectRequest(
                ReportDashboard.this,
                url,
                token,
                null,
                true,
                new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                    @Override
                    public void onPostObjectResponse(JSONObject dataResponse) {
                        try {
                            Log.d("ReportDashboardResponse", dataResponse.toString());
                            // Responses that fail this check are reported as code 304 with the
                            // message "API ERROR".
                            if (Util.getValidJsonData(dataResponse)) {
                                responseCode = Util.checkKeyPart(dataResponse, "responseCode");
                                responseMessage = Util.checkKeyPart(dataResponse, "responseMessage");
                                if (responseCode.equals("200")) {
                                    JSONArray jsonDataArray = dataResponse.getJSONArray("serviceList");
                                    for (int i = 0; i < jsonDataArray.length(); i++) {
                                        JSONObject jObj = jsonDataArray.getJSONObject(i);
                                        reportDashboardModel = new ReportDashboardModel();
                                        String id = Util.checkKeyPart(jObj, "id");
                                        String serviceName = Util.checkKeyPart(jObj, "serviceName");
                                        String serviceImageUrl = Util.checkKeyPart(jObj, "serviceImageUrl");
                                        // The block flag is read as a string, so only the exact
                                        // text "0" keeps an entry; "1" or any other value drops
                                        // it.
                                        String isServiceBlock = Util.checkKeyPart(jObj, "isServiceBlock");
                                        String urlIdentifier = Util.checkKeyPart(jObj, "urlIdentifier");
                                        reportDashboardModel.setServiceId(id);
                                        reportDashboardModel.setServiceType(serviceName);
                                        reportDashboardModel.setServiceImage(serviceImageUrl);
                                        reportDashboardModel.setUrlIdentifier(urlIdentifier);
                                        reportDashboardModel.setIsServiceBlock(isServiceBlock);
                                        // A model is built for every entry, but only entries that
                                        // pass this check reach the list.
                                        if (isServiceBlock.equals("0")) {
                                            reportDashboardList.add(reportDashboardModel);
                                        }
                                    }
                                    // add MPOS BALANCE
                                    reportDashboardModel = new ReportDashboardModel();
                                    // Two fixed entries, ids 13 and 14, are added after the
                                    // server's services on every 200 response, whatever the server
                                    // sent. Both use urlIdentifier "mpos" and leave isServiceBlock
                                    // unset.
                                    reportDashboardModel.setServiceId("13");
                                    reportDashboardModel.setServiceType("MPOS BALANCE");
                                    reportDashboardModel.setServiceImage("https://icons.example/assets/icons/report.png");
                                    reportDashboardModel.setUrlIdentifier("mpos");
                                    reportDashboardList.add(reportDashboardModel);
                                    // add MPOS WITHDRAW
                                    reportDashboardModel = new ReportDashboardModel();
                                    reportDashboardModel.setServiceId("14");
                                    reportDashboardModel.setServiceType("MPOS WITHDRAW");
                                    reportDashboardModel.setServiceImage("https://icons.example/assets/icons/report.png");
                                    reportDashboardModel.setUrlIdentifier("mpos");
                                    reportDashboardList.add(reportDashboardModel);

                                    // On this path the list holds at least the two fixed MPOS
                                    // entries.
                                    if (reportDashboardList.size() > 0) {
                                        rv_all_Items.setLayoutManager(new GridLayoutManager(ReportDashboard.this, 3));
                                        rv_all_Items.setAdapter(new ReportDashboardAdapter(ReportDashboard.this, reportDashboardList));
                                        // Spacing of 5 between grid cells; this runs once for each
                                        // successful response, and onCreate makes only one
                                        // request.
                                        rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(5));
                                    } else {
                                        Toast.makeText(ReportDashboard.this, "No Data Found", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Any code other than "200" is passed to ResponseHelper with
                                    // the server's message.
                                    ResponseHelper.callResponseHelper(ReportDashboard.this, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(ReportDashboard.this, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

}
