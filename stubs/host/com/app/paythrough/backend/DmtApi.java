// Stand-in for the app's backend server: money transfer (DMT) senders, receivers, OTPs, transfers, refunds and requery.
package com.app.paythrough.backend;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Senders and their receivers live in dmt.json (in memory). Every OTP goes to the sender's mobile:
 * it is issued under the key "dmt:" + sender mobile (Backend.lastOtp reads it), and the sender's
 * "pendingOtp" says what it is for ("verify:", "delete:" + receiverId, "refund:" + transaction id).
 */
final class DmtApi {

    private final Backend b;
    private long nextSender, nextReceiver, nextRef = 1;

    private DmtApi(Backend b) {
        this.b = b;
        long s = 100000, r = 200000;
        JSONArray senders = senders();
        for (int i = 0; i < senders.length(); i++) {
            JSONObject sender = senders.optJSONObject(i);
            s = Math.max(s, number(sender.optString("senderId")));
            JSONArray receivers = sender.optJSONArray("receivers");
            for (int j = 0; receivers != null && j < receivers.length(); j++) {
                r = Math.max(r, number(receivers.optJSONObject(j).optString("receiverId")));
            }
        }
        nextSender = s + 1;
        nextReceiver = r + 1;
    }

    static void register(Backend b) {
        DmtApi api = new DmtApi(b);
        b.register("serachSender", api::serachSender);
        b.register("createSender", api::createSender);
        b.register("createReceiver", api::createReceiver);
        b.register("resendOtp", api::resendOtp);
        b.register("validateOtp", api::validateOtp);
        b.register("deleteReceiver", api::deleteReceiver);
        b.register("deleteReceiverOTP", api::deleteReceiverOTP);
        b.register("pay", api::pay);
        b.register("initiateRefund", api::initiateRefund);
        b.register("createRefund", api::createRefund);
        b.register("createRequery", api::createRequery);
    }

    // ---- senders and receivers ----

    private JSONObject serachSender(Call c) throws Exception {
        String mobile = c.param("mobileNumber");
        if (!mobile.matches("[6-9][0-9]{9}")) return Backend.reply("202", "Invalid mobile number");
        synchronized (b) {
            JSONObject s = sender("mobileNumber", mobile);
            if (s == null) return Backend.reply("204", "Mobile Number not Register");
            double consumed = consumed(s);
            JSONObject details = new JSONObject().put("name", s.getString("name")).put("csrId", s.optString("csrId"))
                    .put("senderId", s.getString("senderId")).put("mobileNumber", mobile)
                    .put("consumedLimit", Backend.money(consumed))
                    .put("remainingLimit", Backend.money(b.data("dmt").getDouble("monthlyLimit") - consumed))
                    .put("kycStatus", s.optString("kycStatus")).put("status", s.optString("status"));
            JSONArray list = new JSONArray();
            JSONArray receivers = s.getJSONArray("receivers");
            for (int i = 0; i < receivers.length(); i++) {
                JSONObject r = receivers.getJSONObject(i);
                list.put(new JSONObject().put("name", r.getString("name")).put("receiverId", r.getString("receiverId"))
                        .put("accountNumber", r.getString("accountNumber")).put("ifsc", r.getString("ifsc"))
                        .put("bankName", r.optString("bankName")).put("status", r.getString("status")));
            }
            return Backend.reply("200", "Sender found").put("SenderDetails", details).put("ReceiverDetails", list);
        }
    }

