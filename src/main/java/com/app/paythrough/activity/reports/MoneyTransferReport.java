/*
 * Follows the same date-range flow as the withdraw report but only exports. The from-date picker
 * sets fromDate and from_date and clears the to date, and the to-date picker bounds its range from
 * from_date. Submit posts both dates with the stored token to the money transfer report endpoint.
 * A 200 response with rows is written to an Excel file named from csrId and the range, then
 * opened; other codes go to ResponseHelper.
 */
package com.app.paythrough.activity.reports;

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

public class MoneyTransferReport extends AppCompatActivity implements View.OnClickListener {


    TextView tv_from_date, tv_to_date, tv_submit;
    LinearLayout  ll_back_key;

    /**
     * Scratch string that both pickers overwrite with the unpadded picked date before it is
     * parsed.
     */
    String date1;
    /**
     * Both hold yyyy-MM-dd text sent as the request parameters; an empty value makes loadCSVData
     * stop with a toast.
     */
    String toDate = "",fromDate = "";
    /**
     * From date in epoch milliseconds at local midnight of the picked day, the only input the
     * to-date picker uses for its bounds; it stays 0 until a from date is picked.
     */
    long from_date;

    /**
     * token goes with the report request; csrId starts the export file name.
     */
    String token = "";
    String csrId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exception handler is registered before setContentView, so it is in place while the
        // layout and views are set up.
        super.onCreate(savedInstanceState);
        //to handle uncaught exceptions...
        UncaughtAndANRCaller.call(MoneyTransferReport.this);
        //end...
        setContentView(R.layout.reports_money_transfer);

        findIds();


        try {
            // Read from the app's shared preferences; if that fails both stay empty and the screen
            // still opens.
            token = SharedHelper.fetchPreference(MoneyTransferReport.this,
                    AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(MoneyTransferReport.this,
                    AppData.sharedPrefName, "CSRID");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end onCreate() method...

    private void findIds() {

        ll_back_key = findViewById(R.id.ll_back_key);

        tv_from_date = findViewById(R.id.tv_from_date);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_submit = findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);

    }//end findIds() method...

    @Override
    public void onClick(View v) {
        if(v == tv_from_date) {
            // Picking a new from date clears the to date, so a range whose end was bounded by an
            // older from date can't be sent.
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();
        } else if(v == tv_to_date) {
            // The to-date picker needs from_date for its bounds, so it won't open until the from
            // field shows a date.
            if(Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(MoneyTransferReport.this, "Select From Date");
                return;
            }
            finding_toDate();

        } else if(v == tv_submit) {
            // No request is made without a connection; the user only gets a toast.
            if (Util.isConnected(MoneyTransferReport.this)) {
                loadCSVData();
            } else {
                CustomToast.getErrorToast(MoneyTransferReport.this, "Check internet connectivity");
            }//end internet checking...
        } else if(v == ll_back_key) {
            BackKeyCaller.call(this, ReportDashboard.class);
        }
    }//end onClick() method...


    /**
     * Checks both dates, then posts them; the result is handled later in the callback, which
     * writes and opens the file or shows an error.
     */
    private void loadCSVData() {
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(MoneyTransferReport.this, "select from date");
            return;
        }//end return all condition...

        if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(MoneyTransferReport.this, "select to date");
            return;
        }//end return all condition...

