// Stand-in for the app's backend server: the support endpoints (chat assistant, tickets, the manual ticket module), over stubs/data/support.json.
package com.app.paythrough.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tickets live in support.json "tickets" (in memory), one store for the chat and the manual module. A small support
 * desk reviews each new ticket or reply against the agent's ledger: a ticket about a transaction that succeeded, or
 * failed without taking money, is answered and Complete (it can be reopened once); one whose transaction is pending,
 * failed after a debit, unknown or of another service is Processing (the agent can reply); one without a transaction
 * waits as Pending. ticket_url is a rule-based assistant whose whole state is the context the app sends back.
 */
final class SupportApi {

    /** Ledger fields that hold a reference an agent may quote for a transaction. */
    private static final String[] REF_KEYS = {"transactionId", "sessionId", "apiTransId", "rrn", "merchantRefNo",
            "referenceNumber", "bankRefNo", "utrNumber", "channelPartnerRefNo", "reference", "transId"};
    private static final String RESTART = "Let's start again from here....";

    private final Backend b;
    private int nextTicket = 0;

    private SupportApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        SupportApi api = new SupportApi(b);
        b.register("ticket_url", api::chat);
        b.register("supportReport", c -> api.listing(c, "supportReportExport"));
        b.register("support_manual_fetch_service", api::services);
        b.register("support_manual_fetch_problem_nature", api::natures);
        b.register("support_manual_create_ticket", api::create);
        b.register("support_manual_fetch_ticket_listing", c -> api.listing(c, "data"));
        b.register("support_manual_fetch_ticket_details", api::details);
        b.register("support_manual_reopen_ticket", api::reopen);
        b.register("support_manual_reply_ticket", api::reply);
    }

    // ---- services and problem natures ----

    private JSONObject services(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = b.data("support").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            out.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")).put("isBlock", s.optString("isBlock", "0")));
        }
        return Backend.reply("200", "Success").put("data", out);
    }

    private JSONObject natures(Call c) throws JSONException {
        JSONObject service = service(c.param("serviceId"));
        if (service == null) return Backend.reply("404", "Unknown service " + c.param("serviceId"));
        if ("1".equals(service.optString("isBlock"))) return Backend.reply("202", service.optString("name") + " support is not available");
        JSONArray out = new JSONArray();
        JSONArray all = b.data("support").optJSONArray("natures");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.optString("serviceId").equals(service.optString("id"))) out.put(new JSONObject(n.toString()));
        }
        if (out.length() == 0) return Backend.reply("404", "No problem natures for " + service.optString("name"));
        return Backend.reply("200", "Success").put("data", out);
    }

    private JSONObject service(String id) {
        JSONArray all = b.data("support").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (s != null && s.optString("id").equals(id)) return s;
        }
        return null;
    }

    private JSONObject nature(String id) {
        JSONArray all = b.data("support").optJSONArray("natures");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.optJSONObject(i);
            if (n != null && n.optString("id").equals(id)) return n;
        }
        return null;
    }

    /** The service's open natures; only those without a required transaction id when withTransaction is false. */
    private List<JSONObject> naturesOf(String serviceId, boolean withTransaction) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = b.data("support").optJSONArray("natures");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.optJSONObject(i);
            if (n == null || !n.optString("serviceId").equals(serviceId) || "1".equals(n.optString("isBlock"))) continue;
            if (!withTransaction && "1".equals(n.optString("isTransactionId"))) continue;
            out.add(n);
        }
        return out;
    }

    /** The service whose ledger types hold the type. */
    private JSONObject serviceOfType(String type) {
        JSONArray all = b.data("support").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            JSONArray types = s == null ? null : s.optJSONArray("types");
            for (int j = 0; types != null && j < types.length(); j++) {
                if (type.equals(types.optString(j))) return s;
            }
        }
        return null;
    }

    // ---- manual tickets ----

    private JSONObject create(Call c) throws JSONException {
        JSONObject service = service(c.param("serviceId"));
        if (service == null || "1".equals(service.optString("isBlock"))) return Backend.reply("404", "Please select a valid service");
        JSONObject nature = nature(c.param("problemNatureId"));
        if (nature == null || !nature.optString("serviceId").equals(service.optString("id")) || "1".equals(nature.optString("isBlock"))) {
            return Backend.reply("404", "Please select a valid problem nature for " + service.optString("name"));
        }
        String transactionId = c.param("transactionId").trim(), remarks = c.param("userRemarks").trim();
        String date = c.param("transactionDate").trim();
        if ("1".equals(nature.optString("isTransactionId")) && transactionId.isEmpty()) {
            return Backend.reply("422", "Please enter the transaction id");
        }
        if ("1".equals(nature.optString("isTransactionDate")) && date.isEmpty()) {
            return Backend.reply("422", "Please select the transaction date");
        }
        if ("1".equals(nature.optString("isRemarks")) && remarks.isEmpty()) {
            return Backend.reply("422", "Please enter remarks");
        }
        String day = "";
        if (!date.isEmpty()) {
            Date d = day(date);
            if (d == null) return Backend.reply("422", "Invalid transaction date " + date);
            if (d.after(new Date())) return Backend.reply("422", "The transaction date is in the future");
            day = AepsApi.format("yyyy-MM-dd", d);
        }
        synchronized (b) {
            JSONObject open = openFor(c.agent, transactionId);
            if (open != null) {
                return Backend.reply("409", "Ticket " + open.optString("ticketNumber") + " is already open for transaction " + transactionId);
            }
            JSONObject t = newTicket(c.agent, "MANUAL", "Fresh", service, nature, transactionId, day, remarks);
            attach(c, t);
            review(c.agent, t);
            return Backend.reply("200", "Ticket " + t.optString("ticketNumber") + " created")
                    .put("ticketNumber", t.optString("ticketNumber"))
                    .put("status", t.optString("status"));
        }
    }

    private JSONObject details(Call c) throws JSONException {
        String number = c.param("ticketId").trim();
        synchronized (b) {
            JSONObject t = ticket(c.agent, "ticketNumber", number);
            if (t == null) return Backend.reply("404", "No ticket found with number " + number);
            JSONObject nature = nature(t.optString("problemNatureId"));
            String date = t.optString("transactionDate");
            Date d = date.isEmpty() ? null : ReportsApi.day(date);
            JSONObject data = new JSONObject()
                    .put("id", t.optString("id"))
                    .put("csrId", t.optString("csrId"))
                    .put("ticketNumber", t.optString("ticketNumber"))
                    .put("serviceName", t.optString("serviceName"))
                    .put("problemNatureDescription", t.optString("problemNatureDescription"))
                    .put("transactionDate", d == null ? "" : AepsApi.format("dd-MM-yyyy", d))
                    .put("transactionId", t.optString("transactionId"))
                    .put("userRemarks", t.optString("userRemarks"))
                    .put("documentLink", t.optString("documentLink"))
                    .put("supportRemarks", t.optString("supportRemarks"))
                    .put("completeDate", t.optString("completeDate"))
                    .put("ticketType", t.optString("ticketType"))
                    .put("status", t.optString("status"))
                    .put("reopenFlag", t.optString("reopenFlag"));
            JSONObject fields = new JSONObject();
            for (String k : new String[]{"isTransactionId", "isTransactionDate", "isRemarks", "isAttachment"}) {
                fields.put(k, nature == null ? "0" : nature.optString(k, "0"));
            }
            return Backend.reply("200", "Success").put("data", data).put("dynamicFieldsController", fields);
        }
    }

    /** A Complete ticket can be reopened once: a new "Re-Open" ticket that waits for the support team. */
    private JSONObject reopen(Call c) throws JSONException {
        synchronized (b) {
            JSONObject old = ticket(c.agent, "id", c.param("ticketId").trim());
            if (old == null) return Backend.reply("404", "Ticket not found");
            if (!"Complete".equals(old.optString("status")) || !"1".equals(old.optString("reopenFlag"))) {
                return Backend.reply("422", "Ticket " + old.optString("ticketNumber") + " cannot be reopened");
            }
            JSONObject t = newTicket(c.agent, old.optString("channel"), "Re-Open", service(old.optString("serviceId")),
                    nature(old.optString("problemNatureId")), old.optString("transactionId"), old.optString("transactionDate"),
                    old.optString("userRemarks"));
            t.put("status", "Re-Open").put("reopenedFrom", old.optString("ticketNumber"))
                    .put("supportRemarks", "Reopened from ticket " + old.optString("ticketNumber") + "; waiting for the support team");
            old.put("reopenFlag", "0").put("reopenedAs", t.optString("ticketNumber"));
            return Backend.reply("200", "Ticket reopened as " + t.optString("ticketNumber")).put("ticketNumber", t.optString("ticketNumber"));
        }
    }

    /** The agent's answer to a Processing ticket; the desk then reviews the ticket again. */
    private JSONObject reply(Call c) throws JSONException {
        String transactionId = c.param("transactionId").trim(), remarks = c.param("userRemarks").trim();
        String date = c.param("transactionDate").trim();
        String day = "";
        if (!date.isEmpty()) {
            Date d = day(date);
            if (d == null) return Backend.reply("422", "Invalid transaction date " + date);
            day = AepsApi.format("yyyy-MM-dd", d);
        }
        synchronized (b) {
            JSONObject t = ticket(c.agent, "id", c.param("ticketId").trim());
            if (t == null) return Backend.reply("404", "Ticket not found");
            if (!"Processing".equals(t.optString("status"))) {
                return Backend.reply("422", "Ticket " + t.optString("ticketNumber") + " is not waiting for your reply");
            }
            boolean file = c.files.containsKey("myFile");
            if (transactionId.isEmpty() && day.isEmpty() && remarks.isEmpty() && !file) {
                return Backend.reply("422", "Please enter your reply");
            }
            JSONObject entry = new JSONObject().put("at", now()).put("transactionId", transactionId)
                    .put("transactionDate", day).put("userRemarks", remarks);
            if (!transactionId.isEmpty()) t.put("transactionId", transactionId);
            if (!day.isEmpty()) t.put("transactionDate", day);
            if (!remarks.isEmpty()) t.put("userRemarks", t.optString("userRemarks").isEmpty() ? remarks : t.optString("userRemarks") + " | Reply: " + remarks);
            if (file) entry.put("documentName", attach(c, t));
            t.getJSONArray("replies").put(entry);
            review(c.agent, t);
            return Backend.reply("200", "Your reply is added to ticket " + t.optString("ticketNumber") + ". Status: " + t.optString("status"))
                    .put("ticketNumber", t.optString("ticketNumber"))
                    .put("status", t.optString("status"));
        }
    }

    /** supportReport (supportReportExport) and support_manual_fetch_ticket_listing (data): the agent's tickets created in the range. */
    private JSONObject listing(Call c, String arrayKey) throws JSONException {
        Date[] range = new Date[2];
        JSONObject bad = ReportsApi.range(c, range);
        if (bad != null) return bad;
        long from = range[0].getTime(), to = range[1].getTime() + 24L * 3600 * 1000;
        JSONArray out = new JSONArray();
        synchronized (b) {
            JSONArray all = b.data("support").getJSONArray("tickets");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                long at = t.optLong("createdAtMillis");
                if (!t.optString("agentId").equals(c.agent.id()) || at < from || at >= to) continue;
                out.put(new JSONObject()
                        .put("TICKET NUMBER", t.optString("ticketNumber"))
                        .put("CREATED AT", t.optString("createdAt"))
                        .put("CHANNEL", t.optString("channel"))
                        .put("TICKET TYPE", t.optString("ticketType"))
                        .put("SERVICE", t.optString("serviceName"))
                        .put("PROBLEM NATURE", t.optString("problemNatureDescription"))
                        .put("TRANSACTION ID", t.optString("transactionId"))
                        .put("TRANSACTION DATE", t.optString("transactionDate"))
                        .put("USER REMARKS", t.optString("userRemarks"))
                        .put("SUPPORT REMARKS", t.optString("supportRemarks"))
                        .put("STATUS", t.optString("status"))
                        .put("COMPLETE DATE", t.optString("completeDate")));
            }
        }
        return Backend.reply("200", out.length() + " ticket(s) found").put(arrayKey, out);
    }

    // ---- ticket store and desk ----

    private JSONObject newTicket(Agent a, String channel, String type, JSONObject service, JSONObject nature,
                                 String transactionId, String transactionDate, String remarks) throws JSONException {
        nextTicket++;
        JSONObject t = new JSONObject()
                .put("id", String.valueOf(nextTicket))
                .put("ticketNumber", "TKT" + (100000 + nextTicket))
                .put("agentId", a.id())
                .put("csrId", a.csrId())
                .put("channel", channel)
                .put("ticketType", type)
                .put("serviceId", service == null ? "" : service.optString("id"))
                .put("serviceName", service == null ? "" : service.optString("name"))
                .put("problemNatureId", nature == null ? "" : nature.optString("id"))
                .put("problemNatureDescription", nature == null ? "" : nature.optString("description"))
                .put("transactionId", transactionId)
                .put("transactionDate", transactionDate)
                .put("userRemarks", remarks)
                .put("documentLink", "")
                .put("supportRemarks", "")
                .put("status", "Pending")
                .put("reopenFlag", "0")
                .put("completeDate", "")
                .put("createdAt", now())
                .put("createdAtMillis", System.currentTimeMillis())
                .put("replies", new JSONArray());
        b.data("support").getJSONArray("tickets").put(t);
        return t;
    }

    /** Keeps the multipart part "myFile" with the ticket; returns its file name ("" when none). */
    private static String attach(Call c, JSONObject t) throws JSONException {
        byte[] file = c.files.get("myFile");
        if (file == null) return "";
        String name = c.fileNames.getOrDefault("myFile", "attachment");
        t.put("documentName", name)
                .put("documentSize", file.length)
                .put("documentBase64", Base64.getEncoder().encodeToString(file))
                .put("documentLink", "tickets/" + t.optString("ticketNumber") + "/" + name);
        return name;
    }

    /** The support desk's answer from the agent's ledger (see the class comment). */
    private void review(Agent a, JSONObject t) throws JSONException {
        String id = t.optString("transactionId");
        String status, remarks;
        if (id.isEmpty()) {
            status = "Pending";
            remarks = "Assigned to the support team";
        } else {
            Txn x = txn(a, id);
            JSONObject service = service(t.optString("serviceId"));
            JSONObject of = x == null ? null : serviceOfType(x.type);
            if (x == null) {
                status = "Processing";
                remarks = "Transaction " + id + " was not found in your account. Please reply with the correct transaction id and date";
            } else if (service != null && of != null && !of.optString("id").equals(service.optString("id"))) {
                status = "Processing";
                remarks = "Transaction " + id + " belongs to " + of.optString("name") + ", not " + service.optString("name")
                        + ". Please reply with the " + service.optString("name") + " transaction id";
            } else {
                String what = "Transaction " + x.id + " (" + ReportsApi.service(x.type) + ", Rs. " + Backend.money(x.amount)
                        + ", " + ReportsApi.date(x) + ")";
                if ("SUCCESS".equals(x.status)) {
                    status = "Complete";
                    String ref = ReportsApi.f(x, "rrn", "bankRefNo", "apiTransId", "operatorRef", "utrNumber");
                    remarks = what + " was successful" + (ref.isEmpty() ? "" : ", reference " + ref) + ". Nothing is pending on it";
                } else if ("FAILED".equals(x.status) && x.walletDelta == 0) {
                    status = "Complete";
                    remarks = what + " failed; no amount was taken from your wallet";
                } else if ("FAILED".equals(x.status) && x.fields.optBoolean("refunded")) {
                    status = "Complete";
                    remarks = what + " failed; the amount was refunded to your wallet"
                            + (x.fields.optString("refundId").isEmpty() ? "" : " by " + x.fields.optString("refundId"));
                } else if ("FAILED".equals(x.status)) {
                    status = "Processing";
                    remarks = what + " failed after Rs. " + Backend.money(-x.walletDelta) + " left your wallet; the refund is being processed";
                } else {
                    status = "Processing";
                    remarks = what + " is pending with the operator or bank; it has been escalated";
                }
            }
        }
        t.put("status", status).put("supportRemarks", remarks);
        boolean complete = "Complete".equals(status);
        t.put("completeDate", complete ? now() : "").put("reopenFlag", complete ? "1" : "0");
    }

    /** The agent's ledger row quoted by id (its ledger id or a reference it carries); null when none. */
    private Txn txn(Agent a, String id) {
        for (Txn t : b.ledger(a, null, null, null)) {
            if (t.id.equalsIgnoreCase(id)) return t;
            for (String k : REF_KEYS) {
                if (id.equals(t.fields.optString(k))) return t;
            }
        }
        return null;
    }

    /** The agent's ticket whose key equals value (ticket numbers ignore case); null when none. */
    private JSONObject ticket(Agent a, String key, String value) throws JSONException {
        if (value.isEmpty()) return null;
        JSONArray all = b.data("support").getJSONArray("tickets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.optString("agentId").equals(a.id()) && t.optString(key).equalsIgnoreCase(value)) return t;
        }
        return null;
    }

    /** The agent's not yet Complete ticket about the transaction; null when none (or no transaction). */
    private JSONObject openFor(Agent a, String transactionId) throws JSONException {
        if (transactionId.isEmpty()) return null;
        JSONArray all = b.data("support").getJSONArray("tickets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.optString("agentId").equals(a.id()) && transactionId.equalsIgnoreCase(t.optString("transactionId"))
                    && !"Complete".equals(t.optString("status"))) return t;
        }
        return null;
    }

    /** A transaction date as the app sends dates (yyyy-MM-dd); null in any other form. */
    private static Date day(String text) {
        return text.matches("\\d{4}-\\d{2}-\\d{2}") ? ReportsApi.day(text) : null;
    }

    private static String now() {
        return AepsApi.format("dd-MM-yyyy HH:mm:ss", new Date());
    }

    // ---- chat assistant ----

    /**
     * Body {input, intent, context:[ctx]}. An empty input is the greeting ({output}); otherwise a turn
     * ({result:{intents, output:{text}, context}}) or, once the conversation has all a ticket needs, the new ticket
     * ({ticketId, ticketDetails}). The context carries step (service / transaction / nature / remarks), serviceId,
     * transId and natureId.
     */
    private JSONObject chat(Call c) throws JSONException {
        String input = c.param("input").trim();
        if (input.isEmpty()) {
            synchronized (b) {
                return Backend.reply("200", "Success").put("output", greeting(c.agent));
            }
        }
        JSONObject ctx = context(c.body.opt("context"));
        String text = input.toLowerCase(Locale.ROOT);

        if (text.matches("(?s).*\\b(restart|start again|start over|reset|cancel)\\b.*")) {
            return turn("restart", ctx, RESTART);   // as every turn, the context comes back: the app drops it on this phrase
        }
        synchronized (b) {
            if (text.matches("(?s).*\\b(status|my tickets?)\\b.*")) return turn("ticket_status", ctx, status(c.agent, input));
            String step = ctx.optString("step", "");
            if (step.isEmpty() && text.matches("(hi|hii|hello|hey|good (morning|afternoon|evening)|namaste)[!. ]*")) {
                return turn("greeting", ctx, greeting(c.agent));
            }

            // A transaction id anywhere in the input, at any step, sets the transaction (and its service).
            String quoted = null;
            Txn x = null;
            for (String token : input.split("[^A-Za-z0-9]+")) {
                if (token.length() < 4) continue;
                Txn found = txn(c.agent, token);
                if (found != null) {
                    x = found;
                    break;
                }
                if (quoted == null && token.matches("(?i)(PT|MP)\\d{4,}|\\d{12}")) quoted = token;
            }
            if (x != null) {
                JSONObject service = serviceOfType(x.type);
                ctx = new JSONObject().put("step", "nature").put("transId", x.id)
                        .put("serviceId", service == null ? "" : service.optString("id"));
                return turn("raise_ticket", ctx, "I found transaction " + x.id + ": " + ReportsApi.service(x.type) + " of Rs. "
                        + Backend.money(x.amount) + " on " + ReportsApi.date(x) + ", status " + x.status + ".\n"
                        + natureQuestion(ctx));
            }
            if (quoted != null) {
                return turn("transaction_not_found", ctx, "I could not find transaction " + quoted
                        + " in your account. Please check the id on your receipt or in Reports"
                        + ("transaction".equals(step) ? ", or type 'none'." : "."));
            }

            if (step.isEmpty() || "service".equals(step)) {
                JSONObject service = serviceIn(text);
                if (service == null) {
                    return turn("help", ctx.put("step", "service"), "I can raise a ticket for you. Please tell me the transaction id, or the service: "
                            + serviceNames() + ". Type 'status' to see your tickets.");
                }
                ctx = new JSONObject().put("serviceId", service.optString("id"));
                if (service.optJSONArray("types") != null && service.optJSONArray("types").length() > 0) {
                    return turn("raise_ticket", ctx.put("step", "transaction"), "Please type the transaction id of the "
                            + service.optString("name") + " transaction (it is on the receipt and in Reports), or 'none' if you have none.");
                }
                ctx.put("step", "nature");
                return turn("raise_ticket", ctx, natureQuestion(ctx));
            }
            if ("transaction".equals(step)) {
                if (text.matches("(none|no|nothing|don't have|dont have|not available)[!. ]*")) {
                    ctx.put("step", "nature").put("transId", "");
                    if (naturesOf(ctx.optString("serviceId"), false).isEmpty()) {
                        ctx.put("step", "transaction");
                        return turn("raise_ticket", ctx, "Every " + service(ctx.optString("serviceId")).optString("name")
                                + " problem needs the transaction id. Please type it.");
                    }
                    return turn("raise_ticket", ctx, natureQuestion(ctx));
                }
                return turn("raise_ticket", ctx, "Please type the transaction id, or 'none'.");
            }
            if ("nature".equals(step)) {
                List<JSONObject> natures = naturesOf(ctx.optString("serviceId"), !ctx.optString("transId").isEmpty());
                JSONObject chosen = null;
                if (text.matches("\\d+")) {
                    int n = Integer.parseInt(text);
                    if (n >= 1 && n <= natures.size()) chosen = natures.get(n - 1);
                } else {
                    int best = 0;
                    for (JSONObject n : natures) {   // the nature sharing the most words (of 4+ letters) with the input
                        String description = n.optString("description").toLowerCase(Locale.ROOT);
                        int score = 0;
                        for (String word : text.split("[^a-z0-9]+")) {
                            if (word.length() >= 4 && description.matches(".*\\b" + word + "\\b.*")) score++;
                        }
                        if (score > best) {
                            best = score;
                            chosen = n;
                        }
                    }
                }
                if (chosen == null) return turn("raise_ticket", ctx, "Please answer with the number of the problem.\n" + natureQuestion(ctx));
                ctx.put("natureId", chosen.optString("id"));
                if ("1".equals(chosen.optString("isRemarks"))) {
                    return turn("raise_ticket", ctx.put("step", "remarks"), "Please describe the problem in a few words.");
                }
                return raise(c.agent, ctx, "");
            }
            if ("remarks".equals(step)) return raise(c.agent, ctx, input);
            return turn("help", new JSONObject(), "I can raise a ticket for you. Please tell me the transaction id or the service.");
        }
    }

    /** Raises the ticket the conversation describes; the app then shows it and starts over. */
    private JSONObject raise(Agent a, JSONObject ctx, String remarks) throws JSONException {
        String transId = ctx.optString("transId");
        JSONObject open = openFor(a, transId);
        if (open != null) {
            return turn("ticket_exists", new JSONObject(), "Ticket " + open.optString("ticketNumber") + " is already open for transaction "
                    + transId + " (status " + open.optString("status") + "). " + open.optString("supportRemarks"));
        }
        Txn x = transId.isEmpty() ? null : txn(a, transId);
        JSONObject service = service(ctx.optString("serviceId"));
        JSONObject nature = nature(ctx.optString("natureId"));
        JSONObject t = newTicket(a, "CHAT", "Fresh", service, nature, transId,
                x == null ? "" : AepsApi.format("yyyy-MM-dd", x.time), remarks);
        review(a, t);
        return Backend.reply("200", "Ticket created")
                .put("ticketId", t.optString("ticketNumber"))
                .put("ticketDetails", new JSONObject()
                        .put("createdAt", t.optString("createdAt"))
                        .put("date", t.optString("transactionDate"))
                        .put("problemType", t.optString("problemNatureDescription"))
                        .put("serviceType", t.optString("serviceName"))
                        .put("transId", transId)
                        .put("status", t.optString("status"))
                        .put("remarks", t.optString("supportRemarks"))
                        .put("csrId", t.optString("csrId")));
    }

    private static JSONObject turn(String intent, JSONObject ctx, String text) throws JSONException {
        return Backend.reply("200", "Success").put("result", new JSONObject()
                .put("intents", new JSONArray().put(new JSONObject().put("intent", intent).put("confidence", 1)))
                .put("output", new JSONObject().put("text", new JSONArray().put(text)))
                .put("context", ctx));
    }

    /** The first object of the context array the app sends (it may come as a JSON string). */
    private static JSONObject context(Object raw) throws JSONException {
        if (raw instanceof String && !((String) raw).trim().isEmpty()) {
            String s = ((String) raw).trim();
            raw = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
        }
        if (raw instanceof JSONArray) raw = ((JSONArray) raw).optJSONObject(0);
        return raw instanceof JSONObject ? new JSONObject(raw.toString()) : new JSONObject();
    }

    private String greeting(Agent a) throws JSONException {
        int open = 0;
        JSONArray all = b.data("support").getJSONArray("tickets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.optString("agentId").equals(a.id()) && !"Complete".equals(t.optString("status"))) open++;
        }
        return "Hello " + a.data.optString("name") + "! I am the Paythrough support assistant. Tell me the transaction id, or the service you need help with ("
                + serviceNames() + "), and I will raise a ticket. Type 'status' to see your tickets."
                + (open > 0 ? " You have " + open + " open ticket(s)." : "");
    }

    private String natureQuestion(JSONObject ctx) {
        List<JSONObject> natures = naturesOf(ctx.optString("serviceId"), !ctx.optString("transId").isEmpty());
        StringBuilder sb = new StringBuilder("What is the problem?");
        for (int i = 0; i < natures.size(); i++) sb.append("\n").append(i + 1).append(". ").append(natures.get(i).optString("description"));
        return sb.toString();
    }

    private String status(Agent a, String input) throws JSONException {
        JSONArray all = b.data("support").getJSONArray("tickets");
        for (String token : input.split("[^A-Za-z0-9]+")) {
            JSONObject t = token.matches("(?i)TKT\\d+") ? ticket(a, "ticketNumber", token) : null;
            if (t != null) {
                return "Ticket " + t.optString("ticketNumber") + " (" + t.optString("serviceName") + ", " + t.optString("problemNatureDescription")
                        + "): " + t.optString("status") + ". " + t.optString("supportRemarks");
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject t = all.getJSONObject(i);
            if (!t.optString("agentId").equals(a.id())) continue;
            sb.append("\n").append(t.optString("ticketNumber")).append(": ").append(t.optString("serviceName"))
                    .append(", ").append(t.optString("status"));
        }
        return sb.length() == 0 ? "You have no tickets." : "Your tickets:" + sb;
    }

    private JSONObject serviceIn(String text) {
        JSONArray all = b.data("support").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (s == null || "1".equals(s.optString("isBlock"))) continue;
            JSONArray words = s.optJSONArray("keywords");
            for (int j = 0; words != null && j < words.length(); j++) {
                if (text.matches("(?s).*\\b" + java.util.regex.Pattern.quote(words.optString(j)) + "\\b.*")) return s;
            }
        }
        return null;
    }

    private String serviceNames() {
        StringBuilder sb = new StringBuilder();
        JSONArray all = b.data("support").optJSONArray("services");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (s == null || "1".equals(s.optString("isBlock"))) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(s.optString("name").toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }
}
