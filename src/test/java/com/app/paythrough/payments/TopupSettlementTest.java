/*
 * Drives the wallet top-up and settlement screens against the test backend, checking ledger rows
 * and the agent's wallet alongside what the screens show. A top-up goes from the request screen,
 * which shows the company account, to the create form, and must record a PENDING TOPUP row without
 * changing the wallet. A settlement pays out the allowed figure the screen loads and debits the
 * wallet by it. Opening the settlement screen a second time must hide submit and refuse.
 */
package com.app.paythrough.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.settlement.CreateSettlement;
import com.app.paythrough.activity.topup.TopupCreate;
import com.app.paythrough.activity.topup.TopupRequest;
import com.app.paythrough.backend.Txn;

import org.junit.Test;

import java.util.Locale;

/** Wallet top-up requests and settlement to the agent's bank account. */
public class TopupSettlementTest extends PaymentsTestSupport {

    @Test
    public void topupRequestShowsTheCompanyAccountAndRecordsARequest() throws Exception {
        TopupRequest request = open(TopupRequest.class, tapDashboardTile("topup"));
        // The account details load asynchronously, so the test waits for the bank name before
        // reading the other fields.
        await("the account", () -> text(request, R.id.tv_bank_name).equals("HDFC BANK"));
        assertEquals("50200012345678", text(request, R.id.tv_account_number));
        assertEquals("HDFC0000123", text(request, R.id.tv_ifsc_code));
        click(request, R.id.tv_process_topup);
        TopupCreate create = follow(request, TopupCreate.class);

        double before = agent().wallet();
        type(create, R.id.et_amount, "2500");
        create.<android.widget.RadioButton>findViewById(R.id.rb_rtgs).setChecked(true);
        // The label of the extra field follows the chosen transfer type: RTGS asks for a UTR
        // number.
        assertEquals("UTR NO", text(create, R.id.tv_dynamic_text_field));
        type(create, R.id.et_dynamic_text_field_value, "UTRPAY20301215001");
        click(create, R.id.tv_crate_topup);
        String message = dialogMessage(R.id.btn_ok);
        // The request is found by its UTR, and the dialog must quote the new row's id and the
        // amount with two decimals, e.g. 2500 shown as 2500.00.
        Txn row = ledgerRow("TOPUP", "utrNumber", "UTRPAY20301215001");
        assertEquals("Top-up request " + row.id + " of Rs 2500.00 submitted", message);
        assertEquals("PENDING", row.status);
        assertEquals("RTGS", row.fields.getString("transactionType"));
        // With RTGS only the UTR is stored, so rrnNumber stays empty.
        assertEquals("", row.fields.getString("rrnNumber"));
        assertMoney(before, agent().wallet());   // credited only once the company confirms the deposit
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals(TopupRequest.class.getName(), nextStarted(create).getComponent().getClassName());
    }

    @Test
    public void topupCreateChecksItsInput() {
        TopupCreate create = open(TopupCreate.class);
        click(create, R.id.tv_crate_topup);
        assertEquals("AMOUNT CAN NOT BE NULL", lastToast());
        // An amount with a decimal part such as 15.50 is refused; only whole numbers pass.
        type(create, R.id.et_amount, "15.50");
        click(create, R.id.tv_crate_topup);
        assertEquals("Only Number Allowed", lastToast());
        type(create, R.id.et_amount, "1500");
        click(create, R.id.tv_crate_topup);
        assertEquals("SELECT ANY ONE TRANSFER TYPE", lastToast());
        String[][] types = {{"rb_imps", "RRN No", "RRN NUMBER CAN NOT BE NULL"}, {"rb_neft", "UTR NO", "UTR NO CAN NOT BE NULL"},
                {"rb_cash_deposit", "REMARKS", "REMARKS CAN NOT BE NULL"}};
        for (String[] t : types) {
            // Each radio button is looked up by its resource name, so the table can list names.
            // Every type must relabel the extra field and refuse an empty value.
            create.<android.widget.RadioButton>findViewById(create.getResources().getIdentifier(t[0], "id", create.getPackageName())).setChecked(true);
            assertEquals(t[1], text(create, R.id.tv_dynamic_text_field));
            click(create, R.id.tv_crate_topup);
            assertEquals(t[2], lastToast());
        }
    }

    /** The allowed figure (the wallet above its minimum, within the day's limit) is settled; then nothing is left to settle. */
    @Test
    public void createSettlementSettlesTheAllowedAmount() {
        CreateSettlement screen = open(CreateSettlement.class, tapDashboardTile("settlement"));
        double before = agent().wallet();
        await("the settlement data", () -> !text(screen, R.id.tv_settlement_balance_field).isEmpty());
        // Locale.ROOT keeps the decimal point, so the wallet formats as e.g. 1234.50 in any
        // default locale.
        assertEquals(String.format(Locale.ROOT, "%.2f", before), text(screen, R.id.tv_wallet_balance_field));
        double allowed = Double.parseDouble(text(screen, R.id.tv_settlement_balance_field));
        // The allowed figure must be positive and must leave at least 100 in the wallet.
        assertTrue(allowed > 0 && allowed <= before - 100);

        click(screen, R.id.btn_settlement_submit);
        String message = dialogMessage(R.id.btn_ok);
        // The settlement row is found by its amount field, which holds the figure as a two-decimal
        // string, e.g. 1234.5 stored as "1234.50".
        Txn row = ledgerRow("SETTLEMENT", "amount", String.format(Locale.ROOT, "%.2f", allowed));
        assertEquals("Settlement " + row.id + " of Rs " + String.format(Locale.ROOT, "%.2f", allowed) + " sent to STATE BANK OF INDIA A/C 30021045678", message);
        assertMoney(before - allowed, agent().wallet());
        assertTrue(lastDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals(Dashboard.class.getName(), nextStarted(screen).getComponent().getClassName());

        CreateSettlement again = open(CreateSettlement.class);
        // Right after a settlement nothing is left to settle, so the screen hides submit and shows
        // a dialog with a cancel button.
        await("the refusal", () -> again.findViewById(R.id.btn_settlement_submit).getVisibility() == View.GONE);
        assertTrue(dialogMessage(R.id.btn_cancel).startsWith("Settlement is not allowed"));
    }
}
