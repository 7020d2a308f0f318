/*
 * Drives the app's report screens end to end under Robolectric. Each test first creates real
 * transactions by posting JSON to the backend. It then opens the matching report screen from the
 * report menu, exports a date range and finds the new transaction in the written spreadsheet.
 * Finally it opens the listing screen and finds the same transaction among the rows its adapter
 * binds. export and listing must run in that order on one screen: listing re-picks today..today
 * and follows the Listing link, and the report screen is finishing after that. call, newSender,
 * transfer and cardTransaction feed the backend, and the senders map carries remitter ids from
 * newSender to transfer.
 */
package com.app.paythrough.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.reports.DmtReport;
import com.app.paythrough.activity.reports.DmtReportListing;
import com.app.paythrough.activity.reports.ElectricityBillReport;
import com.app.paythrough.activity.reports.ElectricityBillReportListing;
import com.app.paythrough.activity.reports.MPosBalanceEnquiryReport;
import com.app.paythrough.activity.reports.MPosBalanceEnquiryReportListing;
import com.app.paythrough.activity.reports.MPosWithdrawReport;
import com.app.paythrough.activity.reports.MPosWithdrawReportListing;
import com.app.paythrough.activity.reports.MoneyTransferReport;
import com.app.paythrough.activity.reports.RechargeReport;
import com.app.paythrough.activity.reports.RechargeReportListing;
import com.app.paythrough.activity.reports.ReportDashboard;
import com.app.paythrough.activity.reports.SettlementReport;
import com.app.paythrough.activity.reports.SettlementReportListing;
import com.app.paythrough.activity.reports.TopupReport;
import com.app.paythrough.activity.reports.TopupReportListing;
import com.app.paythrough.activity.reports.WalletReport;
import com.app.paythrough.activity.reports.WalletReportListing;
import com.app.paythrough.activity.reports.WithdrawReport;
import com.app.paythrough.activity.reports.WithdrawReportListing;
import com.app.paythrough.backend.Txn;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The report jobs from Dashboard's "reports" tile: the report menu, the ten report screens (date rule, date checks,
 * "No Data Found", Export to Download/&lt;name&gt;.xls opened through FileOpener) and the nine listings, on
 * transactions made through the backend's own endpoints.
 */
public class ReportsTest extends AppTest {

    /**
     * Fixed PidData XML record, sent unchanged as biometricData to the two-factor call and to both
     * withdrawals; the tests never vary or parse it.
     */
    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"0\""
            + " nmPoints=\"42\" qScore=\"78\"/><DeviceInfo dpId=\"TEST\" rdsId=\"TEST\" rdsVer=\"1\" mi=\"T\" mc=\"T\" dc=\"T\"/>"
            + "<Skey ci=\"20250101\">a2V5</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">ZGF0YQ==</Data></PidData>";
    /**
     * parseColor returns an opaque ARGB int, the same form getCurrentTextColor and
     * ColorDrawable.getColor return, so assertColour compares plain ints.
     */
    private static final int GREEN = Color.parseColor("#00AF00"), RED = Color.parseColor("#FF0000");

    // ---- the report menu ----

    @Test
    public void reportDashboardShowsTheServedTilesThenTheMposTiles() throws Exception {
        ReportDashboard menu = open(ReportDashboard.class, tapDashboardTile("reports"));
        // The expected grid is the served reportList names in served order with the two
        // card-reader tiles appended last; assertEquals on lists checks order as well as names.
        List<String> expected = new ArrayList<>();
        JSONArray served = backend.data("services").getJSONArray("reportList");
        for (int i = 0; i < served.length(); i++) expected.add(served.getJSONObject(i).getString("serviceName"));
        expected.add("MPOS BALANCE");
        expected.add("MPOS WITHDRAW");
        assertEquals(expected, tiles(menu));

        // id 1 has no report screen: the coming-soon dialog, and nothing starts
        tile(menu, "AEPS BALANCE").performClick();
        // Taken right after the click, so it must be the dialog this tap opened.
        Dialog soon = lastDialog();
        assertTrue(soon.isShowing());
        assertTrue(texts(soon.getWindow().getDecorView()).contains("Coming Soon"));
        // A null next-started intent proves the tap opened only the dialog and launched no screen.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // an agent's blocked service (PT1002: aeps) is left out of the grid; reached from the footer
        signIn("PT1002", "Agent@1002");
        // Dashboard is opened again after signIn so its footer acts under the second agent's
        // session.
        Dashboard dashboard = open(Dashboard.class);
        click(dashboard, R.id.ll_report);
        // The footer's ll_report leads to the same menu as the tile; its grid is then read for
        // this agent.
        List<String> shown = tiles(follow(dashboard, ReportDashboard.class));
        assertFalse(shown.contains("AEPS WITHDRAW"));
        assertTrue(shown.contains("RECHARGE") && shown.contains("MPOS WITHDRAW"));
    }

