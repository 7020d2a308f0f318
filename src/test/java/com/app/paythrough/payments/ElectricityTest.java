/*
 * Tests the electricity bill flow. The search screen loads four providers into an autocomplete
 * field; picking one and searching opens the bill form with that provider as a serializable extra.
 * The form checks the provider's own parameter fields, fetches the bill, confirms the amount in a
 * dialog and opens the receipt with the backend's reply JSON. Tests check the ledger row and
 * wallet debit, the receipt's PDF, print and back actions, and requery by session id; two tests
 * call the provider adapter's row view and filter directly.
 */
package com.app.paythrough.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.electricity.ElectricityReceipt;
import com.app.paythrough.activity.electricity.PayElectricityBill;
import com.app.paythrough.activity.electricity.SearchProvider;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.backend.Txn;
import com.app.paythrough.model.ElectricityProviderModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Electricity bills: the provider search, the bill form with its fee rule, the receipt and the requery. */
public class ElectricityTest extends PaymentsTestSupport {

    private SearchProvider searchProvider() {
        SearchProvider screen = open(SearchProvider.class, tapDashboardTile("electricity"));
        AutoCompleteTextView field = screen.findViewById(R.id.autoCompleteProviderList);
        // The test backend offers four providers; the list loads after the screen opens, so the
        // test waits for all four.
        await("the providers", () -> field.getAdapter() != null && field.getAdapter().getCount() == 4);
        return screen;
    }

