/*
 * Lets the user choose a date range, fetches settlement rows for it from the server, and either
 * saves them as an Excel file or hands them to SettlementReportListing. onCreate wires the views
 * and reads the JWT token and CSR id from shared preferences. The two date pickers fill fromDate,
 * toDate, fromDateType, toDateType and from_date, which onClick and loadCSVData later read. The
 * from date has to come first, because the to-date picker takes its bounds from from_date and
 * picking a new from date clears the to date.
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

public class SettlementReport extends AppCompatActivity implements View.OnClickListener{

    /**
     * Both start empty, so if reading preferences throws, the request goes out with an empty token
     * and the export file name begins with an underscore.
     */
    String token="",csrId="";
    LinearLayout ll_back_key;
    TextView tv_from_date,tv_to_date,tv_submit,tv_report_listing;

    //for from and to date purpose
    String date1,fromDate="",toDate="";
    /**
     * Parsed forms of the two picks, passed to DateCompare.dateDifference. from_date holds the
     * from date as epoch milliseconds at local midnight and sets the to-date picker's bounds; it
     * stays 0 until a from date is picked.
     */
    Date toDateType,fromDateType;
    long from_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.reports_settlement);
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout.
        findIds();

        try {
            token = SharedHelper.fetchPreference(SettlementReport.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(SettlementReport.this,AppData.sharedPrefName,"CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the five views and sends all their clicks to onClick; the listing button starts
     * hidden until finding_toDate decides to show it.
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
            // A new from date can move the allowed to-date window, so the old to date is dropped
            // from both the field and the screen; otherwise loadCSVData could still send a to date
            // that lies outside the new range.
            toDate="";
            tv_to_date.setText("");
            finding_fromDate();
        }else if(v==tv_to_date){
            // Checks the on-screen from date, which is set in the same listener as fromDate. This
            // keeps finding_toDate from building bounds from from_date while it is still 0.
            if(Util.nullChecker(tv_from_date.getText().toString().trim())){
                CustomToast.getErrorToast(this,"Select From Date");
                return;
            }else {
                finding_toDate();
            }
        }else if(v==tv_submit){
            if(Util.isConnected(this)){
                loadCSVData("Export");
            }else{
                CustomToast.getErrorToast(this,"Check internet connectivity");
            }
        }else if(v==ll_back_key){
            // Same destination as onBackPressed, so the on-screen back key and the system back key
            // behave alike.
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
     * directionFlag is "Export" from the submit button or "Listing" from the listing button. The
     * from date is checked before the to date, so the first missing one is the one reported. The
     * request posts both dates in yyyy-MM-dd form with the stored token, and the answer arrives in
     * the listener below.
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
            new RawDataParserObjectRequest(SettlementReport.this, UrlPaythroughApp.settlementReport, basicDetails, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    Log.d("SETTLEMENT_REPORT",response.toString());
                    try {
                        // A response that fails Util.getValidJsonData is reported through
                        // ResponseHelper as code "304" with "API ERROR". A valid response with any
                        // code other than "200" passes the server's own code and message on
                        // instead.
                        if(Util.getValidJsonData(response)) {
                            String response_code = Util.checkKeyPart(response,"responseCode");
                            String response_message = Util.checkKeyPart(response,"responseMessage");
                            if(response_code.equals("200")){
                                final JSONArray jsonArray=response.getJSONArray("exportSettlementReportData");
                                // An empty array gives a "No Data Found" toast; no file is written
                                // and no screen opens.
                                if(jsonArray.length()>0){
                                    try {
                                        if(directionFlag.equalsIgnoreCase("Export")){
                                            // Example: csrId "C7" with a range from F to T gives
                                            // the name "C7_SETTLEMENT_REPORT_F_T", with both dates
                                            // in yyyy-MM-dd form. The same name goes to
                                            // FileOpener.xls so it opens the file just saved.
                                            final String excelFileName = csrId + "_" + "SETTLEMENT_REPORT_" + fromDate + "_" + toDate;
                                            if (JSONArrayToExcelXls.saveExcelFile(SettlementReport.this, excelFileName, jsonArray, true)) {
                                                FileOpener.xls(SettlementReport.this, excelFileName);
                                                CustomToast.getSuccessToast(SettlementReport.this,"Check Your Download Folder. File Name: " + excelFileName);
                                            }else{
                                                CustomToast.getErrorToast(SettlementReport.this,"Something Wrong");
                                            }
                                        }else if(directionFlag.equalsIgnoreCase("Listing")){
                                            Intent callForReportListing=new Intent(SettlementReport.this,SettlementReportListing.class);
                                            callForReportListing.putExtra("JSONDATASET",jsonArray.toString());
                                            startActivity(callForReportListing);
                                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                            // Ends this screen. SettlementReportListing starts a
                                            // fresh SettlementReport when it goes back, so the
                                            // chosen dates are not kept.
                                            finish();
                                        }else{
                                            CustomToast.getErrorToast(SettlementReport.this,"Direction Flag mismatched");
                                        }
                                    }catch (Exception e){
                                        // Any failure while saving, opening or launching ends
                                        // here, with a toast that speaks of a csv file even on the
                                        // listing path.
                                        CustomToast.getErrorToast(SettlementReport.this,"Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                }else{
                                    CustomToast.getErrorToast(SettlementReport.this,"No Data Found");
                                }
                            }else{
                                ResponseHelper.callResponseHelper(SettlementReport.this,response_code,response_message);
                                return;
                            }
                        }
                        else{
                            ResponseHelper.callResponseHelper(SettlementReport.this,"304","API ERROR");
                            return;
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }
    }


    //for selecting from date
    private void finding_fromDate(){
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dat = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker's month is zero-based, hence i1 + 1. Example: year Y, i1 = 2, i2 = 5
                // gives "Y-3-5". Parsing and re-formatting with yyyy-MM-dd pads this to "Y-03-05",
                // the form sent to the server.
                date1 = String.valueOf(i) + "-" + String.valueOf(i1 + 1) + "-" + String.valueOf(i2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = format.parse(date1);
                    fromDate = format.format(fromDateType);
                    // Kept in milliseconds so finding_toDate can pass it straight to setMinDate
                    // and add day spans to it.
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                String showFetchDate = format2.format(fromDateType);
                tv_from_date.setText("" + showFetchDate);
                // Hidden because the date pair has changed; onClick has already cleared the to
                // date.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, dat);

        datePickerDialog.show();
        // Set after show() and still applied to the visible picker, so no from date later than now
        // can be chosen.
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
                // The listing button appears only when DateCompare.dateDifference returns 0 for
                // the pair. Otherwise only the Excel export is offered.
                if(DateCompare.dateDifference(fromDateType,toDateType)==0){
                    tv_report_listing.setVisibility(View.VISIBLE);
                }else{
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, dat);

        datePickerDialog.show();

        // 604800000 ms is seven days. If the from date is less than seven days old, the to date
        // may run from from_date up to now. Otherwise it may run from from_date up to from_date +
        // 518400000 ms (864000000 - 345600000), which is six days later. Example: a from date
        // thirty days back limits the to date to that day plus six days.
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
        // The system back key goes to ReportDashboard through BackKeyCaller, the same as the
        // on-screen back key.
        BackKeyCaller.call(this, ReportDashboard.class);
    }
}
