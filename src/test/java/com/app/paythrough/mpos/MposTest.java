/*
 * Drives the card-reader cash (mPOS) screens end to end under Robolectric. The mPOS dashboard
 * activates the reader SDK account and lists its services. Each service screen takes a bonded
 * Bluetooth reader from a spinner and hands a reference, an amount and a payment type to
 * TransactionActivity, which confirms the reader is on and starts a receipt. Tests check the
 * intents passed between screens, then the backend's ledger record and agent wallet, then the
 * receipt's PDF and print output. The @Before methods grant Bluetooth permissions, bond a reader
 * plus a printer that is not a reader, and switch spinners to after-layout selection before every
 * test.
 */
package com.app.paythrough.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.activity.mosambee.MosambeePermissionChecker;
import com.app.paythrough.activity.mpos.MPosDashboard;
import com.app.paythrough.activity.mpos.balance_enquiry.MPosBalanceEnquiry;
import com.app.paythrough.activity.mpos.balance_enquiry.MPosBalanceEnquiryReceipt;
import com.app.paythrough.activity.mpos.common_section.TransactionActivity;
import com.app.paythrough.activity.mpos.withdraw.MPosBalanceWithdraw;
import com.app.paythrough.activity.mpos.withdraw.MPosWithdrawReceipt;
import com.app.paythrough.backend.Agent;
import com.app.paythrough.backend.Txn;
import com.pnsol.sdk.auth.AccountValidator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Card-reader cash (mPOS) from Dashboard's "mpos" tile, and the "qpos" tile. */
public class MposTest extends AppTest {

    /**
     * The spinner shows READER and pickReader selects it by that name; READER_MAC is expected back
     * as the macAddress extra and, with its colons removed, as the ledger's terminalSerialNo.
     */
    private static final String READER = "MPOS-7731";
    private static final String READER_MAC = "00:11:22:AA:BB:CC";

