/*
 * A settings screen with a change-password link and a switch that stores "ON" or "OFF" under the
 * SWGFingerPrintPage preference. The stored value sets the switch when the screen opens. Both the
 * back arrow and the back key open Dashboard.
 */
package com.app.paythrough.activity.general_section;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.sandiplayek.customtoastlib.CustomToast;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class SettingsPage extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    TextView tv_change_password;

    String token ="";
    Switch swg_visibility;
    String fingerPrintPageShow ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(SettingsPage.this);
        setContentView(R.layout.settings_page);
        findIds();

        try{
            // Read under JWTTOKEN; if the fetch throws, the field stays "".
            token =  SharedHelper.fetchPreference(SettingsPage.this,
                    AppData.sharedPrefName, "JWTTOKEN");
        } catch(Exception e){
            e.printStackTrace();
        }


        try{
            fingerPrintPageShow =  SharedHelper.fetchPreference(SettingsPage.this,
                    AppData.sharedPrefName, "SWGFingerPrintPage");

            // Any value other than ON or OFF, such as one never saved, leaves the switch off and
            // shows no toast.
            if(fingerPrintPageShow.equalsIgnoreCase("ON")){
                swg_visibility.setChecked(true);
                CustomToast.getInfoToast(SettingsPage.this,"Current Status ON");
            } else if(fingerPrintPageShow.equalsIgnoreCase("OFF")){
                swg_visibility.setChecked(false);
                CustomToast.getInfoToast(SettingsPage.this,"Current Status OFF");
            } else{
                swg_visibility.setChecked(false);
            }

        } catch (Exception e){
            e.printStackTrace();
        }


        // The listener is attached after setChecked, so setting the switch from the stored value
        // neither saves the preference again nor shows the success toast.
        swg_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Every toggle writes the preference at once; there is no separate save step.
                    SharedHelper.savePreference(SettingsPage.this, AppData.sharedPrefName, "SWGFingerPrintPage", "ON");
                    CustomToast.getSuccessToast(SettingsPage.this,"Testing Fingerprint Page Visibility ON");
                } else{
                    SharedHelper.savePreference(SettingsPage.this, AppData.sharedPrefName, "SWGFingerPrintPage", "OFF");
                    CustomToast.getSuccessToast(SettingsPage.this,"Testing Fingerprint Page Visibility OFF");
                }
            }
        });

    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_change_password = findViewById(R.id.tv_change_password);
        swg_visibility = findViewById(R.id.swg_changes);
        ll_back_key.setOnClickListener(this);
        tv_change_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == ll_back_key){
            BackKeyCaller.call(SettingsPage.this,Dashboard.class);
        } else if(view == tv_change_password){
            // This screen is finished after launching the change-password screen, so going back
            // from it does not return here.
            startActivity(new Intent(SettingsPage.this, ChangePassword.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes to Dashboard through BackKeyCaller rather than the default back
        // behaviour.
        BackKeyCaller.call(SettingsPage.this,Dashboard.class);
    }
}
