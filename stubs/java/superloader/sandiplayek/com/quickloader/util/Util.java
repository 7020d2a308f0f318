// Stand-in for quickloader's Util (not served by any registry): JSON value and text checks,
// network state, phone number check and keyboard hiding.
package superloader.sandiplayek.com.quickloader.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;

public class Util {

    /** The value under key as text (numbers too, e.g. "200"); "" when absent or JSON null. */
    public static String checkKeyPart(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return String.valueOf(object.opt(key));
    }

    /** True when the response holds at least one key. */
    public static boolean getValidJsonData(JSONObject object) {
        return object != null && object.length() > 0;
    }

    /** True for null or "". */
    public static boolean nullChecker(String value) {
        return value == null || value.isEmpty();
    }

    /** True when the field holds nothing but blanks. */
    public static boolean viewNullValueChecker(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /** The value trimmed; "" for null. */
    public static String getFreshValue(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** An Indian mobile number: ten digits, the first 6 to 9. */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && number.matches("[6-9][0-9]{9}");
    }

    public static void closeKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
