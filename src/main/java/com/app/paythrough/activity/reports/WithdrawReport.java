/*
 * Lets the user pick a withdraw-report date range and then either export the rows to a spreadsheet
 * or open them as an on-screen list. onClick routes each tap. Picking a from-date clears any
 * to-date. The to-date picker opens only once a from-date is shown, and it is bounded to at most
 * seven days starting at the from-date. Submit and listing taps both go through loadCSVData with a
 * flag. The fields fromDate, toDate and from_date are shared between the picker callbacks and the
 * request, and the token and csrId read in onCreate feed the request and the export file name.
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

public class WithdrawReport extends AppCompatActivity implements View.OnClickListener {
    TextView tv_from_date,tv_to_date,tv_submit,tv_report_listing;
    LinearLayout ll_back_key;
    /**
     * Parsed picker dates; toDateType is compared against fromDateType to decide whether the
     * listing button is shown.
     */
    Date fromDateType,toDateType;
    String date1,fromDate,toDate;
    /**
     * Local midnight of the chosen from-day in epoch milliseconds; it stays 0 until a from-date is
     * picked and sets the lower bound of the to-date picker.
     */
    long from_date;
    //Session
    String token="",csrId="";

    /**
     * The date strings start empty rather than null, so loadCSVData's checks and the file name
     * work before anything is picked.
     */
    public WithdrawReport() {
        token="";
        csrId="";
        toDate = "";
        fromDate = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.reports_withdraw);
        findIds();
        // If reading preferences throws, token and csrId keep their empty defaults and the request
        // is sent with an empty token.
        try {
            token= SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
            csrId= SharedHelper.fetchPreference(this,AppData.sharedPrefName,"CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key=findViewById(R.id.ll_back_key);
        tv_from_date=findViewById(R.id.tv_from_date);
        tv_to_date=findViewById(R.id.tv_to_date);
        tv_submit=findViewById(R.id.tv_submit);
        tv_report_listing=findViewById(R.id.tv_report_listing);
        // Kept hidden until a to-date selection makes it visible.
        tv_report_listing.setVisibility(View.GONE);
        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (view == tv_from_date){
          // The to-date picker's bounds come from from_date, so an earlier to-date is cleared;
          // with toDate empty, loadCSVData refuses until a new one is chosen.
          toDate="";
          tv_to_date.setText("");
          finding_fromDate();
      }
      else if(view==tv_to_date){
          // Checks the displayed from-date text, not the fromDate field.
          if (Util.nullChecker(tv_from_date.getText().toString().trim())){
              CustomToast.getErrorToast(WithdrawReport.this, "Select From Date");
          }else {
              finding_toDate();
          }
      }
      else if(view==tv_submit){
          if (Util.isConnected(this)){
              loadCSVData("Export");
          }else {
              CustomToast.getErrorToast(this, "Check internet connectivity");
          }
      }
      else if(view==ll_back_key){
          BackKeyCaller.call(this, ReportDashboard.class);
      }
      else if(view==tv_report_listing){
          if (Util.isConnected(this)){
              loadCSVData("Listing");
          }else {
              CustomToast.getErrorToast(this, "Check internet connectivity");
          }
      }
    }

    /**
     * directionFlag is "Export" to save a spreadsheet or "Listing" to open WithdrawReportListing;
     * any other value falls to the mismatch toast.
     */
    private void loadCSVData(final String directionFlag) {
        if (Util.nullChecker(fromDate)){
            CustomToast.getErrorToast(WithdrawReport.this, "select from date");
        }else if (Util.nullChecker(toDate)){
            CustomToast.getErrorToast(WithdrawReport.this, "select to date");
        }else {
            // The request body carries only the two yyyy-MM-dd strings.
            final HashMap<String,String> reportRequest = new HashMap<>();
            reportRequest.put("fromDate", fromDate);
            reportRequest.put("toDate",toDate);

            new RawDataParserObjectRequest(WithdrawReport.this, UrlPaythroughApp.withdrawReport, reportRequest, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject object) {
                    try {
                        if (Util.getValidJsonData(object)){
                            String responseCode = Util.checkKeyPart(object,"responseCode");
                            String responseMessage = Util.checkKeyPart(object,"responseMessage");
                            // The response code is compared as a string, so only the exact text
                            // "200" counts as success.
                            if (responseCode.equals("200")){
                                JSONArray jsonArray = object.getJSONArray("exportWithdrawReportData");
                                if (jsonArray.length()>0){
                                    try {
                                        if (directionFlag.equalsIgnoreCase("Export")){
                                            // The name combines csrId and both dates, so exporting
                                            // the same range again reuses the same name.
                                            String fileName = csrId+"_WITHDRAW_REPORT_"+fromDate+"_"+toDate;
                                            boolean isSaved = JSONArrayToExcelXls.saveExcelFile(WithdrawReport.this, fileName,jsonArray,true);
                                            if (isSaved){
                                                FileOpener.xls(WithdrawReport.this, fileName);
                                                CustomToast.getSuccessToast(WithdrawReport.this, "Check Your Download Folder. File Name: " + fileName);
                                            }else{
                                                CustomToast.getErrorToast(WithdrawReport.this, "Something Wrong");
                                            }
                                        }
                                        else if (directionFlag.equalsIgnoreCase("Listing")){
                                            Intent in = new Intent(WithdrawReport.this, WithdrawReportListing.class);
                                            in.putExtra("JSONDATASET",jsonArray.toString());
                                            startActivity(in);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            // This screen finishes itself, which is why the
                                            // listing's back handling starts a new WithdrawReport
                                            // instead of returning to this one.
                                            finish();
                                        }
                                        else {
                                            CustomToast.getErrorToast(WithdrawReport.this, "Direction Flag mismatched");
                                        }

                                    }catch (Exception e){
                                        CustomToast.getErrorToast(WithdrawReport.this, "Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                }else {
                                    CustomToast.getErrorToast(WithdrawReport.this, "No Data Found");
                                }
                            }else {
                                ResponseHelper.callResponseHelper(WithdrawReport.this,responseCode,responseMessage);
                            }
                        }else {
                            // A response that fails the validity check goes through the same
                            // helper as a server error, with code "304".
                            ResponseHelper.callResponseHelper(WithdrawReport.this,"304","API ERROR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void finding_fromDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based, so 1 is added; single digits are not padded
                // here.
                date1 = (year + "-" + (month+1) + "-" + dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = sdf.parse(date1);
                    // Parsing and reformatting pads the parts, so a month written as "7" becomes
                    // "07" in fromDate, which is the value sent to the server.
                    fromDate=sdf.format(fromDateType);
                    // from_date has no time part, so it is midnight of the chosen day.
                    from_date=fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //For display
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String date2 = sdf1.format(fromDateType);
                tv_from_date.setText("" + date2);
                // A new from-date hides the listing button until a matching to-date is picked.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, day);
        dialog.show();
        // The from-date cannot be in the future.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    private void finding_toDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                date1 = (year + "-" + (month+1) + "-" + dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDateType = null;
                try {
                    toDateType = sdf.parse(date1);
                    toDate=sdf.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //For display
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String date2 = sdf1.format(toDateType);
                tv_to_date.setText("" + date2);

                // The listing button appears only when DateCompare.dateDifference returns 0 for
                // the two dates; every other result hides it, leaving only export.
                long dateDiff = DateCompare.dateDifference(fromDateType, toDateType);
                if (dateDiff == 0){
                    tv_report_listing.setVisibility(View.VISIBLE);
                }else {
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, day);
        dialog.show();
        // 604800000 ms is 7 days. If the from-date is later than now minus 7 days, every day from
        // it up to today fits in the window, so today is the cap.
        if ((new Date().getTime() - 604800000)<from_date){           //From date within the last 7 days
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(new Date().getTime());
        }else {                                                     //Otherwise cap range
            // 518400000 ms is 6 days, so the range spans the from-day plus six more. For a
            // from-date 10 days ago, the cap lands 4 days ago.
            long toDateMax = from_date + 518400000;      // That means 6 days
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(toDateMax);
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes to ReportDashboard instead of the previous screen.
        BackKeyCaller.call(WithdrawReport.this, ReportDashboard.class);
    }
}
