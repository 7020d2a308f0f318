/*
 * Drives the money-transfer screens end to end under Robolectric, from the dashboard tile through
 * sender search, registration, receiver add, verify and delete, transfer, receipt, refund and
 * requery. Each test checks both what the screens show and the shared backend's sender JSON,
 * ledger entries and agent wallet. Screens are chained by reading the intent the previous screen
 * started, and asynchronous replies are polled with await instead of assumed ready. Backend state
 * lasts the whole run, so tests create new senders with unused numbers and top up the wallet
 * instead of relying on starting balances.
 */
package com.app.paythrough.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.dmt.DMTCreateReceiver;
import com.app.paythrough.activity.dmt.DMTCreateSender;
import com.app.paythrough.activity.dmt.DMTReQuery;
import com.app.paythrough.activity.dmt.DMTReceipt;
import com.app.paythrough.activity.dmt.DMTRefund;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.dmt.DMTSenderDetails;
import com.app.paythrough.activity.dmt.DMTTransferMoney;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.backend.Txn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Money transfer (DMT): from Dashboard's "dmt" tile against the backend stand-in (stubs/data/dmt.json). */
public class DmtTest extends AppTest {

    /**
     * The tests expect this number to be a registered sender, SANJAY GUPTA with KYC, whose
     * receivers include ANITA GUPTA and VIKAS GUPTA (transfer offered) and MEERA GUPTA
     * (verification offered).
     */
    private static final String SENDER = "9876543210";

    @Test
    public void registeredSenderOpensItsDetailsAndReceivers() {
        // search has already checked that the number reached the details screen and waited for it
        // to show, so the fields read below are loaded.
        DMTSenderDetails details = search(searchScreen(), SENDER, DMTSenderDetails.class);

        assertEquals("SANJAY GUPTA", text(details, R.id.tv_sender_name));
        assertEquals(SENDER, text(details, R.id.tv_sender_mobile_number));
        assertEquals("Kyc: YES", text(details, R.id.tv_kyc_status));
        // Only the label is fixed; the amount after it is not checked.
        assertTrue(text(details, R.id.tv_remaining_limit).startsWith("Remaining: "));
        // Verified receivers offer a transfer, the unverified one its verification.
        View anita = row(details, "ANITA GUPTA"), meera = row(details, "MEERA GUPTA");
        assertEquals(View.VISIBLE, anita.findViewById(R.id.ll_transfer_money).getVisibility());
        assertEquals(View.GONE, anita.findViewById(R.id.ll_verify_section).getVisibility());
        assertEquals(View.VISIBLE, meera.findViewById(R.id.ll_verify_section).getVisibility());
        assertEquals(View.GONE, meera.findViewById(R.id.ll_transfer_money).getVisibility());
    }

    @Test
    public void searchChecksTheNumberAndSenderDetailsItsReceiverCount() {
        DMTSearchSender search = searchScreen();
        // Nothing is typed yet, so the blank check fires before any length check.
        assertEquals("Enter Sender Id", toastAfter(() -> click(search, R.id.tv_search)));
        type(search, R.id.et_sender_mobile, "12345");
        // Five digits fail the phone number check.
        assertEquals("Enter Valid Phone Number", toastAfter(() -> click(search, R.id.tv_search)));
        // Pending work runs first, so a null next activity shows that neither refused search
        // started a screen.
        settle();
        assertNull(shadowOf(search).getNextStartedActivity());

        // A sender without receivers: no list, "No Receiver Found", and Add is offered.
        DMTSenderDetails none = search(search, "9123456780", DMTSenderDetails.class);
        // The toast follows the backend reply, so it is polled rather than read at once.
        await("the no receiver toast", () -> "No Receiver Found".equals(lastToast()));
        assertEquals(View.GONE, none.findViewById(R.id.ll_receiver_section).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_add_receiver).getVisibility());

