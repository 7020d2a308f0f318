// Stand-in for the app's backend server: the AEPS (Aadhaar banking) endpoints, over the Aadhaar-linked accounts of stubs/data/aadhaar_accounts.json and the banks of stubs/data/banks.json.
package com.app.paythrough.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * aepsTwoFactorCheckUrl / aepsTwoFactorAuthUrl: the agent's daily two-factor check (kept in Agent.data
 * "aepsTwoFactorDate"), getBankList, balanceEnquiry (serviceId 310000 balance, 210000 cash deposit), withdraw
 * (010000) and miniStatement (380000). Money moves between the customer's account and the agent's wallet.
 * A decline by the bank (no account there: 52, too little balance: 51) carries its apiResponseCode, as a success carries 00.
 */
final class AepsApi {

    static final String BALANCE = "310000", DEPOSIT = "210000", WITHDRAW = "010000", MINI = "380000";

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    private int stan = 0;

    private AepsApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        AepsApi api = new AepsApi(b);
        b.register("aepsTwoFactorCheckUrl", api::twoFactorCheck);
        b.register("aepsTwoFactorAuthUrl", api::twoFactorAuth);
        b.register("getBankList", api::bankList);
        b.register("balanceEnquiry", c -> api.transact(c, c.param("serviceId"), BALANCE, DEPOSIT));
        b.register("withdraw", c -> api.transact(c, c.param("serviceId"), WITHDRAW));
        b.register("miniStatement", c -> api.transact(c, c.param("serviceId"), MINI));
    }

    // ---- two-factor authentication ----

    private JSONObject twoFactorCheck(Call c) {
        String csrId = c.param("csrId");
        if (!csrId.isEmpty() && !csrId.equals(c.agent.csrId())) {
            return Backend.reply("404", "CSR id " + csrId + " does not belong to this account");
        }
        synchronized (b) {
            if (today().equals(c.agent.data.optString("aepsTwoFactorDate"))) {
                return Backend.reply("200", "Two factor authentication is done for today");
            }
        }
        return Backend.reply("202", "Two factor authentication is pending for today");
    }

    private JSONObject twoFactorAuth(Call c) throws JSONException {
        String csrId = c.param("csrId");
        if (blocked(c.agent, "aeps")) return twoFactorReply("0", "202", "AEPS is not available for your account");
        if (!csrId.equals(c.agent.csrId())) {
            return twoFactorReply("0", "404", "CSR id " + csrId + " does not belong to this account");
        }
        String[] resp = pidResp(c.param("biometricData"));
        if (resp == null) {
            return twoFactorReply("0", "422", "Biometric data is not a valid PID block");
        }
        if (!"0".equals(resp[0])) {
            return twoFactorReply("0", resp[0], "Biometric scan failed (error code " + resp[0] + ": " + resp[1] + "). Please scan again");
        }
        synchronized (b) {
            c.agent.data.put("aepsTwoFactorDate", today());
        }
        return twoFactorReply("1", "00", "Two factor authentication successful");
    }

    /** The auth screen reads lower-case status/responsecode/responsemessage; the camel-case pair is kept for the common checks. */
    private static JSONObject twoFactorReply(String status, String code, String message) throws JSONException {
        return Backend.reply("1".equals(status) ? "200" : "406", message)
                .put("status", status).put("responsecode", code).put("responsemessage", message);
    }

    // ---- bank list ----

    private JSONObject bankList(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray banks = b.data("banks").optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            out.put(new JSONObject().put("bank_name", bank.optString("bank_name")).put("bank_iin", bank.optString("bank_iin")));
        }
        return Backend.reply("200", "Bank list").put("JWTTOKEN", token(c)).put("bankList", out);
    }

    // ---- transactions ----

    /** One AEPS transaction of the given serviceId, which must be one of those the endpoint serves. */
    private JSONObject transact(Call c, String serviceId, String... served) throws JSONException {
        boolean known = false;
        for (String s : served) known |= s.equals(serviceId);
        if (!known) return Backend.reply("422", "Service id " + serviceId + " is not served here");
        if (blocked(c.agent, "aeps")) return Backend.reply("202", "AEPS is not available for your account");
        synchronized (b) {
            if (!today().equals(c.agent.data.optString("aepsTwoFactorDate"))) {
                return Backend.reply("406", "Please complete AEPS two factor authentication for today first");
            }
        }

        String aadhaar = c.param("aadhaarNumber").trim();
        if (!aadhaar.matches("[2-9][0-9]{11}") || !verhoeff(aadhaar)) {
            return Backend.reply("422", "Invalid Aadhaar number");
        }
        String iin = c.param("bankId").trim();
        JSONObject bank = bank(iin);
        if (bank == null) return Backend.reply("404", "Unknown bank (IIN " + iin + ")");

        String[] resp = pidResp(c.param("biometricData"));
        if (resp == null) return Backend.reply("422", "Biometric data is not a valid PID block");
        if (!"0".equals(resp[0])) {
            return Backend.reply("406", "Biometric scan failed (error code " + resp[0] + ": " + resp[1] + "). Please scan again");
        }

        double amount = 0;
        JSONObject limits = b.data("aadhaar_accounts").optJSONObject("limits");
        if (DEPOSIT.equals(serviceId) || WITHDRAW.equals(serviceId)) {
            String text = c.param("amount").trim();
            String kind = DEPOSIT.equals(serviceId) ? "deposit" : "withdraw";
            double min = limits == null ? 1 : limits.optDouble(kind + "Min", 1);
            double max = limits == null ? Double.MAX_VALUE : limits.optDouble(kind + "Max", Double.MAX_VALUE);
            try {
                amount = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return Backend.reply("422", "Enter a valid amount");
            }
            if (amount <= 0 || Double.isNaN(amount)) return Backend.reply("422", "Enter a valid amount");
            if (amount < min || amount > max) {
                return Backend.reply("422", "The " + kind + " amount must be between Rs. " + whole(min) + " and Rs. " + whole(max));
            }
        }

        synchronized (b) {
            JSONObject account = account(aadhaar, iin);
            if (account == null) {
                return Backend.reply("404", linked(aadhaar)
                        ? "This Aadhaar number is not linked to an account at " + bank.optString("bank_name")
                        : "This Aadhaar number is not linked to any bank account").put("apiResponseCode", "52");
            }
            double balance = account.optDouble("balance", 0);
            String type, description;
            double walletDelta = 0;
            if (BALANCE.equals(serviceId)) {
                type = "AEPS_BALANCE";
                description = "Balance Enquiry Successful";
            } else if (MINI.equals(serviceId)) {
                type = "AEPS_MINI";
                description = "Mini Statement Successful";
            } else if (DEPOSIT.equals(serviceId)) {
                if (c.agent.wallet() < amount) {
                    return Backend.reply("402", "Insufficient wallet balance (Rs. " + Backend.money(c.agent.wallet()) + ") for a deposit of Rs. " + Backend.money(amount));
                }
                type = "AEPS_DEPOSIT";
                description = "Cash Deposit Successful";
                walletDelta = -amount;
                balance = Backend.round(balance + amount);
                entry(account, "CR", amount, "AEPS CASH DEP");
            } else {
                type = "AEPS_WITHDRAW";
                if (balance < amount) {
                    JSONObject fields = fields(serviceId, aadhaar, bank, account, amount, balance, "Insufficient funds", "51", "PT" + c.agent.csrId());
                    b.record(c.agent, type, amount, 0, "FAILED", fields);
                    return Backend.reply("409", "Insufficient balance in the account for a withdrawal of Rs. " + Backend.money(amount))
                            .put("apiResponseCode", "51");
                }
                description = "Cash Withdrawal Successful";
                walletDelta = amount;
                balance = Backend.round(balance - amount);
                entry(account, "DR", amount, "AEPS CASH WDL");
            }
            account.put("balance", balance);

            JSONObject fields = fields(serviceId, aadhaar, bank, account, amount, balance, description, "00", "PT" + c.agent.csrId());
            Txn t = b.record(c.agent, type, amount, walletDelta, "SUCCESS", fields);
            fields.put("transId", t.id);

            Date now = t.time;
            JSONObject apiData = new JSONObject()
                    .put("pan", fields.getString("pan"))
                    .put("processing", serviceId)
                    .put("amount", Backend.money(amount))
                    .put("datetime", format("dd-MM-yyyy HH:mm:ss", now))
                    .put("stan", fields.getString("stan"))
                    .put("time", format("HH:mm:ss", now))
                    .put("date", format("dd-MM-yyyy", now))
                    .put("sdate", format("dd-MM-yyyy", now))
                    .put("acid", fields.getString("accountNumber"))
                    .put("trace", fields.getString("rrn"))
                    .put("auth", fields.getString("auth"))
                    .put("response", "00")
                    .put("description", description)
                    .put("terminal", fields.getString("terminal"))
                    .put("balance", Backend.money(balance));
            JSONObject reply = Backend.reply("200", description)
                    .put("apiResponseCode", "00")
                    .put("JWTTOKEN", token(c))
                    .put("apiData", apiData);
            if (MINI.equals(serviceId)) {
                JSONArray list = new JSONArray();
                JSONArray entries = account.optJSONArray("transactions");
                int n = entries == null ? 0 : entries.length();
                for (int i = n - 1; i >= 0 && i >= n - 10; i--) {   // the last ten, newest first
                    JSONObject e = entries.getJSONObject(i);
                    list.put(e.optString("date") + "  " + e.optString("type") + "  " + Backend.money(e.optDouble("amount", 0))
                            + "  " + e.optString("narration"));
                }
                reply.put("currentBalance", Backend.money(balance)).put("transactionList", list);
                fields.put("transactionList", list);
            }
            return reply;
        }
    }

    /** The ledger row's fields: what the reply gave the app, with the Aadhaar and account masked. */
    private JSONObject fields(String serviceId, String aadhaar, JSONObject bank, JSONObject account, double amount,
                              double balance, String description, String response, String terminal) throws JSONException {
        stan = (stan + 1) % 1000000;
        String stanText = String.format(Locale.ROOT, "%06d", stan);
        Calendar now = Calendar.getInstance();
        // RRN: last digit of the year, day of the year, hour, then the STAN (12 digits)
        String rrn = String.format(Locale.ROOT, "%01d%03d%02d%s", now.get(Calendar.YEAR) % 10,
                now.get(Calendar.DAY_OF_YEAR), now.get(Calendar.HOUR_OF_DAY), stanText);
        String masked = mask(aadhaar);
        return new JSONObject()
                .put("serviceId", serviceId)
                .put("aadhaarNumber", masked)
                .put("pan", bank.optString("bank_iin") + masked)
                .put("bankName", bank.optString("bank_name"))
                .put("bankIin", bank.optString("bank_iin"))
                .put("customerName", account.optString("name"))
                .put("accountNumber", mask(account.optString("accountNumber")))
                .put("amount", Backend.money(amount))
                .put("accountBalance", Backend.money(balance))
                .put("stan", stanText)
                .put("rrn", rrn)
                .put("transactionId", rrn)
                .put("auth", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)))
                .put("terminal", terminal)
                .put("response", response)
                .put("description", description);
    }

    private static void entry(JSONObject account, String type, double amount, String narration) throws JSONException {
        JSONArray list = account.optJSONArray("transactions");
        if (list == null) {
            list = new JSONArray();
            account.put("transactions", list);
        }
        list.put(new JSONObject().put("date", format("yyyy-MM-dd", new Date())).put("type", type)
                .put("amount", Backend.round(amount)).put("narration", narration));
    }

    private JSONObject bank(String iin) {
        if (iin.isEmpty()) return null;
        JSONArray banks = b.data("banks").optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            JSONObject bank = banks.optJSONObject(i);
            if (bank != null && iin.equals(bank.optString("bank_iin"))) return bank;
        }
        return null;
    }

    private JSONObject account(String aadhaar, String iin) {
        JSONArray accounts = b.data("aadhaar_accounts").optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && aadhaar.equals(a.optString("aadhaar")) && iin.equals(a.optString("bankIin"))) return a;
        }
        return null;
    }

    private boolean linked(String aadhaar) {
        JSONArray accounts = b.data("aadhaar_accounts").optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && aadhaar.equals(a.optString("aadhaar"))) return true;
        }
        return false;
    }

    // ---- PID block ----

    private static final Pattern ROOT = Pattern.compile("^\\s*(<\\?xml[^>]*\\?>\\s*)?<PidData[\\s>]");
    private static final Pattern RESP = Pattern.compile("<Resp\\s([^>]*)>");

    /** {errCode, errInfo} of PidData/Resp; null when the text is not a PidData XML. Takes '- or "-quoted attributes. */
    static String[] pidResp(String xml) {
        if (!ROOT.matcher(xml).find() || !xml.trim().endsWith("</PidData>")) return null;
        Matcher resp = RESP.matcher(xml);
        if (!resp.find()) return null;
        String errCode = attribute(resp.group(1), "errCode");
        return errCode == null ? null : new String[]{errCode.trim(), String.valueOf(attribute(resp.group(1), "errInfo"))};
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(attributes);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    // ---- helpers ----

    private static final int[][] D = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
            {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
            {6, 5, 9, 8, 7, 1, 0, 4, 3, 2}, {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
            {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}};
    private static final int[][] P = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
            {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 7, 8, 6, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
            {2, 7, 9, 3, 8, 0, 6, 4, 1, 5}, {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}};

    /** Verhoeff checksum over all digits (the last one is the check digit). */
    static boolean verhoeff(String digits) {
        int c = 0;
        for (int i = 0; i < digits.length(); i++) {
            c = D[c][P[i % 8][digits.charAt(digits.length() - 1 - i) - '0']];
        }
        return c == 0;
    }

    private static String token(Call c) {
        String t = c.headers.get("jwttoken");
        return t == null ? "" : t;
    }

    static String mask(String number) {
        int keep = Math.min(4, number.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length() - keep; i++) sb.append('X');
        return sb.append(number.substring(number.length() - keep)).toString();
    }

    private static String whole(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : Backend.money(v);
    }

    /** True when the agent's blockedServices (agents.json) holds the dashboard id. */
    static boolean blocked(Agent a, String urlIdentifier) {
        JSONArray list = a.data.optJSONArray("blockedServices");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (urlIdentifier.equals(list.optString(i))) return true;
        }
        return false;
    }

    private static String today() {
        return format("yyyy-MM-dd", new Date());
    }

    static String format(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }
}
