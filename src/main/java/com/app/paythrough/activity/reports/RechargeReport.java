/*
 * Lets the user pick a from/to date range, then either exports the recharge rows for that range to
 * a spreadsheet file or, for a single-day range, opens them in RechargeReportListing. Picking a
 * from date clears the to date, and the to-date picker is bounded by the chosen from date, so the
 * range is always picked from first and to second. Both actions go through loadCSVData, which
 * posts the yyyy-MM-dd date strings with the stored JWT token and branches on the response code.
 * The token and CSR id are read from shared preferences in onCreate and reused for every request
 * and in the export file name.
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

public class RechargeReport extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    TextView tv_from_date, tv_to_date, tv_submit, tv_report_listing;
    /**
     * date1 is a scratch string reused by both pickers; fromDate and toDate hold the yyyy-MM-dd
     * strings sent to the server, and an empty value means that date has not been chosen yet.
     */
    String token = "", date1, fromDate, toDate, csrId;
    /**
     * Epoch millis of the chosen from date at local midnight (parsed with no time part), used to
     * set the bounds of the to-date picker.
     */
    long from_date;
    /**
     * Parsed dates that DateCompare.dateDifference compares to decide whether the listing button
     * is shown.
     */
    Date fromDateType, toDateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(RechargeReport.this);
        // Starting from empty strings makes loadCSVData refuse to send a request until both
        // pickers have been used.
        toDate = "";
        fromDate = "";
        csrId = "";
        setContentView(R.layout.reports_recharge);
        findIds();
        // If a preference read throws, token and csrId keep their empty starting values.
        try {
            token = SharedHelper.fetchPreference(RechargeReport.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(RechargeReport.this, AppData.sharedPrefName, "CSRID");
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
        // Stays hidden until finding_toDate sees a range whose from and to dates are the same day.
        tv_report_listing.setVisibility(View.GONE);
        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new from date clears both the stored to date and its label, because the to-date
        // picker's bounds come from from_date and an old to date could lie outside the new range.
        if (v == tv_from_date) {
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();
        } else if (v == tv_to_date) {
            // The check uses the label, which is only filled in by the from-date picker's
            // onDateSet.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(RechargeReport.this, "Select From Date");
            } else {
                finding_toDate();
            }
        } else if (v == tv_submit) {
            // Export and listing send the same request; only the flag passed in decides what is
            // done with the returned rows.
            if (Util.isConnected(RechargeReport.this)) {
                loadCSVData("Export");
            } else {
                CustomToast.getErrorToast(RechargeReport.this, "Check internet connectivity");
            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(RechargeReport.this, ReportDashboard.class);
        } else if (v == tv_report_listing) {
            if (Util.isConnected(RechargeReport.this)) {
                loadCSVData("Listing");
            } else {
                CustomToast.getErrorToast(RechargeReport.this, "Check internet connectivity");
            }
        }
    }

    /**
     * Checks that both dates are set, posts them to the recharge report endpoint, and on code 200
     * with a non-empty rechargeData array either writes a spreadsheet ("Export") or opens the
     * listing screen ("Listing"). Any other flag only shows a mismatch toast.
     */
    private void loadCSVData(String directionFlag) {
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(RechargeReport.this, "select from date");
        } else if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(RechargeReport.this, "select to date");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", fromDate);
            params.put("toDate", toDate);
            new RawDataParserObjectRequest(
                    RechargeReport.this,
                    UrlPaythroughApp.rechargeReportUrl,
                    params,
                    token,
                    true,
                    new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                        @Override
                        public void onGetObjectResponse(JSONObject dataResponse) {
                            try {
                                // Responses that fail this check are reported to ResponseHelper as
                                // code 304 with the message "API ERROR".
                                if (Util.getValidJsonData(dataResponse)) {
                                    String responseCode = Util.checkKeyPart(dataResponse, "responseCode");
                                    String responseMessage = Util.checkKeyPart(dataResponse, "responseMessage");
                                    // The code is compared as a string; any value other than "200"
                                    // is passed on with the server's message.
                                    if (responseCode.equals("200")) {
                                        JSONArray jsonDataArray = dataResponse.getJSONArray("rechargeData");
                                        if (jsonDataArray.length() > 0) {
                                            try {
                                                for (int i = 0; i < jsonDataArray.length(); i++) {
                                                    JSONObject jObj = jsonDataArray.getJSONObject(i);
                                                    // Each row is changed in place, so the export and
                                                    // the listing both see, for example, SESSIONID 12345
                                                    // as "#12345", and APITRANSID gets the same prefix.
                                                    jObj.put("SESSIONID", "#" + Util.checkKeyPart(jObj, "SESSIONID"));
                                                    jObj.put("APITRANSID", "#" + Util.checkKeyPart(jObj, "APITRANSID"));
                                                }
                                                if (directionFlag.equalsIgnoreCase("Export")) {
                                                    // The name is csrId, then _RECHARGE_REPORT_, then
                                                    // the from date and to date in yyyy-MM-dd; for
                                                    // example, csrId C1 gives
                                                    // C1_RECHARGE_REPORT_yyyy-MM-dd_yyyy-MM-dd.
                                                    String rechargeReportFile = csrId + "_RECHARGE_REPORT_" + fromDate + "_" + toDate;
                                                    Boolean isGenerate = JSONArrayToExcelXls.saveExcelFile(RechargeReport.this, rechargeReportFile, jsonDataArray, true);
                                                    if (isGenerate) {
                                                        // The file is opened by the same base name it was
                                                        // saved under, so this name and the one passed to
                                                        // saveExcelFile must stay in step.
                                                        FileOpener.xls(RechargeReport.this, rechargeReportFile);
                                                        CustomToast.getSuccessToast(RechargeReport.this, "Check Your Download Folder. File Name: " + rechargeReportFile);
                                                    } else {
                                                        CustomToast.getErrorToast(RechargeReport.this, "Something Wrong");
                                                    }
                                                } else if (directionFlag.equalsIgnoreCase("Listing")) {
                                                    // The whole array is passed as one JSON string, and
                                                    // the listing screen parses it back. Because this
                                                    // activity finishes, going back from the listing
                                                    // starts a fresh RechargeReport with both dates
                                                    // cleared.
                                                    Intent i = new Intent(RechargeReport.this, RechargeReportListing.class);
                                                    i.putExtra("JSONDATASET", jsonDataArray.toString());
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    finish();
                                                } else {
                                                    CustomToast.getErrorToast(RechargeReport.this, "Direction Flag mismatched");
                                                }
                                            } catch (Exception e) {
                                                // Any exception from the loop, the export or the
                                                // navigation ends up here, whichever branch was
                                                // taken.
                                                CustomToast.getErrorToast(RechargeReport.this, "Error in generating csv file");
                                                e.printStackTrace();
                                            }
                                        } else {
                                            CustomToast.getErrorToast(RechargeReport.this, "No Data Found");
                                        }
                                    } else {
                                        ResponseHelper.callResponseHelper(RechargeReport.this, responseCode, responseMessage);
                                    }
                                } else {
                                    ResponseHelper.callResponseHelper(RechargeReport.this, "304", "API ERROR");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Opens a date picker that starts on today. When a date is set, the picker stores it as
     * fromDate (yyyy-MM-dd), fromDateType and from_date, and shows it as dd-MM-yyyy.
     */
    private void finding_fromDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear counts from zero, so it needs +1, and the parts are not padded: year
                // Y, month index 2 and day 5 give "Y-3-5". The yyyy-MM-dd parse accepts this, and
                // format then pads it to "Y-03-05".
                date1 = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-"
                        + String.valueOf(dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = sdf.parse(date1);
                    fromDate = sdf.format(fromDateType);
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = sdf1.format(fromDateType);
                tv_from_date.setText("" + displayDate);
                // The to date was cleared when this picker opened, so the single-day listing no
                // longer applies.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, day);
        datePickerDialog.show();
        // The upper bound is the current moment, so no future date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    /**
     * Opens a date picker whose allowed range starts at from_date. When a date is set, it stores
     * toDate and toDateType, and shows the listing button only when the two dates fall on the same
     * day.
     */
    private void finding_toDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                date1 = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-"
                        + String.valueOf(dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDateType = null;
                try {
                    toDateType = sdf.parse(date1);
                    toDate = sdf.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = sdf1.format(toDateType);
                tv_to_date.setText("" + displayDate);

                // Listing is only offered for a single-day range
                if (DateCompare.dateDifference(fromDateType, toDateType) == 0) {
                    tv_report_listing.setVisibility(View.VISIBLE);
                } else {
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, day);
        // The bounds are applied after show() and depend on from_date, so the from date must
        // already have been picked; onClick enforces this.
        datePickerDialog.show();
        // 1 Day=86400000; 1Hour=3600000; 1 Week=604800000L; 6 day=518400000
        long currentDate = new Date().getTime(),
                weekAgo = currentDate - 604800000L,
                maxDate, minDate;
        // If the from date lies within the last 7 days, the picker runs from from_date to now.
        // Otherwise its upper bound is from_date plus 6 days. For example, a from date 10 days ago
        // caps the to date 6 days later, so the range covers at most 7 calendar days, while a from
        // date 3 days ago allows any day up to today.
        if (weekAgo < from_date) {
            /*set MIN and MAX*/
            minDate = from_date;
            maxDate = currentDate;
            datePickerDialog.getDatePicker().setMinDate(minDate);
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        } else {
            /*set MIN and MAX*/
            minDate = from_date;
            maxDate = from_date + 518400000; // 6 day added
            datePickerDialog.getDatePicker().setMinDate(minDate);
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }

    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes to ReportDashboard through BackKeyCaller, the same as the
        // on-screen back button.
        BackKeyCaller.call(RechargeReport.this, ReportDashboard.class);
    }

}