    private JSONObject createSender(Call c) throws Exception {
        String mobile = c.param("mobileNumber"), name = c.param("name").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) return Backend.reply("202", "Invalid mobile number");
        synchronized (b) {
            if (name.isEmpty()) return status("Sender registration failed", "0", "Sender name is required");
            if (sender("mobileNumber", mobile) != null) return status("Sender registration failed", "0", "Sender " + mobile + " is already registered");
            String id = "RM" + (nextSender++);
            senders().put(new JSONObject().put("senderId", id).put("name", name).put("mobileNumber", mobile)
                    .put("csrId", c.agent.csrId()).put("address", c.param("address")).put("pincode", c.param("pincode"))
                    .put("city", c.param("city")).put("state", c.param("state")).put("kycStatus", "NO").put("status", "1")
                    .put("receivers", new JSONArray()));
            return statusWith("Sender registered successfully", "1", "Sender " + name + " registered", "remitterid", id);
        }
    }

    /** Adds a receiver (name, accountNumber, ifsc, bankName) to senderId; it stays unverified (status "0") until validateOtp. */
    private JSONObject createReceiver(Call c) throws Exception {
        String name = c.param("name").trim(), account = c.param("accountNumber").trim();
        String ifsc = c.param("ifsc").trim().toUpperCase(Locale.ROOT), bankName = c.param("bankName").trim();
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            if (s == null) return Backend.reply("202", "Unknown sender");
            JSONArray receivers = s.getJSONArray("receivers");
            String problem = null;
            if (name.isEmpty()) problem = "Receiver name is required";
            else if (!account.matches("[0-9]{9,18}")) problem = "Invalid account number";
            else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) problem = "Invalid IFSC code";
            else if (receivers.length() >= 10) problem = "You have reached maximum receiver";
            for (int i = 0; problem == null && i < receivers.length(); i++) {
                JSONObject r = receivers.getJSONObject(i);
                if (r.getString("accountNumber").equals(account) && r.getString("ifsc").equals(ifsc)) problem = "Receiver already exists";
            }
            if (problem != null) return status("Receiver not added", "0", problem);
            String id = "BN" + (nextReceiver++);
            receivers.put(new JSONObject().put("receiverId", id).put("name", name).put("accountNumber", account)
                    .put("ifsc", ifsc).put("bankName", bankName).put("status", "0"));
            return statusWith("Receiver added successfully", "1", "Receiver " + name + " added; verify it with OTP", "receiverId", id);
        }
    }

    /** Sends a verification OTP for the receiver. */
    private JSONObject resendOtp(Call c) throws Exception {
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            JSONObject r = receiver(s, c.param("receiverId"));
            if (r == null) return token(c, Backend.reply("202", "Unknown sender or receiver"));
            if (r.getString("status").equals("1")) return token(c, status("OTP not sent", "0", "Receiver is already verified"));
            sendOtp(s, "verify:" + r.getString("receiverId"));
            return token(c, status("OTP sent", "1", "OTP sent to " + mask(s.getString("mobileNumber"))));
        }
    }

    private JSONObject validateOtp(Call c) throws Exception {
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            JSONObject r = receiver(s, c.param("receiverId"));
            if (r == null) return Backend.reply("202", "Unknown sender or receiver");
            if (!otpOk(s, "verify:" + r.getString("receiverId"), c.param("otp"))) return status("Receiver not verified", "0", "Invalid OTP");
            r.put("status", "1");
            return status("Receiver verified successfully", "1", "Receiver " + r.getString("name") + " verified");
        }
    }

    /** Sends the OTP that deleteReceiverOTP needs. */
    private JSONObject deleteReceiver(Call c) throws Exception {
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            JSONObject r = receiver(s, c.param("receiverId"));
            if (r == null) return token(c, Backend.reply("202", "Unknown sender or receiver"));
            sendOtp(s, "delete:" + r.getString("receiverId"));
            return token(c, Backend.reply("200", "OTP sent to " + mask(s.getString("mobileNumber"))));
        }
    }

    private JSONObject deleteReceiverOTP(Call c) throws Exception {
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            JSONObject r = receiver(s, c.param("receiverId"));
            if (r == null) return Backend.reply("202", "Unknown sender or receiver");
            if (!otpOk(s, "delete:" + r.getString("receiverId"), c.param("otp"))) return Backend.reply("202", "Invalid OTP");
            JSONArray receivers = s.getJSONArray("receivers");
            for (int i = 0; i < receivers.length(); i++) {
                if (receivers.getJSONObject(i) == r) {
                    receivers.remove(i);
                    break;
                }
            }
            return Backend.reply("200", "Receiver deleted successfully");
        }
    }

    // ---- transfer ----

    /**
     * IMPS transfer of amount to a verified receiver: debits amount + charge; a bank that is down fails the transfer
     * (refundable) and gives no requery answer, so the reply has no requeryResponse.
     */
    private JSONObject pay(Call c) throws Exception {
        String amountText = c.param("amount");
        synchronized (b) {
            JSONObject s = sender("senderId", c.param("senderId"));
            JSONObject r = receiver(s, c.param("receiverId"));
            if (r == null) return Backend.reply("202", "Unknown sender or receiver");
            if (!r.getString("status").equals("1")) return Backend.reply("202", "Receiver is not verified");
            if (!amountText.matches("[0-9]{1,7}") || Integer.parseInt(amountText) < 1) return Backend.reply("202", "Invalid amount");
            int amount = Integer.parseInt(amountText);
            double remaining = b.data("dmt").getDouble("monthlyLimit") - consumed(s);
            if (amount > remaining) return Backend.reply("202", "Amount is more than the sender's remaining limit " + Backend.money(remaining));
            int charge = Math.min(50, Math.max(10, amount / 100));
            int gross = amount + charge;
            if (c.agent.wallet() < gross) return Backend.reply("402", "Insufficient wallet balance");

            JSONObject bank = bank(r.getString("ifsc"));
            boolean ok = bank == null || !bank.optString("status").equals("DOWN");
            String bankName = bank != null ? bank.getString("name") : r.optString("bankName");
            String remarks = ok ? "Transaction Successful" : "Beneficiary bank is not available";
            String ref = String.format(Locale.ROOT, "CP%012d", nextRef++);
            String rrn = ok ? String.format(Locale.ROOT, "%012d", (long) (Math.random() * 1e12)) : "";
            JSONObject fields = new JSONObject().put("transactionType", "IMPS")
                    .put("senderId", s.getString("senderId")).put("senderName", s.getString("name"))
                    .put("senderMobile", s.getString("mobileNumber")).put("receiverId", r.getString("receiverId"))
                    .put("receiverName", r.getString("name")).put("accountNumber", r.getString("accountNumber"))
                    .put("ifsc", r.getString("ifsc")).put("bankName", bankName)
                    .put("amount", String.valueOf(amount)).put("serviceCharge", String.valueOf(charge)).put("grossAmount", String.valueOf(gross))
                    .put("channelPartnerRefNo", ref).put("bankRefNo", rrn).put("npciResponseCode", ok ? "00" : "91")
                    .put("paymentStatus", ok ? "1" : "3").put("remarks", remarks);
            Txn t = b.record(c.agent, "DMT", amount, -gross, ok ? "SUCCESS" : "FAILED", fields);
            fields.put("transactionId", t.id);
            String date = PaymentsApi.date(t.time);
            String branch = "BRANCH " + r.getString("ifsc").substring(5);
            return Backend.reply("200", ok ? "Transaction Successful" : "Transaction Failed")
                    .put("transactionType", "IMPS")
                    .put("paymentStatus", ok ? "1" : "3")
                    .put("paymentRemarks", ok ? "Transaction Successful" : "Transaction failed, refund can be claimed")
                    .putOpt("requeryResponse", !ok ? null : new JSONObject().put("bcagent", c.agent.csrId()).put("bcagentname", c.agent.data.optString("name"))
                            .put("remittername", s.getString("name")).put("remittermblno", s.getString("mobileNumber"))
                            .put("beneficiaryname", r.getString("name")).put("bank", bankName).put("ifsccode", r.getString("ifsc"))
                            .put("accountnumber", r.getString("accountNumber")).put("branch", branch).put("transactondt", date))
                    .put("apiResponse", new JSONObject().put("requerySenderName", s.getString("name"))
                            .put("requeryMobileNumber", s.getString("mobileNumber")).put("requeryReceiverName", r.getString("name"))
                            .put("requeryBankName", bankName).put("requeryAccountNumber", r.getString("accountNumber"))
                            .put("requeryIfscCode", r.getString("ifsc")))
                    .put("responseData", new JSONObject().put("channelpartnerrefno", ref).put("RBLtransactionid", t.id)
                            .put("status", ok ? "1" : "0").put("amount", String.valueOf(amount))
                            .put("servicecharge", String.valueOf(charge)).put("grossamount", String.valueOf(gross))
                            .put("remarks", remarks).put("bankrefno", rrn).put("NPCIResponsecode", ok ? "00" : "91")
                            .put("kycstatus", s.optString("kycStatus").equals("YES") ? "1" : "0"));
        }
    }

    // ---- refund and requery ----

    /** A failed, not yet refunded transfer of this agent, or null. */
    private Txn refundable(Call c) {
        Txn t = b.find(c.param("apiTransId"));
        if (t == null || !t.type.equals("DMT") || !t.agentId.equals(c.agent.id()) || !t.status.equals("FAILED")
                || t.fields.optBoolean("refunded")) return null;
        return t;
    }

    /** Sends the refund OTP to the sender of a failed transfer. */
    private JSONObject initiateRefund(Call c) throws Exception {
        synchronized (b) {
            Txn t = refundable(c);
            if (t == null) return Backend.reply("202", "No refundable transaction with this id");
            JSONObject s = sender("senderId", t.fields.getString("senderId"));
            sendOtp(s, "refund:" + t.id);
            return Backend.reply("200", "OTP sent to " + mask(s.getString("mobileNumber")));
        }
    }

    /** Credits the failed transfer's gross amount back to the wallet. */
    private JSONObject createRefund(Call c) throws Exception {
        synchronized (b) {
            Txn t = refundable(c);
            if (t == null) return Backend.reply("202", "No refundable transaction with this id");
            JSONObject s = sender("senderId", t.fields.getString("senderId"));
            if (!otpOk(s, "refund:" + t.id, c.param("otp"))) return Backend.reply("202", "Invalid OTP");
            double gross = -t.walletDelta;
            JSONObject fields = new JSONObject(t.fields.toString()).put("originalTransactionId", t.id)
                    .put("remarks", "Refund of failed transfer " + t.id);
            fields.remove("transactionId");
            Txn refund = b.record(c.agent, "DMT_REFUND", gross, gross, "SUCCESS", fields);
            fields.put("refundId", refund.id);
            t.fields.put("refunded", true).put("refundId", refund.id);
            return Backend.reply("200", "Refund of Rs " + Backend.money(gross) + " credited to your wallet");
        }
    }

    private JSONObject createRequery(Call c) throws Exception {
        synchronized (b) {
            Txn t = b.find(c.param("transId"));
            if (t == null || !t.type.equals("DMT") || !t.agentId.equals(c.agent.id())) return Backend.reply("204", "Transaction not found");
            String state = t.fields.optBoolean("refunded") ? "REFUNDED" : t.status;
            String bankRemarks = t.fields.optString("remarks")
                    + (t.fields.optString("bankRefNo").isEmpty() ? "" : ", RRN " + t.fields.optString("bankRefNo"))
                    + (t.fields.optBoolean("refunded") ? ", refunded by " + t.fields.optString("refundId") : "");
            return Backend.reply("200", "Success").put("apiTransId", t.id).put("paymentRemarks", state).put("bankRemarks", bankRemarks);
        }
    }

    // ---- helpers ----

    private JSONArray senders() {
        return b.data("dmt").optJSONArray("senders");
    }

    private JSONObject sender(String key, String value) {
        JSONArray senders = senders();
        for (int i = 0; i < senders.length(); i++) {
            if (senders.optJSONObject(i).optString(key).equals(value)) return senders.optJSONObject(i);
        }
        return null;
    }

    private static JSONObject receiver(JSONObject sender, String receiverId) {
        JSONArray receivers = sender == null ? null : sender.optJSONArray("receivers");
        for (int i = 0; receivers != null && i < receivers.length(); i++) {
            if (receivers.optJSONObject(i).optString("receiverId").equals(receiverId)) return receivers.optJSONObject(i);
        }
        return null;
    }

    private JSONObject bank(String ifsc) {
        JSONArray banks = b.data("dmt").optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            if (ifsc.startsWith(banks.optJSONObject(i).optString("ifscPrefix"))) return banks.optJSONObject(i);
        }
        return null;
    }

    private void sendOtp(JSONObject sender, String purpose) throws Exception {
        b.issueOtp("dmt:" + sender.getString("mobileNumber"));
        sender.put("pendingOtp", purpose);
    }

    private boolean otpOk(JSONObject sender, String purpose, String otp) {
        if (!purpose.equals(sender.optString("pendingOtp"))) return false;
        if (!b.checkOtp("dmt:" + sender.optString("mobileNumber"), otp)) return false;
        sender.remove("pendingOtp");
        return true;
    }

    /** This calendar month's transfers of the sender, less the refunded ones. */
    private double consumed(JSONObject sender) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        double sum = 0;
        for (Txn t : b.ledger(null, "DMT", month.getTime(), new Date())) {
            if (t.fields.optString("senderId").equals(sender.optString("senderId")) && !t.fields.optBoolean("refunded")) sum += t.amount;
        }
        return sum;
    }

    /** responseCode 200 with responseData {status, description}. */
    private static JSONObject status(String message, String status, String description) throws Exception {
        return Backend.reply("200", message).put("responseData", new JSONObject().put("status", status).put("description", description));
    }

    private static JSONObject statusWith(String message, String status, String description, String key, String value) throws Exception {
        JSONObject r = status(message, status, description);
        r.getJSONObject("responseData").put(key, value);
        return r;
    }

    /** The caller's session token under JWTTOKEN, which DMTReceiverListAdapter saves from these replies. */
    private static JSONObject token(Call c, JSONObject reply) throws Exception {
        return reply.put("JWTTOKEN", c.headers.getOrDefault("jwttoken", ""));
    }

    private static String mask(String mobile) {
        return "XXXXXX" + mobile.substring(mobile.length() - 4);
    }

    private static long number(String id) {
        String digits = id.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
