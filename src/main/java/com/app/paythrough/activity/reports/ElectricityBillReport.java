/*
 * Lets the user pick a from date and a to date, then fetches electricity bill records for that
 * range and either saves them as a spreadsheet file or opens a listing screen with them. The two
 * date pickers write the shared fields fromDate, toDate, fromDateType, toDateType and from_date,
 * and loadCSVData reads fromDate and toDate to build the request. The from date must be picked
 * first: choosing it clears the to date, and its timestamp sets the range the to-date picker
 * allows. The token and csrId read in onCreate are used for the request and the export file name.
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

import java.text.DateFormat;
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

public class ElectricityBillReport extends AppCompatActivity implements View.OnClickListener{

    LinearLayout ll_back_key;
    TextView tv_from_date,tv_to_date,tv_submit,tv_report_listing;
    /**
     * Raw picker result joined without zero padding, e.g. monthOfYear 2 and dayOfMonth 5 give
     * "-3-5" after the year; it is parsed and reformatted before use.
     */
    String date1;
    /**
     * Parsed picker dates; after each to-date pick they are compared to decide whether the listing
     * button shows.
     */
    Date fromDateType,toDateType;
    /**
     * Epoch milliseconds of the from date at local midnight; it is 0 until a from date is picked,
     * and it bounds the to-date picker.
     */
    long from_date;
    /**
     * Filled from shared preferences in onCreate and left empty if that read throws.
     */
    String token="",csrId="";
    /**
     * Zero-padded yyyy-MM-dd strings sent as the request parameters; an empty value makes
     * loadCSVData stop with a toast.
     */
    String toDate="",fromDate="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(ElectricityBillReport.this);
        setContentView(R.layout.reports_electricity_bill);

        findIds();
        // Reading preferences happens after findIds, so the views are ready even if this block
        // fails.
        try {
            token = SharedHelper.fetchPreference(ElectricityBillReport.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(ElectricityBillReport.this,AppData.sharedPrefName,"CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_from_date = findViewById(R.id.tv_from_date);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_submit = findViewById(R.id.tv_submit);
        tv_report_listing = findViewById(R.id.tv_report_listing);
        // The listing button stays hidden until a to date is picked that gives a zero difference
        // from the from date.
        tv_report_listing.setVisibility(View.GONE);

        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==tv_from_date){
            // Clearing the to date on every from-date tap forces a fresh pick inside the new from
            // date's window; this happens even if the picker is then cancelled.
            toDate="";
            tv_to_date.setText("");

            finding_fromDate();

        }else if(view==tv_to_date){

            // A to date cannot be picked before a from date, because from_date sets the to
            // picker's limits.
            if(Util.nullChecker(tv_from_date.getText().toString().trim())){
                CustomToast.getErrorToast(ElectricityBillReport.this,"Select From Date");
                return;
            }

            finding_toDate();

        }else if(view==tv_submit){

            // Export and Listing both check connectivity first, then share loadCSVData and differ
            // only in the flag passed.
            if(Util.isConnected(ElectricityBillReport.this)){
                loadCSVData("Export");
            }
            else
            {
                CustomToast.getErrorToast(ElectricityBillReport.this,"Check internet connectivity");
            }

        }else if (view==ll_back_key){
            BackKeyCaller.call(ElectricityBillReport.this, ReportDashboard.class);
        }else if(view==tv_report_listing){
            if(Util.isConnected(ElectricityBillReport.this)){
                loadCSVData("Listing");
            }
            else
            {
                CustomToast.getErrorToast(ElectricityBillReport.this,"Check internet connectivity");
            }
        }

    }

    /**
     * directionFlag "Export" saves the rows as a spreadsheet file, and "Listing" opens the listing
     * screen; the flag is matched without regard to case. The dates are posted with the token, and
     * only responseCode "200" with a non-empty electricityData array reaches either branch. Other
     * codes go to ResponseHelper, and a response that fails Util.getValidJsonData is reported as
     * "304" "API ERROR".
     */
    private void loadCSVData(final String directionFlag) {

        if(Util.nullChecker(fromDate)){
            CustomToast.getErrorToast(ElectricityBillReport.this,"select from date");
            return;
        }
        else if(Util.nullChecker(toDate)){
            CustomToast.getErrorToast(ElectricityBillReport.this,"select to date");
            return;
        }
        else
        {
            HashMap<String, String> eleInfo = new HashMap<String, String>();
            eleInfo.put("fromDate", fromDate);
            eleInfo.put("toDate", toDate);

            new RawDataParserObjectRequest(ElectricityBillReport.this,
                    UrlPaythroughApp.electricityReportUrl, eleInfo, token, true,
                    new RawDataParserObjectRequest.OnGetObjectResponseListner() {

                        @Override
                        public void onGetObjectResponse(JSONObject response) {
                            Log.d("ElectricityReport", response.toString());
                            try {


                                if(Util.getValidJsonData(response)){
                                    String responseCode = Util.checkKeyPart(response,"responseCode");
                                    String responseMessage = Util.checkKeyPart(response,"responseMessage");

                                    if(responseCode.equals("200")){

                                        // Throws if electricityData is absent; the outer catch
                                        // only prints the stack trace, so the user sees no
                                        // message.
                                        JSONArray data = response.getJSONArray("electricityData");
                                        if (data.length() > 0) {

                                            try{
                                                // Prefix ids with '#' so spreadsheet apps keep them as text
                                                for (int i=0;i<data.length();i++){

                                                    // The array is changed in place, so both the
                                                    // exported file and the listing screen get the
                                                    // prefixed values, e.g. SESSIONID "123" becomes
                                                    // "#123".
                                                    JSONObject jo_inside = data.getJSONObject(i);
                                                    jo_inside.put("SESSIONID","#"+ Util.checkKeyPart(jo_inside,"SESSIONID"));
                                                    jo_inside.put("APITRANSID","#"+Util.checkKeyPart(jo_inside,"APITRANSID"));
                                                }

                                                if(directionFlag.equalsIgnoreCase("Export")){
                                                    // With csrId "C1" the name is
                                                    // "C1_ELECTRICITY_REPORT_" followed by the from and
                                                    // to dates joined by "_"; FileOpener.xls is given
                                                    // the same name so it can open the saved file.
                                                    String fileName=csrId+"_ELECTRICITY_REPORT_"+ fromDate+"_"+toDate;
                                                    boolean isSaved = JSONArrayToExcelXls.saveExcelFile(ElectricityBillReport.this,fileName,data,true);
                                                    if(isSaved){
                                                        FileOpener.xls(ElectricityBillReport.this,fileName);
                                                        CustomToast.getSuccessToast(ElectricityBillReport.this,"Check Your Download Folder. File Name: "+fileName);
                                                    }
                                                    else
                                                    {
                                                        CustomToast.getErrorToast(ElectricityBillReport.this,"Something Wrong");

                                                    }

                                                }
                                                else if(directionFlag.equalsIgnoreCase("Listing")){
                                                    Intent i = new Intent(ElectricityBillReport.this,ElectricityBillReportListing.class);
                                                    // The whole array travels as one string extra, which
                                                    // ElectricityBillReportListing parses back under the
                                                    // same key "JSONDATASET".
                                                    i.putExtra("JSONDATASET", data.toString());
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                                    // This screen closes, which is why the listing
                                                    // screen's back actions start a new
                                                    // ElectricityBillReport instead of returning to this
                                                    // one.
                                                    finish();
                                                }
                                                else
                                                {
                                                    // Reached only when the flag is neither "Export" nor
                                                    // "Listing".
                                                    CustomToast.getErrorToast(ElectricityBillReport.this,"Direction Flag mismatched");
                                                }



                                            }catch (Exception e){
                                                // Covers failures in the id prefixing, the file save
                                                // and the screen launch alike.
                                                CustomToast.getErrorToast(ElectricityBillReport.this,"Error in generating csv file");
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            CustomToast.getErrorToast(ElectricityBillReport.this,"No Data Found");
                                        }

                                    }
                                    else
                                    {
                                        ResponseHelper.callResponseHelper(ElectricityBillReport.this,responseCode,responseMessage);
                                    }
                                }
                                else
                                {
                                    // A response that fails the JSON check is passed on with a
                                    // fixed code and message, not with any value from the server.
                                    ResponseHelper.callResponseHelper(ElectricityBillReport.this,"304","API ERROR");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Opens a date picker set to today; a confirmed pick updates fromDate, fromDateType, from_date
     * and the displayed text.
     */
    private void finding_fromDate() {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ElectricityBillReport.this,

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        date1 = String.valueOf(year) + "-"
                                + String.valueOf(monthOfYear + 1) + "-"
                                + String.valueOf(dayOfMonth);

                        // Parsing and then formatting zero-pads the month and day, so "-3-5" turns
                        // into "-03-05" in fromDate.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        fromDateType = null;
                        try {
                            fromDateType = sdf.parse(date1);
                            fromDate = sdf.format(fromDateType);
                            // Taken from the parsed date, so the time is local midnight, which
                            // lets the to picker's minimum include the from day itself.
                            from_date = fromDateType.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        // The label shows dd-MM-yyyy, while fromDate keeps yyyy-MM-dd for the
                        // request.
                        String displayDate = df.format(fromDateType);

                        tv_from_date.setText(displayDate + "");
                        // Hidden again because a new from date invalidates the previous to date.
                        tv_report_listing.setVisibility(View.GONE);

                    }
                }, year, month, day);
        datePickerDialog.show();
        // The maximum is today, so no future from date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

    }

    /**
     * Opens the to-date picker; a confirmed pick sets toDate and toDateType, and the listing
     * button shows only when the two dates are the same day.
     */
    private void finding_toDate() {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ElectricityBillReport.this,

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        date1 = String.valueOf(year) + "-"
                                + String.valueOf(monthOfYear + 1) + "-"
                                + String.valueOf(dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        toDateType = null;
                        try {
                            toDateType = sdf.parse(date1);
                            toDate = sdf.format(toDateType);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        String displayDate = df.format(toDateType);

                        tv_to_date.setText(displayDate + "");

                        // Listing is only offered for a single-day range
                        if(DateCompare.dateDifference(fromDateType,toDateType) == 0){
                            tv_report_listing.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tv_report_listing.setVisibility(View.GONE);
                        }


                    }
                }, year, month, day);
        datePickerDialog.show();

        Date date = new Date();
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which is within int range, so the int arithmetic
        // does not wrap before it is subtracted.
        long weekAgo = date.getTime() - 7 * 24 * 3600 * 1000;

        // Range is limited to seven days starting at the from date, never past today
        if (weekAgo < from_date) {
            // If the from date is within the last seven days, the window runs from the from date
            // to today; e.g. a from date three days ago allows four selectable days.
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        } else {
            datePickerDialog.getDatePicker().setMinDate(from_date);
            // An older from date gets a fixed end six days later, i.e. 518,400,000 ms, giving
            // seven selectable days including the from day.
            datePickerDialog.getDatePicker().setMaxDate(from_date + 6 * 24 * 3600 * 1000);

        }


    }

    @Override
    public void onBackPressed() {
        // The system back button goes the same way as the on-screen back key.
        BackKeyCaller.call(ElectricityBillReport.this,ReportDashboard.class);
    }


}
