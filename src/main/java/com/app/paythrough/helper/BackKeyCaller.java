/*
 * Static helpers for moving back to an earlier screen: each one starts the destination activity,
 * plays the slide-in-from-left animation and finishes the caller, either with no extras, with a
 * Bundle, or with one string value. callWithConfirmation instead shows a dialog that cannot be
 * dismissed without a button press; its OK button clears the stored session preferences and
 * finishes the activity. Each method casts the given Context to Activity, so it must be called
 * with an Activity.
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
import com.app.paythrough.appdata.AppData;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class BackKeyCaller {
    /**
     * Plain back navigation with no extras, in the same start, animate, finish order as the other
     * helpers.
     */
    public static void call(Context context, Class<? extends Activity> destination){
        Intent in = new Intent(context, destination);
        ((Activity) context).startActivity(in);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        ((Activity)context).finish();

    }

    public static void callWithBundle(Context context, Class<? extends Activity> destination, Bundle bundle){
        Intent in = new Intent(context, destination);
        // Every key in the bundle becomes an extra on the intent for the destination to read.
        in.putExtras(bundle);
        ((Activity) context).startActivity(in);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        ((Activity)context).finish();

    }

    public static void callWithValue(Context context, Class<? extends Activity> destination, String extra_value){
        Intent in = new Intent(context, destination);
        // The value always travels under the key "SenderMobileNumber", so the destination has to
        // read that key.
        in.putExtra("SenderMobileNumber",extra_value);
        ((Activity) context).startActivity(in);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        ((Activity)context).finish();
    }

    public static void callWithConfirmation(final Context context, String message){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window animation style is set before the content is attached and the dialog is
        // shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        // With the dialog not cancelable, the back key and taps outside it do not close it, so one
        // of the two buttons must be pressed.
        dialog.setCancelable(false);

        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        final TextView tv_message= dialog.findViewById(R.id.tv_message);
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to setText.
        tv_message.setText(""+message);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Six session keys are removed, including JWTTOKEN, CSRID, SN and SE, which other
                // screens read; if one removal throws, the keys after it are kept, but the
                // activity is still finished.
                try{

                    SharedHelper.removePreference(context, AppData.sharedPrefName,"JWTTOKEN");
                    SharedHelper.removePreference(context, AppData.sharedPrefName,"CSRID");
                    SharedHelper.removePreference(context, AppData.sharedPrefName,"SN");
                    SharedHelper.removePreference(context, AppData.sharedPrefName,"SE");
                    SharedHelper.removePreference(context, AppData.sharedPrefName,"COMPANY");
                    SharedHelper.removePreference(context, AppData.sharedPrefName,"COMPANYLOGO");


                }catch (Exception e){
                    e.printStackTrace();
                }
                ((Activity)context).finish();

            }
        });

        // show is called last, after both button listeners are attached.
        dialog.show();


    }
}
