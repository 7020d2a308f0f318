/*
 * Turns a server response code and message into user feedback, and supplies the dialog builders
 * used for it. callResponseHelper switches on the code string: 200 shows a success toast, many
 * codes show a warning toast through showToast, others open errorDialogPopUp, and unlisted codes
 * do nothing. Every dialog builder follows the same order: drop the title, set the animation
 * style, inflate a layout, set cancelability, fill tv_message, wire the buttons, then show. A type
 * argument of "1" leaves only OK, whose press launches a screen and ends the process, while "0"
 * leaves only Cancel, which just dismisses.
 */
package com.app.paythrough.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Login;
import com.sandiplayek.customtoastlib.CustomToast;

public class ResponseHelper {

    String responseCode = "";
    String responseMessage = "";
    Context context;

    /**
     * Dispatch is purely by exact string equality on responseCode, so any spacing or formatting
     * variant not listed falls through to default. A null responseCode makes the String switch
     * throw NullPointerException. Example: "401" calls errorDialogPopUp with type "1", so the user
     * sees only OK, and pressing it opens Login and ends the process. "404" uses type "0", so only
     * Cancel appears and it simply closes the dialog.
     */
    public static void callResponseHelper(Context context, String responseCode, String responseMessage) {
        switch (responseCode) {

            //Success
            case "200":
                // Only this case uses the success toast; every other toast case goes through
                // showToast, which shows the warning style.
                CustomToast.getSuccessToast(context, responseMessage);
                break;

            case "201":
                showToast(context, responseMessage);
                break;

            case "202":
                showToast(context, responseMessage);
                break;

            case "203":
                // Type "1" is passed only for 203, 401, 403, 407 and 450 in this switch. Each of
                // these leaves the user with an OK button that leads to Login and terminates the
                // app.
                errorDialogPopUp(context, responseMessage, "1");
                break;

            case "204":
                showToast(context, responseMessage);
                break;

            case "205":
                showToast(context, responseMessage);
                break;

            case "206":
                showToast(context, responseMessage);
                break;

            case "208":
                showToast(context, responseMessage);
                break;

            case "224":
                showToast(context, responseMessage);
                break;

            case "226":
                showToast(context, responseMessage);
                break;

            // Codes outside the HTTP range such as "4040" and "24" are matched as plain strings
            // like any other.
            case "4040":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "24":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "300":
                showToast(context, responseMessage);
                break;

            case "301":
                showToast(context, responseMessage);
                break;

            case "302":
                showToast(context, responseMessage);
                break;

            case "303":
                showToast(context, responseMessage);
                break;

            case "304":
                // NotificationCaller and UserWalletCaller send "304" with "API ERROR" when a reply
                // fails validation, so those failures land here as a Cancel-only dialog.
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "305":
                showToast(context, responseMessage);
                break;

            case "306":
                showToast(context, responseMessage);
                break;

            case "307":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "308":
                showToast(context, responseMessage);
                break;

            case "401":
                errorDialogPopUp(context, responseMessage, "1");
                break;

            case "402":
                showToast(context, responseMessage);
                break;

            case "403":
                errorDialogPopUp(context, responseMessage, "1");
                break;

            case "404":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "405":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "406":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "407":
                errorDialogPopUp(context, responseMessage, "1");
                break;


            case "408":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "409":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "410":
                showToast(context, responseMessage);
                break;


            case "411":
                showToast(context, responseMessage);
                break;

            case "412":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "413":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "414":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "415":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "416":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "417":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "418":
                showToast(context, responseMessage);
                break;

            case "420":
                showToast(context, responseMessage);
                break;

            case "444":
                showToast(context, responseMessage);
                break;

            case "449":
                showToast(context, responseMessage);
                break;

            case "422":
            // The label with a trailing space catches a code that arrives padded; it shares the
            // 422 handling.
            case "422 ":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "423":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "424":
                showToast(context, responseMessage);
                break;

            case "425":
                showToast(context, responseMessage);
                break;


            case "426":
                errorDialogPopUp(context, responseMessage, "0");
                break;

            case "428":
                showToast(context, responseMessage);
                break;


            case "429":
                showToast(context, responseMessage);
                break;

            case "431":
                showToast(context, responseMessage);
                break;


            case "451":
                showToast(context, responseMessage);
                break;

            case "450":
                errorDialogPopUp(context, responseMessage, "1");
                break;

            case "499":
                showToast(context, responseMessage);
                break;

            //HTTP Status Codes (Request Error Codes)

            //Internal Server Error.
            case "500":
                showToast(context, responseMessage);
                break;

            //Not Implemented.
            case "501":
                showToast(context, responseMessage);
                break;


            //Bad Gateway.
            case "502":
                showToast(context, responseMessage);
                break;

            //Service Unavailable.
            case "503":
                showToast(context, responseMessage);
                break;


            //Gateway Timeout.
            case "504":
                showToast(context, responseMessage);
                break;
            //HTTP Version Not Supported.
            case "505":
                showToast(context, responseMessage);
                break;

            //Variant Also Negotiates.
            case "506":
                showToast(context, responseMessage);
                break;

            //Insufficient Storage.
            case "507":
                showToast(context, responseMessage);
                break;

            //Loop Detected.
            case "508":
                showToast(context, responseMessage);
                break;

            //Bandwidth Limit Exceeded.
            case "509":
                showToast(context, responseMessage);
                break;

            //Not Extended.
            case "510":
                showToast(context, responseMessage);
                break;

            //Network Authentication Required.
            case "511":
                showToast(context, responseMessage);
                break;

            //Network Read Timeout Error.
            case "598":
                showToast(context, responseMessage);
                break;

            //Network Connect Timeout Error.
            case "599":
                showToast(context, responseMessage);
                break;


            // Unlisted codes, for example "400", "207" or "419", produce no toast or dialog at
            // all, so the caller's failure is silent.
            default:
                break;
        }
    }

