/*
 * Checks on open whether the logged-in user has already passed fingerprint two-factor
 * authentication; if not, it lets the user pick a biometric device, capture a fingerprint through
 * that device's capture app, and post the captured PID XML to the server. onCreate reads the token
 * and CSR id from shared preferences and starts the status check. A spinner selection sets
 * devicePackageName, uidaiPackageName and selectedDevicePosition, and capture clicks read these
 * fields to build an intent sent with request code 2. onActivityResult passes the returned XML to
 * showMessageDialogue, which parses its Resp element and, when errCode is "0", stores it and calls
 * twoFactorServiceCall. A success from either server call opens AEPSDashboard and finishes this
 * screen.
 */
package com.app.paythrough.activity.aeps.two_factor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.AEPSDashboard;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.BankListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.BankListModel;
import com.app.paythrough.pidxml_twofactor.CreatePIDXMLTwoFactorForIdentiFive;
import com.app.paythrough.pidxml_twofactor.CreatePIDXMLTwoFactorForMantraFgp;
import com.app.paythrough.pidxml_twofactor.CreatePIDXMLTwoFactorForMorpho;
import com.app.paythrough.pidxml_twofactor.CreatePIDXMLTwoFactorForStartek;
import com.app.paythrough.pidxml_twofactor.CreatePIDXMLTwoFactorForVriddhi;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * findIds registers the activity as click listener for four views and as the spinner's selection
 * listener. onClick therefore tells its sources apart by comparing view identity, and
 * onItemSelected does the same by position.
 */
