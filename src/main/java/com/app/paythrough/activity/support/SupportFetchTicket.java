/*
 * Lets the user pick a from date and a to date, then downloads the support ticket report for that
 * range and saves it as an Excel file. The from picker stores its date both as a yyyy-MM-dd string
 * in fromDate and as milliseconds in from_date; the to picker reads from_date to limit its range
 * and writes toDate. Picking a new from date clears the to date, so the pair is always chosen in
 * that order. Submit sends fromDate and toDate with the stored JWT, and a non-empty result array
 * is written to a file and opened.
 */
package com.app.paythrough.activity.support;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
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

public class SupportFetchTicket extends AppCompatActivity implements View.OnClickListener {

    //declaration
    LinearLayout ll_back_key;

    //string data Field
    String token = "", csrId = "", toDate = "", fromDate = "";
    /**
     * Scratch string rebuilt by each picker callback as year-month-day without zero padding before
     * it is parsed.
     */
    String date1;

    //Date Pickers
    long from_date;


    //FindId
    TextView tv_from_date, tv_to_date, tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_fetch_ticket);
        findIds();
        try {
            // The JWT read here is passed to the report request in loadCSVData.
            token = SharedHelper.fetchPreference(SupportFetchTicket.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(SupportFetchTicket.this, AppData.sharedPrefName, "CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //find Ids
    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_from_date = findViewById(R.id.tv_from_date);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_from_date) {
            // The allowed to-date window depends on the from date, so any earlier to date is
            // cleared both in the field and on screen.
            toDate="";
            tv_to_date.setText("");
            finding_fromDate();
        } else if (v == tv_to_date) {
            // This checks the displayed text. The stored yyyy-MM-dd value is not checked here.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(SupportFetchTicket.this, "Select From Date");
                return;
            }
            // Reaching this point means the from field shows text, and finding_toDate relies on
            // from_date set by the from picker.
            finding_toDate();
        }else if (v == tv_submit) {
            if(Util.isConnected(SupportFetchTicket.this)){
                // Field values are validated inside loadCSVData, after the connectivity check.
                loadCSVData();
            }else {
                CustomToast.getErrorToast(SupportFetchTicket.this,"Check internet connectivity");
            }
        }else if (v == ll_back_key) {
            BackKeyCaller.call(SupportFetchTicket.this, SupportDashboard.class);
        }
    }

    //load CSV Data
    private void loadCSVData() {
        // These check the stored yyyy-MM-dd strings, which only the picker callbacks set.
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(SupportFetchTicket.this, "select from date");
            return;
        }
        if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(SupportFetchTicket.this, "select to date");
            return;
        }
        HashMap<String, String> hm = new HashMap<>();
        hm.put("fromDate", fromDate);
        hm.put("toDate", toDate);


        // The two dates go in the request body; no time of day is sent.
        new RawDataParserObjectRequest(SupportFetchTicket.this, UrlPaythroughApp.supportReport, hm, token, true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject obj) {
                        try {
                            if (Util.getValidJsonData(obj)) {
                                String responseCode = Util.checkKeyPart(obj, "responseCode");
                                String responseMessage = Util.checkKeyPart(obj, "responseMessage");

                                if (responseCode.equals("200")) {
                                    // getJSONArray throws when the key is missing, which lands in
                                    // the catch below and only prints the trace.
                                    JSONArray supportReportExport = obj.getJSONArray("supportReportExport");
                                    if (supportReportExport.length() > 0) {
                                        // The name joins the two yyyy-MM-dd strings with
                                        // underscores after the SupportTicket_ prefix, so
                                        // repeating a range gives the same name.
                                        String fileName = "SupportTicket_"+SupportFetchTicket.this.fromDate + "_" + SupportFetchTicket.this.toDate;
                                        // saveExcelFile reports success as a boolean; the file is
                                        // opened and the toast shown only when it returns true.
                                        if (JSONArrayToExcelXls.saveExcelFile(SupportFetchTicket.this, fileName, supportReportExport, true)) {
                                            FileOpener.xls(SupportFetchTicket.this, fileName);
                                            CustomToast.getSuccessToast(SupportFetchTicket.this, "Check Your Download Folder. File Name: " + fileName);
                                        } else {
                                            CustomToast.getErrorToast(SupportFetchTicket.this, "Something Wrong");
                                        }
                                    } else {
                                        CustomToast.getErrorToast(SupportFetchTicket.this, "No Data Found Between This Date Range");
                                    }
                                } else {
                                    ResponseHelper.callResponseHelper(SupportFetchTicket.this, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(SupportFetchTicket.this, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the to picker; it reads from_date and so must run after a from date was picked in
     * finding_fromDate.
     */
    @SuppressLint("SimpleDateFormat")
    private void finding_toDate() {
        final int mYear, mMonth, mDay;
        // The picker opens on today's date; the limits set after show decide what can actually be
        // picked.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportFetchTicket.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox


                        date1 = String.valueOf(year) + '-' +
                                String.valueOf(monthOfYear + 1) + '-' +
                                String.valueOf(dayOfMonth);


                        // DatePicker months are zero-based, hence the +1 above; parsing then
                        // formatting re-pads the parts, so month index 2 and day 5 become "-03-05"
                        // in toDate.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = parseFormat.parse(date1);
                            toDate = parseFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The screen shows dd-MM-yyyy while the request uses the yyyy-MM-dd
                        // string.
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");

                        String parsedDate = displayFormat.format(date);
                        tv_to_date.setText(parsedDate + "");
                    }
                }, mYear, mMonth, mDay);


        datePickerDialog.show();
        // Seven days is 60*60*24*1000*7 = 604,800,000 ms, which fits in an int, so these products
        // do not overflow.
        long now = new Date().getTime();
        // the range may span at most seven days starting at the from date
        if (now - (60 * 60 * 24 * 1000 * 7) < from_date) {
            // A from date three days back gives a window from that day to today.
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        } else {
            // A from date ten days back gives a window of that day plus the next six, ending
            // 518,400,000 ms after it.
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(from_date + (60 * 60 * 24 * 1000 * 6));

        }

    }

    /**
     * Opens the from picker, capped at today, whose callback sets both forms of the from date.
     */
    @SuppressLint("SimpleDateFormat")
    private void finding_fromDate() {
        final int mYear, mMonth, mDay;
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportFetchTicket.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox


                        date1 = String.valueOf(year) + '-' +
                                String.valueOf(monthOfYear + 1) + '-' +
                                String.valueOf(dayOfMonth);


                        // Same padding as the to picker; fromDate gets the yyyy-MM-dd string and
                        // from_date the time of that date's midnight in the default time zone,
                        // which finding_toDate uses as its lower bound.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = parseFormat.parse(date1);
                            fromDate = parseFormat.format(date);
                            from_date = date.getTime();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");

                        String parsedDate = displayFormat.format(date);
                        tv_from_date.setText(parsedDate + "");

                    }
                }, mYear, mMonth, mDay);


        datePickerDialog.show();
        // Only an upper bound applies to the from date: no date after today.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    @Override
    public void onBackPressed() {
        // Back returns to SupportDashboard, not Dashboard.
        BackKeyCaller.call(SupportFetchTicket.this, SupportDashboard.class);
    }
}
