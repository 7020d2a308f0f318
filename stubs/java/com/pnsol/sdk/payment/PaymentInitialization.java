// Stand-in for the card-reader SDK's (com.pnsol.sdk) transaction API. initiateTransaction talks to the bonded reader
// named by the caller, reads the presented card (system properties pnsol.card.number / .holder / .balance, the
// card the run puts in the reader), books the balance enquiry or cash withdrawal against that card's balance
// (kept in the app's preferences) and posts the outcome to the Handler: 1012 (card prompt), then 1001 with an
// ICCTransactionResponse; 1008 when the reader is not reachable, 2050 for a bad request, -1 when not activated.
// initiateTransactionDetails posts 1018 with a List holding the stored record of that transaction (one Map), or 1019.
// setIPandPort is only recorded: the stand-in opens no connection to the address it is given.
package com.pnsol.sdk.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.vo.response.ICCTransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class PaymentInitialization {

    private static final String PREFS = "pnsol_sdk";
    private static final String TYPE_WITHDRAW = "MICROATM";
    private static final String TYPE_BALANCE = "BalanceEnquiry";

    private final Context context;
    private final SharedPreferences prefs;

    public PaymentInitialization(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the transaction host ("ip:port"); no connection is made to it. */
    public static void setIPandPort(Context context, String ipPort) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("ipPort", ipPort).apply();
    }

    /**
     * Runs one card transaction on the reader at deviceMac. The nulls the app passes (contact and
     * order details) are not used by the stand-in.
     */
    public void initiateTransaction(Handler handler, String deviceName, String deviceMac, String amount,
                                    String paymentType, String transactionMode, String customerMobile,
                                    String customerEmail, double latitude, double longitude,
                                    String merchantRefNo, String description, int deviceCommMode,
                                    String invoiceNumber, String extra1, String extra2) {
        if (!new AccountValidator(context).isAccountActivated()) {
            handler.obtainMessage(-1, "Error: account not activated").sendToTarget();
            return;
        }
        BluetoothDevice reader = bondedReader(deviceMac);
        if (reader == null) {
            handler.obtainMessage(1008, "Socket connection error: reader " + deviceMac + " not reachable").sendToTarget();
            return;
        }
        if (!TYPE_WITHDRAW.equalsIgnoreCase(paymentType) && !TYPE_BALANCE.equalsIgnoreCase(paymentType)) {
            handler.obtainMessage(2050, "Unsupported payment type " + paymentType).sendToTarget();
            return;
        }
        BigDecimal requested;
        try {
            requested = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            handler.obtainMessage(2050, "Invalid amount " + amount).sendToTarget();
            return;
        }
        boolean withdraw = TYPE_WITHDRAW.equalsIgnoreCase(paymentType);
        if (requested.signum() < 0 || (withdraw && requested.signum() == 0)) {
            handler.obtainMessage(2050, "Invalid amount " + amount).sendToTarget();
            return;
        }

        handler.obtainMessage(1012, "Insert or swipe card on " + deviceName).sendToTarget();

        String cardNumber = System.getProperty("pnsol.card.number", "6080010000001239");
        String holder = System.getProperty("pnsol.card.holder", "CARD HOLDER");
        String balanceKey = "balance." + cardNumber;
        BigDecimal balance = new BigDecimal(prefs.getString(balanceKey,
                System.getProperty("pnsol.card.balance", "10000.00"))).setScale(2, RoundingMode.HALF_UP);

        boolean approved = !withdraw || requested.compareTo(balance) <= 0;
        if (approved && withdraw) {
            balance = balance.subtract(requested);
        }

        int seq = prefs.getInt("seq", 0) + 1;
        Date now = new Date();
        String referenceNumber = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(now) + String.format(Locale.US, "%04d", seq % 10000);
        String rrn = new SimpleDateFormat("yyDDDHH", Locale.US).format(now).substring(1) + String.format(Locale.US, "%06d", seq % 1000000);

        JSONObject record = new JSONObject();
        try {
            record.put("responseCode", approved ? "00" : "51");
            record.put("responseMessage", approved ? "Approved" : "Insufficient funds");
            record.put("transactionStatus", approved ? "APPROVED" : "DECLINED");
            record.put("paymentType", withdraw ? TYPE_WITHDRAW : TYPE_BALANCE);
            record.put("amount", requested.toPlainString());
            record.put("amountAuthorized", approved ? requested.toPlainString() : "0.00");
            record.put("referenceNumber", referenceNumber);
            record.put("merchantRefNo", merchantRefNo);
            record.put("rrn", rrn);
            record.put("cardBrand", cardBrand(cardNumber));
            record.put("cardHolderName", holder);
            record.put("cardNumber", maskCard(cardNumber));
            record.put("cardType", "DEBIT");
            record.put("currentBalance", balance.toPlainString());
            record.put("ledgerBalance", balance.toPlainString());
            record.put("merchantId", prefs.getString("merchantId", ""));
            record.put("paymentMethod", "CHIP");
            record.put("terminalSerialNo", reader.getAddress().replace(":", ""));
            record.put("transactionDateNTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        } catch (JSONException e) {
            handler.obtainMessage(2048, e.getMessage()).sendToTarget();
            return;
        }
        prefs.edit().putInt("seq", seq).putString(balanceKey, balance.toPlainString())
                .putString("txn." + referenceNumber, record.toString()).apply();

        handler.obtainMessage(1001, new ICCTransactionResponse(referenceNumber, merchantRefNo,
                withdraw ? TYPE_WITHDRAW : TYPE_BALANCE, requested.toPlainString())).sendToTarget();
    }

    /** Posts 1018 with the stored record of referenceNumber as a one-element List of Maps, or 1019. */
    public void initiateTransactionDetails(Handler handler, String referenceNumber, String merchantRefNo,
                                           String paymentType, String fromDate, String toDate) {
        String stored = prefs.getString("txn." + referenceNumber, null);
        try {
            if (stored != null) {
                JSONObject record = new JSONObject(stored);
                if (paymentType == null || paymentType.equalsIgnoreCase(record.getString("paymentType"))) {
                    HashMap<String, Object> map = new LinkedHashMap<String, Object>();
                    for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, record.getString(key));
                    }
                    List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    list.add(map);
                    handler.obtainMessage(1018, list).sendToTarget();
                    return;
                }
            }
        } catch (JSONException e) {
            handler.obtainMessage(1019, "Error: unreadable transaction record " + referenceNumber).sendToTarget();
            return;
        }
        handler.obtainMessage(1019, "Error: no " + paymentType + " transaction with reference " + referenceNumber).sendToTarget();
    }

    private static BluetoothDevice bondedReader(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mac == null || adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (mac.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    private static String cardBrand(String cardNumber) {
        if (cardNumber.startsWith("4")) return "VISA";
        if (cardNumber.startsWith("5")) return "MASTERCARD";
        if (cardNumber.startsWith("6") || cardNumber.startsWith("8")) return "RUPAY";
        return "UNKNOWN";
    }

    private static String maskCard(String cardNumber) {
        if (cardNumber.length() < 10) {
            return cardNumber;
        }
        StringBuilder masked = new StringBuilder(cardNumber.substring(0, 6));
        for (int i = 6; i < cardNumber.length() - 4; i++) {
            masked.append('X');
        }
        return masked.append(cardNumber.substring(cardNumber.length() - 4)).toString();
    }
}
