// Stand-in for the app's backend server: the mPOS (card reader micro-ATM) endpoints, over stubs/data/mpos.json.
package com.app.paythrough.backend;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPosUrl_fetch_services: the agent's reader activation keys and the service grid; mPosUrl_check_maintenance: the
 * maintenance flag, a new transaction reference (kept in Agent.data "mposRefs" until a transaction uses it) and the
 * amount range; mPosUrl_withdraw / mPosUrl_balanceEnquiry: record the reader's transaction detail record (a withdrawal
 * the reader approved credits the agent's wallet).
 */
final class MposApi {

    private final Backend b;
    private int nextRef = 0;

    private MposApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        MposApi api = new MposApi(b);
        b.register("mPosUrl_fetch_services", api::fetchServices);
        b.register("mPosUrl_check_maintenance", api::checkMaintenance);
        b.register("mPosUrl_withdraw", c -> api.record(c, "withdrawTransactionData", "MPOS_WITHDRAW"));
        b.register("mPosUrl_balanceEnquiry", c -> api.record(c, "balanceEnquiryTransactionData", "MPOS_BALANCE"));
    }

    private JSONObject merchant(Agent a) {
        JSONArray list = b.data("mpos").optJSONArray("merchants");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            if (m != null && a.id().equals(m.optString("agentId"))) return m;
        }
        return null;
    }

    /** Keys and services together: the dashboard reads the keys first, then the services from a second call. */
    private JSONObject fetchServices(Call c) throws JSONException {
        if (AepsApi.blocked(c.agent, "mpos")) return Backend.reply("202", "mPOS is not available for your account");
        JSONObject m = merchant(c.agent);
        if (m == null) return Backend.reply("404", "No card reader merchant account is registered for your account");
        JSONArray services = new JSONArray();
        JSONArray all = b.data("mpos").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            services.put(new JSONObject(all.getJSONObject(i).toString()));
        }
        return Backend.reply("200", "Success")
                .put("mkey", m.optString("mkey"))
                .put("pkey", m.optString("pkey"))
                .put("services", services);
    }

    private JSONObject checkMaintenance(Call c) throws JSONException {
        if (AepsApi.blocked(c.agent, "mpos")) return Backend.reply("202", "mPOS is not available for your account");
        if (merchant(c.agent) == null) return Backend.reply("404", "No card reader merchant account is registered for your account");
        JSONObject mpos = b.data("mpos");
        String mode = mpos.optString("maintenanceMode", "OFF");
        JSONObject range = mpos.optJSONObject("priceRange");
        JSONObject reply = Backend.reply("200", "OFF".equalsIgnoreCase(mode) ? "Service available" : "Service is under maintenance")
                .put("maintenanceMode", mode);
        if (!"OFF".equalsIgnoreCase(mode)) return reply;
        String ref;
        synchronized (b) {
            nextRef = (nextRef + 1) % 10000;
            ref = "MP" + AepsApi.format("yyMMddHHmmss", new Date()) + String.format("%04d", nextRef);
            JSONArray refs = c.agent.data.optJSONArray("mposRefs");
            if (refs == null) {
                refs = new JSONArray();
                c.agent.data.put("mposRefs", refs);
            }
            refs.put(ref);
        }
        return reply.put("transId", ref)
                .put("priceRange", new JSONObject()
                        .put("min", range == null ? 0 : (long) range.optDouble("min", 0))
                        .put("max", range == null ? 0 : (long) range.optDouble("max", 0)));
    }

    /** The reader's detail record under key; its merchantRefNo must be a reference this agent was given and has not used. */
    private JSONObject record(Call c, String key, String type) throws JSONException {
        JSONObject data = c.body.optJSONObject(key);
        if (data == null) return Backend.reply("422", "Missing " + key);
        String ref = data.optString("merchantRefNo", "");
        boolean withdraw = "MPOS_WITHDRAW".equals(type);
        double amount = 0;
        if (withdraw) {
            String text = data.optString("amount", "");
            if (text.trim().isEmpty()) text = data.optString("amountAuthorized", "");
            try {
                amount = Double.parseDouble(text.replace(",", "").trim());
            } catch (NumberFormatException e) {
                return Backend.reply("422", "Invalid amount in the transaction record: " + text);
            }
        }
        boolean approved = "00".equals(data.optString("responseCode")) || "APPROVED".equalsIgnoreCase(data.optString("transactionStatus"));
        JSONObject fields = new JSONObject();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            fields.put(k, data.optString(k));
        }
        if (!fields.has("transactionId")) fields.put("transactionId", ref);
        synchronized (b) {
            JSONArray refs = c.agent.data.optJSONArray("mposRefs");
            int at = -1;
            for (int i = 0; refs != null && i < refs.length(); i++) {
                if (ref.equals(refs.optString(i))) at = i;
            }
            if (at < 0) return Backend.reply("404", "Unknown or already recorded transaction reference " + ref);
            refs.remove(at);
            Txn t = b.record(c.agent, type, amount, withdraw && approved ? amount : 0, approved ? "SUCCESS" : "FAILED", fields);
            return Backend.reply("200", "Transaction recorded")
                    .put("transId", t.id)
                    .put("walletBalance", Backend.money(t.balanceAfter));
        }
    }
}
