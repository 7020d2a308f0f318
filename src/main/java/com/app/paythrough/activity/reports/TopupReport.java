/*
 * Collects a from and to date, requests top-up rows for that range, and then either writes them to
 * an Excel file or opens TopupReportListing with them. Startup binds the views and loads the JWT
 * token and CSR id from shared preferences. Each date picker's listener stores its pick as a
 * yyyy-MM-dd string, a Date and, for the from date, epoch milliseconds, and these fields are read
 * later by onClick and loadCSVData. The to-date picker depends on from_date, so the from date must
 * be picked first; a new from date wipes the to date.
 */
package com.app.paythrough.activity.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.DateCompare;
import com.app.paythrough.helper.FileOpener;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import in.paythrough.jsonarraytoexcelcsv.JSONArrayToExcelXls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class TopupReport extends AppCompatActivity implements View.OnClickListener{

    /**
     * Empty by default, so a failed preference read leaves the request with an empty token and
     * makes the file name start with "_".
     */
    String token="",csrId="";
    LinearLayout ll_back_key;
    TextView tv_from_date,tv_to_date,tv_submit,tv_report_listing;

    //for from and to date purpose
    String date1,fromDate="",toDate="";
    /**
     * The Date forms of the picks are compared with DateCompare.dateDifference. from_date is the
     * from date in milliseconds at local midnight, and it is 0 before the first pick.
     */
    Date toDateType,fromDateType;
    long from_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.reports_topup);
        // Called only after setContentView, because the view lookups need the inflated layout.
        findIds();

        try {
            token = SharedHelper.fetchPreference(TopupReport.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(TopupReport.this,AppData.sharedPrefName,"CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the five views, sends every click to onClick, and hides the listing button until
     * finding_toDate shows it.
     */
    private void findIds(){
        ll_back_key=findViewById(R.id.ll_back_key);
        tv_from_date=findViewById(R.id.tv_from_date);
        tv_to_date=findViewById(R.id.tv_to_date);
        tv_submit=findViewById(R.id.tv_submit);
        tv_report_listing=findViewById(R.id.tv_report_listing);
        tv_report_listing.setVisibility(View.GONE);

        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v==tv_from_date){
            // Picking a new from date can change the valid to-date window, so the stale to date is
            // cleared. Without this, a to date outside the new window could still reach
            // loadCSVData.
            toDate="";
            tv_to_date.setText("");
            finding_fromDate();
        }else if(v==tv_to_date){
            // Tests the from-date text shown on screen, which is filled together with fromDate.
            // This stops the to-date picker from using a from_date of 0.
            if(Util.nullChecker(tv_from_date.getText().toString().trim())){
                CustomToast.getErrorToast(this,"Select From Date");
                return;
            }else {
                finding_toDate();
            }
        }else if(v==tv_submit){
            // Both request buttons check connectivity first and show a toast instead of sending
            // when offline.
            if(Util.isConnected(this)){
                loadCSVData("Export");
            }else{
                CustomToast.getErrorToast(this,"Check internet connectivity");
            }
        }else if(v==ll_back_key){
            BackKeyCaller.call(this, ReportDashboard.class);
        }else if(v==tv_report_listing){
            if(Util.isConnected(this)){
                loadCSVData("Listing");
            }else{
                CustomToast.getErrorToast(this,"Check internet connectivity");
            }
        }
    }


    /**
     * Called with "Export" or "Listing". Missing dates are reported from first to last before
     * anything is sent. Then fromDate and toDate are posted with the token, and the listener
     * handles the answer.
     */
    private void loadCSVData(final String directionFlag){
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(this,"select from date");
            return;
        } else if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(this, "select to date");
            return;
        } else {
            HashMap<String,String> basicDetails = new HashMap<>();
            basicDetails.put("fromDate",fromDate);
            basicDetails.put("toDate",toDate);
            new RawDataParserObjectRequest(TopupReport.this, UrlPaythroughApp.topupReport, basicDetails, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    Log.d("TOP_UP_REPORT",response.toString());
                    try {
                        // An invalid response is sent to ResponseHelper as "304" / "API ERROR". A
                        // valid response whose code is not "200" forwards the server's code and
                        // message.
                        if(Util.getValidJsonData(response)) {
                            String response_code = Util.checkKeyPart(response,"responseCode");
                            String response_message = Util.checkKeyPart(response,"responseMessage");
                            if(response_code.equals("200")){
                                final JSONArray jsonArray=response.getJSONArray("exportTopupReportData");
                                // A "200" response with no rows only shows "No Data Found".
                                if(jsonArray.length()>0){
                                    try {
                                        if(directionFlag.equalsIgnoreCase("Export")){
                                            // With csrId "C7" and dates F and T in yyyy-MM-dd
                                            // form, the name is "C7_TOPUP_REPORT_F_T".
                                            // FileOpener.xls opens the file under that same name.
                                            final String excelFileName = csrId + "_" + "TOPUP_REPORT_" + fromDate + "_" + toDate;
                                            if (JSONArrayToExcelXls.saveExcelFile(TopupReport.this, excelFileName, jsonArray, true)) {
                                                FileOpener.xls(TopupReport.this, excelFileName);
                                                CustomToast.getSuccessToast(TopupReport.this,"Check Your Download Folder. File Name: " + excelFileName);
                                            }else{
                                                CustomToast.getErrorToast(TopupReport.this,"Something Wrong");
                                            }
                                        }else if(directionFlag.equalsIgnoreCase("Listing")){
                                            Intent callForReportListing=new Intent(TopupReport.this,TopupReportListing.class);
                                            callForReportListing.putExtra("JSONDATASET",jsonArray.toString());
                                            startActivity(callForReportListing);
                                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                            // This screen closes after launching the listing.
                                            // TopupReportListing must start a new TopupReport to
                                            // get back here, and the picked dates are then gone.
                                            finish();
                                        }else{
                                            CustomToast.getErrorToast(TopupReport.this,"Direction Flag mismatched");
                                        }
                                    }catch (Exception e){
                                        // Every failure on the export or listing path reports the
                                        // same csv-worded toast.
                                        CustomToast.getErrorToast(TopupReport.this,"Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                }else{
                                    CustomToast.getErrorToast(TopupReport.this,"No Data Found");
                                }
                            }else{
                                ResponseHelper.callResponseHelper(TopupReport.this,response_code,response_message);
                                return;
                            }
                        }
                        else{
                            ResponseHelper.callResponseHelper(TopupReport.this,"304","API ERROR");
                            return;
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }
    }

    //for selecting from date
    private void finding_fromDate(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dat = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months start at 0, so i1 + 1 gives the calendar month. Example: i1 =
                // 11, i2 = 9 gives "Y-12-9", and formatting the parsed Date gives "Y-12-09".
                date1 = String.valueOf(i) + "-" + String.valueOf(i1 + 1) + "-" + String.valueOf(i2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = format.parse(date1);
                    fromDate = format.format(fromDateType);
                    // Saved as milliseconds because finding_toDate feeds it to setMinDate and adds
                    // day spans to it.
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                String showFetchDate = format2.format(fromDateType);
                tv_from_date.setText("" + showFetchDate);
                // Any new from date hides the listing button until a to date is picked again.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, dat);

        datePickerDialog.show();
        // Applied after show() and still effective, so from dates later than now cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }


    //for selecting to date
    private void finding_toDate(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dat = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                date1 = String.valueOf(i) + "-" + String.valueOf(i1 + 1) + "-" + String.valueOf(i2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                toDateType = null;
                try {
                    toDateType = format.parse(date1);
                    toDate = format.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                String showFetchDate = format2.format(toDateType);
                tv_to_date.setText("" + showFetchDate);
                // The listing button is shown only when DateCompare.dateDifference returns 0 for
                // the two dates; any other result leaves just the export.
                if(DateCompare.dateDifference(fromDateType,toDateType)==0){
                    tv_report_listing.setVisibility(View.VISIBLE);
                }else{
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, dat);

        datePickerDialog.show();

        // 604800000 ms equals seven days. A from date within the last seven days allows to dates
        // from from_date up to now. An older one caps the to date at from_date + 518400000 ms,
        // which is six days. Example: a from date twenty days ago allows to dates only up to six
        // days after it.
        if(new Date().getTime()-(604800000)<from_date){
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }else{
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(from_date+(864000000-(345600000)));
        }
    }
    
    
    @Override
    public void onBackPressed() {
        // System back goes through BackKeyCaller to ReportDashboard, matching the on-screen back
        // key.
        BackKeyCaller.call(this, ReportDashboard.class);
    }
}
