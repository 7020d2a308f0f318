// Stand-in for the CustomToast library (not served by any registry): long toasts whose text sits on
// a coloured background, red for errors, green for success, orange for warnings, blue for info.
package com.sandiplayek.customtoastlib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int WARNING_COLOR = Color.parseColor("#F57C00");
    private static final int INFO_COLOR = Color.parseColor("#1976D2");

    public static void getErrorToast(Context context, String message) {
        show(context, message, ERROR_COLOR);
    }

    public static void getSuccessToast(Context context, String message) {
        show(context, message, SUCCESS_COLOR);
    }

    public static void getWarningToast(Context context, String message) {
        show(context, message, WARNING_COLOR);
    }

    public static void getInfoToast(Context context, String message) {
        show(context, message, INFO_COLOR);
    }

    private static void show(Context context, String message, int color) {
        String text = message == null ? "" : message;
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(color);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
