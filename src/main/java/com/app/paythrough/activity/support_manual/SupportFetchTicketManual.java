/*
 * Serves two support tasks on one screen: exporting the ticket list between two chosen dates as a
 * spreadsheet, and looking up one ticket by its number. The date pickers store each choice both as
 * a yyyy-MM-dd string for the request and, for the from date, as epoch millis that bound the
 * to-date picker. A successful lookup fills shared fields (ticket primary key, dynamic-field
 * flags) that the reopen and reply actions then read. The from date must be chosen before the to
 * date, and a ticket must be fetched before reopen or reply have data to send. Every server call
 * goes through RawDataParserObjectRequest with the stored JWT.
 */
package com.app.paythrough.activity.support_manual;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class SupportFetchTicketManual extends AppCompatActivity implements View.OnClickListener {

    TextView tv_from_date, tv_to_date, tv_submit;
    LinearLayout ll_back_key, ll_search, ll_ticket_serach_result, ll_top_section;
    EditText et_ticket_no;
    TextView tv_search;
    TextView tv_ticket_status, tv_ticket_type, tv_support_remarks,
            tv_complete_date, tv_csr_id, tv_ticket_no_fetch,
            tv_service_name, tv_problem_nature, tv_transaction_date,
            tv_transaction_id, tv_user_remarks, tv_back, tv_reopen, tv_reply;

    /**
     * Both are read once in onCreate from shared preferences; token authorises every request
     * below.
     */
    String token = "", csrId = "";
    /**
     * Epoch millis of the chosen from date at local midnight; stays 0 until a from date is picked
     * and serves as the to-picker's minimum.
     */
    long from_date;
    /**
     * fromDate and toDate are yyyy-MM-dd strings sent to the listing API and used in the export
     * file name; ticketIdPK is the "id" of the last fetched ticket, used by reopen and reply.
     */
    String date1, toDate = "", fromDate = "", ticketNo = "", ticketNumber = "", ticketIdPK = "";
    /**
     * Flags copied from the lookup response's dynamicFieldsController and forwarded unchanged to
     * the reply screen as intent extras.
     */
    String isTransactionId = "", isTransactionDate = "", isRemarks = "", isAttachment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_fetch_ticket_manual);
        findIds();

        try {
            token = SharedHelper.fetchPreference(SupportFetchTicketManual.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(SupportFetchTicketManual.this, AppData.sharedPrefName, "CSRID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        //for CSV files
        tv_from_date = findViewById(R.id.tv_from_date);
        tv_to_date = findViewById(R.id.tv_to_date);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);

        //for fetching ticket
        et_ticket_no = findViewById(R.id.et_ticket_no);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        //ticket data fields
        ll_ticket_serach_result = findViewById(R.id.ll_ticket_serach_result);
        ll_top_section = findViewById(R.id.ll_top_section);
        ll_search = findViewById(R.id.ll_search);


        tv_ticket_status = findViewById(R.id.tv_ticket_status);
        tv_ticket_type = findViewById(R.id.tv_ticket_type);
        tv_support_remarks = findViewById(R.id.tv_support_remarks);
        tv_complete_date = findViewById(R.id.tv_complete_date);
        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_ticket_no_fetch = findViewById(R.id.tv_ticket_no_fetch);
        tv_service_name = findViewById(R.id.tv_service_name);
        tv_problem_nature = findViewById(R.id.tv_problem_nature);
        tv_transaction_date = findViewById(R.id.tv_transaction_date);
        tv_transaction_id = findViewById(R.id.tv_transaction_id);
        tv_user_remarks = findViewById(R.id.tv_user_remarks);
        tv_reopen = findViewById(R.id.tv_reopen);
        tv_reopen.setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        tv_reply = findViewById(R.id.tv_reply);
        tv_reply.setOnClickListener(this);

        // The result panel stays hidden until a lookup succeeds, and reopen stays hidden until a
        // ticket with reopenFlag "1" is shown.
        ll_ticket_serach_result.setVisibility(View.GONE);
        tv_reopen.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Choosing a new from date wipes the to date, because the to-date window is derived from
        // the from date and an old to date could fall outside the new window.
        if (view == tv_from_date) {
            toDate = "";
            tv_to_date.setText("");
            finding_fromDate();

        } else if (view == tv_to_date) {
            // The to picker is refused while the from-date label is empty, since its min and max
            // bounds are computed from from_date.
            if (Util.nullChecker(tv_from_date.getText().toString().trim())) {
                CustomToast.getErrorToast(SupportFetchTicketManual.this, "Select From Date");
            } else {
                finding_toDate();
            }
        } else if (view == tv_submit) {
            if (Util.isConnected(SupportFetchTicketManual.this)) {
                loadCSVData();
            } else {
                CustomToast.getErrorToast(SupportFetchTicketManual.this, "Check internet connectivity");
            }
        } else if (view == tv_search) {

            ticketNo = et_ticket_no.getText().toString().trim();
            if (Util.nullChecker(ticketNo)) {
                CustomToast.getErrorToast(SupportFetchTicketManual.this, "Enter The Ticket Number");
            } else {
                fetchTicketDetails(ticketNo);
            }

        } else if (view == tv_back) {

            // Only swaps panels back to the search view; ticketIdPK and the flags from the last
            // lookup stay set.
            ll_top_section.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            ll_ticket_serach_result.setVisibility(View.GONE);

        } else if (view == ll_back_key) {
            BackKeyCaller.call(SupportFetchTicketManual.this, SupportDashboardManual.class);
        } else if (view == tv_reopen) {
            showReopenDialog();
        } else if (view == tv_reply) {
            // Hands the reply screen the ticket primary key plus the four field flags, then
            // finishes this activity so it is not left on the back stack.
            Intent replyIntent = new Intent(SupportFetchTicketManual.this, SupportTicketReplyManual.class);
            replyIntent.putExtra("TICKET_ID_PK", ticketIdPK);
            replyIntent.putExtra("IS_TRANSACTION_ID", isTransactionId);
            replyIntent.putExtra("IS_TRANSACTION_DATE", isTransactionDate);
            replyIntent.putExtra("IS_TRANSACTION_REMARKS", isRemarks);
            replyIntent.putExtra("IS_TRANSACTION_ATTACHMENT", isAttachment);
            startActivity(replyIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    //load the xls data over a particular date range
    private void loadCSVData() {
        // The from date is checked first, so with both missing the user is told to select the from
        // date.
        if (Util.nullChecker(fromDate)) {
            CustomToast.getErrorToast(SupportFetchTicketManual.this, "select from date");
        } else if (Util.nullChecker(toDate)) {
            CustomToast.getErrorToast(SupportFetchTicketManual.this, "select to date");
        } else {
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("fromDate", fromDate);
            parmas.put("toDate", toDate);

            new RawDataParserObjectRequest(
                    SupportFetchTicketManual.this,
                    UrlPaythroughApp.support_manual_fetch_ticket_listing,
                    parmas,
                    token,
                    true,
                    new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                        @Override
                        public void onGetObjectResponse(JSONObject response) {
                            try {
                                // Three outcomes: an invalid body is reported to ResponseHelper as
                                // "304"/"API ERROR", a non-200 code passes the server's own code
                                // and message, and only "200" goes on to read the "data" array.
                                if (Util.getValidJsonData(response)) {
                                    String responseCode = Util.checkKeyPart(response, "responseCode");
                                    String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                    if (responseCode.equals("200")) {
                                        JSONArray jsonArray = response.getJSONArray("data");
                                        if (jsonArray.length() > 0) {
                                            // The name has the form
                                            // SupportTicketManual_<fromDate>_<toDate>, built from
                                            // the yyyy-MM-dd strings, so the same range gives the
                                            // same name.
                                            String filename = "SupportTicketManual_" + fromDate + "_" + toDate;
                                            // The file is opened and the success toast shown only
                                            // when saveExcelFile reports true; otherwise a generic
                                            // error toast appears.
                                            if (JSONArrayToExcelXls.saveExcelFile(SupportFetchTicketManual.this, filename, jsonArray, true)) {
                                                FileOpener.xls(SupportFetchTicketManual.this, filename);
                                                CustomToast.getSuccessToast(SupportFetchTicketManual.this, "Check Your Download Folder. File Name: " + filename);
                                            } else {
                                                CustomToast.getErrorToast(SupportFetchTicketManual.this, "Something Wrong");
                                            }
                                        } else {
                                            // A 200 response with an empty array gets its own
                                            // message instead of an empty file.
                                            CustomToast.getErrorToast(SupportFetchTicketManual.this, "No Data Found Between This Date Range");
                                        }
                                    } else {
                                        ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, responseCode, responseMessage);
                                    }
                                } else {
                                    ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, "304", "API ERROR");
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as a missing "data" key, is only logged,
                                // so the user sees no toast.
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Called with the number typed by the user, and again after a reopen with the number the
     * server returns, which refreshes the screen to the new ticket.
     */
    private void fetchTicketDetails(String ticketId) {
        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("ticketId", ticketId);
        new RawDataParserObjectRequest(
                SupportFetchTicketManual.this,
                UrlPaythroughApp.support_manual_fetch_ticket_details,
                parmas,
                token,
                true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject response) {
                        Log.d("TICKET_DETAILS_RESP", "onGetObjectResponse: " + response.toString());
                        try {
                            if (Util.getValidJsonData(response)) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                if (responseCode.equals("200")) {

                                    //start parsing data part

                                    JSONObject data = response.getJSONObject("data");
                                    Log.d("TICKET-DETAILS", "" + data.toString());

                                    // The primary key "id" differs from "ticketNumber": lookups
                                    // send the number, while reopen and reply send this id.
                                    ticketIdPK = Util.checkKeyPart(data, "id");
                                    String csrIdValue = Util.checkKeyPart(data, "csrId");
                                    ticketNumber = Util.checkKeyPart(data, "ticketNumber");
                                    String serviceName = Util.checkKeyPart(data, "serviceName");
                                    String problemNatureDescription = Util.checkKeyPart(data, "problemNatureDescription");
                                    String transactionDate = Util.checkKeyPart(data, "transactionDate");
                                    String transactionId = Util.checkKeyPart(data, "transactionId");
                                    String userRemarks = Util.checkKeyPart(data, "userRemarks");
                                    String documentLink = Util.checkKeyPart(data, "documentLink");
                                    String supportRemarks = Util.checkKeyPart(data, "supportRemarks");
                                    String completeDate = Util.checkKeyPart(data, "completeDate");
                                    String ticketType = Util.checkKeyPart(data, "ticketType");
                                    String status = Util.checkKeyPart(data, "status");
                                    String reopenFlag = Util.checkKeyPart(data, "reopenFlag");

                                    // A missing controller object throws into the catch below,
                                    // leaving the UI unchanged even though ticketIdPK and
                                    // ticketNumber above have already been overwritten.
                                    JSONObject dynamicFieldsController = response.getJSONObject("dynamicFieldsController");

                                    isTransactionId = Util.checkKeyPart(dynamicFieldsController, "isTransactionId");
                                    isTransactionDate = Util.checkKeyPart(dynamicFieldsController, "isTransactionDate");
                                    isRemarks = Util.checkKeyPart(dynamicFieldsController, "isRemarks");
                                    isAttachment = Util.checkKeyPart(dynamicFieldsController, "isAttachment");

                                    // Maps server status to a label and colour, and only
                                    // "Processing" shows the reply button; for example "Complete"
                                    // becomes "Completed" in green, and any unlisted value becomes
                                    // "Unknown" in grey.
                                    if (status.equals("Pending")) {
                                        status = "Pending";
                                        tv_ticket_status.setTextColor(Color.parseColor("#FD8600"));
                                        tv_reply.setVisibility(View.GONE);
                                    } else if (status.equals("Processing")) {
                                        status = "Under Processing";
                                        tv_ticket_status.setTextColor(Color.parseColor("#00BDFF"));
                                        tv_reply.setVisibility(View.VISIBLE);
                                    } else if (status.equals("Complete")) {
                                        status = "Completed";
                                        tv_ticket_status.setTextColor(Color.parseColor("#00BB19"));
                                        tv_reply.setVisibility(View.GONE);
                                    } else if (status.equals("Re-Open")) {
                                        status = "Re-Opened New Ticket";
                                        tv_ticket_status.setTextColor(Color.parseColor("#ffc300"));
                                        tv_reply.setVisibility(View.GONE);
                                    } else {
                                        status = "Unknown";
                                        tv_ticket_status.setTextColor(Color.parseColor("#656565"));
                                        tv_reply.setVisibility(View.GONE);
                                    }

                                    //add all the values
                                    ll_top_section.setVisibility(View.GONE);
                                    ll_search.setVisibility(View.GONE);
                                    ll_ticket_serach_result.setVisibility(View.VISIBLE);
                                    et_ticket_no.setText("");
                                    tv_ticket_status.setText(status);
                                    tv_ticket_type.setText(ticketType);
                                    tv_support_remarks.setText(supportRemarks);
                                    tv_complete_date.setText(completeDate);
                                    tv_csr_id.setText(csrIdValue);
                                    tv_ticket_no_fetch.setText(ticketNumber);
                                    tv_service_name.setText(serviceName);
                                    tv_problem_nature.setText(problemNatureDescription);
                                    tv_transaction_date.setText(transactionDate);
                                    tv_transaction_id.setText(transactionId);
                                    tv_user_remarks.setText(userRemarks);

                                    // Reopen is offered only when reopenFlag is exactly "1"; any
                                    // other value, including an absent key, hides it.
                                    if (reopenFlag.equals("1")) {
                                        tv_reopen.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_reopen.setVisibility(View.GONE);
                                    }

                                } else {
                                    ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void showReopenDialog() {
        // ticketIdPK stays empty until a lookup has succeeded, so reopen without a loaded ticket
        // only shows a toast.
        if(Util.nullChecker(ticketIdPK)){
            CustomToast.getErrorToast(SupportFetchTicketManual.this,"Invalid request");
        }else{
            HashMap<String, String> parmas = new HashMap<>();

            parmas.put("ticketId", ticketIdPK);
            new RawDataParserObjectRequest(
                    SupportFetchTicketManual.this,
                    UrlPaythroughApp.support_manual_reopen_ticket,
                    parmas,
                    token,
                    true,
                    new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                        @Override
                        public void onGetObjectResponse(JSONObject response) {
                            try {
                                if (Util.getValidJsonData(response)) {
                                    String responseCode = Util.checkKeyPart(response, "responseCode");
                                    String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                    if (responseCode.equals("200")) {
                                        // The new ticket number is read from the top level of the
                                        // response, not from "data", and reloading it replaces
                                        // ticketIdPK with the new ticket's id.
                                        String ticketNumber = Util.checkKeyPart(response, "ticketNumber");
                                        fetchTicketDetails(ticketNumber);
                                    } else {
                                        ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, responseCode, responseMessage);
                                    }
                                } else {
                                    ResponseHelper.callResponseHelper(SupportFetchTicketManual.this, "304", "API ERROR");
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
     * Opens the to-date picker, bounded by the from date chosen earlier.
     */
    private void finding_toDate() {
        final Calendar c = Calendar.getInstance();

        // The picker opens on today's date, whatever its bounds allow.
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportFetchTicketManual.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence +1; the unpadded text (month
                        // index 2, day 5 gives "-3-5") is parsed and re-formatted into zero-padded
                        // yyyy-MM-dd ("-03-05").
                        date1 = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);

                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date myDate = null;
                        try {
                            myDate = dateFormatter.parse(date1);
                            toDate = dateFormatter.format(myDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The label shows dd-MM-yyyy while toDate keeps yyyy-MM-dd for the
                        // request.
                        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");

                        String newDateStr = dateformat.format(myDate);

                        tv_to_date.setText("" + newDateStr);
                    }
                }, mYear, mMonth, mDay);
        // Bounds are applied to the picker after the dialog is shown.
        datePickerDialog.show();
        // 7*24*60*60*1000 is 604,800,000 ms. If the from date falls within the last seven days,
        // the window ends today; otherwise it ends 518,400,000 ms (six days) after it, so at most
        // seven days are covered. For example, a from date ten days back allows only that day
        // through six days later, while a from date three days back allows up to today.
        if (new Date().getTime() - (7 * 24 * 60 * 60 * 1000) < from_date) { // 7 days
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        } else {
            datePickerDialog.getDatePicker().setMinDate(from_date);
            datePickerDialog.getDatePicker().setMaxDate(from_date + (6 * 24 * 60 * 60 * 1000)); //6days
        }

    }

    /**
     * Opens the from-date picker; it also sets from_date, which later bounds the to-date picker.
     */
    private void finding_fromDate() {
        final Calendar c = Calendar.getInstance();

        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportFetchTicketManual.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        date1 = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);

                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date myDate = null;
                        try {
                            myDate = dateFormatter.parse(date1);
                            fromDate = dateFormatter.format(myDate);
                            // Parsing a date-only string gives local midnight, so from_date is the
                            // start of the chosen day in the default time zone.
                            from_date = myDate.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");

                        String newDateStr = dateformat.format(myDate);

                        tv_from_date.setText("" + newDateStr);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
        // There is no lower bound, but from dates after today cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

    }

    @Override
    public void onBackPressed() {
        // The hardware back key behaves the same as the on-screen back arrow and returns to
        // SupportDashboardManual.
        BackKeyCaller.call(SupportFetchTicketManual.this, SupportDashboardManual.class);
    }
}
