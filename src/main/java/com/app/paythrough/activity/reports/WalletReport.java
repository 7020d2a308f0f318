/*
 * Collects a from date and a to date, then asks the walletReports endpoint for the wallet rows in
 * that range. The rows are either saved as an Excel file or shown in WalletReportListing. The
 * picker callbacks store both dates in fields that loadCSVData reads later. Picking a from date
 * clears the to date, so the order is: from date, then to date, then a submit or listing tap. The
 * to-date picker is limited to seven calendar days counted from the from date. The listing button
 * appears only when DateCompare reports a difference of 0 for the chosen pair.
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

public class WalletReport extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back_key;
    TextView tv_from_date, tv_to_date, tv_submit, tv_report_listing;
    /**
     * Both stay empty if reading preferences fails; the token goes with every report request and
     * csrId starts the exported file name.
     */
    String token = "", csrId = "";

    /**
     * Request dates in yyyy-MM-dd form; an empty string means the date is not chosen yet, and
     * loadCSVData then refuses to send.
     */
    String toDate = "", fromDate = "";
    String date1;
    /**
     * Parsed picker results; finding_toDate compares the two to decide whether the listing button
     * is shown.
     */
    Date fromDateType;
    Date toDateType;
    /**
     * Start of the chosen from day in epoch milliseconds. It is the lower bound of the to-date
     * picker and the base of its upper bound. It stays 0 until a from date is picked, and onClick
     * makes sure that happens first.
     */
    long from_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.reports_wallet);
        findIds();

        try {
            token = SharedHelper.fetchPreference(WalletReport.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(WalletReport.this, AppData.sharedPrefName, "CSRID");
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
        // The listing button stays hidden until a date pair passes the check in finding_toDate.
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
            // A new from date makes the old to date invalid, because the allowed to-date range is
            // worked out from the from date.
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();
        } else if (v == tv_to_date) {
            // The to picker needs from_date for its bounds, so it opens only once the from field
            // shows a date.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(WalletReport.this, "Select From Date");
                return;
            }
            finding_toDate();
        } else if (v == tv_submit) {
            if (Util.isConnected(WalletReport.this))
                loadCSVData("Export");
            else
                CustomToast.getErrorToast(WalletReport.this, "Check internet connectivity");

        } else if (v == ll_back_key) {
            BackKeyCaller.call(WalletReport.this, ReportDashboard.class);
        } else if (v == tv_report_listing) {
            if (Util.isConnected(WalletReport.this))
                loadCSVData("Listing");
            else
                CustomToast.getErrorToast(WalletReport.this, "Check internet connectivity");
        }
    }

    /**
     * directionFlag is "Export" or "Listing", compared case-insensitively. Any other value still
     * sends the request and only shows a mismatch toast afterwards. Both dates go out in
     * yyyy-MM-dd form.
     */
    private void loadCSVData(String directionFlag) {
        // Both checks look at the stored request dates, not at the text shown in the date fields.
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(WalletReport.this, "select from date");
            return;
        } else if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(WalletReport.this, "select to date");
            return;
        }

        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("fromDate", fromDate);
        payload.put("toDate", toDate);

        new RawDataParserObjectRequest(WalletReport.this,
                UrlPaythroughApp.walletReports, payload, token, true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject response) {
                        Log.d("WALLET_REPORT", response.toString());
                        try {
                            if (Util.getValidJsonData(response)) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                // Only code "200" reads the rows. Any other code goes to
                                // ResponseHelper with the server's message, and a response that
                                // fails Util.getValidJsonData is reported as code "304" with "API
                                // ERROR".
                                if (responseCode.equals("200")) {
                                    JSONArray array = response.getJSONArray("exportWalletReportData");

                                    // An empty array only shows "No Data Found"; nothing is
                                    // exported and no screen is opened.
                                    if (array.length() > 0)
                                        try {
                                            if (directionFlag.equalsIgnoreCase("Export")) {
                                                // For example, a csrId of 42 with both dates on day
                                                // D gives the name 42_WALLET_REPORT_D_D; the same
                                                // name is then used to open the saved file.
                                                String fileName = "" + csrId + "_WALLET_REPORT_" + fromDate + "_" + toDate;
                                                boolean isSaved = JSONArrayToExcelXls.saveExcelFile(WalletReport.this, fileName, array, true);
                                                if (isSaved) {
                                                    FileOpener.xls(WalletReport.this, fileName);
                                                    CustomToast.getSuccessToast(WalletReport.this, "Check Your Download Folder. File Name: " + fileName);
                                                } else {
                                                    CustomToast.getErrorToast(WalletReport.this, "Something Wrong");
                                                }
                                            } else if (directionFlag.equalsIgnoreCase("Listing")) {
                                                // The array travels as a string under "JSONDATASET",
                                                // and WalletReportListing parses it back. This
                                                // screen finishes, and the listing's back action
                                                // starts a new WalletReport.
                                                Intent go = new Intent(WalletReport.this, WalletReportListing.class);
                                                go.putExtra("JSONDATASET", array.toString());
                                                startActivity(go);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                finish();
                                            } else {
                                                CustomToast.getErrorToast(WalletReport.this, "Direction Flag mismatched");
                                            }

                                        } catch (Exception e) {
                                            // Any exception thrown while saving, opening or
                                            // navigating ends here, so the message mentions csv
                                            // even for a failed listing.
                                            CustomToast.getErrorToast(WalletReport.this, "Error in generating csv file");
                                            e.printStackTrace();
                                        }
                                    else {
                                        CustomToast.getErrorToast(WalletReport.this, "No Data Found");

                                    }
                                } else {
                                    ResponseHelper.callResponseHelper(WalletReport.this, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(WalletReport.this, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void finding_fromDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(WalletReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1, and the string has no zero
                // padding. A month index of 2 and day 5 give the parts 3 and 5, which the
                // parse-and-format round trip below turns into 03 and 05.
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDateType = null;
                try {
                    fromDateType = sdf.parse(date1);
                    fromDate = sdf.format(fromDateType);
                    // The parsed string has no time part, so from_date holds midnight at the start
                    // of the chosen day in the default time zone.
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(fromDateType);

                tv_from_date.setText("" + displayDate);
                // A changed from date hides the listing button until a to date is chosen again.
                tv_report_listing.setVisibility(View.GONE);

            }
        }, year, month, day);
        dialog.show();
        // The bound is set on the picker after show(), so the from date can never be later than
        // today.
        dialog.getDatePicker().setMaxDate(new Date().getTime());

    }

    private void finding_toDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(WalletReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDateType = null;
                try {
                    toDateType = sdf.parse(date1);
                    toDate = sdf.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(toDateType);

                tv_to_date.setText("" + displayDate);

                // Listing is offered only when dateDifference returns 0 for this pair; any other
                // result hides it, while Export stays available for the whole range.
                long duration = DateCompare.dateDifference(fromDateType, toDateType);

                if (duration == 0)
                    tv_report_listing.setVisibility(View.VISIBLE);
                else
                    tv_report_listing.setVisibility(View.GONE);

            }
        }, year, month, day);
        dialog.show();

        long weekAgo = new Date().getTime() - 604800000; //60*60*24*7*1000

        // If the from day lies within the last seven days, the to date can run from from_date up
        // to now; otherwise it runs from from_date to six days later. For example, a from day ten
        // days back gives a latest to day four days back, seven days counted inclusively.
        if (weekAgo < from_date) {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(new Date().getTime());
        } else {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(from_date + 518400000); //60*60*24*6*1000
        }
    }


    @Override
    public void onBackPressed() {
        // Same navigation as the ll_back_key branch of onClick.
        BackKeyCaller.call(WalletReport.this, ReportDashboard.class);
    }

}