    // ---- the ten reports and the nine listings ----

    @Test
    public void rechargeReport() throws Exception {
        // The screen is opened before paying, which works because the report is only fetched on
        // Submit inside export, after the transaction exists.
        Activity screen = reportScreen("RECHARGE", RechargeReport.class);
        JSONObject paid = call("recharge", new JSONObject().put("apiMethod", "payment").put("vendor", "airtel")
                .put("mobileNumber", "9876512345").put("amount", "149"));
        assertEquals("200", paid.getString("RESPONSECODE"));
        String id = paid.getString("TRANSID"), session = paid.getString("SESSION");

        // Ids appear in the sheet with a leading "#", e.g. TRANSID 4711 is looked up as "#4711",
        // and the amount sent as "149" is expected with two decimals.
        Map<String, String> row = sheetRow(export(screen, "_RECHARGE_REPORT_"), "APITRANSID", "#" + id);
        assertEquals("#" + session, row.get("SESSIONID"));
        assertEquals("9876512345", row.get("MOBILE"));
        assertEquals("AIRTEL", row.get("OPERATOR"));
        assertEquals("SUCCESS", row.get("REMARKS"));
        assertEquals("149.00", row.get("AMOUNT"));

        // The row is found by its whole "API Trans Id" string, because texts gathers complete
        // TextView texts and contains matches them exactly.
        View shown = listingRow(listing(screen, RechargeReportListing.class), "API Trans Id: #" + id);
        assertEquals("Session: #" + session, text(shown, R.id.tv_session_id));
        assertEquals("9876512345", text(shown, R.id.tv_mobile));
        assertEquals("Rs: 149.00 /-", text(shown, R.id.tv_amount));
        assertColour(shown, R.id.tv_remarks, "SUCCESS", GREEN);
    }

    @Test
    public void electricityBillReport() throws Exception {
        Activity screen = reportScreen("ELECTRICITY", ElectricityBillReport.class);
        String consumer = null;
        // Keeps the last consumer whose fetched bill price is a number of at least 1, so the Rs 1
        // payment below has something due; if both numbers qualify the second wins.
        for (String c : new String[]{"11000765432", "11000123456"}) {
            JSONObject bill = call("electricityBill", new JSONObject().put("apiMethod", "fetchBill")
                    .put("vendor", "CESC LIMITED").put("requestNumber", c).put("extraParam", "9876512345"));
            // The regex runs first so parseDouble only sees digit-and-dot strings; a missing
            // billFetchPrice gives optString's empty string, which fails the match.
            if (bill.optString("billFetchPrice").matches("[0-9.]+") && Double.parseDouble(bill.getString("billFetchPrice")) >= 1) consumer = c;
        }
        assertNotNull("a CESC consumer with an amount due", consumer);
        // Pays just "1" against the chosen consumer; sheet and listing then expect "1.00".
        JSONObject paid = call("electricityBill", new JSONObject().put("apiMethod", "payment").put("vendor", "CESC LIMITED")
                .put("requestNumber", consumer).put("extraParam", "9876512345").put("mobileNumber", "9876512345").put("amount", "1"));
        assertEquals("200", paid.getString("RESPONSECODE"));
        String id = paid.getString("TRANSID"), session = paid.getString("SESSION");

        Map<String, String> row = sheetRow(export(screen, "_ELECTRICITY_REPORT_"), "APITRANSID", "#" + id);
        assertEquals("#" + session, row.get("SESSIONID"));
        assertEquals(consumer, row.get("CUSTOMERID"));
        assertEquals("CESC LIMITED", row.get("OPERATOR"));
        assertEquals("1.00", row.get("AMOUNT"));

        View shown = listingRow(listing(screen, ElectricityBillReportListing.class), "API Trans Id: #" + id);
        assertEquals("Customer: " + consumer, text(shown, R.id.tv_customer_id));
        assertEquals("Session: #" + session, text(shown, R.id.tv_session_id));
        assertEquals("Rs: 1.00 /-", text(shown, R.id.tv_amount));
        assertColour(shown, R.id.tv_remarks, "SUCCESS", GREEN);
    }

    @Test
    public void walletReport() throws Exception {
        Activity screen = reportScreen("WALLET", WalletReport.class);
        assertEquals("200", call("recharge", new JSONObject().put("apiMethod", "payment").put("vendor", "jio")
                .put("mobileNumber", "9876512346").put("amount", "20")).optString("RESPONSECODE"));
        // The debit's id and post-debit balance come from the agent's newest RECHARGE ledger row
        // rather than from the payment response.
        Txn debit = last("RECHARGE");

        Map<String, String> row = sheetRow(export(screen, "_WALLET_REPORT_"), "API TRANSID", debit.id);
        assertEquals("RECHARGE", row.get("SERVICE"));
        assertEquals("20.00", row.get("DEBIT"));
        assertEquals("0.00", row.get("CREDIT"));
        // Locale.ROOT keeps a dot as decimal separator whatever the default locale, e.g. 1234.5
        // becomes "1234.50".
        assertEquals(String.format(Locale.ROOT, "%.2f", debit.balanceAfter), row.get("BALANCE"));

        View shown = listingRow(listing(screen, WalletReportListing.class), "API Trans Id: " + debit.id);
        assertEquals("RECHARGE", text(shown, R.id.tv_service));
        assertEquals("Debit: 20.00", text(shown, R.id.tv_debit));
        assertEquals("Credit: 0.00", text(shown, R.id.tv_credit));
        assertEquals("Wallet Balance: " + String.format(Locale.ROOT, "%.2f", debit.balanceAfter), text(shown, R.id.tv_balance));
        assertEquals("Rs: 20.00 /-", text(shown, R.id.tv_amount));
    }