    /** Spinners notify the pick once, after layout, as on a device (not also at once, as Robolectric's default). */
    @Before
    public void realSpinnerSelection() {
        // A system property is JVM-wide, so it is set before each test opens any screen and is
        // cleared in the @After method below.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after every test so test classes sharing the JVM keep Robolectric's default
        // spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Bluetooth on, with the card reader and a printer (not a reader) bonded. */
    @Before
    public void bondReader() {
        // Both Bluetooth permissions are granted before any screen opens, so these tests reach the
        // reader flow instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(READER_MAC);
        shadowOf(reader).setName(READER);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:DD:EE:FF");
        shadowOf(printer).setName("BTprinter0314");
        // The printer is bonded alongside the reader so the spinner tests can show that only the
        // reader is offered.
        adapter.setBondedDevices(new HashSet<>(Arrays.asList(printer, reader)));
    }

    // ---- jobs ----

    @Test
    public void dashboardActivatesReaderAccountWithBackendKeysThenShowsServices() {
        // The account starts inactive; opening the mPOS dashboard is the only step between the two
        // checks, so that screen alone performs the activation.
        assertFalse(new AccountValidator(RuntimeEnvironment.getApplication()).isAccountActivated());
        MPosDashboard dashboard = mposDashboard();
        assertTrue(new AccountValidator(RuntimeEnvironment.getApplication()).isAccountActivated());
        assertNotNull(tile(dashboard, "BALANCE ENQUIRY"));
        assertNotNull(tile(dashboard, "CASH WITHDRAW"));
    }

    @Test
    public void balanceEnquiryTileChecksMaintenanceThenReaderStartsTransaction() {
        // The dashboard hands the service screen a reference starting "MP" and the amount range
        // from the backend, 100 to 10000, as string extras.
        Intent next = tapService(mposDashboard(), "BALANCE ENQUIRY");
        assertEquals(MPosBalanceEnquiry.class.getName(), next.getComponent().getClassName());
        String ref = next.getStringExtra("TransactionId");
        assertTrue(ref, ref.startsWith("MP"));
        assertEquals("100", next.getStringExtra("MinAmount"));
        assertEquals("10000", next.getStringExtra("MaxAmount"));

        MPosBalanceEnquiry screen = open(MPosBalanceEnquiry.class, next);
        // The bonded printer is left out, and index 0 is a placeholder, so a real pick is always
        // at index 1 or later.
        assertEquals(Arrays.asList("Select Device", READER), spinnerItems(screen));
        pickReader(screen);
        Intent ta = nextStarted(screen);
        assertEquals(TransactionActivity.class.getName(), ta.getComponent().getClassName());
        assertEquals(READER_MAC, ta.getStringExtra("macAddress"));
        assertEquals(READER, ta.getStringExtra("devicename"));
        // A balance enquiry sends a fixed amount of "0.00", and the reference from the dashboard
        // is passed on unchanged as "referanceno".
        assertEquals(1, ta.getIntExtra("transactionmode", 0));
        assertEquals("BalanceEnquiry", ta.getStringExtra("paymentType"));
        assertEquals(ref, ta.getStringExtra("referanceno"));
        assertEquals("0.00", ta.getStringExtra("amount"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withdrawTakesAmountWithinBackendRangeThenReaderStartsTransaction() {
        Intent next = tapService(mposDashboard(), "CASH WITHDRAW");
        assertEquals(MPosBalanceWithdraw.class.getName(), next.getComponent().getClassName());
        MPosBalanceWithdraw screen = open(MPosBalanceWithdraw.class, next);

        // The reader pick is what triggers validation, so each amount attempt below picks the
        // reader again; with no amount, only a toast appears.
        pickReader(screen);
        assertEquals("Enter amount please", lastToast());

        // 99 and 10001 fall just outside 100..10000; 10000 passes further down, so both ends of
        // the range are inclusive.
        for (String outside : new String[]{"99", "10001"}) {
            type(screen, R.id.et_amount, outside);
            pickReader(screen);
            assertEquals("Amount should be between 100 and 10000", dialogText(lastDialog()));
            lastDialog().dismiss();
            // Neither rejected amount may start TransactionActivity; the dialog is dismissed so
            // the next attempt shows a fresh one.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        type(screen, R.id.et_amount, "10000");
        pickReader(screen);
        Intent ta = nextStarted(screen);
        assertEquals(TransactionActivity.class.getName(), ta.getComponent().getClassName());
        assertEquals("MICROATM", ta.getStringExtra("paymentType"));
        // The typed "10000" is sent with two decimals as "10000.00".
        assertEquals("10000.00", ta.getStringExtra("amount"));
        assertEquals(next.getStringExtra("TransactionId"), ta.getStringExtra("referanceno"));
        assertEquals(READER_MAC, ta.getStringExtra("macAddress"));
    }

    @Test
    public void withdrawTransactionRunsOnReaderRecordsCashAndShowsReceipt() throws Exception {
        // The wallet is read after the hand-over and just before the reader runs, so the +500
        // check measures only this withdrawal's credit.
        Agent agent = backend.agent(AGENT);
        Intent ta = withdrawTransaction("500");
        String ref = ta.getStringExtra("referanceno");
        double wallet = agent.wallet();

        Intent receipt = runTransaction(ta);
        assertEquals(MPosWithdrawReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("MICROATM", receipt.getStringExtra("paymentType"));
        assertNotNull(receipt.getSerializableExtra("vo"));
        Txn txn = backend.find(ref);
        assertEquals("MPOS_WITHDRAW", txn.type);
        assertEquals("SUCCESS", txn.status);
        assertEquals("500.00", txn.fields.getString("amount"));
        // The ledger stores the reader's MAC without colons as the terminal serial, e.g.
        // 00:11:22:AA:BB:CC becomes 001122AABBCC.
        assertEquals(READER_MAC.replace(":", ""), txn.fields.getString("terminalSerialNo"));
        assertEquals(wallet + 500, agent.wallet(), 0.001);

        MPosWithdrawReceipt screen = open(MPosWithdrawReceipt.class, receipt);
        // The receipt fills its record after opening, so the test waits for the rrn line before
        // reading any other field.
        await("the record", () -> text(screen, R.id.transactionresponse).contains("rrn: "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_success_icon).getVisibility());
        assertTrue(text(screen, R.id.transactionresponse).contains("merchantRefNo: " + ref));
        assertEquals(agent.csrId(), text(screen, R.id.tv_csr_id));
        String bill = printAndPdf(screen, "MposWithdraw_", "MPOS_WITHDRAW");
        assertTrue(bill, bill.startsWith("\nWITHDRAW RECEIPT\n"));
        // The bill pads its labels to fixed widths, so whole lines with their spacing are matched.
        assertTrue(bill, bill.contains("Amount:    500.00\n") && bill.contains("Balance:   9500.00\n"));
        // Neither the card-holder text nor the masked card number may appear in any log line
        // written during the flow.
        assertNotLogged("CARD HOLDER", "XXXXXX1239");
    }

    @Test
    public void balanceEnquiryTransactionRecordsEnquiryAndReceiptShowsBalance() throws Exception {
        Agent agent = backend.agent(AGENT);
        MPosBalanceEnquiry screen = open(MPosBalanceEnquiry.class, tapService(mposDashboard(), "BALANCE ENQUIRY"));
        pickReader(screen);
        Intent ta = nextStarted(screen);
        // Wallet read just before the enquiry runs; an enquiry must leave it unchanged.
        double wallet = agent.wallet();

        Intent receipt = runTransaction(ta);
        assertEquals(MPosBalanceEnquiryReceipt.class.getName(), receipt.getComponent().getClassName());
        Txn txn = backend.find(ta.getStringExtra("referanceno"));
        assertEquals("MPOS_BALANCE", txn.type);
        assertEquals("SUCCESS", txn.status);
        assertEquals(wallet, agent.wallet(), 0.001);

        MPosBalanceEnquiryReceipt rcpt = open(MPosBalanceEnquiryReceipt.class, receipt);
        // Waited on because the receipt loads its record after it opens.
        await("the record", () -> text(rcpt, R.id.transactionresponse).contains("currentBalance: 10000.00"));
        assertEquals(View.VISIBLE, rcpt.findViewById(R.id.tv_success_header).getVisibility());
        String bill = printAndPdf(rcpt, "MposBalanceEnquiry_", "MPOS_BALANCE_ENQUIRY");
        assertTrue(bill, bill.startsWith("\nBALANCE ENQUIRY RECEIPT\n"));
        assertTrue(bill, bill.contains("Status:      APPROVED\n") && bill.contains("Balance:   10000.00\n"));
        assertNotLogged("CARD HOLDER", "XXXXXX1239");
    }

    @Test
    public void qposTileAsksForLocationAndStorageThenShowsComingSoon() {
        Intent next = tapDashboardTile("qpos");
        assertEquals(MosambeePermissionChecker.class.getName(), next.getComponent().getClassName());
        // Denied before the checker opens, so it starts with location and storage missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MosambeePermissionChecker screen = open(MosambeePermissionChecker.class, next);
        assertEquals("Grant all permissions.", lastToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_access_fine_location).getVisibility());
        // Only the location row is shown, while the read-storage row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_read_external_storage).getVisibility());
        click(screen, R.id.tv_access_fine_location);
        // Tapping the row requests location alone, with request code 124.
        assertEquals(124, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Kept so the test can show that Next, with permissions still missing, shows no new
        // dialog.
        Dialog before = lastDialog();
        click(screen, R.id.ll_next);
        assertEquals("Sorry all permission not granted yet", lastToast());
        assertTrue(lastDialog() == before);

        grantPermissions();
        click(screen, R.id.ll_next);
        assertTrue(lastDialog().isShowing());
        assertTrue(shows(lastDialog().getWindow().getDecorView(), "Coming Soon"));

        // all held when the tile is tapped: the dialog at once
        Dialog first = lastDialog();
        // With every permission already held, a reopened checker shows a new Coming Soon dialog at
        // once, without Next being tapped.
        open(MosambeePermissionChecker.class, next);
        assertTrue(lastDialog() != first && lastDialog().isShowing());
    }

    // ---- rules and error paths ----

    @Test
    public void readerPickNeedsActivatedAccount() {
        // Both service intents are taken while the account is active; clearing the SDK's
        // preference file afterwards undoes the activation before either screen opens.
        Intent enquiry = tapService(mposDashboard(), "BALANCE ENQUIRY");
        Intent withdraw = tapService(mposDashboard(), "CASH WITHDRAW");
        RuntimeEnvironment.getApplication().getSharedPreferences("pnsol_sdk", 0).edit().clear().commit();

        MPosBalanceEnquiry be = open(MPosBalanceEnquiry.class, enquiry);
        pickReader(be);
        assertEquals("Activation Failure", lastToast());
        assertNull(shadowOf(be).getNextStartedActivity());

        MPosBalanceWithdraw wd = open(MPosBalanceWithdraw.class, withdraw);
        type(wd, R.id.et_amount, "500");
        // Kept to show that the unactivated pick shows no range dialog on the withdraw screen.
        Dialog before = lastDialog();
        pickReader(wd);
        assertEquals("Activation Failure", lastToast());
        assertTrue(lastDialog() == before);
        assertNull(shadowOf(wd).getNextStartedActivity());
    }

    @Test
    public void backendRefusalsSendUserBackToDashboard() throws Exception {
        // The backend's live JSON is edited in place, so the finally block restores maintenance
        // OFF and the original key for later tests.
        JSONObject mpos = backend.data("mpos");
        JSONObject merchant = mpos.getJSONArray("merchants").getJSONObject(0);
        String pkey = merchant.getString("pkey");
        MPosDashboard dashboard = mposDashboard();
        try {
            // maintenance on: the tile goes back to Dashboard
            mpos.put("maintenanceMode", "ON");
            Intent next = tapService(dashboard, "CASH WITHDRAW");
            assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
            assertEquals("Service is under maintenance mode", lastToast());
            mpos.put("maintenanceMode", "OFF");

            // no partner key: no activation is tried
            merchant.put("pkey", "");
            // Cleared so the new dashboard has to activate again, which the empty partner key then
            // prevents.
            RuntimeEnvironment.getApplication().getSharedPreferences("pnsol_sdk", 0).edit().clear().commit();
            MPosDashboard keyless = open(MPosDashboard.class);
            // Dashboard is started at once, but the "Key missing" toast appears only after
            // settle(), so it comes asynchronously.
            assertEquals(Dashboard.class.getName(), nextStarted(keyless).getComponent().getClassName());
            settle();
            assertEquals("Key missing", lastToast());
            assertNull(shadowOf(keyless).getNextStartedActivity());
            assertFalse(new AccountValidator(RuntimeEnvironment.getApplication()).isAccountActivated());
        } finally {
            mpos.put("maintenanceMode", "OFF");
            merchant.put("pkey", pkey);
        }
    }

    @Test
    public void readerDeclineRecordsFailedWithdrawWithoutCredit() throws Exception {
        Agent agent = backend.agent(AGENT);
        // A card balance of 300.00 is below the 500 withdrawal, so the reader declines; the
        // property is cleared in finally because it is JVM-wide.
        System.setProperty("pnsol.card.balance", "300.00");
        try {
            Intent ta = withdrawTransaction("500");
            double wallet = agent.wallet();
            Intent receipt = runTransaction(ta);
            Txn txn = backend.find(ta.getStringExtra("referanceno"));
            assertEquals("FAILED", txn.status);
            // A declined withdrawal is recorded as FAILED and credits nothing to the wallet.
            assertEquals(wallet, agent.wallet(), 0.001);

            MPosWithdrawReceipt screen = open(MPosWithdrawReceipt.class, receipt);
            await("the record", () -> text(screen, R.id.transactionresponse).contains("transactionStatus: DECLINED"));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_error_icon).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.tv_success_header).getVisibility());
        } finally {
            System.clearProperty("pnsol.card.balance");
        }
    }

    @Test
    public void transactionWithoutReaderOrReferenceGoesBackToDashboard() {
        // The hand-over intent is taken while the reader is still bonded; the bonds are removed
        // only afterwards.
        Intent ta = withdrawTransaction("200");

        // reader no longer bonded: socket error
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
        TransactionActivity screen = open(TransactionActivity.class, ta);
        clickReaderOn(screen);
        assertEquals(Dashboard.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("Socket connection error, Please try after some time", lastToast());
        // The socket error leaves no ledger record under the reference.
        assertNull(backend.find(ta.getStringExtra("referanceno")));

        // no reference handed over
        TransactionActivity noRef = open(TransactionActivity.class, new Intent(ta).putExtra("referanceno", ""));
        assertEquals("Transaction id not generated", lastToast());
        assertEquals(Dashboard.class.getName(), nextStarted(noRef).getComponent().getClassName());
        assertTrue(noRef.isFinishing());
    }

    @Test
    public void readerPickedOfflineHandsTheReferenceOverWhenPickedOnline() {
        Intent enquiry = tapService(mposDashboard(), "BALANCE ENQUIRY");
        MPosBalanceEnquiry be = open(MPosBalanceEnquiry.class, enquiry);
        // Going offline after the screen opens makes the pick toast without handing over.
        setOnline(false);
        pickReader(be);
        assertEquals("Please check your internet connectivity", lastToast());
        setOnline(true);
        ((Spinner) be.findViewById(R.id.paired_provider)).setSelection(0);
        settleLooper();
        pickReader(be);
        // The offline attempt neither uses up nor replaces the dashboard's TransactionId: the
        // online pick hands over the same one.
        assertEquals(enquiry.getStringExtra("TransactionId"), nextStarted(be).getStringExtra("referanceno"));

        Intent withdraw = tapService(mposDashboard(), "CASH WITHDRAW");
        MPosBalanceWithdraw wd = open(MPosBalanceWithdraw.class, withdraw);
        type(wd, R.id.et_amount, "500");
        setOnline(false);
        pickReader(wd);
        assertEquals("Please check your internet connectivity", lastToast());
        setOnline(true);
        ((Spinner) wd.findViewById(R.id.paired_provider)).setSelection(0);
        settleLooper();
        pickReader(wd);
        assertEquals(withdraw.getStringExtra("TransactionId"), nextStarted(wd).getStringExtra("referanceno"));
    }

    @Test
    public void readerPickPassesOverBondedDeviceWithoutName() {
        Intent enquiry = tapService(mposDashboard(), "BALANCE ENQUIRY");
        Intent withdraw = tapService(mposDashboard(), "CASH WITHDRAW");
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        // A bonded device with no name is added; picks on both screens still resolve to
        // READER_MAC.
        bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        MPosBalanceEnquiry be = open(MPosBalanceEnquiry.class, enquiry);
        pickReader(be);
        assertEquals(READER_MAC, nextStarted(be).getStringExtra("macAddress"));

        MPosBalanceWithdraw wd = open(MPosBalanceWithdraw.class, withdraw);
        type(wd, R.id.et_amount, "500");
        pickReader(wd);
        assertEquals(READER_MAC, nextStarted(wd).getStringExtra("macAddress"));
    }

    @Test
    public void withdrawAmountTypedOnDeviceWithoutBluetooth() {
        Intent withdraw = tapService(mposDashboard(), "CASH WITHDRAW");
        // The flag is static and global, so it is restored in finally.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            MPosBalanceWithdraw wd = open(MPosBalanceWithdraw.class, withdraw);
            // Without Bluetooth the screen only toasts; the amount field still accepts input, and
            // nothing is started.
            assertEquals("Bluetooth is not supported in this device", lastToast());
            type(wd, R.id.et_amount, "500");
            assertEquals("500", text(wd, R.id.et_amount));
            assertNull(shadowOf(wd).getNextStartedActivity());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void bluetoothTurnedOnFromPromptThenAsksForReader() {
        Intent ta = withdrawTransaction("300");
        // Disabled before setup, so creating the screen starts the system request to enable
        // Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class, ta).setup();
        TransactionActivity screen = controller.get();
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        Dialog before = lastDialog();

        // The screen is paused, Bluetooth is enabled, RESULT_OK is delivered and the screen is
        // resumed, in the order of a return from the system prompt; after resuming, a new reader
        // dialog is shown.
        controller.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(lastDialog() != before);
        clickReaderOn(screen);
        assertEquals(MPosWithdrawReceipt.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    // ---- helpers ----

    private boolean signedIn;

    /** The "mpos" tile's screen, activated and showing its services; later in a test it opens as the tile opens it. */
    private MPosDashboard mposDashboard() {
        // JUnit creates a new test instance for each test, so the first call in every test goes
        // through the main Dashboard's "mpos" tile; later calls open the screen directly.
        Intent next = signedIn ? new Intent(RuntimeEnvironment.getApplication(), MPosDashboard.class) : tapDashboardTile("mpos");
        signedIn = true;
        assertEquals(MPosDashboard.class.getName(), next.getComponent().getClassName());
        MPosDashboard dashboard = open(MPosDashboard.class, next);
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        // Waits until the last tile has a view holder, because tile() looks only at bound holders
        // and returns null for the rest.
        await("the mPOS services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        return dashboard;
    }

    /**
     * Returns the clickable ll_item of the bound tile whose service_name equals the name exactly,
     * or null if no bound tile matches.
     */
    private static View tile(MPosDashboard dashboard, String name) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_all_Items);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.service_name)).getText().toString())) {
                return holder.itemView.findViewById(R.id.ll_item);
            }
        }
        return null;
    }

    /** Taps the service tile: the maintenance check, then the screen it starts. */
    private static Intent tapService(MPosDashboard dashboard, String name) {
        // performClick returns true only when a click listener is set; the next started screen is
        // either the service screen or Dashboard when maintenance is on.
        assertTrue(tile(dashboard, name).performClick());
        return nextStarted(dashboard);
    }

    private static java.util.List<String> spinnerItems(Activity screen) {
        Spinner spinner = screen.findViewById(R.id.paired_provider);
        java.util.List<String> items = new java.util.ArrayList<>();
        // A spinner with no adapter yields an empty list.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add((String) spinner.getAdapter().getItem(i));
        }
        return items;
    }

