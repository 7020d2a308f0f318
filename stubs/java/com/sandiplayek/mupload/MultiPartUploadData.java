// Stand-in for the mupload library's MultiPartUploadData (not served by any registry): a
// multipart/form-data POST of text fields and files, the token in header JWTTOKEN, on a background
// thread; the answer's body goes to the listener on the main thread ("" on failure).
package com.sandiplayek.mupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class MultiPartUploadData {

    public interface OnMultiPartResponseListener {
        void onPostResponse(String response);
    }

    private static final String LINE = "\r\n";

    private final JSONObject fields;
    private final JSONObject files;
    private final String token;

    /** fields: part name to text; files: part name to file path. */
    public MultiPartUploadData(Context context, JSONObject fields, JSONObject files, String token) {
        this.fields = fields;
        this.files = files;
        this.token = token;
    }

    public void uploadFile(final String url, final OnMultiPartResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = post(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostResponse(response);
                    }
                });
            }
        }, "MultiPartUploadData").start();
    }

    private String post(String url) {
        String boundary = "----MultiPartUploadData" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(120000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (token != null) {
                connection.setRequestProperty("JWTTOKEN", token);
            }
            OutputStream out = connection.getOutputStream();
            Iterator<String> names = fields == null ? null : fields.keys();
            while (names != null && names.hasNext()) {
                String name = names.next();
                write(out, "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                        + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE
                        + fields.optString(name) + LINE);
            }
            names = files == null ? null : files.keys();
            while (names != null && names.hasNext()) {
                String name = names.next();
                File file = new File(files.optString(name));
                write(out, "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE
                        + "Content-Type: " + mimeType(file) + LINE + LINE);
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                write(out, LINE);
            }
            write(out, "--" + boundary + "--" + LINE);
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Log.w("MultiPartUploadData", url + " answered HTTP " + status);
                return "";
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
            return text.toString().trim();
        } catch (Exception e) {
            Log.w("MultiPartUploadData", url + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void write(OutputStream out, String text) throws java.io.IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }
}
