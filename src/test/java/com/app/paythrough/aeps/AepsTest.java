/*
 * Drives the AEPS flows under Robolectric: the job tests reach the two-factor gate from the
 * Dashboard's aeps tile, pass it with a scripted RdServiceApp capture, open a service from the
 * AEPS grid, fill Aadhaar, amount and bank, capture, submit and then check the receipt, its PDF,
 * its Back route and the print hand-off. The rule tests sign in and open screens directly to probe
 * validation order, bank-list reloads, capture parsing and backend refusals. Balances and the
 * wallet are read from the shared backend before and after an action, so the assertions compare
 * changes.
 */
package com.app.paythrough.aeps;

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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.aadhaar_validation.Verhoeff;
import com.app.paythrough.activity.aeps.AEPSDashboard;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiryReceipt;
import com.app.paythrough.activity.aeps.deposit.AEPSDeposit;
import com.app.paythrough.activity.aeps.deposit.AEPSDepositReceipt;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatement;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatementReceipt;
import com.app.paythrough.activity.aeps.two_factor.AEPSTwoFactorAuthentication;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdraw;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdrawReceipt;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.activity.general_section.TermsAndConditions;
import com.app.paythrough.adapter.AepsDashboardAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.host.RdServiceApp;
import com.app.paythrough.model.AepsDashboardModel;
import com.app.paythrough.model.BankListModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** AEPS: the two-factor gate, the AEPS grid, the four transactions with their receipts, and their rules. */
public class AepsTest extends AppTest {

    /**
     * Device-app package names handed to RdServiceApp.install; these tests pair spinner position 1
     * with ACPL, 2 with MORPHO, 3 with MANTRA and 5 with VRIDDHI.
     */
    static final String ACPL = "com.acpl.registersdk", MORPHO = "com.scl.rdservice", MANTRA = "com.mantra.rdservice",
            VRIDDHI = "com.nextbiometrics.onetouchrdservice";

    // ---- jobs ----

