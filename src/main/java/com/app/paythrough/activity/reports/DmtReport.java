/*
 * Lets the user pick a from date and a to date, then fetches the money-transfer report for that
 * range and either saves it as an Excel file or opens it in DmtReportListing. Each date field
 * opens a DatePickerDialog whose callback stores the choice in two forms: a yyyy-MM-dd string for
 * the request, and a Date or millis value for range checks. The to-date picker opens only once a
 * from date is shown, and choosing a new from date clears the to date. The listing button appears
 * only when both dates fall on the same day. Both submit paths go through loadCSVData, which sends
 * the dates with the stored JWT token and branches on the response.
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

public class DmtReport extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back_key;
    TextView tv_from_date, tv_to_date, tv_submit, tv_report_listing;
    /**
     * Parsed picker dates; fromDateType is compared against toDateType through DateCompare in the
     * to-date callback.
     */
    Date fromDateType, toDateType;

    /**
     * Scratch string reused by both date callbacks to hold the unpadded picker value before
     * parsing.
     */
    String date1 = "";
    /**
     * token and csrId come from shared preferences in onCreate; fromDate and toDate hold
     * yyyy-MM-dd strings sent as request parameters and stay empty until picked.
     */
    String token = "", csrId = "", toDate = "", fromDate = "";


    /**
     * From date as epoch millis at local midnight, used as the lower bound of the to-date picker;
     * stays 0 until a from date is picked.
     */
    long from_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(DmtReport.this);
        setContentView(R.layout.reports_dmt);
        findIds();

        // A failing preference read is only logged and leaves token and csrId as empty strings.
        try {
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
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
        // The listing button stays hidden until the to-date callback finds a same-day range.
        tv_report_listing.setVisibility(View.GONE);

        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_from_date) {
            // Picking a new from date discards the old to date, so the range can never keep an end
            // that lies before the new start or outside its seven-day window.
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();
        } else if (v == tv_to_date) {
            // The to-date picker needs from_date as its minimum, so it is refused while
            // Util.nullChecker flags the from-date field text.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(this, "Select From Date");
            } else {
                finding_toDate();
            }
        } else if (v == tv_submit) {
            // Both actions share loadCSVData and differ only by the flag, which decides what
            // happens to the returned rows.
            if (Util.isConnected(this)) {
                loadCSVData("Export");
            } else {
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(DmtReport.this, ReportDashboard.class);
        } else if (v == tv_report_listing) {
            if (Util.isConnected(this)) {
                loadCSVData("Listing");
            } else {
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        }
    }

    /**
     * Checks both dates, then posts them with the JWT token. On responseCode 200 with a non-empty
     * exportTatkalDepositReportData array it either writes an Excel file (flag Export) or forwards
     * the rows to DmtReportListing (flag Listing). A response that fails Util.getValidJsonData is
     * reported to ResponseHelper as code 304.
     */
    private void loadCSVData(String directionFlag) {
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(this, "select from date");
        } else if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(this, "select to date");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", fromDate);
            params.put("toDate", toDate);
            new RawDataParserObjectRequest(this, UrlPaythroughApp.tatkalDepositReport, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject object) {
                    Log.d("DMTREPORT", object.toString());
                    try {
                        if (Util.getValidJsonData(object)) {
                            String status = Util.checkKeyPart(object, "responseCode");
                            String responseMessage = Util.checkKeyPart(object, "responseMessage");
                            if (status.equals("200")) {
                                JSONArray dataJsonArray = object.getJSONArray("exportTatkalDepositReportData");
                                if (dataJsonArray.length() > 0) {
                                    try {
                                        if (directionFlag.equalsIgnoreCase("Export")) {
                                            // Built from csrId, the text _MoneyTransfer_REPORT_
                                            // and both yyyy-MM-dd dates joined by underscores; for
                                            // csrId C1 this gives
                                            // C1_MoneyTransfer_REPORT_<from>_<to>.
                                            String fileName = csrId + "_MoneyTransfer_REPORT_" + fromDate + "_" + toDate;
                                            // The file is opened and the success toast shown only
                                            // when saveExcelFile returns true.
                                            if (JSONArrayToExcelXls.saveExcelFile(DmtReport.this, fileName, dataJsonArray, true)) {
                                                FileOpener.xls(DmtReport.this, fileName);
                                                CustomToast.getSuccessToast(DmtReport.this, "Check Your Download Folder. File Name: " + fileName);
                                            } else {
                                                CustomToast.getErrorToast(DmtReport.this, "Something Wrong");
                                            }
                                        } else if (directionFlag.equalsIgnoreCase("Listing")) {
                                            Intent intent = new Intent(DmtReport.this, DmtReportListing.class);
                                            // Rows travel as a serialized string under
                                            // JSONDATASET, which DmtReportListing parses back.
                                            // finish() closes this screen, so coming back from the
                                            // listing recreates it with empty dates.
                                            intent.putExtra("JSONDATASET", dataJsonArray.toString());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            finish();
                                        } else {
                                            CustomToast.getErrorToast(DmtReport.this, "Direction Flag mismatched");
                                        }
                                    } catch (Exception e) {
                                        CustomToast.getErrorToast(DmtReport.this, "Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                } else {
                                    CustomToast.getErrorToast(DmtReport.this, "No Data Found");
                                }
                            } else {
                                // Non-200 codes are passed to ResponseHelper along with the
                                // server's message.
                                ResponseHelper.callResponseHelper(DmtReport.this, status, responseMessage);
                            }
                        } else {
                            ResponseHelper.callResponseHelper(DmtReport.this, "304", "API ERROR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens a picker preset to today, with today as the latest selectable day.
     */
    private void finding_fromDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // selectedMonth is zero-based, hence the +1. The string is unpadded, so month
                // index 2 and day 5 give ...-3-5, which parsing and reformatting turn into
                // ...-03-05.
                date1 = String.valueOf(selectedYear) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = sdf.parse(date1);
                    fromDate = sdf.format(fromDateType);
                    // Midnight of the chosen day in local time, later used as the minimum of the
                    // to-date picker.
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The field shows dd-MM-yyyy while requests use yyyy-MM-dd.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = sdf1.format(fromDateType);
                tv_from_date.setText("" + displayDate);
                // A new from date voids any earlier same-day check, so the listing button is
                // hidden again.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    private void finding_toDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                date1 = String.valueOf(selectedYear) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedDay);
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


                // Relies on fromDateType set by the from-date callback, which onClick ensures has
                // run before this picker opens.
                long days = DateCompare.dateDifference(fromDateType, toDateType);

                // listing is only offered for a single-day range
                if (days == 0) {
                    tv_report_listing.setVisibility(View.VISIBLE);
                } else {
                    tv_report_listing.setVisibility(View.GONE);
                }


            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();

        // range is limited to seven days starting at the from date, and never past today
        long weekAgo = new Date().getTime() - 604800000;
        // 604800000 ms is seven days. If the from date lies within the last week, its seven-day
        // window would run past today, so today is the cap. Otherwise the cap is from_date plus
        // 518400000 ms (six days), which gives seven selectable days counting the from date. For
        // example, a from date 10 days ago allows days 10 through 4 ago.
        if (weekAgo < from_date) {
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        } else {
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(from_date + 518400000);
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key goes to ReportDashboard through BackKeyCaller, as the header back
        // control does.
        BackKeyCaller.call(DmtReport.this, ReportDashboard.class);
    }

}
