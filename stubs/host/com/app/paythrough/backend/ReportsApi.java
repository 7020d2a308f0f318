// Stand-in for the app's backend server: the report endpoints, each listing the agent's ledger rows of its kind between fromDate and toDate.
package com.app.paythrough.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each report answers {responseCode, responseMessage, <array key>: [rows]} with the row keys its screen and listing
 * adapter read (the spellings differ per report). fromDate/toDate are the days the screens send (yyyy-MM-dd), both
 * inclusive.
 */
final class ReportsApi {

    /** One ledger row as a report row. */
    interface Row {
        JSONObject of(Txn t) throws JSONException;
    }

    static void register(Backend b) {
        report(b, "rechargeReportUrl", "rechargeData", false, ReportsApi::recharge, "RECHARGE");
        report(b, "electricityReportUrl", "electricityData", false, ReportsApi::electricity, "ELECTRICITY");
        report(b, "walletReports", "exportWalletReportData", true, ReportsApi::wallet);
        report(b, "topupReport", "exportTopupReportData", false, ReportsApi::topup, "TOPUP");
        report(b, "settlementReport", "exportSettlementReportData", false, ReportsApi::settlement, "SETTLEMENT");
        report(b, "withdrawReport", "exportWithdrawReportData", false, ReportsApi::aepsWithdraw, "AEPS_WITHDRAW");
        report(b, "tatkalDepositReport", "exportTatkalDepositReportData", false, ReportsApi::dmt, "DMT");
        report(b, "moneyTransferReport", "exportMoneyTransferReportData", false, ReportsApi::moneyTransfer, "DMT", "DMT_REFUND");
        report(b, "mPosUrl_balanceEnquiryReport", "balanceEnquiryReport", false, ReportsApi::mpos, "MPOS_BALANCE");
        report(b, "mPosUrl_withdrawReport", "withdrawReport", false, ReportsApi::mpos, "MPOS_WITHDRAW");
    }

    /** POST /name: the agent's rows of the types (all types, when none is given) between fromDate and toDate. */
    private static void report(Backend b, String name, String arrayKey, boolean walletOnly, Row row, String... types) {
        b.register(name, c -> {
            Date[] range = new Date[2];
            JSONObject bad = range(c, range);
            if (bad != null) return bad;
            List<Txn> rows = new ArrayList<>();
            if (types.length == 0) {
                rows.addAll(b.ledger(c.agent, null, range[0], range[1]));
            } else {
                for (String type : types) rows.addAll(b.ledger(c.agent, type, range[0], range[1]));
                rows.sort(Comparator.comparing((Txn t) -> t.time).thenComparing(t -> t.id.length()).thenComparing(t -> t.id));
            }
            JSONArray out = new JSONArray();
            for (Txn t : rows) {
                if (walletOnly && t.walletDelta == 0) continue;
                out.put(row.of(t));
            }
            return Backend.reply("200", out.length() + " transaction(s) found").put(arrayKey, out);
        });
    }

    /** Reads fromDate/toDate into range; a reply for the app when they are missing or wrong, else null. */
    static JSONObject range(Call c, Date[] range) {
        String from = c.param("fromDate").trim(), to = c.param("toDate").trim();
        if (from.isEmpty() || to.isEmpty()) return Backend.reply("422", "Select the from date and the to date");
        range[0] = day(from);
        range[1] = day(to);
        if (range[0] == null) return Backend.reply("422", "Invalid from date " + from + " (expected yyyy-MM-dd)");
        if (range[1] == null) return Backend.reply("422", "Invalid to date " + to + " (expected yyyy-MM-dd)");
        if (range[0].after(range[1])) return Backend.reply("422", "The from date is after the to date");
        return null;
    }