        // Ten receivers: Add gives way to the maximum notice.
        String full = newSender("FULL LIST", 10);
        // A search screen opened directly, without the dashboard tile.
        DMTSenderDetails max = search(open(DMTSearchSender.class), full, DMTSenderDetails.class);
        assertEquals(View.GONE, max.findViewById(R.id.ll_add_receiver).getVisibility());
        assertEquals(View.VISIBLE, max.findViewById(R.id.ll_max_receiver).getVisibility());
        // The notice is still clickable and explains itself with a toast.
        assertEquals("You have reached maximum receiver", toastAfter(() -> click(max, R.id.ll_max_receiver)));
    }

    @Test
    public void unknownSenderIsRegisteredAndGetsAReceiver() {
        // A number no sender has, so the search leads to registration instead of details.
        String mobile = freshMobile();
        DMTCreateSender create = search(searchScreen(), mobile, DMTCreateSender.class);
        assertEquals(mobile, text(create, R.id.tv_sender_mobile));
        // The blank name is refused on the device, before any request.
        assertEquals("Sender Name Cannot be empty", toastAfter(() -> click(create, R.id.tv_submit)));

        type(create, R.id.et_sender_name, "ravi kumar");
        click(create, R.id.tv_submit);
        // The success dialog must be dismissed with OK before the next screen is started.
        okSuccessDialog();
        DMTCreateReceiver receiver = follow(create, DMTCreateReceiver.class);
        // Read back from the backend: the typed lower-case name is stored upper-cased, and its
        // senderId is what the receiver screen got.
        JSONObject sender = sender(mobile);
        assertEquals("RAVI KUMAR", sender.optString("name"));
        assertEquals(sender.optString("senderId"), receiver.getIntent().getStringExtra("SenderId"));
        assertEquals(mobile, text(receiver, R.id.tv_sender_mobile));

        // The app's blank checks, then the backend's refusal shown as its description.
        assertEquals("Receiver Name Cannot be empty", toastAfter(() -> click(receiver, R.id.tv_submit)));
        type(receiver, R.id.et_receiver_name, "sunita kumari");
        type(receiver, R.id.et_account_number, "112233445566");
        // A six-character code, short of the 11 characters the IFSC form has.
        type(receiver, R.id.et_ifsc_code, "PUNB12");
        type(receiver, R.id.et_bank_name, "PUNJAB NATIONAL BANK");
        assertEquals("Invalid IFSC code", toastAfter(() -> click(receiver, R.id.tv_submit)));
        // sender is the live backend object, so this also proves the refusal added nothing.
        assertEquals(0, sender.optJSONArray("receivers").length());

        // An 11-character code of the standard form, accepted by the backend.
        type(receiver, R.id.et_ifsc_code, "PUNB0112233");
        click(receiver, R.id.tv_submit);
        okSuccessDialog();
        DMTSenderDetails details = follow(receiver, DMTSenderDetails.class);
        View row = row(details, "SUNITA KUMARI");
        // A new receiver is unverified, so its row offers verification.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_verify_section).getVisibility());
        assertEquals("PUNB0112233", ((TextView) row.findViewById(R.id.tv_ifsc_code)).getText().toString());
    }

    @Test
    public void receiverRowsVerifyAndDeleteWithOtpAndAddAReceiver() {
        // Two unverified receivers, named PAYEE A and PAYEE B by newSender.
        String mobile = newSender("ROW ACTIONS", 2);
        String first = receiverName(mobile, 0), second = receiverName(mobile, 1);
        DMTSenderDetails details = search(searchScreen(), mobile, DMTSenderDetails.class);
        // Saved to check later that the OTP replies leave the session token as it was.
        String token = pref("JWTTOKEN");

        // Verify: the row sends an OTP and opens the dialog; a blank OTP is refused; a resend
        // replaces the OTP, so the first one no longer validates.
        row(details, first).findViewById(R.id.ll_verify_section).performClick();
        Dialog otp = otpDialog("Validate Receiver");
        // Captured before the resend, to prove the resend invalidates it.
        String replaced = backend.lastOtp("dmt:" + mobile);
        assertEquals("OTP can not be blank", toastAfter(() -> otp.findViewById(R.id.btn_submit_otp).performClick()));
        assertEquals("OTP has been sent to : " + mobile, toastAfter(() -> otp.findViewById(R.id.btn_send_otp).performClick()));
        assertNotEquals(replaced, backend.lastOtp("dmt:" + mobile));
        ((EditText) otp.findViewById(R.id.et_otp)).setText(replaced);
        assertEquals("Invalid OTP", toastAfter(() -> otp.findViewById(R.id.btn_submit_otp).performClick()));
        // Status "0" means the receiver stays unverified after the refused OTP.
        assertEquals("0", receiver(mobile, 0).optString("status"));

        row(details, first).findViewById(R.id.ll_verify_section).performClick();
        // A new dialog and a new OTP; the one from the resend is the current one.
        Dialog again = otpDialog("Validate Receiver");
        ((EditText) again.findViewById(R.id.et_otp)).setText(backend.lastOtp("dmt:" + mobile));
        again.findViewById(R.id.btn_submit_otp).performClick();
        okSuccessDialog();
        // After OK the app starts the details screen again, so rows are read from the new
        // instance.
        details = follow(details, DMTSenderDetails.class);
        assertEquals(View.VISIBLE, row(details, first).findViewById(R.id.ll_transfer_money).getVisibility());
        // The backend marks the verified receiver with status "1".
        assertEquals("1", receiver(mobile, 0).optString("status"));

        // Delete: the row asks for an OTP; with it the receiver goes, here and on the backend.
        row(details, second).findViewById(R.id.ll_delete).performClick();
        Dialog delete = otpDialog("Delete Receiver");
        ((EditText) delete.findViewById(R.id.et_otp)).setText(backend.lastOtp("dmt:" + mobile));
        assertEquals("Receiver deleted successfully", toastAfter(() -> delete.findViewById(R.id.btn_submit_otp).performClick()));
        RecyclerView list = details.findViewById(R.id.rv_receivers);
        // The deletion updates this screen's list in place, without starting a new screen.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, sender(mobile).optJSONArray("receivers").length());
        // The OTP replies hand back the session token, which the adapter stores.
        assertEquals(token, pref("JWTTOKEN"));

        // Add receiver: the new one is listed, unverified.
        click(details, R.id.ll_add_receiver);
        DMTCreateReceiver add = follow(details, DMTCreateReceiver.class);
        // Add receiver passes the sender's id just as registration does.
        assertEquals(sender(mobile).optString("senderId"), add.getIntent().getStringExtra("SenderId"));
        type(add, R.id.et_receiver_name, "NEW PAYEE");
        type(add, R.id.et_account_number, "99887766554");
        type(add, R.id.et_ifsc_code, "HDFC0009988");
        type(add, R.id.et_bank_name, "HDFC BANK");
        click(add, R.id.tv_submit);
        okSuccessDialog();
        details = follow(add, DMTSenderDetails.class);
        assertEquals(View.VISIBLE, row(details, "NEW PAYEE").findViewById(R.id.ll_verify_section).getVisibility());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_receivers)).getAdapter().getItemCount());
    }

    @Test
    public void transferDebitsTheWalletAndTheReceiptSavesPrintsAndGoesBack() throws Exception {
        DMTSenderDetails details = search(searchScreen(), SENDER, DMTSenderDetails.class);
        row(details, "ANITA GUPTA").findViewById(R.id.ll_transfer_money).performClick();
        DMTTransferMoney transfer = follow(details, DMTTransferMoney.class);
        assertEquals("ANITA GUPTA", text(transfer, R.id.tv_receiver_name));
        // IMPS is the transfer type shown without any choice being made.
        assertEquals("IMPS", text(transfer, R.id.tv_transfer_type));

        assertEquals("Amount cannot be null", toastAfter(() -> click(transfer, R.id.ll_transfer)));
        type(transfer, R.id.et_amount, "12.50");
        // A decimal amount is refused; only whole numbers pass.
        assertEquals("Amount should be number only", toastAfter(() -> click(transfer, R.id.ll_transfer)));

        // 2000 is enough to cover 1500 plus its charge of 15.
        double wallet = walletOf(2000);
        type(transfer, R.id.et_amount, "1500");
        click(transfer, R.id.ll_transfer);
        Dialog confirm = lastDialog();
        assertEquals("Do You Want To Continue This Transaction ?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // Kept so a second receipt can be opened from the same intent further down.
        Intent receiptIntent = nextStarted(transfer);
        DMTReceipt receipt = open(DMTReceipt.class, receiptIntent);

        // Charge 1% (15), so 1515 leaves the wallet; the ledger holds the transfer.
        String id = text(receipt, R.id.tv_api_trans_id);
        Txn t = backend.find(id);
        assertEquals("DMT", t.type);
        assertEquals("SUCCESS", t.status);
        // Negative because the wallet is debited by the gross 1500 + 15.
        assertEquals(-1515, t.walletDelta, 0.001);
        assertEquals(wallet - 1515, backend.agent(AGENT).wallet(), 0.001);
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.tv_success_header).getVisibility());
        // The refund link is shown only on a failed transfer.
        assertEquals(View.GONE, receipt.findViewById(R.id.tv_refund).getVisibility());
        assertEquals("1500", text(receipt, R.id.tv_amount));
        assertEquals("15", text(receipt, R.id.tv_service_charge));
        assertEquals("1515", text(receipt, R.id.tv_gross_amount));
        assertEquals("ANITA GUPTA", text(receipt, R.id.tv_receiver_name));

        // The PDF is named after the sender's mobile in Downloads; deleting it first makes the
        // read below prove this click wrote it.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Money_Transfer_" + SENDER + ".pdf");
        pdf.delete();
        click(receipt, R.id.ll_pdf_print);
        // ISO-8859-1 maps every byte to one char, so the binary file reads without decoding errors
        // and its ASCII text still matches.
        String written = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // Every PDF file begins with the %PDF header.
        assertTrue(written.startsWith("%PDF"));
        // The transaction id must appear as plain bytes, so that page text is not compressed.
        assertTrue(written.contains("APITransId: " + id));

        click(receipt, R.id.ll_bt_print);
        // The ll_bt_print button starts PrintPreview with a service tag and a plain-text bill.
        Intent print = nextStarted(receipt);
        assertEquals(PrintPreview.class.getName(), print.getComponent().getClassName());
        assertEquals("MONEY_TRANSFER", print.getStringExtra("SERVICE"));
        // The bill pads the GROSS label with spaces before the gross amount.
        assertTrue(print.getStringExtra("BILL").contains("GROSS:      1515"));

        // Back from the receipt: the sender search, with the sender's number filled in.
        DMTReceipt again = open(DMTReceipt.class, receiptIntent);
        click(again, R.id.ll_back_key);
        DMTSearchSender search = follow(again, DMTSearchSender.class);
        assertEquals(SENDER, text(search, R.id.et_sender_mobile));
    }

    @Test
    public void transferTappedTwiceIsConfirmedOnce() {
        DMTSenderDetails details = search(searchScreen(), SENDER, DMTSenderDetails.class);
        row(details, "ANITA GUPTA").findViewById(R.id.ll_transfer_money).performClick();
        DMTTransferMoney transfer = follow(details, DMTTransferMoney.class);
        // 1000 covers the 100 transfer and its charge.
        walletOf(1000);
        type(transfer, R.id.et_amount, "100");
        click(transfer, R.id.ll_transfer);
        // Captured before the second tap, which must not give a second confirmation to answer.
        Dialog confirm = lastDialog();
        click(transfer, R.id.ll_transfer);
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse("the confirmation stays open after OK", confirm.isShowing());
        // follow fails unless a receipt was started.
        follow(transfer, DMTReceipt.class);
    }

    @Test
    public void failedTransferIsRefundedWithItsOtpAndRequeried() {
        // UCO bank is down: the transfer fails, with no requery answer, and the receipt offers the refund.
        DMTSenderDetails details = search(searchScreen(), SENDER, DMTSenderDetails.class);
        row(details, "VIKAS GUPTA").findViewById(R.id.ll_transfer_money).performClick();
        DMTTransferMoney transfer = follow(details, DMTTransferMoney.class);
        // 1000 covers 800 plus its charge of 10.
        double wallet = walletOf(1000);
        type(transfer, R.id.et_amount, "800");
        click(transfer, R.id.ll_transfer);
        lastDialog().findViewById(R.id.btn_ok).performClick();
        DMTReceipt receipt = follow(transfer, DMTReceipt.class);
        String id = text(receipt, R.id.tv_api_trans_id);
        assertEquals("FAILED", backend.find(id).status);
        // 800 + 10 = 810 stays debited after the failure until the refund.
        assertEquals(wallet - 810, backend.agent(AGENT).wallet(), 0.001);
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.tv_error_header).getVisibility());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.tv_refund).getVisibility());
        assertEquals("VIKAS GUPTA", text(receipt, R.id.tv_receiver_name));

        click(receipt, R.id.tv_refund);
        DMTRefund refund = follow(receipt, DMTRefund.class);
        // The receipt hands the failed transaction's id to the refund screen.
        assertEquals(id, text(refund, R.id.et_transaction_id));
        click(refund, R.id.tv_get_otp);
        // The OTP section appears only after the backend answers the OTP request.
        await("the OTP section", () -> refund.findViewById(R.id.ll_otp_section).getVisibility() == View.VISIBLE);
        assertEquals("OTP Can not be null", toastAfter(() -> click(refund, R.id.tv_submit)));
        // An OTP sure to differ from the current one: "111111" if the current one is "000000",
        // else "000000".
        type(refund, R.id.et_otp, "000000".equals(backend.lastOtp("dmt:" + SENDER)) ? "111111" : "000000");
        assertEquals("Invalid OTP", toastAfter(() -> click(refund, R.id.tv_submit)));
        // The refused OTP leaves the wallet still 810 short.
        assertEquals(wallet - 810, backend.agent(AGENT).wallet(), 0.001);
        type(refund, R.id.et_otp, backend.lastOtp("dmt:" + SENDER));
        click(refund, R.id.tv_submit);
        okSuccessDialog();
        assertEquals(Dashboard.class.getName(), nextStarted(refund).getComponent().getClassName());
        // The refund returns all 810, charge included.
        assertEquals(wallet, backend.agent(AGENT).wallet(), 0.001);

        // Refunded once only; and from the search screen's own link, which passes no id.
        DMTSearchSender search = searchScreen();
        click(search, R.id.tv_refund);
        DMTRefund second = follow(search, DMTRefund.class);
        // Opened from the search screen, the refund screen starts with no id.
        assertEquals("Transaction Id Can not be null", toastAfter(() -> click(second, R.id.tv_get_otp)));
        type(second, R.id.et_transaction_id, id);
        // The same id is refused once refunded, and the OTP section stays hidden.
        assertEquals("No refundable transaction with this id", toastAfter(() -> click(second, R.id.tv_get_otp)));
        assertEquals(View.GONE, second.findViewById(R.id.ll_otp_section).getVisibility());

        // Requery by transaction id, from the search screen.
        DMTSearchSender again = open(DMTSearchSender.class);
        click(again, R.id.tv_re_query);
        DMTReQuery requery = follow(again, DMTReQuery.class);
        assertEquals("Transaction Id can not be null", toastAfter(() -> click(requery, R.id.tv_submit)));
        // An id the ledger does not hold.
        type(requery, R.id.et_transaction_id, "PT0");
        assertEquals("Transaction not found", toastAfter(() -> click(requery, R.id.tv_submit)));
        type(requery, R.id.et_transaction_id, id);
        click(requery, R.id.tv_submit);
        // The status text fills in after the reply, so it is polled.
        await("the requery result", () -> text(requery, R.id.tv_re_query_status).startsWith("Trans Id: " + id));
        assertTrue(text(requery, R.id.tv_re_query_status).contains("Remarks: REFUNDED"));
    }

    // ---- helpers ----

    private DMTSearchSender searchScreen() {
        // The tile is tapped on the dashboard; the intent it started opens the search screen, so
        // extras match what the app passes.
        Intent started = tapDashboardTile("dmt");
        assertEquals(DMTSearchSender.class.getName(), started.getComponent().getClassName());
        return open(DMTSearchSender.class, started);
    }

    /** Searches the mobile and opens the screen the search leads to, with the number it passes. */
    private static <T extends Activity> T search(DMTSearchSender search, String mobile, Class<T> next) {
        type(search, R.id.et_sender_mobile, mobile);
        click(search, R.id.tv_search);
        T screen = follow(search, next);
        // Both the details and the registration screen receive the searched number under
        // "SenderMobileNumber".
        assertEquals(mobile, screen.getIntent().getStringExtra("SenderMobileNumber"));
        // Only the details screen loads data after it opens, so only it is waited on until the
        // number shows.
        if (screen instanceof DMTSenderDetails) {
            await("the sender's details", () -> text(screen, R.id.tv_sender_mobile_number).equals(mobile));
        }
        return screen;
    }

    private static String text(Activity activity, int id) {
        // EditText extends TextView, so this also reads typed fields such as et_sender_mobile.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The receivers list row showing that name. */
    private static View row(DMTSenderDetails details, String name) {
        // The list fills after a backend reply, so rows are polled; only laid-out rows have a view
        // holder, and nothing is scrolled here.
        RecyclerView list = details.findViewById(R.id.rv_receivers);
        // A one-element array because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        await("the receiver " + name, () -> {
            // The adapter is null until the receivers arrive.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.tv_receiver_name)).getText().toString())) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the action and returns the toast it (or the reply it waits for) shows. */
    private static String toastAfter(Runnable action) {
        // Counted first, so a toast shown before the action cannot satisfy the wait.
        int before = ShadowToast.shownToastCount();
        action.run();
        await("a toast", () -> ShadowToast.shownToastCount() > before);
        return lastToast();
    }

    private static void okSuccessDialog() {
        // The success dialog is told from the confirmation by having OK but no Cancel button.
        await("the success dialog", () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(R.id.btn_ok) != null && lastDialog().findViewById(R.id.btn_cancel) == null);
        lastDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static Dialog otpDialog(String header) {
        // An OTP dialog is recognized by its header text, which tells validate from delete.
        await(header, () -> lastDialog() != null && lastDialog().isShowing() && lastDialog().findViewById(R.id.tv_popup_header) != null
                && header.equals(((TextView) lastDialog().findViewById(R.id.tv_popup_header)).getText().toString()));
        return lastDialog();
    }

    /** The agent's wallet, first raised to at least min (other jobs of the run spend it too). */
    private double walletOf(double min) {
        try {
            // Written straight into the agent's JSON; the wallet is only raised, never lowered.
            if (backend.agent(AGENT).wallet() < min) backend.agent(AGENT).data.put("wallet", min);
        } catch (Exception e) {
            // JSON writes throw a checked exception, rethrown so the test fails with its cause.
            throw new AssertionError(e);
        }
        return backend.agent(AGENT).wallet();
    }

    private JSONArray senders() {
        // The live senders array of the backend's dmt data, so changes made here or by the app are
        // seen at once.
        return backend.data("dmt").optJSONArray("senders");
    }

    private JSONObject sender(String mobile) {
        // Synchronized on the backend, as newSender is when it appends to the same array.
        synchronized (backend) {
            for (int i = 0; i < senders().length(); i++) {
                // Returns the stored object itself, so later reads reflect the backend's changes
                // to it.
                if (senders().optJSONObject(i).optString("mobileNumber").equals(mobile)) return senders().optJSONObject(i);
            }
            return null;
        }
    }

    private JSONObject receiver(String mobile, int index) {
        return sender(mobile).optJSONArray("receivers").optJSONObject(index);
    }

    private String receiverName(String mobile, int index) {
        return receiver(mobile, index).optString("name");
    }

    /** A mobile number no sender has yet (the backend's state lasts the whole run). */
    private String freshMobile() {
        // Counts up from 7000000001 to the first number no sender holds.
        long n = 7000000001L;
        while (sender(String.valueOf(n)) != null) n++;
        return String.valueOf(n);
    }

    /** Registers a sender on the backend with that many unverified receivers; returns its mobile. */
    private String newSender(String name, int receivers) {
        String mobile = freshMobile();
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < receivers; i++) {
                // Receiver i gets name PAYEE A, B, and so on, and IFSC SBIN000 with 1000 + i; for
                // mobile 7000000001 and i = 0 the account is 4000 + 000001 + 0, giving
                // 40000000010.
                list.put(new JSONObject().put("receiverId", "BN" + mobile + i).put("name", "PAYEE " + (char) ('A' + i))
                        .put("accountNumber", "4000" + mobile.substring(4) + i).put("ifsc", "SBIN000" + (1000 + i))
                        .put("bankName", "STATE BANK OF INDIA").put("status", "0"));
            }
            synchronized (backend) {
                // The sender gets id RM plus its mobile, KYC "NO" and status "1", and all
                // receivers start at status "0".
                senders().put(new JSONObject().put("senderId", "RM" + mobile).put("name", name).put("mobileNumber", mobile)
                        .put("csrId", "CSR1001").put("kycStatus", "NO").put("status", "1").put("receivers", list));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return mobile;
    }
}
