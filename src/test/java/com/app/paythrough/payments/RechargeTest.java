/*
 * Drives the mobile recharge screens against the test backend: it opens the vendor grid from the
 * dashboard, taps the tile at the position the backend's vendor list gives, fills the vendor's
 * form, confirms the payment dialog and follows the intent to RechargeReceipt. Each paying test
 * then checks three things: the reply carried in the receipt intent, the ledger row whose
 * sessionId equals the reply's SESSION, and the agent's wallet read before and after. The requery
 * screen is fed sessions created by direct backend posts. Both receipt classes are also opened
 * with replies built in the test.
 */
package com.app.paythrough.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.activity.recharge.RechargeReceipt;
import com.app.paythrough.activity.recharge.Requery;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.backend.Txn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Mobile recharge: the vendor grid, the five vendors' screens, the receipt and the requery. */
public class RechargeTest extends PaymentsTestSupport {

    /**
     * The wait needs the adapter attached and exactly six items, so a backend vendor list of any
     * other length would never satisfy it.
     */
    private VendorList vendorList() {
        Intent started = tapDashboardTile("recharge");
        VendorList screen = open(VendorList.class, started);
        RecyclerView grid = screen.findViewById(R.id.rv_all_Items);
        await("the vendors", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        return screen;
    }

    /** Taps the vendor's tile (the grid keeps the backend's order) and returns what it started. */
    private Intent tapVendor(VendorList screen, String name) throws Exception {
        // The position comes from a linear scan of the backend's vendorList by name, which matches
        // the tile only because the grid keeps that order; an unknown name runs past the end and
        // getJSONObject throws a JSONException.
        JSONArray vendors = backend.data("recharge").getJSONArray("vendorList");
        int position = 0;
        while (!vendors.getJSONObject(position).getString("name").equals(name)) position++;
        RecyclerView grid = screen.findViewById(R.id.rv_all_Items);
        // Measuring and laying out the grid makes it bind its rows; without this
        // findViewHolderForAdapterPosition has no holder to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item).performClick());
        // Returns null when the tap started nothing, which is how a refused vendor shows up to the
        // caller.
        return shadowOf(screen).getNextStartedActivity();
    }

    private <T extends Activity> T openVendor(String name, Class<T> screen) throws Exception {
        Intent started = tapVendor(vendorList(), name);
        // Checking the started component first makes a tile wired to the wrong screen fail here,
        // before that screen is opened.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** Confirms the shown payment dialog (its text must hold the expected part); returns the receipt it opens. */
    private Intent confirmAndPay(Activity form, String expectedConfirmation) {
        // dialogMessage waits for the dialog holding btn_ok, so this must follow the submit click
        // that shows it; the message is read once for the failure text and once for the check.
        assertTrue(dialogMessage(R.id.btn_ok), dialogMessage(R.id.btn_ok).contains(expectedConfirmation));
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        Intent receipt = nextStarted(form);
        assertEquals(RechargeReceipt.class.getName(), receipt.getComponent().getClassName());
        return receipt;
    }

    /**
     * The receipt intent carries the backend reply as a JSON string under the "jsonObjectData"
     * extra.
     */
    private static JSONObject reply(Intent receipt) throws Exception {
        return new JSONObject(receipt.getStringExtra("jsonObjectData"));
    }

    /** Circle vendors: circles for the number, plans for the picked circle, pick, confirm, pay. */
    private void payCirclePlan(String vendor, Class<? extends Activity> screen, String mobile, String circle,
                               String price) throws Exception {
        // Typing the number is what opens the circle dialog, and picking a circle opens the plan
        // dialog, so these steps must run in this order; the wallet is read before anything is
        // paid.
        Activity form = openVendor(vendor, screen);
        assertEquals(vendor, AppData.rechargeVendorName);
        double before = agent().wallet();
        type(form, R.id.et_mobile_number, mobile);
        clickRow(awaitDialogWith(R.id.rv_circle_list).findViewById(R.id.rv_circle_list), R.id.tv_circle_name, circle, R.id.ll_circle_view);
        assertEquals(circle, text(form, R.id.tv_circle));
        clickRow(awaitDialogWith(R.id.rv_plan_list).findViewById(R.id.rv_plan_list), R.id.tv_price, price, R.id.btn_select);
        assertEquals(price, text(form, R.id.tv_amount));
        click(form, R.id.tv_submit);
        // For airtel, 9812345678, Bihar Jharkhand and 179, the dialog must contain "Provider:
        // AIRTEL\nMobile: 9812345678\nCircle: Bihar Jharkhand\nAmount: 179".
        JSONObject reply = reply(confirmAndPay(form, "Provider: " + vendor.toUpperCase() + "\nMobile: " + mobile + "\nCircle: " + circle + "\nAmount: " + price));

        // The ledger row is matched on the reply's SESSION, and the wallet must drop by exactly
        // the price: for a price of 179 it must end at before - 179.
        Txn row = ledgerRow("RECHARGE", "sessionId", reply.getString("SESSION"));
        assertEquals(vendor, row.fields.getString("vendor"));
        assertEquals(mobile, row.fields.getString("mobileNumber"));
        assertMoney(Double.parseDouble(price), row.amount);
        assertMoney(before - Double.parseDouble(price), agent().wallet());
        assertEquals(vendor.toUpperCase(), reply.getString("PROVIDER"));
        assertEquals(mobile, reply.getString("MOBILE"));
    }

    @Test
    public void vendorListShowsTheVendorsAndRefusesABlockedOne() throws Exception {
        VendorList screen = vendorList();
        // Tapping a refused vendor starts no screen, so tapVendor returns null and only a toast
        // explains why.
        assertNull(tapVendor(screen, "mtnl"));   // blocked
        assertEquals("This service is currently not available for you", lastToast());
    }

    @Test
    public void airtelPaysAPlanOfTheNumbersCircle() throws Exception {
        payCirclePlan("airtel", com.app.paythrough.activity.recharge.airtel.Recharge.class, "9812345678", "Bihar Jharkhand", "179");
    }

    @Test
    public void ideaPaysAPlanOfTheNumbersCircle() throws Exception {
        payCirclePlan("idea", com.app.paythrough.activity.recharge.idea.Recharge.class, "9912345678", "West Bengal", "199");
    }

    @Test
    public void vodafonePaysAPlanOfTheNumbersCircle() throws Exception {
        payCirclePlan("vodafone", com.app.paythrough.activity.recharge.vodafone.Recharge.class, "7012345678", "Delhi NCR", "20");
    }

    @Test
    public void jioPaysThePickedPlanById() throws Exception {
        com.app.paythrough.activity.recharge.jio.Recharge form = openVendor("jio", com.app.paythrough.activity.recharge.jio.Recharge.class);
        double before = agent().wallet();
        type(form, R.id.et_mobile_number, "9112345678");
        // For jio, typing the number opens the plan dialog directly, with no circle step.
        RecyclerView plans = awaitDialogWith(R.id.rv_plan_list).findViewById(R.id.rv_plan_list);
        // the validity is cut out of the description; the description itself is shown in full
        assertEquals("30 days", ((TextView) row(plans, R.id.tv_price, "61").findViewById(R.id.tv_validity)).getText().toString());
        // Selecting the 239 row is what stores its plan id in AppData.planId, and that id must
        // reach the ledger row.
        View row = clickRow(plans, R.id.tv_price, "239", R.id.btn_select);
        assertEquals("28 days", ((TextView) row.findViewById(R.id.tv_validity)).getText().toString());
        assertEquals("Unlimited voice, 1.5GB/day Validity: 28 days", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("JIO239", AppData.planId);
        click(form, R.id.tv_submit);
        JSONObject reply = reply(confirmAndPay(form, "Provider: JIO\nMobile: 9112345678\nAmount: 239"));

        Txn paid = ledgerRow("RECHARGE", "sessionId", reply.getString("SESSION"));
        assertEquals("JIO239", paid.fields.getString("planId"));
        assertMoney(before - 239, agent().wallet());
    }

    /** bsnl takes any amount; its receipt lists the reply, saves a PDF and hands the text to PrintPreview. */
    @Test
    public void bsnlPaysAFreeAmountAndItsReceiptSavesAndPrints() throws Exception {
        // bsnl has an amount field in place of circles and plans, so any typed amount is paid.
        com.app.paythrough.activity.recharge.bsnl.Recharge form = openVendor("bsnl", com.app.paythrough.activity.recharge.bsnl.Recharge.class);
        double before = agent().wallet();
        type(form, R.id.et_mobile_number, "9412345678");
        type(form, R.id.et_amount, "47");
        click(form, R.id.tv_submit);
        Intent toReceipt = confirmAndPay(form, "Provider: BSNL\nMobile: 9412345678\nAmount: 47");
        JSONObject reply = reply(toReceipt);
        assertMoney(before - 47, agent().wallet());
        assertEquals("bsnl", ledgerRow("RECHARGE", "sessionId", reply.getString("SESSION")).fields.getString("vendor"));

        RechargeReceipt receipt = open(RechargeReceipt.class, toReceipt);
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.tv_success_header).getVisibility());
        String body = text(receipt, R.id.tv_transaction_result);
        // Each body line is "KEY:    value\n" with four spaces; the amount typed as 47 appears as
        // 47.00.
        assertTrue(body, body.contains("SESSION:    " + reply.getString("SESSION") + "\n") && body.contains("AMOUNT:    47.00\n")
                && body.contains("PROVIDER:    BSNL\n") && body.contains("MOBILE:    9412345678\n"));
        assertEquals("CSR1001", text(receipt, R.id.tv_csr_id));

        // The PDF lands in the public Downloads folder under a name built from provider and
        // mobile. Reading it as ISO-8859-1 maps each byte to one character, and the body line is
        // found as a PDF literal string in parentheses.
        click(receipt, R.id.ll_pdf_print);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BSNL_Recharge_9412345678.pdf");
        assertTrue(pdf.isFile());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("(SESSION:    " + reply.getString("SESSION") + ")"));

        // The second print button hands PrintPreview a SERVICE name and a BILL made of a header
        // and the same body text, then finishes the receipt.
        click(receipt, R.id.ll_bt_print);
        Intent print = nextStarted(receipt);
        assertEquals(PrintPreview.class.getName(), print.getComponent().getClassName());
        assertEquals("MOBILE RECHARGE", print.getStringExtra("SERVICE"));
        assertTrue(print.getStringExtra("BILL").contains("BSNL RECHARGE RECEIPT\n") && print.getStringExtra("BILL").contains(body));
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void requeryFindsARechargeBySessionIdAndProvider() throws Exception {
        VendorList screen = vendorList();
        // These two payments are posted directly, as a second client would, so that requery has
        // real sessions to find. jio goes to its own endpoint and also needs a planId.
        String bsnl = post("recharge", new JSONObject().put("apiMethod", "payment").put("vendor", "bsnl")
                .put("mobileNumber", "9412345670").put("amount", "11")).getString("SESSION");
        String jio = post("jioRecharge", new JSONObject().put("apiMethod", "payment").put("vendor", "jio")
                .put("mobileNumber", "9412345671").put("amount", "61").put("planId", "JIO61")).getString("SESSION");
        click(screen, R.id.tv_re_query);
        Requery requery = open(Requery.class, nextStarted(screen));

        // Submit checks the session id first and the provider second, so each blank field gets its
        // own toast.
        click(requery, R.id.tv_submit);
        assertEquals("Session Id can not be blank", lastToast());
        // Opening the provider list selects nothing, so submit still refuses until a row is
        // clicked.
        type(requery, R.id.et_session_id, bsnl);   // 20 characters: the provider list opens
        Dialog providers = awaitDialogWith(R.id.rv_vendor_list);
        click(requery, R.id.tv_submit);
        assertEquals("Provider can not be blank", lastToast());
        // airtel is the wrong provider for a bsnl session, so the backend answers with not found;
        // the toast arrives asynchronously, hence the await.
        clickRow(providers.findViewById(R.id.rv_vendor_list), R.id.tv_vendor_name, "airtel", R.id.ll_vendor_view);
        click(requery, R.id.tv_submit);
        await("the answer", () -> "No transaction found for this session id and provider".equals(lastToast()));

        // Tapping the provider field reopens the list to change the choice.
        click(requery, R.id.tv_provider);
        clickRow(awaitDialogWith(R.id.rv_vendor_list).findViewById(R.id.rv_vendor_list), R.id.tv_vendor_name, "bsnl", R.id.ll_vendor_view);
        click(requery, R.id.tv_submit);
        await("the bsnl result", () -> text(requery, R.id.tv_re_query_result).contains("SESSION ID: " + bsnl));
        // The result must end with the REMARKS and MESSAGE lines of the bsnl payment.
        assertTrue(text(requery, R.id.tv_re_query_result).endsWith("\nREMARKS: SUCCESS: Recharge successful\nMESSAGE: Transaction successful"));

        // Typing a new session id reopens the provider list by itself, without a tap on the
        // provider field.
        type(requery, R.id.et_session_id, jio);
        clickRow(awaitDialogWith(R.id.rv_vendor_list).findViewById(R.id.rv_vendor_list), R.id.tv_vendor_name, "jio", R.id.ll_vendor_view);
        click(requery, R.id.tv_submit);
        await("the jio result", () -> text(requery, R.id.tv_re_query_result).contains("SESSION ID: " + jio));
    }

    /** The checks before any request, and a wallet too small for the amount. */
    @Test
    public void rechargeFormsCheckTheirInput() {
        // A second agent is signed in, and the vendor name is set directly because these forms are
        // opened without going through the vendor grid.
        signIn("PT1002", "Agent@1002");
        double wallet = backend.agent("PT1002").wallet();
        AppData.rechargeVendorName = "bsnl";
        com.app.paythrough.activity.recharge.bsnl.Recharge bsnl = open(com.app.paythrough.activity.recharge.bsnl.Recharge.class);
        click(bsnl, R.id.tv_submit);
        assertEquals("Enter mobile number", lastToast());
        type(bsnl, R.id.et_mobile_number, "9412345678");
        click(bsnl, R.id.tv_submit);
        assertEquals("Enter Amount", lastToast());
        // The amount is the wallet's whole rupees plus 100, so it cannot be covered: a wallet of
        // 850.40 gives 950. It is typed before the short number so that the mobile-number check is
        // the one that fails first.
        type(bsnl, R.id.et_amount, String.valueOf((int) wallet + 100));
        type(bsnl, R.id.et_mobile_number, "941234567");
        click(bsnl, R.id.tv_submit);
        assertEquals("Enter valid mobile number", lastToast());
        type(bsnl, R.id.et_mobile_number, "9412345678");
        click(bsnl, R.id.tv_submit);
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        await("the refusal", () -> "Insufficient wallet balance".equals(lastToast()));
        // A refused payment leaves the form open and the wallet unchanged.
        assertFalse(bsnl.isFinishing());
        assertMoney(wallet, backend.agent("PT1002").wallet());

        AppData.rechargeVendorName = "airtel";
        com.app.paythrough.activity.recharge.airtel.Recharge airtel = open(com.app.paythrough.activity.recharge.airtel.Recharge.class);
        click(airtel, R.id.tv_submit);
        assertEquals("Enter mobile number", lastToast());
        // airtel checks the number while it is being typed: this ten-digit number starting with 5
        // is refused without a submit. The short "98123" then passes on to the circle check at
        // submit.
        type(airtel, R.id.et_mobile_number, "5812345678");
        assertEquals("Enter valid mobile number", lastToast());
        type(airtel, R.id.et_mobile_number, "98123");
        click(airtel, R.id.tv_submit);
        assertEquals("Choose Your Circle", lastToast());

        AppData.rechargeVendorName = "jio";
        // planId is static and may still hold a plan from an earlier payment, so it is cleared to
        // reach the "Choose Your Plan" refusal.
        AppData.planId = "";
        com.app.paythrough.activity.recharge.jio.Recharge jio = open(com.app.paythrough.activity.recharge.jio.Recharge.class);
        type(jio, R.id.et_mobile_number, "98123");
        click(jio, R.id.tv_submit);
        assertEquals("Choose Your Plan", lastToast());
        ((TextView) jio.findViewById(R.id.tv_amount)).setText("239");
        click(jio, R.id.tv_submit);
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals("Enter plan id", lastToast());
    }

    /** Both receipts list every key of the reply but ERROR, RESULT and TRNXSTATUS, and need PROVIDER and MOBILE. */
    @Test
    public void receiptsListTheReplyButItsStatusKeys() throws Exception {
        // Of the seven keys, ERROR, RESULT and TRNXSTATUS are left out, which leaves four lines:
        // RESPONSECODE, SESSION, PROVIDER and MOBILE.
        JSONObject reply = new JSONObject().put("RESPONSECODE", "200").put("ERROR", "0").put("RESULT", "0")
                .put("TRNXSTATUS", "SUCCESS").put("SESSION", "RC1").put("PROVIDER", "AIRTEL").put("MOBILE", "9812345678");
        for (Class<? extends Activity> type : new Class[]{RechargeReceipt.class, com.app.paythrough.activity.electricity.ElectricityReceipt.class}) {
            Intent with = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("jsonObjectData", reply.toString());
            String body = text(open(type, with), R.id.tv_transaction_result);
            assertEquals(type.getSimpleName(), 4, body.split("\n").length);
            assertTrue(body.contains("RESPONSECODE:    200\n") && body.contains("SESSION:    RC1\n") && !body.contains("ERROR")
                    && !body.contains("RESULT") && !body.contains("TRNXSTATUS"));
            // The copy goes through toString, so removing PROVIDER leaves the shared reply whole
            // for the next receipt class in the loop.
            JSONObject noProvider = new JSONObject(reply.toString());
            noProvider.remove("PROVIDER");
            with.putExtra("jsonObjectData", noProvider.toString());
            assertEquals("", text(open(type, with), R.id.tv_transaction_result));
        }
    }

    /** A reply reporting a failed or pending payment shows the error icon and header on both receipts, not the success ones. */
    @Test
    public void receiptsShowAFailedOrPendingReplyAsNotSuccessful() throws Exception {
        // Each triple is ERROR, RESULT and TRNXSTATUS. The PENDING case has zeros in both ERROR
        // and RESULT, so its status alone must keep the receipt from showing success.
        for (String[] status : new String[][]{{"1", "1", "FAILED"}, {"0", "0", "PENDING"}}) {
            JSONObject reply = new JSONObject().put("RESPONSECODE", "200").put("ERROR", status[0]).put("RESULT", status[1])
                    .put("TRNXSTATUS", status[2]).put("SESSION", "RC2").put("PROVIDER", "AIRTEL").put("MOBILE", "9812345678");
            for (Class<? extends Activity> type : new Class[]{RechargeReceipt.class, com.app.paythrough.activity.electricity.ElectricityReceipt.class}) {
                Activity receipt = open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("jsonObjectData", reply.toString()));
                String what = type.getSimpleName() + " " + status[2];
                assertEquals(what, View.VISIBLE, receipt.findViewById(R.id.iv_error_icon).getVisibility());
                assertEquals(what, View.VISIBLE, receipt.findViewById(R.id.tv_error_header).getVisibility());
                assertEquals(what, View.GONE, receipt.findViewById(R.id.tv_success_header).getVisibility());
            }
        }
    }
}
