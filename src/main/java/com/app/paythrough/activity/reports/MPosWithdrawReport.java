/*
 * Lets the user pick a from and a to date, then posts that range with the stored token to the mPOS
 * withdraw report endpoint. The from-date picker sets fromDate, fromDateType and from_date and
 * clears any to date. The to-date picker then uses from_date to bound its range, and it decides
 * whether the listing button appears. Submit writes the returned rows to an Excel file and opens
 * it. The listing button hands the same rows as a JSON string to MPosWithdrawReportListing and
 * closes this screen, while bad responses and non-200 codes go through ResponseHelper.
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

public class MPosWithdrawReport extends AppCompatActivity implements View.OnClickListener {

    /**
     * tv_report_listing starts hidden and is shown only by the to-date picker, when DateCompare
     * finds no difference between the two picks.
     */
    TextView tv_from_date, tv_to_date, tv_submit, tv_report_listing;
    LinearLayout ll_back_key;

    /**
     * Scratch string that both pickers overwrite with the unpadded picked date before it is
     * parsed.
     */
    String date1;
    /**
     * Holds the stored JWT that is passed with each report request; csrId is placed at the front
     * of export file names.
     */
    String token = "";
    String csrId = "";
    /**
     * Both hold yyyy-MM-dd text and go straight into the request body; an empty value stops
     * loadCSVData before any request is made.
     */
    String toDate = "", fromDate = "";
    /**
     * Parsed Date forms of the two picks, used only to compare them for the listing button.
     */
    Date fromDateType, toDateType;
    /**
     * From date as epoch milliseconds at local midnight of the picked day, used as the lower bound
     * of the to-date picker; it stays 0 until a from date is picked.
     */
    long from_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_mpos_withdraw);

        findIds();

        try {
            // Both values come from the app's shared preferences; if reading fails they stay empty
            // strings and the screen still opens.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//end onCreate() method...

    private void findIds() {

        ll_back_key = findViewById(R.id.ll_back_key);

        tv_from_date = findViewById(R.id.tv_from_date);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_submit = findViewById(R.id.tv_submit);
        tv_report_listing = findViewById(R.id.tv_report_listing);

        // Hidden at start so a listing can't be asked for before both pickers have set a range.
        tv_report_listing.setVisibility(View.GONE);

        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_report_listing.setOnClickListener(this);

    }//end findIds() method...

    @Override
    public void onClick(View v) {
        // Picking a new from date wipes the to date in both the field and the text view, so a
        // range whose end was bounded by an older from date can't be submitted.
        if (v == tv_from_date) {
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();
        } else if (v == tv_to_date) {
            // The to-date picker needs from_date for its bounds, so it won't open until the from
            // field shows a date.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(MPosWithdrawReport.this, "Select From Date");
                return;
            }
            finding_toDate();

        } else if (v == tv_submit) {
            // Submit and listing differ only in the flag they pass, which decides what is done
            // with the rows the server returns.
            if (Util.isConnected(MPosWithdrawReport.this)) {
                loadCSVData("Export");
            } else {
                CustomToast.getErrorToast(MPosWithdrawReport.this, "Check internet connectivity");
            }//end internet checking...
        } else if (v == ll_back_key) {
            BackKeyCaller.call(this, ReportDashboard.class);
        } else if (v == tv_report_listing) {
            if (Util.isConnected(MPosWithdrawReport.this)) {
                loadCSVData("Listing");
            } else {
                CustomToast.getErrorToast(MPosWithdrawReport.this, "Check internet connectivity");
            }//end internet checking...
        }
    }//end onClick() method...

    /**
     * Checks both dates, posts them, and on a 200 response with rows either writes and opens an
     * Excel file ("Export") or opens the listing screen ("Listing"); the flag is compared ignoring
     * case, and all of this runs later inside the response callback.
     */
    private void loadCSVData(final String directionFlag) {
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(MPosWithdrawReport.this, "select from date");
            return;
        }//end return all condition...

        if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(MPosWithdrawReport.this, "select to date");
            return;
        }//end return all condition...

        HashMap<String, String> params = new HashMap<>();
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        new RawDataParserObjectRequest(MPosWithdrawReport.this,
                UrlPaythroughApp.mPosUrl_withdrawReport,
                params,
                token,
                true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject masterObject) {
                        try {
                            // A response that fails the helper's validity check is reported as
                            // code 304 with a generic message, without reading any keys.
                            if (!Util.getValidJsonData(masterObject)) {
                                ResponseHelper.callResponseHelper(MPosWithdrawReport.this, "304",
                                        "API ERROR");
                                return;
                            }

                            //mandatory fields....
                            String responseCode = Util.checkKeyPart(masterObject, "responseCode");
                            String responseMessage = Util.checkKeyPart(masterObject, "responseMessage");

                            // Only code "200" reads the data, and any other code goes to
                            // ResponseHelper with the server's own message; getJSONArray throws if
                            // "withdrawReport" is absent, which lands in the outer catch as a 304.
                            if (responseCode.equals("200")) {
                                JSONArray dataArray = masterObject.getJSONArray("withdrawReport");

                                // An empty array shows "No Data Found", and no file is written and
                                // no screen is opened.
                                if(dataArray.length() > 0) {
                                    try {
                                        if(directionFlag.equalsIgnoreCase("Export")) {
                                            // No separator follows csrId, so csrId "C1" gives
                                            // "C1MPOS_WITHDRAW_REPORT_<from>_<to>" with both dates
                                            // in yyyy-MM-dd.
                                            String fileName = csrId + "MPOS_WITHDRAW_REPORT_" + fromDate + "_" + toDate;
                                            // saveExcelFile reports whether the file was written;
                                            // only then is it opened under the same name.
                                            if (JSONArrayToExcelXls.saveExcelFile(MPosWithdrawReport.this, fileName, dataArray, true)) {

                                                FileOpener.xls(MPosWithdrawReport.this, fileName);

                                                CustomToast.getSuccessToast(MPosWithdrawReport.this, "Check Your Download Folder. File Name: " + fileName);
                                            } else {
                                                CustomToast.getErrorToast(MPosWithdrawReport.this, "Something Wrong");
                                            }
                                        } else if(directionFlag.equalsIgnoreCase("Listing")) {
                                            // The rows travel as one JSON string under
                                            // "JSONDATASET", the key the listing screen reads;
                                            // finish removes this screen, and the listing's back
                                            // action starts a fresh one with empty dates.
                                            Intent intent = new Intent(MPosWithdrawReport.this, MPosWithdrawReportListing.class);
                                            intent.putExtra("JSONDATASET", dataArray.toString());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            finish();
                                        } else {
                                            CustomToast.getErrorToast(MPosWithdrawReport.this, "Direction Flag mismatched");
                                        }


                                    } catch (Exception e) {
                                        CustomToast.getErrorToast(MPosWithdrawReport.this, "Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                } else {
                                    CustomToast.getErrorToast(MPosWithdrawReport.this, "No Data Found");
                                }

                            } else {
                                ResponseHelper.callResponseHelper(MPosWithdrawReport.this,
                                        responseCode, responseMessage);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ResponseHelper.callResponseHelper(MPosWithdrawReport.this, "304", "API ERROR");
                        }

                    }//end onGetObjectResponse() method...

                }//end anonymous object OnGetObjectResponseListner() listener...

        );//end creating an RawDataParserObjectRequest raw data post from server...

    }//end loadCSVData() method...


    //----------------------------------------------------------------------
    private void finding_fromDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);        //return the current month.Jan-0, Feb-1....so on...
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The picker month is zero-based too, hence the +1; parts are not zero-padded, so
                // month index 2 and day 5 give "YYYY-3-5", and parsing then formatting with
                // yyyy-MM-dd turns that into "YYYY-03-05" for the request.
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
                        + String.valueOf(dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                fromDateType = null;
                try {
                    fromDateType = simpleDateFormat.parse(date1);
                    fromDate = simpleDateFormat.format(fromDateType);
                    // Parsing a date-only string gives local midnight, so from_date is the start
                    // of the chosen day.
                    from_date = fromDateType.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                // The user sees dd-MM-yyyy while the request keeps yyyy-MM-dd.
                String displayDate = displayFormat.format(fromDateType);

                tv_from_date.setText("" + displayDate);
                // A new from date hides the listing button until a to date is picked again.
                tv_report_listing.setVisibility(View.GONE);
            }
        }, year, month, day);
        dialog.show();
        Date dNow = new Date();

        // From dates are capped at the current moment, so no future day can be chosen.
        dialog.getDatePicker().setMaxDate(dNow.getTime());
    }

    private void finding_toDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);        //return the current month.Jan-0, Feb-1....so on...
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
                        + String.valueOf(dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                toDateType = null;
                try {
                    // Same padding round trip as the from date; toDateType keeps the parsed value
                    // for the comparison below.
                    toDateType = simpleDateFormat.parse(date1);
                    toDate = simpleDateFormat.format(toDateType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(toDateType);

                tv_to_date.setText("" + displayDate);

                // listing is offered only for a single-day range
                if(DateCompare.dateDifference(fromDateType, toDateType) == 0) {
                    tv_report_listing.setVisibility(View.VISIBLE);
                } else {
                    tv_report_listing.setVisibility(View.GONE);
                }
            }
        }, year, month, day);
        dialog.show();

        // the to date may lie at most six days after the from date, and never in the future
        Date dNow = new Date();    //current date time in my phone.
        // 604800000 ms is seven days and 518400000 ms is six. A from date three days ago gives now
        // minus seven days below from_date, so the range runs up to now. A from date ten days ago
        // fails that test, so the maximum becomes from_date plus six days, a window of seven days
        // counting both ends.
        if ((dNow.getTime() - 604800000L) < from_date) {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(dNow.getTime());
        } else {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(from_date + (518400000L));
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key goes to ReportDashboard through the same helper as the on-screen
        // back key.
        BackKeyCaller.call(this, ReportDashboard.class);
    }

}
