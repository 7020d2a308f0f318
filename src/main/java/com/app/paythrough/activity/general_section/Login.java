/*
 * Collects an ID and password, fetches a token from the access-token endpoint, then sends the
 * credentials with that token to the login endpoint. On success it stores the returned session
 * values in shared preferences and moves to the next screen. A click on the login button runs the
 * checks in onClick, and only when all of them pass does getAccessTokenHitService start the chain.
 * hitLogin is called only from the token request's success callback, so the token request always
 * comes first. Where the user goes after login depends on the API level, on whether the
 * permissions in arrPermissions are held, and on the fingerprint flag read in onCreate.
 */
package com.app.paythrough.activity.general_section;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.others.CrashReporter;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class Login extends AppCompatActivity implements View.OnClickListener{

    EditText et_pay_id,et_password;
    TextView btn_login;
    Vibrator vibe;

    String crashReport ="";
    String crashPayId ="";
    String crashLatitude ="";
    String crashLongitude ="";
    String crashAppType ="";
    String crashAppDeviceInfo ="";
    String crashAppMac ="";
    String crashAppIp ="";
    String crashAppVersionCode ="";
    String crashAppVersionName ="";

    /**
     * Filled in onClick from the two inputs and read later by hitLogin, so they hold the values
     * typed at the moment of the click.
     */
    String paythrough_id = "";
    String pass = "";
    /**
     * Hold the last login response code and message. The token callback declares locals with the
     * same names, so only hitLogin updates these fields.
     */
    String succ = "";
    String msg = "";
    /**
     * First set from the token response, then replaced by the JWTTOKEN value returned by login;
     * that second value is the one saved to preferences.
     */
    String jwtToken = "";

    /**
     * Two slots: a 10-character length cap and forced upper case, both applied to the ID field in
     * findIds.
     */
    InputFilter[] inputFilters = new InputFilter[2];
    /**
     * The same four permissions PermissionChecker checks one by one. Holding all of them lets a
     * successful login skip that screen.
     */
    private static final String[] arrPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    /**
     * ON sends a logged-in user straight to Dashboard. An empty value or any other text leads to
     * FingerPrintChecker.
     */
    String fingerPrintPageShow;

    String activityName = "";
    TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in);

        findIds();

        // A failing read is caught and printed, so the screen still opens.
        try {
            fingerPrintPageShow = SharedHelper.fetchPreference(Login.this, AppData.sharedPrefName,"SWGFingerPrintPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The engine starts asynchronously. The UK locale is set only once onInit reports a status
        // other than ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if(i != TextToSpeech.ERROR){
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the engine created in onCreate.
        textToSpeech.shutdown();
        super.onDestroy();
    }

    private void findIds() {
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        et_pay_id = findViewById(R.id.et_pay_id);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);

        // Example: typing "ab12" shows "AB12" in the field, and input stops after the tenth
        // character.
        InputFilter lengthFilter = new InputFilter.LengthFilter(10);
        InputFilter allCapsFilter = new InputFilter.AllCaps();
        inputFilters[0] = lengthFilter;
        inputFilters[1] = allCapsFilter;
        et_pay_id.setFilters(inputFilters);

        btn_login.setOnClickListener(this);
    }

    /**
     * True only if every entry in arrPermissions is already granted.
     */
    private boolean hasMultiplePermissions() {
        return EasyPermissions.hasPermissions(this, arrPermissions);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_login){
            Util.closeKeyBoard(Login.this);
            vibe.vibrate(100);
            // The ID is upper-cased and trimmed again here. The password is taken exactly as
            // typed, spaces included.
            paythrough_id = et_pay_id.getText().toString().toUpperCase().trim();
            pass = et_password.getText().toString();
            // The checks run in this order and stop at the first failure: connectivity, then the
            // ID, then the password. Each failure shows one warning toast and starts no request.
            if (!Util.isConnected(Login.this)) {
                CustomToast.getWarningToast(Login.this,"Check Your Internet Connection");
            }else if (Util.nullChecker(paythrough_id)){
                CustomToast.getWarningToast(Login.this,"Enter RBL Id");
            }else if (Util.nullChecker(pass)){
                CustomToast.getWarningToast(Login.this,"Enter Password");
            }else{
                // The entered ID is stored as CSRID before any request. A successful login
                // overwrites it with the csrId from the response.
                SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"CSRID", paythrough_id);
                try{
                    getAccessTokenHitService();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
// ========================================Get Server Token=======================================
    private void getAccessTokenHitService() {
        // Only these two fixed entries make up the token request; no user input goes into it.
        HashMap<String, String> param = new HashMap<>();
        param.put("serverName","api.gateway.example");
        param.put("serverAddress","10.0.1.176");

        // The JSON reply is handled in the listener below, which is the only place the login step
        // is started.
        new RawDataParserObjectRequest(Login.this, UrlPaythroughApp.getAccessToken, param,true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {
                        String succ = Util.checkKeyPart(response, "responseCode");
                        String msg = Util.checkKeyPart(response, "responseMessage");

                        // Only the string "200" counts as success. Any other code shows the
                        // server's responseMessage as an error toast and stops the chain.
                        if (succ.equals("200")) {
                            // getString throws if JWTTOKEN is absent. The catch below then prints
                            // the exception, and hitLogin is not reached.
                            jwtToken = response.getString("JWTTOKEN");

                            hitLogin(jwtToken);
                        }else{
                            CustomToast.getErrorToast(Login.this, msg);
                        }
                    }else {
                        // Reached when Util.getValidJsonData rejects the reply. It is reported
                        // through ResponseHelper with code "304".
                        ResponseHelper.callResponseHelper(Login.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
// ========================================Login Method===========================================
    private void hitLogin(final String jwtToken) {
        String ip =CrashReporter.getIPAddress(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("username",paythrough_id);
        param.put("password", pass);
        param.put("userAgent","windows");
        param.put("ip",ip);
        param.put("os","windows");

        // Unlike the token request, this call also passes the jwtToken obtained from the first
        // request.
        new RawDataParserObjectRequest(Login.this, UrlPaythroughApp.getUserLogin, param, jwtToken,true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {

                        succ = Util.checkKeyPart(response, "responseCode");
                        msg = Util.checkKeyPart(response, "responseMessage");

                        if (succ.equals("200")) {
                            CustomToast.getSuccessToast(Login.this, "Login Success");
                            String csrId = Util.checkKeyPart(response, "csrId");
                            String supportNumber = Util.checkKeyPart(response, "supportNumber");
                            String supportEmail = Util.checkKeyPart(response, "supportEmail");
                            String companyName = Util.checkKeyPart(response, "companyName");
                            String companyLogo = Util.checkKeyPart(response, "companyLogo");
                            // Qualified with Login.this because the jwtToken parameter hides the
                            // field. Without the qualifier, the assignment would only change the
                            // parameter.
                            Login.this.jwtToken = Util.checkKeyPart(response, "JWTTOKEN");

                            // All six values are saved before any navigation starts.
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"JWTTOKEN", Login.this.jwtToken);
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"CSRID", csrId);
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"SN", supportNumber);
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"SE", supportEmail);
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"COMPANY", companyName);
                            SharedHelper.savePreference(Login.this, AppData.sharedPrefName,"COMPANYLOGO", companyLogo);

                            // Routing works like this. Below API 23 (M), the user always goes to
                            // FingerPrintChecker. From API 23, missing permissions lead to
                            // PermissionChecker. Otherwise flag ON leads to Dashboard and any
                            // other value to FingerPrintChecker.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (hasMultiplePermissions()) {
                                    if(fingerPrintPageShow.equalsIgnoreCase("")){
                                        startActivity(new Intent(Login.this,FingerPrintChecker.class));
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        // finish() removes Login from the back stack, so Back from
                                        // the next screen does not return to this form. Every
                                        // success branch ends this way.
                                        finish();
                                    }else if(fingerPrintPageShow.equalsIgnoreCase("ON")){
                                        startActivity(new Intent(Login.this,Dashboard.class));
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();
                                    }else {
                                        startActivity(new Intent(Login.this,FingerPrintChecker.class));
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();
                                    }

                                } else {
                                    startActivity(new Intent(Login.this,PermissionChecker.class));
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }
                            } else {
                                    startActivity(new Intent(Login.this,FingerPrintChecker.class));
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();

                            }
                        }else{
                            CustomToast.getErrorToast(Login.this, msg);
                        }
                    }else {
                        ResponseHelper.callResponseHelper(Login.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }
}