    @Test
    public void twoFactorGateVerifiesTheAgentThenOpensTheAepsDashboard() throws Exception {
        // gate() clears the day's two-factor mark first, so the status check must leave the gate
        // in place.
        AEPSTwoFactorAuthentication gate = gate();
        // Gives the status request time to answer before checking that nothing was started.
        settle();
        assertNull("not verified today: the gate stays", shadowOf(gate).peekNextStartedActivity());

        click(gate, R.id.tv_next);
        // Next with the spinner still on its first entry is refused by toast, before any panel
        // opens.
        assertEquals("Please Select Your Biometric Device Properly", lastToast());
        RdServiceApp.install(ACPL);
        pickDevice(gate, 1);
        click(gate, R.id.tv_next);
        // With a device picked, Next reveals the capture panel instead of submitting.
        assertEquals(View.VISIBLE, gate.findViewById(R.id.ll_finger_capture).getVisibility());
        click(gate, R.id.tv_capture);
        // tv_capture sends the capture request; capture answers it as a good scan, which makes the
        // gate post and then move on.
        capture(gate);
        follow(gate, AEPSDashboard.class);
        assertTrue(verifiedToday());

        // verified for the day: the status check alone passes the gate
        Intent again = nextStarted(open(AEPSTwoFactorAuthentication.class));
        assertEquals(AEPSDashboard.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aepsDashboardOpensItsFourServicesAndRefusesABlockedOne() {
        String[] names = {"Balance Enquiry", "Deposit", "Withdraw", "Mini Statement"};
        Class<?>[] screens = {AEPSBalanceEnquiry.class, AEPSDeposit.class, AEPSWithdraw.class, AEPSMiniStatement.class};
        // Index i pairs the expected card label with the screen its tap must start: 0 Balance
        // Enquiry, 1 Deposit, 2 Withdraw, 3 Mini Statement.
        for (int i = 0; i < 4; i++) {
            // A fresh dashboard each pass, because the tap finishes the previous one (asserted
            // below).
            AEPSDashboard dashboard = open(AEPSDashboard.class);
            View card = card(dashboard, i);
            assertEquals(names[i], ((TextView) card.findViewById(R.id.service_name)).getText().toString());
            card.findViewById(R.id.ll_item).performClick();
            assertEquals(screens[i].getName(), nextStarted(dashboard).getComponent().getClassName());
            assertTrue(dashboard.isFinishing());
        }

        AEPSDashboard dashboard = open(AEPSDashboard.class);
        // A hand-built one-item list with isBlock "1" replaces the backend's list, so the blocked
        // case does not depend on backend data.
        AepsDashboardModel blocked = new AepsDashboardModel();
        blocked.setServiceId("010000");
        blocked.setServiceType("Withdraw");
        blocked.setServiceImage("");
        blocked.setIsBlock("1");
        ArrayList<AepsDashboardModel> list = new ArrayList<>();
        list.add(blocked);
        ((RecyclerView) dashboard.findViewById(R.id.rv_all_Items)).setAdapter(new AepsDashboardAdapter(dashboard, list));
        View card = card(dashboard, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.block_layout).getVisibility());
        card.findViewById(R.id.ll_item).performClick();
        assertEquals("This service is currently not available for you", lastToast());
        // Nothing may start; earlier starts were consumed by nextStarted above, so a leftover
        // cannot mask the result.
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
    }

    @Test
    public void balanceEnquiryShowsTheBalanceOnItsReceipt() throws Exception {
        // Position 0 in the AEPS grid is Balance Enquiry, per the order checked in the dashboard
        // test.
        AEPSBalanceEnquiry screen = service(0, AEPSBalanceEnquiry.class);
        RdServiceApp.install(MORPHO);
        pickDevice(screen, 2);
        // A null amount skips the amount field, which a balance enquiry does not take.
        fill(screen, "234567890124", null, "607094");
        click(screen, R.id.tv_next);
        captureAndSubmit(screen);

        AEPSBalanceEnquiryReceipt receipt = follow(screen, AEPSBalanceEnquiryReceipt.class);
        // The receipt shows only the last four Aadhaar digits behind eight X characters, and the
        // balance is compared with the backend's after the request.
        assertReceipt(receipt, "XXXXXXXX0124", "STATE BANK OF INDIA", "Balance Enquiry", balance("234567890124", "607094"));
        // The file names are pinned as the app writes them: some services join the masked number
        // with an underscore and Deposit does not.
        pdfAndBack(receipt, "BalanceEnquiry_XXXXXXXX0124", AEPSBalanceEnquiry.class);
        print(receipt, "BALANCE_ENQUIRY", "BALANCE ENQUIRY RECEIPT");
    }

    @Test
    public void depositCreditsTheAccountFromTheWalletAndShowsItsReceipt() throws Exception {
        // Both values are read before the deposit because the backend keeps its totals across
        // tests; only the 500 change is asserted.
        double account = balance("345678901238", "607027"), wallet = backend.agent(AGENT).wallet();
        AEPSDeposit screen = service(1, AEPSDeposit.class);
        RdServiceApp.install(ACPL);
        fill(screen, "345678901238", "500", "607027");
        click(screen, R.id.tv_next);
        // The capture screen echoes the amount as typed, while the receipt below shows it with two
        // decimals.
        assertEquals("500", text(screen, R.id.tv_amount));
        captureAndSubmit(screen);

        AEPSDepositReceipt receipt = follow(screen, AEPSDepositReceipt.class);
        // A deposit of 500 raises the account by 500 and lowers the agent's wallet by 500.
        assertEquals(account + 500, balance("345678901238", "607027"), 0.001);
        assertEquals(wallet - 500, backend.agent(AGENT).wallet(), 0.001);
        assertReceipt(receipt, "XXXXXXXX1238", "PUNJAB NATIONAL BANK", "Deposit", balance("345678901238", "607027"));
        assertEquals("500.00", text(receipt, R.id.tv_amount));
        pdfAndBack(receipt, "DepositXXXXXXXX1238", AEPSDeposit.class);
        print(receipt, "DEPOSIT", "DEPOSIT RECEIPT");
    }

    @Test
    public void withdrawDebitsTheAccountIntoTheWalletAndShowsItsReceipt() throws Exception {
        // Withdraw is the mirror of deposit: the account falls by 200 and the wallet rises by 200.
        double account = balance("234567890124", "607152"), wallet = backend.agent(AGENT).wallet();
        AEPSWithdraw screen = service(2, AEPSWithdraw.class);
        RdServiceApp.install(MANTRA);
        pickDevice(screen, 3);
        fill(screen, "234567890124", "200", "607152");
        click(screen, R.id.tv_next);
        assertEquals("200", text(screen, R.id.tv_amount));
        captureAndSubmit(screen);

        AEPSWithdrawReceipt receipt = follow(screen, AEPSWithdrawReceipt.class);
        assertEquals(account - 200, balance("234567890124", "607152"), 0.001);
        assertEquals(wallet + 200, backend.agent(AGENT).wallet(), 0.001);
        assertReceipt(receipt, "XXXXXXXX0124", "HDFC BANK", "Withdraw", balance("234567890124", "607152"));
        assertEquals("200.00", text(receipt, R.id.tv_amount));
        pdfAndBack(receipt, "Withdraw_XXXXXXXX0124", AEPSWithdraw.class);
        Intent print = print(receipt, "WITHDRAW", "WITHDRAW RECEIPT");
        // The preview is opened with the print intent so its Back can be checked to return to the
        // withdraw screen.
        PrintPreview preview = open(PrintPreview.class, print);
        click(preview, R.id.ll_back_key);
        assertEquals(AEPSWithdraw.class.getName(), nextStarted(preview).getComponent().getClassName());
    }

    @Test
    public void miniStatementListsTheLatestTransactionsOnItsReceipt() throws Exception {
        AEPSMiniStatement screen = service(3, AEPSMiniStatement.class);
        RdServiceApp.install(VRIDDHI);
        pickDevice(screen, 5);
        fill(screen, "234567890124", null, "607094");
        click(screen, R.id.tv_next);
        captureAndSubmit(screen);

        AEPSMiniStatementReceipt receipt = follow(screen, AEPSMiniStatementReceipt.class);
        assertReceipt(receipt, "XXXXXXXX0124", "STATE BANK OF INDIA", "MINI STATEMENT", balance("234567890124", "607094"));
        JSONArray entries = account("234567890124", "607094").getJSONArray("transactions");
        // The newest entry is the last one in the backend's transactions array.
        String newest = entries.getJSONObject(entries.length() - 1).getString("narration");
        // Only the first line of the receipt's list is checked, which must end with that newest
        // narration.
        assertTrue(text(receipt, R.id.tv_transaction).split("\n")[0].endsWith(newest));
        pdfAndBack(receipt, "mini_statement_XXXXXXXX0124", AEPSMiniStatement.class);
        print(receipt, "MINI_STATEMENT", "MINI STATEMENT");
    }

    @Test
    public void termsAndConditionsOpenFromTheThreeCaptureScreens() {
        signIn(AGENT, PASSWORD);
        // Only these three capture screens are checked for a terms link.
        for (Class<? extends Activity> type : new Class[]{AEPSBalanceEnquiry.class, AEPSWithdraw.class, AEPSMiniStatement.class}) {
            Activity screen = open(type);
            click(screen, R.id.tv_t_and_c);
            TermsAndConditions terms = follow(screen, TermsAndConditions.class);
            // Opening the terms leaves the capture screen alive, so Back from the terms can return
            // to it.
            assertFalse(screen.isFinishing());
            click(terms, R.id.ll_back_key);
            assertTrue(terms.isFinishing());
        }
    }

    // ---- rules ----

    @Test
    public void inputChecksStopAtTheFirstFault() {
        // Masking keeps the last four digits and writes eight X characters before them.
        assertEquals("XXXXXXXX0124", AppData.maskAadhaar("234567890124"));
        assertTrue(Verhoeff.validateVerhoeff("234567890124"));
        assertFalse(Verhoeff.validateVerhoeff("234567890125"));

        signIn(AGENT, PASSWORD);
        AEPSWithdraw screen = open(AEPSWithdraw.class);
        // With both fields empty only the Aadhaar field gets an error, which shows the checks stop
        // at the first fault.
        assertEquals("Enter Aadhaar Number", next(screen, "", "", R.id.et_aadhaar_number));
        assertEquals("Enter Amount", next(screen, "234567890124", "", R.id.et_amount));
        // Twelve characters with one letter pass the empty check and fail the digits-only check.
        assertEquals("Only Number Allowed", next(screen, "23456789012A", "200", R.id.et_aadhaar_number));
        // A decimal amount counts as non-numeric.
        assertEquals("Only Number Allowed", next(screen, "234567890124", "20.5", R.id.et_amount));
        // Errors from the check-digit test and from the bank's IIN come as toasts, not field
        // errors, so no field is read.
        next(screen, "234567890125", "200", 0);
        assertEquals("Aadhaar Number Not Valid", lastToast());
        pickBank(screen, "PASCHIM BANGA GRAMIN BANK");
        next(screen, "234567890124", "200", 0);
        assertEquals("This Bank Has No IIN Number", lastToast());
        // Emptying the field after a pick must forget the pick, checked by picking and clearing
        // once more before asking for the bank error.
        clearBank(screen);
        pickBank(screen, "STATE BANK OF INDIA");
        clearBank(screen);
        assertEquals("Select Your Bank", next(screen, "234567890124", "200", R.id.autoCompleteAgentList));
        pickBank(screen, "STATE BANK OF INDIA");
        next(screen, "234567890124", "200", 0);
        // With every input valid, Next shows the capture panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_finger_capture).getVisibility());

        click(screen, R.id.tv_capture);
        assertEquals("Please Check the terms and conditions to proceed", lastToast());
        ((CheckBox) screen.findViewById(R.id.cb_capture_confirm)).setChecked(true);
        // Empties the started queues so the null check below sees only what this capture tap
        // starts.
        drainStarted(screen);
        click(screen, R.id.tv_capture);
        assertEquals("Please Select Your Biometric Device", lastToast());
        // With no device picked, the capture tap must send no capture request at all.
        assertNull("no capture request", shadowOf(screen).getNextStartedActivityForResult());

        // balance enquiry asks for the device first, and has no Verhoeff check
        AEPSBalanceEnquiry enquiry = open(AEPSBalanceEnquiry.class);
        click(enquiry, R.id.tv_next);
        // Balance enquiry checks the device at Next, before the Aadhaar and bank checks reach it.
        assertEquals("Please Select Your Biometric Device Properly", lastToast());

        // the deposit's bank list is fetched anew, not appended, when the field empties
        AEPSDeposit deposit = open(AEPSDeposit.class);
        await("the bank list", () -> bankList(deposit).getAdapter() != null);
        int banks = bankList(deposit).getAdapter().getCount();
        clearBank(deposit);
        // The count after the reload must equal the count before, which a list appended to itself
        // would double.
        assertEquals(banks, bankList(deposit).getAdapter().getCount());
    }

    @Test
    public void aBankTappedWhileTheListReloadsIsTheOneTaken() {
        signIn(AGENT, PASSWORD);
        for (Class<? extends Activity> type : new Class[]{AEPSWithdraw.class, AEPSBalanceEnquiry.class, AEPSDeposit.class, AEPSMiniStatement.class}) {
            Activity screen = open(type);
            AutoCompleteTextView field = bankList(screen);
            await("the bank list", () -> field.getAdapter() != null);
            // The position is taken from the old suggestions, before the reload replaces them.
            int at = position(field.getAdapter(), "607094");
            // emptying the field fetches the list anew; the old suggestions stay on show until it comes
            field.setText("");
            // Stops the popup filter from running while the listener reads the list.
            field.setThreshold(Integer.MAX_VALUE);
            // The listener is called with null parent and view, so it must pick the bank from the
            // position alone; it must take the entry that was at that position when tapped.
            field.getOnItemClickListener().onItemClick(null, null, at, at);
            assertEquals("STATE BANK OF INDIA", field.getText().toString());
        }
    }

    @Test
    public void captureResultsAreParsedBeforeAnythingIsSent() throws Exception {
        // the install check follows the picked device
        signIn(AGENT, PASSWORD);
        AEPSMiniStatement screen = open(AEPSMiniStatement.class);
        // installPrompts counts showing dialogs with an online-install button; none may appear
        // before a device is picked.
        assertEquals("no install prompt before a device is picked", 0, installPrompts());
        RdServiceApp.install(ACPL);
        pickDevice(screen, 2);
        // Position 2 is picked while only ACPL is installed, so the missing app triggers a prompt.
        assertTrue("prompt for the picked device's app", installPrompts() > 0);
        // Dismissed here so the later counts start from zero.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        RdServiceApp.install(MORPHO);
        pickDevice(screen, 1);
        // With MORPHO installed, switching to 1 and back to 2 raises no prompt.
        pickDevice(screen, 2);
        assertEquals(0, installPrompts());

        // a failed scan keeps the capture panel with the device's error

        fill(screen, "234567890124", null, "607094");
        click(screen, R.id.tv_next);
        ((CheckBox) screen.findViewById(R.id.cb_capture_confirm)).setChecked(true);
        click(screen, R.id.tv_capture);
        // answerCapture returns a scan with error code 720 and that message, which the screen
        // reports in its Re-Scan toast.
        RdServiceApp.answerCapture(screen, 720, "Device not ready");
        assertTrue(lastToast(), lastToast().startsWith("Re-Scan Again. \nError Code: 720\nError Message: Device not ready"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_finger_capture).getVisibility());
        // The confirmation panel stays hidden, so nothing can be submitted after a failed scan.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_confirmation).getVisibility());

        // a cancelled capture checks that the device app is there
        click(screen, R.id.tv_capture);
        // Popping the capture request and answering it RESULT_CANCELED with no data imitates the
        // device app closing without a scan.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please Installed ACPL FM220 Registered Device First", lastToast());
        assertEquals(0, installPrompts());

        // the gate posts nothing for a failed scan
        clearTwoFactor();
        AEPSTwoFactorAuthentication gate = open(AEPSTwoFactorAuthentication.class);
        settle();
        pickDevice(gate, 1);
        click(gate, R.id.tv_next);
        click(gate, R.id.tv_capture);
        RdServiceApp.answerCapture(gate, 730, "Capture timeout");
        // Empties the queue after the failed scan, so the later null check sees only what a post
        // would start.
        drainStarted(gate);
        assertTrue(lastToast().startsWith("Re-Scan Again. \nError Code: 730"));
        // Gives any request the gate might send time to answer before asserting that nothing
        // started.
        settle();
        assertNull(shadowOf(gate).peekNextStartedActivity());
    }

    @Test
    public void backendRefusalsAreShownAndOpenNoReceipt() throws Exception {
        // beyond the balance: the withdraw screen toasts the message and shows it in a dialog
        double account = balance("567890123458", "508534");
        AEPSWithdraw withdraw = service(2, AEPSWithdraw.class);
        RdServiceApp.install(MANTRA);
        pickDevice(withdraw, 3);
        fill(withdraw, "567890123458", "500", "508534");
        click(withdraw, R.id.tv_next);
        captureAndSubmit(withdraw);
        // Waits on the dialog because the refusal arrives after the request; the toast is then
        // checked to carry the same message.
        await("the refusal", () -> dialogText() != null && dialogText().startsWith("Insufficient balance"));
        assertTrue(lastToast().startsWith("Insufficient balance"));
        assertNull(shadowOf(withdraw).peekNextStartedActivity());
        assertEquals(account, balance("567890123458", "508534"), 0.001);

        // an Aadhaar number linked to no account
        AEPSMiniStatement mini = open(AEPSMiniStatement.class);
        // No install step: MANTRA was installed earlier in this test.
        pickDevice(mini, 3);
        fill(mini, "456789012341", null, "607094");
        click(mini, R.id.tv_next);
        captureAndSubmit(mini);
        await("the refusal", () -> "This Aadhaar number is not linked to any bank account".equals(dialogText()));

        // the bank's decline of a deposit and of a balance enquiry
        AEPSDeposit deposit = open(AEPSDeposit.class);
        fill(deposit, "234567890124", "500", "607027");
        click(deposit, R.id.tv_next);
        captureAndSubmit(deposit);
        await("the refusal", () -> "This Aadhaar number is not linked to an account at PUNJAB NATIONAL BANK".equals(dialogText()));
        assertNull(shadowOf(deposit).peekNextStartedActivity());
        AEPSBalanceEnquiry elsewhere = open(AEPSBalanceEnquiry.class);
        pickDevice(elsewhere, 3);
        fill(elsewhere, "345678901238", null, "607094");
        click(elsewhere, R.id.tv_next);
        captureAndSubmit(elsewhere);
        await("the refusal", () -> "This Aadhaar number is not linked to an account at STATE BANK OF INDIA".equals(dialogText()));

        // the day's two-factor check not done
        clearTwoFactor();
        AEPSBalanceEnquiry enquiry = open(AEPSBalanceEnquiry.class);
        pickDevice(enquiry, 3);
        fill(enquiry, "234567890124", null, "607094");
        click(enquiry, R.id.tv_next);
        captureAndSubmit(enquiry);
        await("the refusal", () -> "Please complete AEPS two factor authentication for today first".equals(dialogText()));
        assertNull(shadowOf(enquiry).peekNextStartedActivity());
    }

    // ---- helpers ----

    /** Signs PT1001 in, with today's two-factor not yet done, and opens the gate from the Dashboard's aeps tile. */
    private AEPSTwoFactorAuthentication gate() {
        // Must run before the tile tap, or the gate would find today's mark and forward straight
        // away.
        clearTwoFactor();
        Intent started = tapDashboardTile("aeps");
        assertEquals(AEPSTwoFactorAuthentication.class.getName(), started.getComponent().getClassName());
        return open(AEPSTwoFactorAuthentication.class, started);
    }

    /** Passes the gate (device 1, a good scan) and opens the AEPS grid's service at that position. */
    private <T extends Activity> T service(int position, Class<T> type) {
        // Each call goes through a full sign-in and gate pass, so tests using it start from the
        // Dashboard each time.
        AEPSTwoFactorAuthentication gate = gate();
        RdServiceApp.install(ACPL);
        pickDevice(gate, 1);
        click(gate, R.id.tv_next);
        click(gate, R.id.tv_capture);
        capture(gate);
        AEPSDashboard dashboard = follow(gate, AEPSDashboard.class);
        // The position follows the grid order checked in the dashboard test.
        card(dashboard, position).findViewById(R.id.ll_item).performClick();
        return follow(dashboard, type);
    }

    private void clearTwoFactor() {
        // Agent data is edited under the backend's lock, as every other backend read in this class
        // except account does, which relies on its caller.
        synchronized (backend) {
            backend.agent(AGENT).data.remove("aepsTwoFactorDate");
        }
    }

    private boolean verifiedToday() {
        synchronized (backend) {
            // Compares today's date, as yyyy-MM-dd in the device's default time zone, with the
            // stored mark; optString gives "" when the mark is missing, so that case is false.
            return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date())
                    .equals(backend.agent(AGENT).data.optString("aepsTwoFactorDate"));
        }
    }