    /** A day as the screens send it (yyyy-MM-dd; dd-MM-yyyy is taken too); null when neither. */
    static Date day(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MM-yyyy"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setLenient(false);
            try {
                if (text.matches(pattern.replaceAll("[a-zA-Z]", "\\\\d"))) return f.parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    // ---- rows ----

    private static JSONObject recharge(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("OPERATOR", f(t, "operator", "vendor"))
                .put("MOBILE", f(t, "mobileNumber"))
                .put("SESSIONID", f(t, "sessionId"))
                .put("APITRANSID", t.id)
                .put("ERROR", error(t))
                .put("REMARKS", t.status)
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject electricity(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("APITRANSID", t.id)
                .put("CUSTOMERID", f(t, "consumerNumber"))
                .put("SESSIONID", f(t, "sessionId"))
                .put("OPERATOR", f(t, "vendor", "operator"))
                .put("ERROR", error(t))
                .put("REMARKS", t.status)
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject wallet(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("API TRANSID", t.id)
                .put("SERVICE", service(t.type))
                .put("FEES", Backend.money(fees(t)))
                .put("CREDIT", Backend.money(Math.max(0, t.walletDelta)))
                .put("DEBIT", Backend.money(Math.max(0, -t.walletDelta)))
                .put("BALANCE", Backend.money(t.balanceAfter))
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject topup(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("API TRANS ID", t.id)
                .put("TRAN ID", f(t, "reference", "utrNumber", "rrnNumber"))
                .put("TYPE", f(t, "transactionType"))
                .put("STATUS", t.status)
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject settlement(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("API TRANSID", t.id)
                .put("TRANSID", or(f(t, "settlementId"), t.id))
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject aepsWithdraw(Txn t) throws JSONException {
        return new JSONObject()
                .put("TRANS ID", t.id)
                .put("DATE", date(t))
                .put("AADHAAR", f(t, "aadhaarNumber"))
                .put("REMARKS", "SUCCESS".equals(t.status) ? "SUCCESS" : t.status + ": " + f(t, "description"))
                .put("BALANCE", f(t, "accountBalance"))
                .put("RRN", f(t, "rrn"))
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject dmt(Txn t) throws JSONException {
        return new JSONObject()
                .put("TRAN ID", t.id)
                .put("API TRANS ID", f(t, "channelPartnerRefNo"))
                .put("BANK REF NO", f(t, "bankRefNo"))
                .put("MOBILE", f(t, "senderMobile"))
                .put("RECEIVER", f(t, "receiverName"))
                .put("ACCOUNT", f(t, "accountNumber"))
                .put("IFSC", f(t, "ifsc"))
                .put("REMARKS", dmtRemarks(t))
                .put("AMOUNT", Backend.money(t.amount));
    }

    private static JSONObject moneyTransfer(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("TRAN ID", t.id)
                .put("TYPE", "DMT".equals(t.type) ? "TRANSFER" : "REFUND")
                .put("ORIGINAL TRAN ID", f(t, "originalTransactionId"))
                .put("API TRANS ID", f(t, "channelPartnerRefNo"))
                .put("BANK REF NO", f(t, "bankRefNo"))
                .put("SENDER MOBILE", f(t, "senderMobile"))
                .put("SENDER NAME", f(t, "senderName"))
                .put("RECEIVER", f(t, "receiverName"))
                .put("ACCOUNT", f(t, "accountNumber"))
                .put("IFSC", f(t, "ifsc"))
                .put("BANK", f(t, "bankName"))
                .put("AMOUNT", Backend.money(t.amount))
                .put("CHARGES", Backend.money(fees(t)))
                .put("WALLET DEBIT", Backend.money(Math.max(0, -t.walletDelta)))
                .put("WALLET CREDIT", Backend.money(Math.max(0, t.walletDelta)))
                .put("BALANCE", Backend.money(t.balanceAfter))
                .put("STATUS", dmtRemarks(t));
    }

    /** The two mPOS reports: the reader's detail record as the listing reads it. */
    private static JSONObject mpos(Txn t) throws JSONException {
        return new JSONObject()
                .put("DATE", date(t))
                .put("RESPONSEMESSAGE", "SUCCESS".equals(t.status) ? "Success" : or(f(t, "responseMessage"), "Failed"))
                .put("AMOUNT", Backend.money(t.amount > 0 ? t.amount : number(or(f(t, "amount"), f(t, "amountAuthorized")))))
                .put("RRN", f(t, "rrn"))
                .put("CARDHOLDERNAME", f(t, "cardHolderName"))
                .put("CARDNUMBER", f(t, "cardNumber"))
                .put("CARDTYPE", f(t, "cardType"))
                .put("CURRENTBALANCE", f(t, "currentBalance"))
                .put("MRCHANTREFNO", f(t, "merchantRefNo"))
                .put("PAYMENTMETHOD", f(t, "paymentMethod"));
    }

    // ---- helpers ----

    private static String dmtRemarks(Txn t) {
        if ("DMT_REFUND".equals(t.type)) return "REFUNDED";
        if ("SUCCESS".equals(t.status)) return "CREDITED";
        return t.fields.optBoolean("refunded") ? "REFUNDED" : t.status;
    }

    /** The error column: the job's own error code, else "0" for a success and its remarks otherwise. */
    private static String error(Txn t) {
        return or(f(t, "error"), "SUCCESS".equals(t.status) ? "0" : f(t, "remarks"));
    }

    private static double fees(Txn t) {
        return "DMT".equals(t.type) ? number(f(t, "serviceCharge")) : 0;
    }

    static String service(String type) {
        switch (type) {
            case "RECHARGE": return "RECHARGE";
            case "ELECTRICITY": return "ELECTRICITY BILL";
            case "TOPUP": return "WALLET TOPUP";
            case "SETTLEMENT": return "SETTLEMENT";
            case "DMT": return "MONEY TRANSFER";
            case "DMT_REFUND": return "MONEY TRANSFER REFUND";
            case "AEPS_BALANCE": return "AEPS BALANCE ENQUIRY";
            case "AEPS_DEPOSIT": return "AEPS CASH DEPOSIT";
            case "AEPS_WITHDRAW": return "AEPS CASH WITHDRAW";
            case "AEPS_MINI": return "AEPS MINI STATEMENT";
            case "MPOS_BALANCE": return "MPOS BALANCE ENQUIRY";
            case "MPOS_WITHDRAW": return "MPOS CASH WITHDRAW";
            default: return type;
        }
    }

    static String date(Txn t) {
        return AepsApi.format("dd-MM-yyyy HH:mm:ss", t.time);
    }

    /** The first non-empty of the row's fields. */
    static String f(Txn t, String... keys) {
        for (String k : keys) {
            Object v = t.fields.opt(k);
            if (v != null && v != JSONObject.NULL && !String.valueOf(v).trim().isEmpty()) return String.valueOf(v);
        }
        return "";
    }

    private static String or(String v, String otherwise) {
        return v.isEmpty() ? otherwise : v;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
