package com.app.paythrough.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.paythrough.AppTest;
import com.app.paythrough.R;
import com.app.paythrough.backend.Agent;
import com.app.paythrough.backend.Txn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** What the payments tests share: dialog rows, ledger rows and a direct call to the backend. */
abstract class PaymentsTestSupport extends AppTest {

    protected Agent agent() {
        return backend.agent(AGENT);
    }

    /** Waits for a shown dialog holding the view with that id. */
    protected static Dialog awaitDialogWith(int viewId) {
        await("a dialog holding view " + Integer.toHexString(viewId), () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(viewId) != null);
        return lastDialog();
    }

    /** The message of the shown dialog holding the view with that id. */
    protected static String dialogMessage(int viewId) {
        return ((TextView) awaitDialogWith(viewId).findViewById(R.id.tv_message)).getText().toString();
    }

    /** The row of the list (in a dialog or a screen) whose text view shows the text. */
    protected static View row(RecyclerView list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        fail("no row " + text);
        return null;
    }

    /** Clicks the view of the row whose text view shows the text, and returns the row. */
    protected static View clickRow(RecyclerView list, int textId, String text, int clickId) {
        View row = row(list, textId, text);
        assertTrue(row.findViewById(clickId).performClick());
        return row;
    }

    /** The ledger row of this agent and type whose fields hold the value under the key. */
    protected Txn ledgerRow(String type, String key, String value) {
        List<Txn> rows = backend.ledger(agent(), type, null, null);
        for (Txn t : rows) {
            if (value.equals(t.fields.optString(key))) return t;
        }
        fail("no " + type + " row with " + key + "=" + value);
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** POSTs the JSON body to the backend with the signed-in session, as a second client of the agent would. */
    protected JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("JWTTOKEN", pref("JWTTOKEN"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
        }
        JSONObject reply = new JSONObject(answer.toString("UTF-8"));
        assertEquals(reply.toString(), "200", reply.optString("RESPONSECODE", reply.optString("responseCode")));
        return reply;
    }

    protected static void assertMoney(double expected, double actual) {
        assertEquals(expected, actual, 0.001);
    }
}