        HashMap<String, String> params = new HashMap<>();
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        new RawDataParserObjectRequest(MoneyTransferReport.this,
                UrlPaythroughApp.moneyTransferReport,
                params,
                token,
                true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject masterObject) {

                        try {
                            // A response that fails the helper's validity check is reported as
                            // code 304 with a generic message.
                            if (!Util.getValidJsonData(masterObject)) {
                                ResponseHelper.callResponseHelper(MoneyTransferReport.this, "304",
                                        "API ERROR");
                                return;
                            }

                            //mandatory fields....
                            String responseCode = Util.checkKeyPart(masterObject, "responseCode");
                            String responseMessage = Util.checkKeyPart(masterObject, "responseMessage");

                            // Only code "200" reads the rows, under
                            // "exportMoneyTransferReportData"; any other code goes to
                            // ResponseHelper with the server's message.
                            if (responseCode.equals("200")) {
                                JSONArray dataArray = masterObject.getJSONArray("exportMoneyTransferReportData");

                                // An empty array shows "No Data Found" and no file is written.
                                if(dataArray.length() > 0) {
                                    try {
                                        // Here an underscore follows csrId, so "C1" gives
                                        // "C1_MoneyTransfer_REPORT_<from>_<to>" with both dates in
                                        // yyyy-MM-dd.
                                        String fileName = csrId + "_MoneyTransfer_REPORT_" + fromDate + "_" + toDate;
                                        // The file is opened by the same name only when
                                        // saveExcelFile reports success.
                                        if (JSONArrayToExcelXls.saveExcelFile(MoneyTransferReport.this, fileName, dataArray, true)) {

                                            FileOpener.xls(MoneyTransferReport.this, fileName);

                                            CustomToast.getSuccessToast(MoneyTransferReport.this, "Check Your Download Folder. File Name: " + fileName);
                                        } else {
                                            CustomToast.getErrorToast(MoneyTransferReport.this, "Something Wrong");
                                        }
                                    } catch (Exception e) {
                                        CustomToast.getErrorToast(MoneyTransferReport.this, "Error in generating csv file");
                                        e.printStackTrace();
                                    }
                                } else {
                                    CustomToast.getErrorToast(MoneyTransferReport.this, "No Data Found");
                                }

                            } else {
                                ResponseHelper.callResponseHelper(MoneyTransferReport.this,
                                        responseCode, responseMessage);
                            }

                        } catch (Exception e) {
                            // An exception here, such as a missing data key, is only printed; no
                            // toast or ResponseHelper call follows.
                            e.printStackTrace();
                        }

                    }//end onGetObjectResponse() method...

                }//end anonymous object OnGetObjectResponseListner() listener...

        );//end creating an RawDataParserObjectRequest raw data post from server...

    }//end loadCSVData() method...


    //----------------------------------------------------------------------
    private void finding_toDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);        //return the current month.Jan-0, Feb-1....so on...
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The picker month is zero-based, hence the +1; month index 0 and day 9 give
                // "YYYY-1-9", which the yyyy-MM-dd round trip turns into "YYYY-01-09".
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
                        + String.valueOf(dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                Date selectedDate = null;
                try {
                    selectedDate = simpleDateFormat.parse(date1);
                    toDate = simpleDateFormat.format(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                // The user sees dd-MM-yyyy while toDate keeps the request form.
                String displayDate = displayFormat.format(selectedDate);

                tv_to_date.setText("" + displayDate);

            }
        }, year, month, day);
        dialog.show();

        // the to date may lie at most six days after the from date, and never in the future
        Date dNow = new Date();    //current date time in my phone.
        // 604800000 ms is seven days and 518400000 ms is six. A from date two days ago lies after
        // now minus seven days, so the range ends at now. A from date twenty days ago makes the
        // maximum from_date plus six days, seven days counting both ends.
        if ((dNow.getTime() - 604800000L) < from_date) {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(dNow.getTime());
        } else {
            dialog.getDatePicker().setMinDate(from_date);
            dialog.getDatePicker().setMaxDate(from_date + (518400000L));
        }
    }

    private void finding_fromDate() {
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

                Date selectedDate = null;
                try {
                    selectedDate = simpleDateFormat.parse(date1);
                    fromDate = simpleDateFormat.format(selectedDate);
                    // Parsing a date-only string yields local midnight, so from_date is the start
                    // of the chosen day and the to-date minimum.
                    from_date = selectedDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(selectedDate);


                tv_from_date.setText("" + displayDate);
            }
        }, year, month, day);
        dialog.show();
        Date dNow = new Date();    //current date time in my phone.

        // From dates are capped at the current moment, so no future day can be chosen.
        dialog.getDatePicker().setMaxDate(dNow.getTime());
    }



    @Override
    public void onBackPressed() {
        // The system back key goes to ReportDashboard through the same helper as the on-screen
        // back key.
        BackKeyCaller.call(this, ReportDashboard.class);
    }
}