    @Test
    public void topupReport() throws Exception {
        Activity screen = reportScreen("TOPUP", TopupReport.class);
        // A fresh 12-digit reference per run: for a non-negative nanoTime the sum lies between
        // 100000000000 and 999999999998, e.g. nanoTime 5 gives 100000000005.
        String rrn = String.valueOf(100000000000L + System.nanoTime() % 899999999999L);
        assertEquals("200", call("createTopUp", new JSONObject().put("transactionType", "IMPS").put("rrnNumber", rrn)
                .put("amount", "500")).optString("responseCode"));
        Txn request = last("TOPUP");

        // The top-up is found by the reference sent, and its API trans id is then checked against
        // the ledger row.
        Map<String, String> row = sheetRow(export(screen, "_TOPUP_REPORT_"), "TRAN ID", rrn);
        assertEquals(request.id, row.get("API TRANS ID"));
        assertEquals("IMPS", row.get("TYPE"));
        assertEquals("PENDING", row.get("STATUS"));
        assertEquals("500.00", row.get("AMOUNT"));

        View shown = listingRow(listing(screen, TopupReportListing.class), "Tran Id: " + rrn);
        assertEquals("API Trans Id: " + request.id, text(shown, R.id.tv_api_trans_id));
        assertEquals("IMPS", text(shown, R.id.tv_type));
        // A pending top-up is still drawn in green, the same colour as success.
        assertColour(shown, R.id.tv_status, "PENDING", GREEN);
    }

    @Test
    public void settlementReport() throws Exception {
        Activity screen = reportScreen("SETTLEMENT", SettlementReport.class);
        JSONObject made = call("crateSettlement", new JSONObject().put("serviceId", "610000").put("amount", "10"));
        // 402: the day's settlement limit is used up by earlier settlements of the run; then the last of them
        assertTrue(made.toString(), made.getString("responseCode").matches("200|402"));
        // A 402 leaves the ledger's last SETTLEMENT row as an earlier one, so id and amount are
        // both read from that row instead of the request's "10".
        Txn settled = last("SETTLEMENT");
        // e.g. a ledger amount of 10.0 becomes "10.00", the form both sheet and listing use.
        String amount = String.format(Locale.ROOT, "%.2f", settled.amount);

        Map<String, String> row = sheetRow(export(screen, "_SETTLEMENT_REPORT_"), "API TRANSID", settled.id);
        assertEquals(settled.id, row.get("TRANSID"));
        assertEquals(amount, row.get("AMOUNT"));

        View shown = listingRow(listing(screen, SettlementReportListing.class), "API Trans Id: " + settled.id);
        assertEquals("Tran Id: " + settled.id, text(shown, R.id.tv_transaction_id));
        assertEquals("Rs: " + amount + " /-", text(shown, R.id.tv_amount));
    }

    @Test
    public void aepsWithdrawReport() throws Exception {
        Activity screen = reportScreen("AEPS WITHDRAW", WithdrawReport.class);
        // the richest and the poorest Aadhaar-linked account: Rs 100 from the one, Rs 10000 (short) from the other
        JSONObject rich = null, poor = null;
        // One pass keeps both extremes; with strict > and <, among equal balances the first
        // account seen is kept.
        JSONArray accounts = backend.data("aadhaar_accounts").getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (rich == null || a.getDouble("balance") > rich.getDouble("balance")) rich = a;
            if (poor == null || a.getDouble("balance") < poor.getDouble("balance")) poor = a;
        }
        // The poorest account must hold under Rs 10000 for the Rs 10000 withdrawal below to be
        // refused.
        assertTrue(poor.getDouble("balance") < 10000);
        // The two-factor step runs before any withdrawal; its response is not checked.
        call("aepsTwoFactorAuthUrl", new JSONObject().put("csrId", pref("CSRID")).put("biometricData", PID));
        JSONObject paid = call("withdraw", new JSONObject().put("serviceId", "010000").put("aadhaarNumber", rich.getString("aadhaar"))
                .put("bankId", rich.getString("bankIin")).put("biometricData", PID).put("amount", "100"));
        assertEquals(paid.toString(), "200", paid.getString("responseCode"));
        Txn ok = last("AEPS_WITHDRAW");
        // Expects 409 for the short account, and the refused attempt still leaves an AEPS_WITHDRAW
        // ledger row, read next.
        assertEquals("409", call("withdraw", new JSONObject().put("serviceId", "010000").put("aadhaarNumber", poor.getString("aadhaar"))
                .put("bankId", poor.getString("bankIin")).put("biometricData", PID).put("amount", "10000")).getString("responseCode"));
        Txn failed = last("AEPS_WITHDRAW");
        // Masks the first eight characters and keeps the rest, e.g. "123456789012" becomes
        // "XXXXXXXX9012"; sheet and listing must show this form.
        String aadhaar = "XXXXXXXX" + rich.getString("aadhaar").substring(8);

