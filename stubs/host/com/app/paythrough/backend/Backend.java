// Stand-in for the app's backend server (the host behind UrlPaythroughApp): a small local HTTP server on 127.0.0.1.
package com.app.paythrough.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves POST /&lt;name&gt; for each registered endpoint. All state (agents, sessions, ledger, OTPs, data
 * files) belongs to one instance and lives in memory for its run.
 */
public final class Backend {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Set<String> open = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> data = new HashMap<>();
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final List<Txn> ledger = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir = new File(System.getProperty("paythrough.backend.data", "stubs/data"));
    private long nextTxn = 1000001;

    private Backend(int port) throws IOException {
        JSONArray list = data("agents").optJSONArray("agents");
        for (int i = 0; list != null && i < list.length(); i++) {
            Agent a = new Agent(list.optJSONObject(i));
            agents.put(a.id(), a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "paythrough-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Binds 127.0.0.1 (port 0 = a free one), registers all areas and starts serving. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        GeneralApi.register(b);
        PaymentsApi.register(b);
        DmtApi.register(b);
        AepsApi.register(b);
        MposApi.register(b);
        ReportsApi.register(b);
        SupportApi.register(b);
        b.server.start();
        return b;
    }

    /** Port = args[0] or 8085; prints the base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Paythrough backend stand-in at " + b.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** POST /&lt;name&gt; for a signed-in agent; a missing/unknown JWTTOKEN gets code 401. */
    public void register(String name, Endpoint e) {
        endpoints.put(name, e);
        open.remove(name);
    }

    /** POST /&lt;name&gt; without a session. */
    public void registerOpen(String name, Endpoint e) {
        endpoints.put(name, e);
        open.add(name);
    }

    /** stubs/data/&lt;file&gt;.json, parsed once, kept and changed in memory. */
    public synchronized JSONObject data(String file) {
        JSONObject o = data.get(file);
        if (o == null) {
            try {
                o = new JSONObject(new String(Files.readAllBytes(new File(dataDir, file + ".json").toPath()),
                        StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("backend data file " + file + ".json: " + e.getMessage(), e);
            }
            data.put(file, o);
        }
        return o;
    }

    public Agent agent(String id) {
        return id == null ? null : agents.get(id);
    }

    /** A fresh random token (hex). */
    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Opens a session for the agent and returns its token (the JWTTOKEN of later calls). */
    public String newSession(Agent a) {
        String token = newToken();
        sessions.put(token, a.id());
        return token;
    }

    /** Applies walletDelta to the agent's wallet, appends the row to the ledger and returns it. */
    public synchronized Txn record(Agent a, String type, double amount, double walletDelta, String status,
                                   JSONObject fields) {
        double balance = round(a.wallet() + walletDelta);
        try {
            a.data.put("wallet", balance);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Txn t = new Txn("PT" + (nextTxn++), new Date(), a.id(), type, status, round(amount), round(walletDelta),
                balance, fields == null ? new JSONObject() : fields);
        ledger.add(t);
        return t;
    }

    /** Rows of the agent (null = all agents) and type (null = all) between the two days, both inclusive (null = open). */
    public synchronized List<Txn> ledger(Agent a, String type, Date fromDay, Date toDay) {
        Date from = fromDay == null ? null : day(fromDay, 0);
        Date to = toDay == null ? null : day(toDay, 1);
        List<Txn> out = new ArrayList<>();
        for (Txn t : ledger) {
            if (a != null && !t.agentId.equals(a.id())) continue;
            if (type != null && !type.equals(t.type)) continue;
            if (from != null && t.time.before(from)) continue;
            if (to != null && !t.time.before(to)) continue;
            out.add(t);
        }
        return out;
    }

    /** By Txn id or fields "sessionId"/"transactionId"; null if none. */
    public synchronized Txn find(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Txn t : ledger) {
            if (id.equals(t.id) || id.equals(t.fields.optString("sessionId", null))
                    || id.equals(t.fields.optString("transactionId", null))) return t;
        }
        return null;
    }

    /** A fresh random 6-digit OTP kept for key (e.g. "dmt:"+mobile). */
    public synchronized String issueOtp(String key) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(key, otp);
        lastOtps.put(key, otp);
        return otp;
    }

    /** True once when otp matches the one issued for key. */
    public synchronized boolean checkOtp(String key, String otp) {
        String kept = otps.get(key);
        if (kept == null || !kept.equals(otp)) return false;
        otps.remove(key);
        return true;
    }

    /** What the phone would have received for key (null if none was issued). */
    public synchronized String lastOtp(String key) {
        return lastOtps.get(key);
    }

    /** {"responseCode":code,"responseMessage":message} */
    public static JSONObject reply(String code, String message) {
        try {
            return new JSONObject().put("responseCode", code).put("responseMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An amount as the app shows it, e.g. "1250.50". */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Date day(Date d, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTime();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Endpoint e = endpoints.get(name);
            if (e == null || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 404;
                answer = reply("404", "No such service: " + name);
            } else {
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
                byte[] raw = readAll(ex.getRequestBody());
                JSONObject body = new JSONObject();
                Map<String, byte[]> files = new HashMap<>();
                Map<String, String> fileNames = new HashMap<>();
                String type = headers.getOrDefault("content-type", "");
                if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(raw, type, body, files, fileNames);
                } else {
                    String text = new String(raw, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) body = new JSONObject(text);   // an empty or "null" body: no parameters
                }
                Agent agent = agent(sessions.get(headers.getOrDefault("jwttoken", "")));
                if (agent == null && !open.contains(name)) {
                    // also under the upper-case keys that the payment replies use
                    answer = reply("401", "Your session has expired. Please login again.")
                            .put("RESPONSECODE", "401").put("RESPONSEMESSAGE", "Your session has expired. Please login again.");
                } else {
                    answer = e.handle(new Call(this, body, headers, files, fileNames, agent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = reply("500", "Server error: " + e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Splits a multipart/form-data body: text parts into body (as strings), file parts into files/fileNames. */
    private static void parseMultipart(byte[] raw, String contentType, JSONObject body, Map<String, byte[]> files,
                                       Map<String, String> fileNames) throws JSONException {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;   // closing delimiter
            if (start + 1 < raw.length && raw[start] == '\r' && raw[start + 1] == '\n') start += 2;
            else if (start < raw.length && raw[start] == '\n') start += 1;
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int end = next;                                       // drop the line break before the next delimiter
            if (end - 2 >= start && raw[end - 2] == '\r' && raw[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && raw[end - 1] == '\n') end -= 1;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                String name = null, fileName = null;
                for (String line : head.split("\r?\n")) {
                    if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
                int from = headEnd + sep;
                byte[] content = new byte[Math.max(0, end - from)];
                System.arraycopy(raw, from, content, 0, content.length);
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        body.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attribute(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
