/*
 * Lets the user pick a date range and fetch the mPOS balance enquiry report for it, then either
 * save the rows as an Excel file or hand them to a listing screen. The date pickers write shared
 * fields: fromDate and toDate as yyyy-MM-dd text, from_date as millis, and the parsed Date
 * objects. loadCSVData later sends the text dates as request parameters. Picking a from date
 * clears the to date and hides the listing button, so the range has to be picked in order, from
 * date first. The listing button appears only after a to date that falls on the same day as the
 * from date.
 */
package com.app.paythrough.activity.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class MPosBalanceEnquiryReport extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    TextView tv_from_date,tv_to_date,tv_submit,tv_report_listing;
    /**
     * Scratch text built by each picker callback before parsing; every pick overwrites it.
     */
    String date1;
    /**
     * The session token authorizes the report request, and the CSR id prefixes the export file
     * name; each keeps its empty default if reading it in onCreate throws.
     */
    String token="";
    String csrId ="";
    /**
     * Request-ready dates in yyyy-MM-dd form; empty means not yet picked, and loadCSVData rejects
     * that with a toast.
     */
    String toDate="";
    String fromDate="";
    /**
     * Parsed picks, kept so the to-date callback can compare the two days.
     */
    Date fromDateType,toDateType;
    /**
     * From date as epoch millis at local midnight; it becomes the to-date picker's lower bound and
     * the base for its six-day cap.
     */
    long from_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_mpos_balance_enquiry);
        findIds();
        try {
            token= SharedHelper.fetchPreference(MPosBalanceEnquiryReport.this, AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(MPosBalanceEnquiryReport.this, AppData.sharedPrefName,"CSRID");
        }catch (Exception e){e.printStackTrace();}
    }
    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        tv_from_date=findViewById(R.id.tv_from_date);
        tv_to_date=findViewById(R.id.tv_to_date);
        tv_submit=findViewById(R.id.tv_submit);
        tv_report_listing=findViewById(R.id.tv_report_listing);
        // Hidden until a to date gives a single-day range; finding_toDate decides when it shows.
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
            // Clearing the to date forces it to be picked again against the new from date, because
            // the to-date picker's bounds depend on from_date.
            toDate="";
            tv_to_date.setText("");
            finding_fromDate();
        }else if(v==tv_to_date){
            // The to-date picker needs from_date for its bounds, so it opens only once the
            // from-date field shows text.
            if(Util.nullChecker(tv_from_date.getText().toString().trim())){
                CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Select From Date");
            }else {
                finding_toDate();
            }
        }else if(v==tv_submit){
            // Export and listing both run loadCSVData; the flag only decides what happens to the
            // returned rows.
            if(Util.isConnected(MPosBalanceEnquiryReport.this)){
                loadCSVData("Export");
            }else{
                CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Check internet connectivity");
            }
        }else if(v==ll_back_key){
            // Same navigation as the hardware back key in onBackPressed.
            BackKeyCaller.call(MPosBalanceEnquiryReport.this,ReportDashboard.class);
        }else if(v==tv_report_listing){
            if(Util.isConnected(MPosBalanceEnquiryReport.this)){
                loadCSVData("Listing");
            }else{
                CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Check internet connectivity");
            }
        }
    }

    /**
     * Checks that both dates are set and posts them with the session token to the balance enquiry
     * endpoint. On a 200 response with at least one row, it either saves the rows as an Excel file
     * and opens it (Export) or passes them as a JSON string to the listing screen (Listing).
     */
    private void loadCSVData(final String directionFlag){
        if(Util.nullChecker(fromDate)){
            CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"select from date");
        }else{
            if(Util.nullChecker(toDate)){
                CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"select to date");
            }else{
                HashMap<String,String> params=new HashMap<>();
                params.put("fromDate",fromDate);
                params.put("toDate",toDate);
                // Both parameters are the yyyy-MM-dd strings set by the pickers, so they are
                // zero-padded whatever the user picked.
                new RawDataParserObjectRequest(MPosBalanceEnquiryReport.this, UrlPaythroughApp.mPosUrl_balanceEnquiryReport, params, token,true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject response) {
                        try{
                            // A response that fails Util.getValidJsonData is reported as code 304
                            // with a generic message; any code other than 200 goes to
                            // ResponseHelper with the server's own message.
                            if(Util.getValidJsonData(response)){
                                String responseCode = Util.checkKeyPart(response,"responseCode");
                                String responseMessage = Util.checkKeyPart(response,"responseMessage");
                                if(responseCode.equals("200")){
                                    JSONArray jArray= response.getJSONArray("balanceEnquiryReport");
                                    // An empty array only shows a No Data Found toast; nothing is
                                    // saved and no screen is opened.
                                    if(jArray.length()>0){
                                        try {
                                            if(directionFlag.equalsIgnoreCase("Export")){
                                                // The name joins the CSR id, a fixed prefix and both
                                                // request dates, e.g. CSR id C1 with dates A and B
                                                // gives C1MPOS_BALANCE_ENQUIRY_REPORT_A_B; the same
                                                // name is then used to open the saved file.
                                                String fileName=csrId+"MPOS_BALANCE_ENQUIRY_REPORT_"+fromDate+"_"+toDate;
                                                boolean isSaved = JSONArrayToExcelXls.saveExcelFile(MPosBalanceEnquiryReport.this, fileName, jArray, true);
                                                if(isSaved){
                                                    FileOpener.xls(MPosBalanceEnquiryReport.this,fileName);
                                                    CustomToast.getSuccessToast(MPosBalanceEnquiryReport.this,"Check Your Download Folder. File Name: " + fileName);
                                                }else{
                                                    CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Something Wrong");
                                                }
                                            }else if(directionFlag.equalsIgnoreCase("Listing")){
                                                Intent intent = new Intent(MPosBalanceEnquiryReport.this,MPosBalanceEnquiryReportListing.class);
                                                // Rows travel as a JSON string in the JSONDATASET
                                                // extra, which the listing screen parses back into
                                                // models.
                                                intent.putExtra("JSONDATASET",jArray.toString());
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                // This screen finishes here, so going back from the
                                                // listing starts it anew with no dates picked.
                                                finish();
                                            }else{
                                                CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Direction Flag mismatched");
                                            }
                                        }catch (Exception e){
                                            CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"Error in generating csv file");
                                            e.printStackTrace();
                                        }
                                    }else{
                                        CustomToast.getErrorToast(MPosBalanceEnquiryReport.this,"No Data Found");
                                    }
                                }else{
                                    ResponseHelper.callResponseHelper(MPosBalanceEnquiryReport.this,responseCode,responseMessage);
                                }
                            }else{
                                ResponseHelper.callResponseHelper(MPosBalanceEnquiryReport.this,"304","API ERROR");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens a date picker preset to today and capped at today; the chosen day becomes the start of
     * the range.
     */
    private void finding_fromDate() {
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day_of_month=calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog= new DatePickerDialog(MPosBalanceEnquiryReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker month is zero-based, so one is added; e.g. year Y, month index 0, day
                // 5 gives Y-1-5, which the yyyy-MM-dd parse and format turn into Y-01-05.
                date1=String.valueOf(i)+"-"+String.valueOf(i1+1)+"-"+String.valueOf(i2);
                SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
                fromDateType=null;
                try {
                    fromDateType=sdf1.parse(date1);
                    fromDate=sdf1.format(fromDateType);
                    from_date=fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf2=new SimpleDateFormat("dd-MM-yyyy");
                String displayDate=sdf2.format(fromDateType);
                tv_from_date.setText(""+displayDate);
                /*******************Date Format Change and set Show In TextView***********************/
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, day_of_month);
        datePickerDialog.show();
        // The cap is applied to the picker after it is shown, so future days cannot be chosen as a
        // start date.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    /**
     * Opens a date picker bounded below by the from date, with an upper bound derived from it;
     * when the chosen to date falls on the from day, the listing button is revealed.
     */
    private void finding_toDate() {
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day_of_month=calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog= new DatePickerDialog(MPosBalanceEnquiryReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                date1=String.valueOf(i)+"-"+String.valueOf(i1+1)+"-"+String.valueOf(i2);
                SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
                toDateType=null;
                try {
                    toDateType=sdf1.parse(date1);
                    toDate=sdf1.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf2=new SimpleDateFormat("dd-MM-yyyy");
                String displayDate=sdf2.format(toDateType);
                tv_to_date.setText(""+displayDate);

                /*******************Date Format Change and set Show In TextView***********************/
                long dayDifference = DateCompare.dateDifference(fromDateType,toDateType);
                // listing is offered only for a single-day range
                if(dayDifference == 0){
                    // Range changes only come from this picker or the from-date picker, which
                    // hides the button again.
                    tv_report_listing.setVisibility(View.VISIBLE);
                }else{
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, day_of_month);
        datePickerDialog.show();
        // Both products fit in int: seven days is 604,800,000 ms and six days is 518,400,000 ms,
        // below the int limit of 2,147,483,647, so nothing overflows before widening to long.
        long weekMillis = 7 * 24 * 60 * 60 * 1000;
        long sixDaysMillis = 6 * 24 * 60 * 60 * 1000;
        long weekAgo = new Date().getTime() - weekMillis;
        // to date may be at most six days after the from date, and never after today
        if(weekAgo < from_date){
            // A from date later than exactly seven days ago leaves today as the nearer upper
            // bound.
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }else{
            // For an older from date the cap is six days after it; e.g. a from date ten days back
            // makes four days back the last selectable day.
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(from_date+sixDaysMillis);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through BackKeyCaller toward ReportDashboard, the same as the on-screen back
        // control.
        BackKeyCaller.call(MPosBalanceEnquiryReport.this,ReportDashboard.class);
    }
}