        HSSFSheet sheet = export(screen, "_WITHDRAW_REPORT_");
        Map<String, String> row = sheetRow(sheet, "TRANS ID", ok.id);
        // RRN and balance come from the withdrawal response's apiData, so the sheet must copy them
        // verbatim.
        assertEquals(paid.getJSONObject("apiData").getString("trace"), row.get("RRN"));
        assertEquals(aadhaar, row.get("AADHAAR"));
        assertEquals("SUCCESS", row.get("REMARKS"));
        assertEquals(paid.getJSONObject("apiData").getString("balance"), row.get("BALANCE"));
        assertEquals("100.00", row.get("AMOUNT"));
        // A failed row keeps the backend's reason after "FAILED: ".
        assertEquals("FAILED: Insufficient funds", sheetRow(sheet, "TRANS ID", failed.id).get("REMARKS"));

        Activity list = listing(screen, WithdrawReportListing.class);
        View shown = listingRow(list, "Trans Id: " + ok.id);
        assertEquals("RRN: " + row.get("RRN"), text(shown, R.id.tv_rrn));
        assertEquals("Aadhaar: " + aadhaar, text(shown, R.id.tv_aadhaar));
        assertEquals("Rs: 100.00 /-", text(shown, R.id.tv_amount));
        assertColour(shown, R.id.tv_remarks, "SUCCESS", GREEN);
        // The refused attempt also appears in the listing, coloured red.
        assertColour(listingRow(list, "Trans Id: " + failed.id), R.id.tv_remarks, "FAILED: Insufficient funds", RED);
        // Only the masked form is searched in the log output.
        assertNotLogged(aadhaar);
    }

    @Test
    public void dmtReport() throws Exception {
        Activity screen = reportScreen("DMT", DmtReport.class);
        // Each DMT test registers its own sender; transfer looks up that sender's remitter id in
        // senders.
        String mobile = newSender();
        JSONObject sent = transfer(mobile, "SBIN0004567");     // SBI: credited
        JSONObject bounced = transfer(mobile, "UCBA0001234");  // UCO bank is down: failed
        String ok = sent.getJSONObject("responseData").getString("RBLtransactionid");
        String failed = bounced.getJSONObject("responseData").getString("RBLtransactionid");

        // The DMT screen writes under the "_MoneyTransfer_REPORT_" tag, the same tag the
        // money-transfer screen uses.
        HSSFSheet sheet = export(screen, "_MoneyTransfer_REPORT_");
        Map<String, String> row = sheetRow(sheet, "TRAN ID", ok);
        assertEquals(sent.getJSONObject("responseData").getString("channelpartnerrefno"), row.get("API TRANS ID"));
        assertEquals(sent.getJSONObject("responseData").getString("bankrefno"), row.get("BANK REF NO"));
        assertEquals(mobile, row.get("MOBILE"));
        assertEquals("SBIN0004567", row.get("IFSC"));
        assertEquals("CREDITED", row.get("REMARKS"));
        assertEquals("100.00", row.get("AMOUNT"));
        // The failed transfer shows only "FAILED", without a reason as the withdrawal report has.
        assertEquals("FAILED", sheetRow(sheet, "TRAN ID", failed).get("REMARKS"));

        Activity list = listing(screen, DmtReportListing.class);
        View shown = listingRow(list, "Tran Id: " + ok);
        assertEquals("Bank Ref: " + row.get("BANK REF NO"), text(shown, R.id.tv_bank_ref_number));
        // The sender field holds its label and the number split by a newline.
        assertEquals("Sender Mobile Number\n" + mobile, text(shown, R.id.tv_sender_mobile_number));
        assertEquals("SBIN0004567", text(shown, R.id.tv_receiver_ifsc_code));
        assertColour(shown, R.id.tv_transaction_status_remarks, "CREDITED", GREEN);
        assertColour(listingRow(list, "Tran Id: " + failed), R.id.tv_transaction_status_remarks, "FAILED", RED);
    }

    @Test
    public void moneyTransferReportHasTransfersAndRefunds() throws Exception {
        Activity screen = reportScreen("MONEY TRANSFER", MoneyTransferReport.class);
        String mobile = newSender();
        // The refund is made against a transfer that failed.
        String failed = transfer(mobile, "UCBA0001234").getJSONObject("responseData").getString("RBLtransactionid");
        assertEquals("200", call("initiateRefund", new JSONObject().put("apiTransId", failed)).getString("responseCode"));
        // Both refund steps must return 200; the OTP is read from the backend by the sender's
        // mobile.
        assertEquals("200", call("createRefund", new JSONObject().put("apiTransId", failed)
                .put("otp", backend.lastOtp("dmt:" + mobile))).getString("responseCode"));
        // The refund's own id is the newest DMT_REFUND ledger row.
        Txn refund = last("DMT_REFUND");

        HSSFSheet sheet = export(screen, "_MoneyTransfer_REPORT_");
        Map<String, String> transferRow = sheetRow(sheet, "TRAN ID", failed);
        assertEquals("TRANSFER", transferRow.get("TYPE"));
        assertEquals("REFUNDED", transferRow.get("STATUS"));
        Map<String, String> refundRow = sheetRow(sheet, "TRAN ID", refund.id);
        assertEquals("REFUND", refundRow.get("TYPE"));
        assertEquals(failed, refundRow.get("ORIGINAL TRAN ID"));
        assertEquals("110.00", refundRow.get("WALLET CREDIT"));   // Rs 100 and the Rs 10 charge
    }

    @Test
    public void mposBalanceEnquiryReport() throws Exception {
        Activity screen = reportScreen("MPOS BALANCE", MPosBalanceEnquiryReport.class);
        // A balance enquiry carries amount "0.00" and is approved.
        String ref = cardTransaction("mPosUrl_balanceEnquiry", "balanceEnquiryTransactionData", "BalanceEnquiry", "0.00", true);

        // This tag has no leading underscore, so the file name is the CSRID followed directly by
        // "MPOS_BALANCE_ENQUIRY_REPORT_".
        Map<String, String> row = sheetRow(export(screen, "MPOS_BALANCE_ENQUIRY_REPORT_"), "MRCHANTREFNO", ref);
        assertEquals("Success", row.get("RESPONSEMESSAGE"));
        assertEquals("ANITA ROY", row.get("CARDHOLDERNAME"));
        assertEquals("XXXXXXXXXXXX4242", row.get("CARDNUMBER"));
        assertEquals("9500.00", row.get("CURRENTBALANCE"));

        View shown = listingRow(listing(screen, MPosBalanceEnquiryReportListing.class), "M-REF Ref: " + ref);
        assertEquals("ANITA ROY", text(shown, R.id.tv_card_holder_name));
        // The listing labels the record's currentBalance as "Wallet" and its paymentMethod as
        // "Service".
        assertEquals("Wallet: 9500.00", text(shown, R.id.tv_current_balance));
        assertEquals("Service: CHIP", text(shown, R.id.tv_payment_method));
        assertColour(shown, R.id.tv_response_message, "Success", GREEN);
        // Neither the card holder's name nor the masked card number may appear in the log.
        assertNotLogged("ANITA ROY", "XXXXXXXXXXXX4242");
    }

    @Test
    public void mposWithdrawReport() throws Exception {
        Activity screen = reportScreen("MPOS WITHDRAW", MPosWithdrawReport.class);
        // An approved Rs 500 withdrawal and a declined Rs 20000 one; the declined record carries
        // responseCode "51" and an authorized amount of "0.00".
        String ok = cardTransaction("mPosUrl_withdraw", "withdrawTransactionData", "MICROATM", "500.00", true);
        String declined = cardTransaction("mPosUrl_withdraw", "withdrawTransactionData", "MICROATM", "20000.00", false);

        HSSFSheet sheet = export(screen, "MPOS_WITHDRAW_REPORT_");
        Map<String, String> row = sheetRow(sheet, "MRCHANTREFNO", ok);
        assertEquals("Success", row.get("RESPONSEMESSAGE"));
        assertEquals("500.00", row.get("AMOUNT"));
        // The declined row shows the record's responseMessage as sent.
        assertEquals("Insufficient funds", sheetRow(sheet, "MRCHANTREFNO", declined).get("RESPONSEMESSAGE"));

        Activity list = listing(screen, MPosWithdrawReportListing.class);
        View shown = listingRow(list, "M-REF Ref: " + ok);
        assertEquals("Rs: 500.00 /-", text(shown, R.id.tv_amount));
        assertEquals("Card Type: DEBIT", text(shown, R.id.tv_card_type));
        assertColour(shown, R.id.tv_response_message, "Success", GREEN);
        assertColour(listingRow(list, "M-REF Ref: " + declined), R.id.tv_response_message, "Insufficient funds", RED);
        assertNotLogged("ANITA ROY", "XXXXXXXXXXXX4242");
    }

    // ---- the shared report path ----

    /** Signs in, opens ReportDashboard from Dashboard's "reports" tile and taps the named report tile. */
    private <T extends Activity> T reportScreen(String tileName, Class<T> type) {
        ReportDashboard menu = open(ReportDashboard.class, tapDashboardTile("reports"));
        tile(menu, tileName).performClick();
        return follow(menu, type);
    }

    /**
     * A report screen's date checks and 7-day rule (an old range runs six days on from the from day and has no
     * data), then Export of yesterday..today: the sheet written to Download and opened through FileOpener.
     */
    private HSSFSheet export(Activity screen, String fileTag) throws Exception {
        // May be null on screens without a Listing link, which the visibility checks below allow.
        TextView listing = screen.findViewById(R.id.tv_report_listing);
        // Submit with no dates must only toast; this has to run before any date is chosen.
        click(screen, R.id.tv_submit);
        assertEquals("select from date", lastToast());
        // Tapping the to field before a from date only toasts.
        click(screen, R.id.tv_to_date);
        assertEquals("Select From Date", lastToast());

        Calendar old = day(-30);
        DatePickerDialog from = picker(screen, R.id.tv_from_date);
        // The from picker ends at now, within assertNear's 10 seconds.
        assertNear(System.currentTimeMillis(), from.getDatePicker().getMaxDate());
        choose(from, old);
        assertEquals(dmy(old), text(screen, R.id.tv_from_date));
        click(screen, R.id.tv_submit);
        assertEquals("select to date", lastToast());
        DatePickerDialog to = picker(screen, R.id.tv_to_date);
        // The to picker starts exactly at the from day's midnight, which is why day() zeroes the
        // time fields.
        assertEquals(old.getTimeInMillis(), to.getDatePicker().getMinDate());
        // 518400000 ms is 6 × 86400000, so the range may end six days after from: from day −30
        // allows up to day −24.
        assertEquals(old.getTimeInMillis() + 518400000L, to.getDatePicker().getMaxDate());
        // Picks exactly that last allowed day.
        choose(to, day(-24));
        // The Listing link stays hidden for a range other than today..today.
        assertTrue(listing == null || listing.getVisibility() != View.VISIBLE);
        click(screen, R.id.tv_submit);
        // The 30-day-old range has no transactions, so Submit ends in the no-data toast.
        await("No Data Found", () -> "No Data Found".equals(lastToast()));

        Calendar yesterday = day(-1), today = day(0);
        choose(picker(screen, R.id.tv_from_date), yesterday);
        // Choosing a new from date clears the to date chosen before.
        assertEquals("", text(screen, R.id.tv_to_date));
        to = picker(screen, R.id.tv_to_date);
        assertEquals(yesterday.getTimeInMillis(), to.getDatePicker().getMinDate());
        // Six days on from yesterday lies in the future, so the to picker's end is capped at now.
        assertNear(System.currentTimeMillis(), to.getDatePicker().getMaxDate());
        choose(to, today);
        assertTrue(listing == null || listing.getVisibility() != View.VISIBLE);
        click(screen, R.id.tv_submit);
        // e.g. "<CSRID>_RECHARGE_REPORT_<yesterday yyyy-MM-dd>_<today yyyy-MM-dd>", matched whole
        // against the toast.
        String name = pref("CSRID") + fileTag + iso(yesterday) + "_" + iso(today);
        await("the export", () -> ("Check Your Download Folder. File Name: " + name).equals(lastToast()));

        // The file is expected in the public Download directory with ".xls" appended.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".xls");
        // Export must start a view intent typed as an Excel sheet and pointing at that exact file.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());
        HSSFSheet sheet;
        // Reads the first sheet with Apache POI; the stream closes once the workbook is loaded.
        try (InputStream in = new FileInputStream(file)) {
            sheet = new HSSFWorkbook(in).getSheetAt(0);
        }
        // A null DATE is allowed for sheets without that column; any other must start with one of
        // the two days as dd-MM-yyyy.
        for (Map<String, String> row : rows(sheet)) {   // only the range's days
            String date = row.get("DATE");
            assertTrue(date, date == null || date.startsWith(dmy(yesterday)) || date.startsWith(dmy(today)));
        }
        return sheet;
    }

    /** Picks today..today on the report screen (Listing then shows) and follows Listing to the listing screen. */
    private static <L extends Activity> L listing(Activity screen, Class<L> type) {
        // From is chosen first, since choosing from clears the to date.
        choose(picker(screen, R.id.tv_from_date), day(0));
        choose(picker(screen, R.id.tv_to_date), day(0));
        // Only with today..today does the Listing link become visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_report_listing).getVisibility());
        click(screen, R.id.tv_report_listing);
        L list = follow(screen, type);
        // Opening the listing finishes the report screen, so export cannot run on it afterwards.
        assertTrue(screen.isFinishing());
        // A null tv_date is allowed for rows without one; any other must contain today as
        // dd-MM-yyyy.
        for (View row : bound(list.findViewById(R.id.rv_reports))) {   // the rows of that day
            TextView date = row.findViewById(R.id.tv_date);
            assertTrue(date == null || date.getText().toString().contains(dmy(day(0))));
        }
        return list;
    }

    // ---- transactions through the backend's endpoints ----

    /** POST /endpoint with the signed-in session's token, as the app sends it. */
    private JSONObject call(String endpoint, JSONObject body) throws Exception {
        // The endpoint name is appended directly to baseUrl().
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The token comes from the app's stored preferences, so each call acts as the agent signed
        // in at that point.
        c.setRequestProperty("JWTTOKEN", pref("JWTTOKEN"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above are read from the error stream, so a refused call still yields
        // its JSON body for the caller to check.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4096 bytes at a time until read returns no more bytes, then parses the whole
            // body as UTF-8 JSON.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Mobile number to remitter id, filled by newSender and read by transfer; JUnit makes a new
     * test instance per test method, so it starts empty for each.
     */
    private final Map<String, String> senders = new HashMap<>();

    /** Registers a DMT sender with a fresh mobile number; the number. */
    private String newSender() throws Exception {
        // Always ten characters for a non-negative nanoTime, e.g. one ending in 123456789 gives
        // "9123456789".
        String mobile = "9" + String.format(Locale.ROOT, "%09d", System.nanoTime() % 1000000000L);
        JSONObject made = call("createSender", new JSONObject().put("mobileNumber", mobile).put("name", "KAMAL SEN")
                .put("address", "12 PARK STREET").put("pincode", "700016").put("city", "KOLKATA").put("state", "WEST BENGAL"));
        // Keeps the backend's remitter id, needed as senderId by every later DMT call.
        senders.put(mobile, made.getJSONObject("responseData").getString("remitterid"));
        return mobile;
    }

    /** Adds and verifies (OTP) a receiver at the IFSC for the sender, then sends it Rs 100 by IMPS. */
    private JSONObject transfer(String mobile, String ifsc) throws Exception {
        // Null when the mobile was not registered through newSender.
        String sender = senders.get(mobile);
        // The account number is derived from the mobile, e.g. "9123456789" gives "321023456789".
        String receiver = call("createReceiver", new JSONObject().put("senderId", sender).put("name", "SURESH PAL")
                .put("accountNumber", "3210" + mobile.substring(2)).put("ifsc", ifsc).put("bankName", ""))
                .getJSONObject("responseData").getString("receiverId");
        // The OTP is requested first, then read back from the backend by the sender's mobile and
        // validated; status "1" is required before paying.
        call("resendOtp", new JSONObject().put("senderId", sender).put("receiverId", receiver));
        assertEquals("1", call("validateOtp", new JSONObject().put("senderId", sender).put("receiverId", receiver)
                .put("otp", backend.lastOtp("dmt:" + mobile))).getJSONObject("responseData").getString("status"));
        // Sends Rs 100; the refund test relies on that sum when it expects a 110.00 wallet credit.
        JSONObject paid = call("pay", new JSONObject().put("senderId", sender).put("receiverId", receiver).put("amount", "100"));
        assertEquals(paid.toString(), "200", paid.getString("responseCode"));
        return paid;
    }

    /** A card-reader transaction record, as the reader hands it to TransactionActivity, sent under key; its reference. */
    private String cardTransaction(String endpoint, String key, String paymentType, String amount, boolean approved) throws Exception {
        // The maintenance check supplies the fresh transId used as merchant reference.
        String ref = call("mPosUrl_check_maintenance", new JSONObject()).getString("transId");
        // Approved and declined records differ in code, message, status and authorized amount;
        // e.g. ref "AB12345678" gives referenceNumber "12345678" and rrn "535108345678".
        JSONObject record = new JSONObject().put("responseCode", approved ? "00" : "51")
                .put("responseMessage", approved ? "Approved" : "Insufficient funds")
                .put("transactionStatus", approved ? "APPROVED" : "DECLINED").put("paymentType", paymentType)
                .put("amount", amount).put("amountAuthorized", approved ? amount : "0.00")
                .put("referenceNumber", ref.substring(2)).put("merchantRefNo", ref).put("rrn", "535108" + ref.substring(ref.length() - 6))
                .put("cardBrand", "VISA").put("cardHolderName", "ANITA ROY").put("cardNumber", "XXXXXXXXXXXX4242")
                .put("cardType", "DEBIT").put("currentBalance", "9500.00").put("ledgerBalance", "9500.00")
                .put("merchantId", "MK7F3A9C21D04E").put("paymentMethod", "CHIP").put("terminalSerialNo", "001122334455")
                .put("transactionDateNTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // The record is nested under the given key, and the backend must answer 200 even for a
        // declined one.
        assertEquals("200", call(endpoint, new JSONObject().put(key, record)).getString("responseCode"));
        return ref;
    }

    /** The agent's last ledger row of the type (the one the call before just made). */
    private Txn last(String type) {
        // Filters the agent's ledger by type only; the two nulls leave the other filters open.
        List<Txn> rows = backend.ledger(backend.agent(AGENT), type, null, null);
        assertFalse(rows.isEmpty());
        // Takes the final element as the newest row of that type.
        return rows.get(rows.size() - 1);
    }

    // ---- screens ----

    private static List<String> tiles(ReportDashboard menu) {
        List<String> names = new ArrayList<>();
        // Names follow the adapter's positions, so tiles and tileViews line up index by index.
        for (View tile : tileViews(menu)) names.add(text(tile, R.id.service_name));
        return names;
    }

    private static View tile(ReportDashboard menu, String name) {
        List<String> names = tiles(menu);
        assertTrue("no tile " + name + " in " + names, names.contains(name));
        // indexOf picks the first tile of that name; its ll_item is what receives the click.
        return tileViews(menu).get(names.indexOf(name)).findViewById(R.id.ll_item);
    }

    /** The tiles as the grid's adapter binds them, once the report list has loaded. */
    private static List<View> tileViews(ReportDashboard menu) {
        RecyclerView grid = menu.findViewById(R.id.rv_all_Items);
        // Waits until the adapter exists and has items, since the tiles appear only after the
        // report list has loaded.
        await("the report tiles", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return bound(grid);
    }

    /** Each row of the RecyclerView as its adapter creates and binds it. */
    private static List<View> bound(RecyclerView rv) {
        // getAdapter returns a wildcard type, so the cast is needed to call createViewHolder and
        // bindViewHolder.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        assertNotNull("no adapter", adapter);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so rows that are off screen
            // are checked as well.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            rows.add(h.itemView);
        }
        return rows;
    }

    /** Taps the date field and returns the DatePickerDialog it opened. */
    private static DatePickerDialog picker(Activity screen, int field) {
        click(screen, field);
        Dialog d = lastDialog();
        // Fails unless the tap opened a DatePickerDialog that is showing.
        assertTrue(d instanceof DatePickerDialog && d.isShowing());
        return (DatePickerDialog) d;
    }

    /** Sets the day on the picker and taps its OK. */
    private static void choose(DatePickerDialog dialog, Calendar day) {
        // Calendar months start at 0, as updateDate expects, so the fields pass straight through.
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK tap posted before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Local midnight, days from today. */
    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Time is zeroed before adding days, so e.g. day(-1) is yesterday's midnight and compares
        // exactly with picker bounds.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static String dmy(Calendar day) {
        // Uses the default locale and time zone, the same as the Calendar values it formats.
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    private static String iso(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static void assertNear(long expected, long actual) {
        // Tolerates 10000 ms between expected and actual.
        assertTrue(actual + " is not now", Math.abs(expected - actual) < 10000);
    }

    private static String text(Activity screen, int id) {
        // Assumes the id belongs to a TextView on the screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // Same as above but searched inside a bound row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row the listing's adapter binds with the text shown in it. */
    private static View listingRow(Activity list, String text) {
        // Checks rows in adapter order and returns the first whose texts include the exact string.
        for (View row : bound(list.findViewById(R.id.rv_reports))) {
            if (texts(row).contains(text)) return row;
        }
        fail("no row shows " + text);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A TextView's own text is added before its children are visited, depth first.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The status text and its colour, also the row's status bar colour. */
    private static void assertColour(View row, int id, String status, int colour) {
        TextView t = row.findViewById(id);
        assertEquals(status, t.getText().toString());
        assertEquals(colour, t.getCurrentTextColor());
        // The row's status bar background must be a ColorDrawable of the same colour as the status
        // text.
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.ll_transaction_status_bg).getBackground()).getColor());
    }

    /** No log line holds any of the texts. */
    private static void assertNotLogged(String... texts) {
        // Checks every captured log item against every text; a null message becomes "null" through
        // String.valueOf.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String text : texts) {
                assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(text));
            }
        }
    }

    /** The sheet's rows (the header row names the columns) as column → cell text. */
    private static List<Map<String, String>> rows(HSSFSheet sheet) {
        // Row 0 names the columns; data rows start at index 1.
        HSSFRow header = sheet.getRow(0);
        List<Map<String, String>> out = new ArrayList<>();
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Map<String, String> row = new HashMap<>();
            // Expects every data row to hold a text cell under each header column.
            for (int c = 0; c < header.getLastCellNum(); c++) {
                row.put(header.getCell(c).getStringCellValue(), sheet.getRow(r).getCell(c).getStringCellValue());
            }
            out.add(row);
        }
        return out;
    }

    /** The sheet's row whose column has the value. */
    private static Map<String, String> sheetRow(HSSFSheet sheet, String column, String value) {
        // Returns the first matching row; value.equals tolerates a null cell value.
        for (Map<String, String> row : rows(sheet)) if (value.equals(row.get(column))) return row;
        fail("no sheet row with " + column + " = " + value);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }
}