    /** Types the start of the provider's name and taps the one provider the drop-down then offers. */
    private static void pick(SearchProvider screen, String prefix) {
        AutoCompleteTextView field = screen.findViewById(R.id.autoCompleteProviderList);
        field.setText(prefix);
        // The prefix must narrow the drop-down to exactly one row, and the click listener is
        // called directly with that row's position 0 and null parent and view.
        assertEquals(1, field.getAdapter().getCount());
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private PayElectricityBill billForm(String provider) {
        SearchProvider screen = searchProvider();
        pick(screen, provider);
        click(screen, R.id.tv_search_provider);
        return follow(screen, PayElectricityBill.class);
    }

    /** Fetches the bill and confirms the amount; returns the receipt it opens. */
    private static Intent fetchAndPay(PayElectricityBill form, String amount) {
        click(form, R.id.tv_pay_bill);
        // The confirm dialog's message must end with the bill amount on its own line before OK is
        // tapped.
        assertTrue(dialogMessage(R.id.btn_ok), dialogMessage(R.id.btn_ok).endsWith("\nAmount: " + amount));
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        Intent receipt = nextStarted(form);
        assertEquals(ElectricityReceipt.class.getName(), receipt.getComponent().getClassName());
        return receipt;
    }

    @Test
    public void searchProviderOpensTheBillFormOfThePickedProvider() {
        SearchProvider screen = searchProvider();
        click(screen, R.id.tv_search_provider);
        // Searching before any provider is picked only toasts.
        assertEquals("Select provider first", lastToast());
        pick(screen, "nor");
        assertEquals("NORTH BIHAR POWER DISTRIBUTION", text(screen, R.id.autoCompleteProviderList));
        click(screen, R.id.tv_search_provider);
        Intent next = nextStarted(screen);
        assertEquals(PayElectricityBill.class.getName(), next.getComponent().getClassName());
        ElectricityProviderModel provider = (ElectricityProviderModel) next.getSerializableExtra("ProviderData");
        assertEquals("NORTH BIHAR POWER DISTRIBUTION", provider.getName());
        assertEquals("Sub Division Code", provider.getSecondParameterRequired());
        // The third parameter is the literal string "null", not a null reference.
        assertEquals("null", provider.getThirdParameterRequired());
    }

    /** Clearing the picked provider reloads the list and unpicks it: search and requery ask for a provider again. */
    @Test
    public void clearingThePickedProviderUnpicksIt() {
        SearchProvider screen = searchProvider();
        AutoCompleteTextView field = screen.findViewById(R.id.autoCompleteProviderList);
        pick(screen, "nor");
        // The adapter is kept to show that clearing the text installs a new adapter rather than
        // only refiltering the old one.
        ListAdapter before = field.getAdapter();
        field.setText("");
        await("the reloaded providers", () -> field.getAdapter() != before && field.getAdapter().getCount() == 4);
        click(screen, R.id.tv_search_provider);
        assertEquals("Select provider first", lastToast());
        // Requery also reports that no provider is picked once the text is cleared.
        click(screen, R.id.tv_click_here_requery);
        assertEquals("Select the provider.", lastToast());
    }

    /** A blocked provider's row (WBSEDCL) shows nothing of the provider a reused row showed before. */
    @Test
    public void blockedProviderRowShowsNoOtherProvider() {
        ListAdapter providers = ((AutoCompleteTextView) searchProvider().findViewById(R.id.autoCompleteProviderList)).getAdapter();
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row created for position 0 is passed back as the reused view for position 3.
        View row = providers.getView(0, null, parent);
        assertEquals("CESC LIMITED", ((TextView) row.findViewById(R.id.tv_provider_name)).getText().toString());
        assertEquals("", ((TextView) providers.getView(3, row, parent).findViewById(R.id.tv_provider_name)).getText().toString());
    }

    /** A filtering pass that runs before the last pass's results are shown leaves those results as they were. */
    @Test
    public void providerFilterPassKeepsItsResultsFromTheNextPass() throws Exception {
        Filter filter = ((Filterable) ((AutoCompleteTextView) searchProvider().findViewById(R.id.autoCompleteProviderList)).getAdapter()).getFilter();
        // performFiltering is protected, so it is called by reflection; two passes run before any
        // results are published, and the first pass's list must still hold its single match.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        Object results = performFiltering.invoke(filter, "ce");
        performFiltering.invoke(filter, "nor");
        Field values = results.getClass().getDeclaredField("values");
        values.setAccessible(true);
        List<?> shown = (List<?>) values.get(results);
        assertEquals(1, shown.size());
        assertEquals("CESC LIMITED", ((ElectricityProviderModel) shown.get(0)).getName());
    }

    /** CESC asks for Consumer Id and Mobile Number (so no separate mobile row); its receipt saves, prints and goes back. */
    @Test
    public void payElectricityBillPaysTheFetchedBillAndItsReceiptSavesAndPrints() throws Exception {
        // This prefix picks the provider whose second parameter is the mobile number.
        PayElectricityBill form = billForm("CE");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_param_second).getVisibility());
        assertEquals("Mobile Number", text(form, R.id.tv_param_second_header));
        assertEquals(View.GONE, form.findViewById(R.id.ll_param_third).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_param_fourth).getVisibility());
        // The fields are checked in order: consumer id first, then the mobile number.
        click(form, R.id.tv_pay_bill);
        assertEquals("Consumer Id missing", lastToast());
        type(form, R.id.et_param_first, "11000765432");
        click(form, R.id.tv_pay_bill);
        assertEquals("Mobile Number missing", lastToast());
        type(form, R.id.et_param_second, "9830012345");
        // The wallet drops by the bill amount alone, 1520.50, although the receipt shows a CCF of
        // 15.00.
        double before = agent().wallet();
        Intent toReceipt = fetchAndPay(form, "1520.50");
        JSONObject reply = new JSONObject(toReceipt.getStringExtra("jsonObjectData"));

        // The ledger row is found by the SESSION from the reply passed to the receipt.
        Txn row = ledgerRow("ELECTRICITY", "sessionId", reply.getString("SESSION"));
        assertEquals("11000765432", row.fields.getString("consumerNumber"));
        assertEquals("9830012345", row.fields.getString("mobileNumber"));
        assertMoney(before - 1520.50, agent().wallet());

        ElectricityReceipt receipt = open(ElectricityReceipt.class, toReceipt);
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.tv_success_header).getVisibility());
        String body = text(receipt, R.id.tv_transaction_result);
        assertTrue(body, body.contains("SESSION:    " + reply.getString("SESSION") + "\n") && body.contains("BILL_AMOUNT:    1520.50\n")
                && body.contains("CCF:    15.00\n") && body.contains("CUSTOMER:    SUMAN GHOSH\n"));
        click(receipt, R.id.ll_pdf_print);
        // The PDF is named from the provider name, "_Electricity_" and the mobile number.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "CESC LIMITED_Electricity_9830012345.pdf").isFile());
        click(receipt, R.id.ll_bt_print);
        Intent print = nextStarted(receipt);
        assertEquals(PrintPreview.class.getName(), print.getComponent().getClassName());
        assertEquals("ELECTRIC BILL PAYMENT", print.getStringExtra("SERVICE"));
        assertTrue(print.getStringExtra("BILL").contains(body));

        // A fresh receipt is opened so that its back key is tested on its own; it leads to
        // SearchProvider.
        ElectricityReceipt again = open(ElectricityReceipt.class, toReceipt);
        click(again, R.id.ll_back_key);
        assertEquals(SearchProvider.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** A second parameter other than the mobile shows the mobile row, which payment needs; up to 1000 the fee is 10.00. */
    @Test
    public void billFormFeeAndFetchRules() throws Exception {
        PayElectricityBill form = billForm("NORTH");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_param_fourth).getVisibility());
        // This consumer number gets a fetch error, which arrives asynchronously, so the test waits
        // for its toast.
        type(form, R.id.et_param_first, "201234567899");
        type(form, R.id.et_param_second, "1205");
        click(form, R.id.tv_pay_bill);
        await("the fetch error", () -> "No bill found for CA Number 201234567899".equals(lastToast()));

        type(form, R.id.et_param_first, "201234567890");
        click(form, R.id.tv_pay_bill);
        // The bill is fetched, but OK is refused while the separate mobile row is empty; the
        // wallet is read before that tap, and the -640 check further down shows the refusal
        // debited nothing.
        dialogMessage(R.id.btn_ok);
        double before = agent().wallet();
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals("FillUp the proper fields", lastToast());

        type(form, R.id.et_mobile_number, "9430012345");
        JSONObject reply = new JSONObject(fetchAndPay(form, "640.00").getStringExtra("jsonObjectData"));
        // A 640.00 bill carries a 10.00 fee, where 1520.50 carried 15.00.
        assertEquals("10.00", reply.getString("CCF"));
        assertEquals("9430012345", reply.getString("MOBILE"));
        // The second parameter is stored in the ledger as extraParam.
        assertEquals("1205", ledgerRow("ELECTRICITY", "sessionId", reply.getString("SESSION")).fields.getString("extraParam"));
        assertMoney(before - 640, agent().wallet());
    }

    /** A provider with one parameter shows no second field and needs none: its bill is fetched and paid with the mobile row. */
    @Test
    public void oneParameterProviderFetchesAndPaysItsBill() throws Exception {
        PayElectricityBill form = billForm("TATA");
        assertEquals(View.GONE, form.findViewById(R.id.ll_param_second).getVisibility());
        type(form, R.id.et_param_first, "900012345678");
        type(form, R.id.et_mobile_number, "9820012345");
        JSONObject reply = new JSONObject(fetchAndPay(form, "480.00").getStringExtra("jsonObjectData"));
        assertEquals("900012345678", ledgerRow("ELECTRICITY", "sessionId", reply.getString("SESSION")).fields.getString("consumerNumber"));
    }

    @Test
    public void electricityRequeryFindsABillPaymentBySessionId() throws Exception {
        SearchProvider screen = searchProvider();
        // A payment is posted straight to the backend to get a SESSION without going through the
        // form.
        String session = post("electricityBill", new JSONObject().put("apiMethod", "payment").put("vendor", "CESC LIMITED")
                .put("requestNumber", "11000123456").put("amount", "100.00").put("extraParam", "9830054321")
                .put("mobileNumber", "9830054321")).getString("SESSION");
        click(screen, R.id.tv_click_here_requery);
        assertEquals("Select the provider.", lastToast());
        pick(screen, "CESC");
        click(screen, R.id.tv_click_here_requery);
        // OK with an empty session only toasts, and the session dialog stays open for the id to be
        // entered.
        assertTrue(awaitDialogWith(R.id.et_session).findViewById(R.id.btn_ok).performClick());
        assertEquals("Enter Session Id", lastToast());
        ((EditText) lastDialog().findViewById(R.id.et_session)).setText(session);
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        // The result replaces the session dialog: a showing dialog with a message and no session
        // field.
        await("the result", () -> lastDialog().isShowing() && lastDialog().findViewById(R.id.et_session) == null
                && lastDialog().findViewById(R.id.tv_message) != null);
        assertTrue(dialogMessage(R.id.btn_ok).contains("\nSESSION: " + session + "\nREMARKS: SUCCESS: Bill paid successfully"));
    }
}