public class AEPSTwoFactorAuthentication extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    TextView tv_next, tv_capture, tv_capture_status;
    /**
     * ll_information holds the device selection step and ll_finger_capture holds the capture step;
     * tv_next and a failed scan switch between them by toggling visibility.
     */
    LinearLayout ll_information, ll_finger_capture, ll_back_key;
    ImageView iv_gif;
    EditText etXMLData;
    Spinner spnr_biometric_device;

    /**
     * finger_print_data holds the PID XML accepted by showMessageDialogue and read by
     * twoFactorServiceCall; token and csrId are loaded once in onCreate and reused by both server
     * requests.
     */
    String finger_print_data = "", finger_print_status_msg = "", token = "", csrId = "", selected_bank_name = "", selected_bank_iin = "", selected_bank_id = "";
    /**
     * The pattern accepts only digit characters, and because of the star it also accepts an empty
     * string.
     */
    String checkNumberFormat = "^[0-9]*$";

    ArrayList<BankListModel> arrayBankList;
    BankListAdapter bankListAdapter;
    BankListModel bankListModel;

    /**
     * The array index equals the spinner position that onItemSelected receives; index 0 is a
     * prompt and maps to the cleared state.
     */
    String[] biometric_device_list = {"PLEASE SELECT YOUR BIOMETRIC DEVICE", "STRATEK(ACPL)", "MORPHO", "MANTRA - FINGERPRINT", "IDENTI5", "VRIDDHI"};
    /**
     * devicePackageName pins capture intents and the store lookup to one app; uidaiPackageName is
     * used as the intent action string, not as a package.
     */
    String devicePackageName = "", uidaiPackageName = "";
    /**
     * 0 means no device chosen; 1 to 5 choose which PID options builder the capture click uses,
     * and 1 or 2 also trigger the quote swap and trimming in twoFactorServiceCall.
     */
    int selectedDevicePosition = 0;
    /**
     * Overwritten from the Resp element each time twoFactorServiceCall parses capture data.
     */
    String qScore = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_two_factor_authentication);
        // findIds must run before the adapter is set, because spnr_biometric_device is assigned
        // there; the spinner typically reports its initial position 0 once laid out, which resets
        // the device fields.
        findIds();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AEPSTwoFactorAuthentication.this, R.layout.biometric_device_listview, biometric_device_list);
        // Closed and dropped-down rows use different layouts: the closed spinner shows
        // biometric_device_listview, the open list biometric_device_list_checkedview.
        dataAdapter.setDropDownViewResource(R.layout.biometric_device_list_checkedview);
        spnr_biometric_device.setAdapter(dataAdapter);

        try {
            // If reading either preference throws, checkTwoFactorStatus is skipped and the user
            // simply stays on the device selection step.
            token = SharedHelper.fetchPreference(AEPSTwoFactorAuthentication.this, AppData.sharedPrefName, "JWTTOKEN");
            csrId = SharedHelper.fetchPreference(AEPSTwoFactorAuthentication.this, AppData.sharedPrefName, "CSRID");
            // A user who is already authenticated is sent on to AEPSDashboard from the response
            // callback, so this screen may close right after opening.
            checkTwoFactorStatus(csrId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds every view this activity touches; any later method that uses these fields depends on
     * this having run in onCreate.
     */
    private void findIds() {
        ll_information = findViewById(R.id.ll_information);
        ll_finger_capture = findViewById(R.id.ll_finger_capture);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_capture_status = findViewById(R.id.tv_capture_status);
        tv_next = findViewById(R.id.tv_next);
        tv_capture = findViewById(R.id.tv_capture);
        iv_gif = findViewById(R.id.iv_gif);
        spnr_biometric_device = findViewById(R.id.spnr_biometric_device);
        etXMLData = findViewById(R.id.etXMLData);

        tv_next.setOnClickListener(this);
        tv_capture.setOnClickListener(this);
        iv_gif.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        spnr_biometric_device.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        // Next only moves to the capture step when both device strings pass Util.nullChecker;
        // position 0 clears both strings, so choosing the prompt keeps the user here.
        if (view == tv_next) {
            try {
                if(Util.nullChecker(devicePackageName)){
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"Please Select Your Biometric Device Properly");
                    return;
                }
                if(Util.nullChecker(uidaiPackageName)){
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"Please Select Your Biometric Device Properly");
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            ll_information.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
        } else if (view == tv_capture) {
            try {
                String action, pidOptions;

                // Setting the package on the intent restricts delivery to the chosen device app,
                // even though other installed apps may also answer the same action.
                String packageName = devicePackageName;

                // Branches 1 to 5 differ only in which builder produces the PID_OPTIONS extra;
                // each one uses request code 2, which onActivityResult matches to read PID_DATA.
                if(selectedDevicePosition==1) {
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForStartek(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==2){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForMorpho(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==3){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForMantraFgp(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==4){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForIdentiFive(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==5){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForVriddhi(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==6){
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"This service is currently disabled! Try with another biometric device.");
                }else{
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"Please Select Your Biometric Device");
                }

            } catch (Exception e) {
                // A failure such as no matching activity is sent through showMessageDialogue; the
                // text "EXCEPTION- ..." is not PidData XML, so getJSONObject throws, errCode stays
                // empty and a re-scan toast is shown.
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            }
        } else if (view == iv_gif) {
            try {
                String action, pidOptions;

                String packageName = devicePackageName;

                if(selectedDevicePosition==1) {
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForStartek(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==2){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForMorpho(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==3){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForMantraFgp(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==4){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForIdentiFive(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==5){
                    action = uidaiPackageName;
                    pidOptions = new CreatePIDXMLTwoFactorForVriddhi(AEPSTwoFactorAuthentication.this).createPid();

                    Intent intent = new Intent(action, null);
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 2);
                }else if(selectedDevicePosition==6){
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"This service is currently disabled! Try with another biometric device.");
                }else{
                    CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"Please Select Your Biometric Device");
                }

            } catch (Exception e) {
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            }
        } else if (view == ll_back_key) {
            // Back key goes explicitly to Dashboard and finishes this activity instead of
            // returning to whatever came before it.
            Intent i = new Intent(AEPSTwoFactorAuthentication.this, Dashboard.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Parses the stored capture XML, checks the device error code, and posts the CSR id and XML to
     * the two-factor endpoint only when capture succeeded.
     */
    private void twoFactorServiceCall() {

        String finalXMLData = "";

        // STARTEK and MORPHO data: swap quotes and drop the leading 55 characters
        if(selectedDevicePosition==1 || selectedDevicePosition==2){
            finalXMLData = finger_print_data;
            // Example: <Resp errCode="0"/> becomes <Resp errCode='0'/>; the substring call below
            // needs the data to be at least 55 characters long.
            finalXMLData = finalXMLData.replaceAll("\"","'");
            finalXMLData = finalXMLData.substring(55);
        }else{
            // Data from positions 3 to 5 is parsed and sent exactly as the device app returned it.
            finalXMLData = finger_print_data;
        }

        String errCode = "", errInfo = "";

        try{
            // org.json XML turns elements and attributes into nested keys, so <PidData><Resp
            // errCode='0' .../></PidData> is reached as PidData then Resp.
            org.json.JSONObject xmlJson = org.json.XML.toJSONObject(finalXMLData);
            org.json.JSONObject pidDataJson = xmlJson.getJSONObject("PidData");
            org.json.JSONObject Resp = pidDataJson.getJSONObject("Resp");

            errCode = Util.checkKeyPart(Resp, "errCode");
            errInfo = Util.checkKeyPart(Resp, "errInfo");
            qScore = Util.checkKeyPart(Resp, "qScore");
        }catch (JSONException e){
            // Malformed XML or a missing PidData or Resp element shows the parser message and
            // returns before any request is sent.
            Toast.makeText(AEPSTwoFactorAuthentication.this, "" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        // Only errCode "0" is posted; any other code keeps the capture step visible so the user
        // can scan again.
        if (errCode.equals("0")) {

            // Keys and values are parallel arrays zipped into the body map by index, so both must
            // keep the same length and order.
            String[] keyList = {"csrId", "biometricData"};
            // The body carries finalXMLData, so for positions 1 and 2 the server receives the
            // quote-swapped, trimmed text.
            String[] valueList = {csrId, finalXMLData};

            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < keyList.length; i++)
                map.put(keyList[i], valueList[i]);

            new RawDataParserObjectRequest(this, UrlPaythroughApp.aepsTwoFactorAuthUrl, map, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject jsonObject) {
                    try {
                        // A response that fails Util.getValidJsonData is handed to ResponseHelper
                        // with code "304" and is not inspected further.
                        if (!Util.getValidJsonData(jsonObject)) {
                            ResponseHelper.callResponseHelper(AEPSTwoFactorAuthentication.this, "304", "API ERROR");
                            return;
                        }

                        String status = Util.checkKeyPart(jsonObject, "status");
                        String responsecode = Util.checkKeyPart(jsonObject, "responsecode");
                        String responsemessage = Util.checkKeyPart(jsonObject, "responsemessage");

                        // Both fields must match: status "1" with responsecode "01", for example,
                        // shows responsemessage as an error and leaves the user on this screen.
                        if (status.equalsIgnoreCase("1") && responsecode.equalsIgnoreCase("00")) {

                            // Success replaces this screen with AEPSDashboard, so back navigation
                            // from there does not return here.
                            Intent intent = new Intent(AEPSTwoFactorAuthentication.this, AEPSDashboard.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();

                        }else{
                            CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this, responsemessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // Shows the capture step again, hides the selection step, and reports the device error
            // code and info for a re-scan.
            ll_finger_capture.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            Toast.makeText(this, "Re-Scan Again. Error Code: " + errCode + " Error Message: " + errInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether the given CSR id already has two-factor authentication, and leaves
     * the screen when the answer is positive.
     */
    private void checkTwoFactorStatus(String csrId) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("csrId", csrId);

            new RawDataParserObjectRequest(this, UrlPaythroughApp.aepsTwoFactorCheckUrl, map, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject jsonObject) {
                    try {
                        if (!Util.getValidJsonData(jsonObject)) {
                            ResponseHelper.callResponseHelper(AEPSTwoFactorAuthentication.this, "304", "API ERROR");
                            return;
                        }

                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");

                        // Only responseCode "200" navigates; any other code is ignored without a
                        // message, leaving the device selection step in place.
                        if (responseCode.equalsIgnoreCase("200")) {
                            Intent i = new Intent(AEPSTwoFactorAuthentication.this, AEPSDashboard.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up activities for the selected device package and, when the query comes back empty,
     * offers a dialog linking to that package's store page.
     */
    private void SearchPackageName() {
        PackageManager pm = getPackageManager();
        String packageName = devicePackageName;
        Intent packageIntent = new Intent();
        // The intent carries only a package and no action, so the query asks what that package
        // exposes rather than what handles capture.
        packageIntent.setPackage(packageName);

        List<ResolveInfo> appList = pm.queryIntentActivities(packageIntent, 0);
        if (appList.size() <= 0) {
            final Dialog dialogInstaller = new Dialog(AEPSTwoFactorAuthentication.this);
            dialogInstaller.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dialog animations come from R.style.DialogTheme and are set through the window
            // attributes before the content is attached.
            dialogInstaller.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialogInstaller.setContentView(R.layout.confirm_installation);
            dialogInstaller.setCancelable(true);
            TextView btnOnlineInstall = dialogInstaller.findViewById(R.id.btnOnlineInstall);

            btnOnlineInstall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try{
                        Toast toast = Toast.makeText(AEPSTwoFactorAuthentication.this,"Please install RD Service Package From Playstore.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market URI opens the store page for devicePackageName; if no app can
                        // open it, startActivity throws before dismiss, so the dialog stays open.
                        intent.setData(Uri.parse("market://details?id="+devicePackageName));
                        startActivity(intent);
                        dialogInstaller.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            dialogInstaller.show();
        }
    }

    /**
     * Single handler for every capture outcome and error string; despite its name it shows toasts,
     * hands valid PID XML on to twoFactorServiceCall, and updates tv_capture_status.
     */
    private void showMessageDialogue(final String message, final String state) {
        String errCode = "", errInfo = "";

        // Matches the exact text that onActivityResult sends on RESULT_CANCELED; it checks
        // installation and returns early, so tv_capture_status is not updated on this path.
        if(message.equals("Scan Failed/Aborted!")){
            Toast.makeText(AEPSTwoFactorAuthentication.this,"Please Installed "+
                    "ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();

            return;
        }

        // Plain messages such as "Scan Data Missing!" have no PidData element, so a JSONException
        // is logged and errCode stays empty, which leads to the re-scan toast.
        try{
            org.json.JSONObject xmlJson = org.json.XML.toJSONObject(message);
            org.json.JSONObject pidDataJson = xmlJson.getJSONObject("PidData");
            org.json.JSONObject Resp = pidDataJson.getJSONObject("Resp");

            errCode = Util.checkKeyPart(Resp, "errCode");
            errInfo = Util.checkKeyPart(Resp, "errInfo");
        }catch (JSONException e){
            e.printStackTrace();
        }

        if (errCode.equals("0")) {
            // Both fields must be set before the call, because twoFactorServiceCall reads
            // finger_print_data rather than taking the message as a parameter.
            finger_print_data = message;
            finger_print_status_msg = state;

            twoFactorServiceCall();
        }else{
            Toast.makeText(AEPSTwoFactorAuthentication.this,
                    "Re-Scan Again. \nError Code: " + errCode + "\nError Message: " + errInfo + "\n" + state, Toast.LENGTH_SHORT).show();
        }

        // Runs after either branch, so the status line shows which kind of result arrived, for
        // example "PID DATA XML".
        tv_capture_status.setText(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With no intent, request code 3 reports no setting change; other codes report by
            // result code, and the early return skips the super call.
            if (null == data) {
                if (requestCode==3) {
                    showMessageDialogue("No change in setting!", "Message");
                } else {
                    if (resultCode == RESULT_OK)
                        showMessageDialogue("Scan Data Missing!", "Message");
                    else if (resultCode == RESULT_CANCELED)
                        showMessageDialogue("Scan Failed/Aborted!", "Message");
                }
                return;
            }

            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                // Codes of 100 or more read two extras and call showMessageDialogue once for each,
                // so both outcomes run in sequence.
                if (requestCode>=100) {
                    String result = data.getStringExtra("RD_SERVICE_INFO");
                    if (result != null)
                        showMessageDialogue(result, "RD SERVICE INFO XML");
                    else
                        showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML");

                    result = data.getStringExtra("DEVICE_INFO");

                    if (result != null)
                        showMessageDialogue(result, "DEVICE INFO XML");
                    else
                        showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML");
                } else if (requestCode==2) {
                    // Request code 2 is the one sent by both capture clicks; its PID_DATA extra is
                    // the XML that can reach twoFactorServiceCall.
                    String pidData = data.getExtras().getString("PID_DATA");
                    if (pidData != null)
                        showMessageDialogue(pidData, "PID DATA XML");
                    else
                        showMessageDialogue("NULL STRING RETURNED", "PID DATA XML");
                }else if(requestCode==3){

                }else if(requestCode==13){
                    String result = data.getStringExtra("CLAIM");
                    if (result != null)
                        showMessageDialogue(result, "INTERFACE CLAIM RESULT");
                }else if(requestCode==14){
                    String result = data.getStringExtra("RELEASE");
                    if (result != null)
                        showMessageDialogue(result, "INTERFACE RELEASE RESULT");
                }else if(requestCode==15){
                    String result = data.getStringExtra("SET_REG");
                    if (result != null)
                        showMessageDialogue(result, "REGISTRATION FLAG SET RESULT");
                }else if(requestCode==16){
                    String result = data.getStringExtra("GET_REG");
                    if (result != null)
                        showMessageDialogue(result, "REGISTRATION FLAG GET RESULT");
                }else if(requestCode==17){
                    String result = data.getStringExtra("REVOKEREG");
                    if (result != null)
                        showMessageDialogue(result, "REGISTRATION FLAG REVOKE RESULT");
                }else if(requestCode==19){
                    String result = data.getStringExtra("SETLINKS");
                    if (result != null)
                        showMessageDialogue(result, "SET LINK RESULT");
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled result that still carries an intent is treated the same way as one
                // with no intent, triggering the installation check.
                showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT");
            }
        } catch (Exception e) {
            // Any exception becomes an "Error:-" message, which fails XML parsing and ends in a
            // re-scan toast with state "EXCEPTION".
            showMessageDialogue("Error:-" + e.getMessage(), "EXCEPTION");
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "";
            uidaiPackageName = "";
            selectedDevicePosition = 0;
            CustomToast.getErrorToast(AEPSTwoFactorAuthentication.this,"PLEASE SELECT YOUR BIOMETRIC DEVICE");
        } else if(i==1){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.acpl.registersdk";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected STARTEK(ACPL)");
            try{
                // Wrapped so that a failure during the installation lookup is only logged and the
                // device selection is still kept.
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(i==2){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.scl.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected MORPHO");
            try{
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(i==3){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.mantra.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected MANTRA-FINGERPRINT");
            try{
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(i==4){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.evolute.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected INDENTI-5");
            try{
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(i==5){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.nextbiometrics.onetouchrdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected VRIDDHI");
            try{
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(i==6){
            AppData.deleteCache(AEPSTwoFactorAuthentication.this);
            devicePackageName = "com.mantra.mis100v2.rdservice";
            // The iris branch uses a different action string from the fingerprint branches, and
            // onClick does not launch capture for position 6.
            uidaiPackageName = "in.gov.uidai.rdservice.iris.CAPTURE";
            selectedDevicePosition = i;
            CustomToast.getSuccessToast(AEPSTwoFactorAuthentication.this,"You are selected MANTRA-IRIS");
            try{
                SearchPackageName();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(AEPSTwoFactorAuthentication.this, Dashboard.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