    /**
     * Builds a non-cancelable error dialog showing msg, where type picks the single visible
     * button. Back presses and outside taps can't close it, so the user must use that button.
     */
    public static void errorDialogPopUp(final Context context, String msg, String type) {
        final Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // windowAnimations is set on the window attributes before show, so the DialogTheme
        // animations apply when the dialog opens and closes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.error_dialog_helper);
        dialog.setCancelable(false);
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        // Concatenating with "" turns a null msg into the literal text "null".
        tv_message.setText("" + msg);
        // A type other than "1" or "0" changes neither button, leaving both with the visibility
        // the layout gives them.
        if (type.equals("1")) {
            cancel.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        } else if (type.equals("0")) {
            cancel.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Login is started with FLAG_ACTIVITY_CLEAR_TOP before the process is killed.
                // System.exit(10) after killProcess is a second termination call, with exit status
                // 10.
                Intent i = new Intent(context, Login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
        dialog.show();
    }


    /**
     * Shows a non-cancelable success dialog whose OK opens cls, plays the slide transition and
     * finishes the current screen. context must be an Activity, because it is cast for
     * overridePendingTransition and finish, and any other Context type throws ClassCastException
     * when OK is pressed.
     */
    public static void successDialogPopUp(final Context context, final Class<? extends Activity> cls, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.success_dialog_helper);
        dialog.setCancelable(false);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        tv_message.setText("" + msg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The new screen is started before finish, so the caller's activity closes only
                // after the target has been requested.
                Intent intent = new Intent(context, cls);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }


    /**
     * Same flow as successDialogPopUp, but value is sent to cls as the SenderMobileNumber string
     * extra, so the target must read it under that exact key.
     */
    public static void successDialogPopUpWithValue(final Context context, final Class<? extends Activity> cls, String msg, String value) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.success_dialog_helper);
        dialog.setCancelable(false);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        tv_message.setText("" + msg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(context, cls);
                intent.putExtra("SenderMobileNumber", value);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }


    /**
     * Same flow again, with every entry of bundle added to the started intent's extras. The bundle
     * is captured when the dialog is built and read only when OK is pressed.
     */
    public static void successDialogPopUpWithBundle(final Context context, final Class<? extends Activity> cls, String msg, final Bundle bundle) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.success_dialog_helper);
        dialog.setCancelable(false);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        tv_message.setText("" + msg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(context, cls);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }

    /**
     * This is the only cancelable dialog here: back presses, outside taps and the Cancel button
     * all just dismiss it, with no navigation.
     */
    public static void warningDialogPopUp(final Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.warning_dialog_helper);
        dialog.setCancelable(true);
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        tv_message.setText("" + msg);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Works like errorDialogPopUp, but OK launches cls with FLAG_ACTIVITY_CLEAR_TOP instead of
     * Login, then ends the process the same way.
     */
    public static void confirmationDialogPopUp(final Context context, final Class<? extends Activity> cls, String msg, String type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        dialog.setCancelable(false);
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        tv_message.setText("" + msg);
        // Same type rule as errorDialogPopUp: "1" keeps only OK, "0" keeps only Cancel, and any
        // other value leaves the layout's defaults.
        if (type.equals("1")) {
            cancel.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        } else if (type.equals("0")) {
            cancel.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // OK's listener is attached after this first show() call, and the method calls show()
        // again once the listener is set.
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent i = new Intent(context, cls);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
        dialog.show();
    }

    /**
     * Every non-200 toast in callResponseHelper passes through here, so changing this toast style
     * changes all of them at once.
     */
    public static void showToast(Context context, String msg) {
        CustomToast.getWarningToast(context, msg);
    }
}