    private static void pickReader(Activity screen) {
        Spinner spinner = screen.findViewById(R.id.paired_provider);
        // at > 0 requires the reader to be listed and excludes the placeholder at index 0.
        int at = spinnerItems(screen).indexOf(READER);
        assertTrue(at > 0);
        spinner.setSelection(at);
        // With real spinner selection the pick is delivered through the main looper, so the looper
        // is idled before anything is checked.
        settleLooper();
    }

    private static void settleLooper() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The withdrawal screen's hand-over to TransactionActivity for that amount. */
    private Intent withdrawTransaction(String amount) {
        MPosBalanceWithdraw screen = open(MPosBalanceWithdraw.class, tapService(mposDashboard(), "CASH WITHDRAW"));
        type(screen, R.id.et_amount, amount);
        pickReader(screen);
        return nextStarted(screen);
    }

    private static void clickReaderOn(TransactionActivity screen) {
        Dialog dialog = lastDialog();
        // The reader prompt must be the latest dialog and a showing AlertDialog; its positive
        // button confirms the reader is on.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** Opens TransactionActivity, confirms the reader is on and returns the receipt it starts. */
    private static Intent runTransaction(Intent ta) {
        TransactionActivity screen = open(TransactionActivity.class, ta);
        clickReaderOn(screen);
        return nextStarted(screen);
    }

    /** Saves the PDF (checks the file in Download) and prints: returns the BILL handed to PrintPreview. */
    private static String printAndPdf(Activity receipt, String pdfPrefix, String service) {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        click(receipt, R.id.ll_pdf_print);
        // Exactly one non-empty PDF starting with the prefix must be in Download after the save.
        File[] pdfs = download.listFiles((dir, name) -> name.startsWith(pdfPrefix) && name.endsWith(".pdf"));
        assertTrue(pdfs != null && pdfs.length == 1 && pdfs[0].length() > 0);
        click(receipt, R.id.ll_bt_print);
        // The print tap must start PrintPreview; its SERVICE and BILL extras are what the callers
        // check.
        Intent print = nextStarted(receipt);
        assertEquals(PrintPreview.class.getName(), print.getComponent().getClassName());
        assertEquals(service, print.getStringExtra("SERVICE"));
        return print.getStringExtra("BILL");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        // Dialogs here put their text in tv_message.
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** No log line holds any of the texts. */
    private static void assertNotLogged(String... texts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String text : texts) {
                // String.valueOf turns a null message into "null", so log items without a message
                // do not throw.
                assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(text));
            }
        }
    }

    private static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network as active; offline sets no active network.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }
}