    private static View card(Activity dashboard, int position) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        // Waits until the row is bound, since the grid fills only after its list arrives.
        await("the service cards", () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickDevice(Activity screen, int position) {
        Spinner spinner = screen.findViewById(R.id.spnr_biometric_device);
        // Reset first so the wait below cannot be met by a "You are selected" toast from an
        // earlier pick.
        ShadowToast.reset();
        spinner.setSelection(position);
        await("device " + position + " picked", () -> lastToast() != null && lastToast().startsWith("You are selected"));
    }

    private static AutoCompleteTextView bankList(Activity screen) {
        return screen.findViewById(R.id.autoCompleteAgentList);
    }

    /** Taps the suggestion of that bank (by name or IIN) in the backend's list. */
    private static void pickBank(Activity screen, String nameOrIin) {
        AutoCompleteTextView field = bankList(screen);
        // An array so the lambda can write the found position out of the wait.
        int[] at = {-1};
        await("bank " + nameOrIin + " in the list", () -> (at[0] = position(field.getAdapter(), nameOrIin)) >= 0);
        // Robolectric filters synchronously, which would narrow the list while the listener still reads it
        field.setThreshold(Integer.MAX_VALUE);
        field.getOnItemClickListener().onItemClick(null, null, at[0], at[0]);
        // Puts the threshold back to 1 so typing in the field filters again.
        field.setThreshold(1);
    }

    private static int position(ListAdapter adapter, String nameOrIin) {
        // A null adapter gives -1 at once; otherwise the first entry whose name or IIN matches
        // wins.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            BankListModel bank = (BankListModel) adapter.getItem(i);
            if (bank.getBankName().equals(nameOrIin) || bank.getBankIIN().equals(nameOrIin)) {
                return i;
            }
        }
        return -1;
    }

