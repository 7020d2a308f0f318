// Part of the stand-in for quickloader's request classes (not served by any registry): POSTs a JSON
// body with the given headers on a background thread and hands the parsed answer to the main
// thread; a failed request, a non-2xx status or an unparsable answer is handed on as an empty
// JSONObject, which Util.getValidJsonData rejects.
package superloader.sandiplayek.com.quickloader.parser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import superloader.sandiplayek.com.quickloader.customprogress.CallingProgressDialog;

class JsonPostCall {

    interface Result {
        void onResult(JSONObject response);
    }

    static Map<String, String> tokenHeader(String token) {
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("JWTTOKEN", token);
        }
        return headers;
    }

    static void start(Context context, final String url, final JSONObject body, final Map<String, String> headers,
                      boolean showProgress, final Result result) {
        final AlertDialog dialog = showProgress ? showDialog(context) : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject response = post(url, body, headers);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(dialog);
                        result.onResult(response);
                    }
                });
            }
        }, "JsonPostCall").start();
    }

    private static JSONObject post(String url, JSONObject body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Log.w("JsonPostCall", url + " answered HTTP " + status);
                return new JSONObject();
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(text.toString());
        } catch (Exception e) {
            Log.w("JsonPostCall", url + " failed: " + e);
            return new JSONObject();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static AlertDialog showDialog(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            AlertDialog dialog = CallingProgressDialog.chooseDialog(context, "1");
            dialog.setMessage("Please wait...");
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            Log.w("JsonPostCall", "progress dialog not shown: " + e);
            return null;
        }
    }

    /** The activity may be finishing or gone by now; its window may then refuse the dismiss. */
    private static void dismiss(AlertDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            Log.w("JsonPostCall", "progress dialog already gone: " + e);
        }
    }
}
