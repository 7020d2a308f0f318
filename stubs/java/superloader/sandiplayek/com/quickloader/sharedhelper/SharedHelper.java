// Stand-in for quickloader's SharedHelper (not served by any registry): string values in a named,
// private SharedPreferences file; a missing key reads as "".
package superloader.sandiplayek.com.quickloader.sharedhelper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {

    private static SharedPreferences file(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String fetchPreference(Context context, String fileName, String key) {
        return file(context, fileName).getString(key, "");
    }

    public static void savePreference(Context context, String fileName, String key, String value) {
        file(context, fileName).edit().putString(key, value).apply();
    }

    public static void removePreference(Context context, String fileName, String key) {
        file(context, fileName).edit().remove(key).apply();
    }
}