    /** Empties the bank field, which fetches the list again, and waits for the new list. */
    private static void clearBank(Activity screen) {
        // Compares adapter identity, so the wait below holds only if the screen installs a new
        // adapter when the list returns.
        ListAdapter old = bankList(screen).getAdapter();
        bankList(screen).setText("");
        await("the new bank list", () -> bankList(screen).getAdapter() != old);
    }

    private static int installPrompts() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs stay in the shown list after dismissal, so only those still showing are
            // counted.
            if (dialog.isShowing() && dialog.findViewById(R.id.btnOnlineInstall) != null) {
                shown++;
            }
        }
        return shown;
    }

    private static void fill(Activity screen, String aadhaar, String amount, String iin) {
        type(screen, R.id.et_aadhaar_number, aadhaar);
        // Screens without an amount field need null here, since typing into a missing view would
        // fail.
        if (amount != null) {
            type(screen, R.id.et_amount, amount);
        }
        // The bank is picked last, after the typed fields are set.
        pickBank(screen, iin);
    }

    /** Types the inputs, taps Next and returns the error shown on the field with that id (0: none). */
    private static String next(Activity screen, String aadhaar, String amount, int errorField) {
        type(screen, R.id.et_aadhaar_number, aadhaar);
        type(screen, R.id.et_amount, amount);
        ((TextView) screen.findViewById(R.id.et_aadhaar_number)).setError(null);
        ((TextView) screen.findViewById(R.id.et_amount)).setError(null);
        bankList(screen).setError(null);
        click(screen, R.id.tv_next);
        // Errors are cleared first so a stale one from the previous call is not read; with no
        // error on the field, String.valueOf gives "null".
        return errorField == 0 ? null : String.valueOf(((TextView) screen.findViewById(errorField)).getError());
    }

    /** Drops the screens started so far (Robolectric keeps one list for the whole app). */
    private static void drainStarted(Activity any) {
        // The || keeps looping until both the plain and the for-result queues are empty.
        while (shadowOf(any).getNextStartedActivity() != null || shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** Answers the pending capture request as a good scan and drops it from the started screens. */
    private static void capture(Activity screen) {
        RdServiceApp.answerCapture(screen);
        // Removes the capture request from the plain started queue so it cannot be taken for the
        // next screen.
        shadowOf(screen).getNextStartedActivity();
    }

    private static void captureAndSubmit(Activity screen) {
        CheckBox terms = screen.findViewById(R.id.cb_capture_confirm);
        // Screens without the confirmation checkbox go on to capture unchecked.
        if (terms != null) {
            terms.setChecked(true);
        }
        click(screen, R.id.tv_capture);
        capture(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_confirmation).getVisibility());
        // After a good scan the status line shows this fixed text and the confirmation panel shows
        // the submit button.
        assertEquals("PID DATA XML", text(screen, R.id.tv_capture_status));
        click(screen, R.id.tv_submit);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the latest showing error dialog, if any. */
    private static String dialogText() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dismissed dialogs and those without a message
        // view; null when none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            TextView message = dialog.isShowing() ? dialog.findViewById(R.id.tv_message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    private void assertReceipt(Activity receipt, String maskedAadhaar, String bank, String service, double balance) {
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.iv_success_icon).getVisibility());
        // A successful receipt shows status "00" and the fixed CSR id CSR1001.
        assertEquals("00", text(receipt, R.id.tv_status));
        assertEquals("CSR1001", text(receipt, R.id.tv_csr_id));
        assertEquals(maskedAadhaar, text(receipt, R.id.tv_aadhaar_number));
        assertEquals(bank, text(receipt, R.id.tv_bank));
        assertEquals(service, text(receipt, R.id.tv_service));
        // The balance is formatted with two decimals in Locale.ROOT, so 1234.5 is expected as
        // "1234.50".
        assertEquals(String.format(Locale.ROOT, "%.2f", balance), text(receipt, R.id.tv_balance));
        // Only the RRN's length is checked, at 12 characters.
        assertEquals(12, text(receipt, R.id.tv_rrn).length());
    }

    /** The PDF lands in Download under that name; Back goes to that screen. */
    private static void pdfAndBack(Activity receipt, String fileName, Class<?> back) {
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
        // Deleted first so a file from an earlier run cannot pass the check; length() is 0 for a
        // missing file, which fails it.
        pdf.delete();
        click(receipt, R.id.ll_pdf_print);
        assertTrue(pdf.getName(), pdf.length() > 0);
        click(receipt, R.id.ll_back_key);
        assertEquals(back.getName(), nextStarted(receipt).getComponent().getClassName());
    }

    /** A fresh copy of the receipt hands its text and service to PrintPreview. */
    private static Intent print(Activity shown, String service, String title) {
        // The shown receipt already had Back tapped in pdfAndBack, so a new instance is opened
        // from the same intent.
        Activity receipt = open(shown.getClass(), shown.getIntent());
        click(receipt, R.id.ll_bt_print);
        Intent print = nextStarted(receipt);
        assertEquals(PrintPreview.class.getName(), print.getComponent().getClassName());
        assertEquals(service, print.getStringExtra("SERVICE"));
        String bill = print.getStringExtra("BILL");
        // The bill must carry the title and the masked Aadhaar after "Aadhaar:" and three spaces.
        assertTrue(bill, bill.contains(title) && bill.contains("Aadhaar:   " + text(receipt, R.id.tv_aadhaar_number)));
        assertTrue(receipt.isFinishing());
        return print;
    }

    private JSONObject account(String aadhaar, String iin) throws Exception {
        // A linear search over the backend's account list, matching Aadhaar and bank IIN together;
        // a missing pair fails the test with an AssertionError.
        JSONArray accounts = backend.data("aadhaar_accounts").getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (aadhaar.equals(a.getString("aadhaar")) && iin.equals(a.getString("bankIin"))) {
                return a;
            }
        }
        throw new AssertionError("no account " + aadhaar + " at " + iin);
    }

    private double balance(String aadhaar, String iin) throws Exception {
        synchronized (backend) {
            // The backend's lock is held around the read so the balance is taken in one step.
            return account(aadhaar, iin).getDouble("balance");
        }
    }
}
