// Stand-in for the app's backend server: mobile recharge, electricity bills, wallet top-up requests and settlement.
package com.app.paythrough.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class PaymentsApi {

    private final Backend b;
    private int nextSession = 1;

    private PaymentsApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        PaymentsApi api = new PaymentsApi(b);
        b.register("rechargeVendorList", api::rechargeVendorList);
        b.register("recharge", api::recharge);
        b.register("jioRecharge", api::jioRecharge);
        b.register("electricityVendor", api::electricityVendor);
        b.register("electricityBill", api::electricityBill);
        b.register("fetchWadminAccountInfo", api::fetchWadminAccountInfo);
        b.register("createTopUp", api::createTopUp);
        b.register("getSettlementData", api::getSettlementData);
        b.register("crateSettlement", api::crateSettlement);
    }

    // ---- recharge ----

    private JSONObject rechargeVendorList(Call c) throws Exception {
        return Backend.reply("200", "Success").put("vendorList", b.data("recharge").getJSONArray("vendorList"));
    }

    /** apiMethod fetch{Airtel,Idea,Vodafone}Circle / fetch{...}Plan / payment / requery. */
    private JSONObject recharge(Call c) throws Exception {
        String method = c.param("apiMethod");
        if (method.matches("fetch(Airtel|Idea|Vodafone)Circle")) {
            JSONArray circles = b.data("recharge").getJSONArray("circles");
            JSONArray out = new JSONArray();
            for (int i = 0; i < circles.length(); i++) out.put(new JSONObject().put("circleName", circles.getString(i)));
            return Backend.reply("200", "Success").put("circleDetails", out);
        }
        if (method.matches("fetch(Airtel|Idea|Vodafone)Plan")) {
            String vendor = method.substring(5, method.length() - 4).toLowerCase(Locale.ROOT);
            if (!c.param("mobileNumber").matches("[6-9][0-9]{9}")) return Backend.reply("202", "Invalid mobile number");
            JSONArray plans = b.data("recharge").getJSONObject("plans").getJSONArray(vendor);
            JSONArray out = new JSONArray();
            for (int i = 0; i < plans.length(); i++) {
                if (plans.getJSONObject(i).optString("circleName").equalsIgnoreCase(c.param("circleName"))) out.put(plans.getJSONObject(i));
            }
            return Backend.reply("200", "Success").put("planDetails", out);
        }
        if (method.equals("payment")) return pay(c, c.param("vendor"), null);
        if (method.equals("requery")) return requery(c, "RECHARGE", true);
        return Backend.reply("405", "Unknown apiMethod " + method);
    }

    /** apiMethod fetchPlan (plans for the number's circle) / payment (with planId) / requery. */
    private JSONObject jioRecharge(Call c) throws Exception {
        String method = c.param("apiMethod");
        if (method.equals("fetchPlan")) {
            JSONObject r = up("200", "Success");
            String mobile = c.param("mobileNumber");
            if (!mobile.matches("[6-9][0-9]{9}")) {
                return r.put("ERROR", "1").put("RESULT", "1").put("ERRORMESSAGE", "Invalid mobile number");
            }
            String circle = circleOf(mobile);
            JSONArray plans = b.data("recharge").getJSONObject("plans").getJSONArray("jio");
            JSONArray out = new JSONArray();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                out.put(new JSONObject().put("id", p.getString("id")).put("circle", circle).put("price", p.getString("price"))
                        .put("description", p.getString("description")).put("name", p.getString("name")));
            }
            return r.put("ERROR", "0").put("RESULT", "0").put("ADDINFO", new JSONObject().put("planOffering", out));
        }
        if (method.equals("payment")) {
            JSONArray plans = b.data("recharge").getJSONObject("plans").getJSONArray("jio");
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                if (p.getString("id").equals(c.param("planId"))) {
                    if (amount(c.param("amount")) != Double.parseDouble(p.getString("price"))) {
                        return up("202", "Amount does not match the plan " + p.getString("id"));
                    }
                    return pay(c, c.param("vendor"), p);
                }
            }
            return up("202", "Unknown plan id");
        }
        if (method.equals("requery")) return requery(c, "RECHARGE", true);
        return Backend.reply("405", "Unknown apiMethod " + method);
    }

    private String circleOf(String mobile) throws Exception {
        JSONObject recharge = b.data("recharge");
        return recharge.getJSONObject("numberSeries").optString(mobile.substring(0, 2), recharge.getString("defaultCircle"));
    }

    /** Debits the wallet and records the recharge; answers with the upper-case keys the screens read. */
    private JSONObject pay(Call c, String vendor, JSONObject jioPlan) throws Exception {
        JSONObject v = find(b.data("recharge").getJSONArray("vendorList"), "name", vendor);
        String mobile = c.param("mobileNumber");
        double amount = amount(c.param("amount"));
        if (v == null) return up("202", "Unknown operator " + vendor);
        if (v.optString("isblock").equals("1")) return up("202", "This operator is currently not available");
        if (!mobile.matches("[6-9][0-9]{9}")) return up("202", "Invalid mobile number");
        if (!(amount > 0)) return up("202", "Invalid amount");
        String operator = vendor.toUpperCase(Locale.ROOT);
        JSONObject fields = new JSONObject().put("mobileNumber", mobile).put("vendor", vendor.toLowerCase(Locale.ROOT))
                .put("operator", operator).put("amount", Backend.money(amount)).put("sessionId", session("RC"))
                .put("error", "0").put("remarks", "Recharge successful");
        if (jioPlan != null) fields.put("planId", jioPlan.getString("id")).put("circle", circleOf(mobile));
        Txn t;
        synchronized (b) {
            if (c.agent.wallet() < amount) return up("402", "Insufficient wallet balance");
            t = b.record(c.agent, "RECHARGE", amount, -amount, "SUCCESS", fields);
        }
        fields.put("transactionId", t.id);
        return up("200", "Recharge successful").put("ERROR", "0").put("RESULT", "0").put("TRNXSTATUS", "SUCCESS")
                .put("SESSION", fields.getString("sessionId")).put("TRANSID", t.id).put("OPERATOR", operator)
                .put("NUMBER", mobile).put("AMOUNT", Backend.money(amount)).put("DATE", date(t.time))
                .put("REMARKS", "Recharge successful");
    }

    /** sessionId (+ vendor) of a recorded recharge or bill payment of this agent. */
    private JSONObject requery(Call c, String type, boolean withMessage) throws Exception {
        Txn t = b.find(c.param("sessionId"));
        if (t == null || !t.type.equals(type) || !t.agentId.equals(c.agent.id())
                || !t.fields.optString("vendor").equalsIgnoreCase(c.param("vendor"))) {
            return Backend.reply("204", "No transaction found for this session id and provider");
        }
        JSONObject r = new JSONObject().put("DATE", date(t.time)).put("SESSION", t.fields.optString("sessionId"))
                .put("REMARKS", t.status + ": " + t.fields.optString("remarks")).put("AMOUNT", Backend.money(t.amount));
        if (withMessage) r.put("ERRORMESSAGE", t.status.equals("SUCCESS") ? "Transaction successful" : "Transaction " + t.status);
        return Backend.reply("200", "Success").put("requeryResponse", r);
    }

    // ---- electricity ----

    private JSONObject electricityVendor(Call c) throws Exception {
        return Backend.reply("200", "Success").put("vendorList", b.data("electricity").getJSONArray("vendorList"));
    }

    /** apiMethod fetchBill (amount due for requestNumber) / payment / requery. */
    private JSONObject electricityBill(Call c) throws Exception {
        String method = c.param("apiMethod");
        if (method.equals("requery")) return requery(c, "ELECTRICITY", false);
        if (!method.equals("fetchBill") && !method.equals("payment")) return Backend.reply("405", "Unknown apiMethod " + method);
        String vendor = c.param("vendor");
        JSONObject provider = find(b.data("electricity").getJSONArray("vendorList"), "name", vendor);
        if (provider == null) return up("202", "Unknown provider " + vendor);
        if (provider.optString("isblock").equals("1")) return up("202", "This biller is currently not available");
        JSONObject bills = b.data("electricity").getJSONObject("bills").optJSONObject(provider.getString("name"));
        JSONObject bill = bills == null ? null : bills.optJSONObject(c.param("requestNumber"));
        String problem = null;
        if (bill == null) problem = "No bill found for " + provider.optString("parameterRequired") + " " + c.param("requestNumber");
        else if (bill.has("extraParam") && !bill.getString("extraParam").equals(c.param("extraParam")))
            problem = provider.optString("secondParameterRequired") + " does not match";
        else if (!(amount(bill.getString("amountDue")) > 0)) problem = "No amount due for this consumer";
        if (method.equals("fetchBill")) {
            if (problem != null) return up("200", "Bill fetched").put("billFetchPrice", "N/A").put("billFetchErrMsg", problem);
            return up("200", "Bill fetched").put("billFetchPrice", bill.getString("amountDue"))
                    .put("customerName", bill.optString("customerName")).put("dueDate", bill.optString("dueDate"));
        }
        if (problem != null) return up("202", problem);
        double amount = amount(c.param("amount"));
        double due = amount(bill.getString("amountDue"));
        if (!(amount > 0)) return up("202", "Invalid amount");
        if (amount > due) return up("202", "Amount is more than the amount due " + Backend.money(due));
        if (amount != due && provider.optString("billAcceptance").toLowerCase(Locale.ROOT).contains("full only")) {
            return up("202", "This biller accepts the full amount due " + Backend.money(due) + " only");
        }
        JSONObject fields = new JSONObject().put("vendor", provider.getString("name")).put("consumerNumber", c.param("requestNumber"))
                .put("extraParam", c.param("extraParam")).put("mobileNumber", c.param("mobileNumber"))
                .put("customerName", bill.optString("customerName")).put("amount", Backend.money(amount))
                .put("sessionId", session("EB")).put("remarks", "Bill paid successfully");
        Txn t;
        synchronized (b) {
            if (c.agent.wallet() < amount) return up("402", "Insufficient wallet balance");
            t = b.record(c.agent, "ELECTRICITY", amount, -amount, "SUCCESS", fields);
            bill.put("amountDue", Backend.money(due - amount));
        }
        fields.put("transactionId", t.id);
        return up("200", "Bill paid successfully").put("ERROR", "0").put("RESULT", "0").put("TRNXSTATUS", "SUCCESS")
                .put("SESSION", fields.getString("sessionId")).put("TRANSID", t.id)
                .put("CONSUMER", c.param("requestNumber")).put("CUSTOMER", bill.optString("customerName"))
                .put("AMOUNT", Backend.money(amount)).put("DATE", date(t.time)).put("REMARKS", "Bill paid successfully");
    }

    // ---- top-up ----

    private JSONObject fetchWadminAccountInfo(Call c) throws Exception {
        return Backend.reply("200", "Success").put("companyAccountInfo", b.data("company").getJSONObject("companyAccountInfo"));
    }

    /** Records a top-up request (pending: the wallet is credited once the company confirms the deposit). */
    private JSONObject createTopUp(Call c) throws Exception {
        String type = c.param("transactionType");
        double amount = c.param("amount").matches("[0-9]+") ? Double.parseDouble(c.param("amount")) : 0;
        String reference;
        switch (type) {
            case "IMPS": reference = c.param("rrnNumber"); break;
            case "NEFT": case "RTGS": reference = c.param("utrNumber"); break;
            case "CASH DEPOSIT": reference = c.param("remarks"); break;
            default: return Backend.reply("202", "Unknown transfer type " + type);
        }
        if (!(amount > 0)) return Backend.reply("202", "Invalid amount");
        if (reference.isEmpty()) return Backend.reply("202", "Reference can not be empty");
        synchronized (b) {
            if (!type.equals("CASH DEPOSIT")) {
                for (Txn t : b.ledger(null, "TOPUP", null, null)) {
                    if (t.fields.optString("reference").equals(reference) && !t.fields.optString("transactionType").equals("CASH DEPOSIT")) {
                        return Backend.reply("208", "A top-up with reference " + reference + " already exists");
                    }
                }
            }
            JSONObject fields = new JSONObject().put("amount", Backend.money(amount)).put("transactionType", type)
                    .put("utrNumber", c.param("utrNumber")).put("rrnNumber", c.param("rrnNumber")).put("remarks", c.param("remarks"))
                    .put("reference", reference);
            Txn t = b.record(c.agent, "TOPUP", amount, 0, "PENDING", fields);
            fields.put("requestId", t.id);
            return Backend.reply("200", "Top-up request " + t.id + " of Rs " + Backend.money(amount) + " submitted");
        }
    }

    // ---- settlement ----

    /** The wallet above the minimum balance, up to what is left of today's settlement limit. */
    private double settlementAllowed(Agent a) throws Exception {
        double settledToday = 0;
        for (Txn t : b.ledger(a, "SETTLEMENT", new Date(), new Date())) {
            if (t.status.equals("SUCCESS")) settledToday += t.amount;
        }
        double aboveMinimum = a.wallet() - b.data("settlement").getDouble("minimumBalance");
        double leftToday = b.data("settlement").getDouble("dailyLimit") - settledToday;
        return Math.max(0, Math.floor(Math.min(aboveMinimum, leftToday) * 100) / 100);
    }

    private JSONObject getSettlementData(Call c) throws Exception {
        double allowed = settlementAllowed(c.agent);
        JSONObject account = c.agent.data.optJSONObject("settlementAccount");
        JSONObject r = allowed > 0
                ? Backend.reply("200", "Success").put("settlementAllowed", Backend.money(allowed))
                : Backend.reply("400", "Settlement is not allowed: the wallet must keep Rs "
                        + Backend.money(b.data("settlement").getDouble("minimumBalance")) + " and at most Rs "
                        + Backend.money(b.data("settlement").getDouble("dailyLimit")) + " is settled a day").put("settlementAllowed", "0");
        r.put("walletBalance", Backend.money(c.agent.wallet()));
        if (account != null) r.put("bank", account.optString("bank")).put("accountNo", account.optString("accountNo")).put("ifsc", account.optString("ifsc"));
        return r;
    }

    /** Settles amount (up to the allowed figure) to the agent's bank account: debits the wallet and records it. */
    private JSONObject crateSettlement(Call c) throws Exception {
        if (!c.param("serviceId").equals(b.data("settlement").getString("serviceId"))) return Backend.reply("202", "Unknown service id");
        double amount = amount(c.param("amount"));
        JSONObject account = c.agent.data.optJSONObject("settlementAccount");
        if (!(amount > 0)) return Backend.reply("202", "Invalid amount");
        if (account == null) return Backend.reply("202", "No settlement account on record");
        synchronized (b) {
            double allowed = settlementAllowed(c.agent);
            if (amount > allowed) return Backend.reply("402", "Amount is more than the settlement allowed (Rs " + Backend.money(allowed) + ")");
            JSONObject fields = new JSONObject().put("amount", Backend.money(amount)).put("serviceId", c.param("serviceId"))
                    .put("bank", account.optString("bank")).put("accountNo", account.optString("accountNo")).put("ifsc", account.optString("ifsc"))
                    .put("remarks", "Settlement to bank account");
            Txn t = b.record(c.agent, "SETTLEMENT", amount, -amount, "SUCCESS", fields);
            fields.put("settlementId", t.id);
            return Backend.reply("200", "Settlement " + t.id + " of Rs " + Backend.money(amount) + " sent to "
                    + account.optString("bank") + " A/C " + account.optString("accountNo"));
        }
    }

    // ---- helpers ----

    /** {"RESPONSECODE":code,"RESPONSEMESSAGE":message}, the keys of the payment and bill-fetch replies. */
    private static JSONObject up(String code, String message) throws Exception {
        return new JSONObject().put("RESPONSECODE", code).put("RESPONSEMESSAGE", message);
    }

    /** The amount, or NaN when it is not a plain number. */
    static double amount(String s) {
        return s != null && s.matches("[0-9]+(\\.[0-9]{1,2})?") ? Double.parseDouble(s) : Double.NaN;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optString(key).equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** A 20-character session id: prefix, time, counter (Requery asks for the provider at 20 characters). */
    private synchronized String session(String prefix) {
        return prefix + new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", nextSession++);
    }

    static String date(Date d) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ROOT).format(d);
    }
}
