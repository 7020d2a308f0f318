/*
 * Runs a three-step cash withdrawal screen. In the first step the user enters an Aadhaar number
 * and an amount and picks a bank from a list loaded from the server. In the second a fingerprint
 * is captured through an external RD service app chosen with the device spinner, and in the third
 * the captured data is posted to the withdraw endpoint, opening the receipt screen on success. The
 * steps are the layouts ll_information, ll_finger_capture and ll_confirmation, and onClick and
 * onBackPressed find the current step by which of them is visible. selectedDevicePosition is
 * shared state: onItemSelected sets it, the capture branches use it to pick the PID options
 * builder, and withdrawServiceCall uses it to decide how to trim the captured XML. The JWT token
 * is read from preferences in onCreate, replaced by the bank-list response, sent with the withdraw
 * call and saved back after a successful withdrawal.
 */
package com.app.paythrough.activity.aeps.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.aadhaar_validation.Verhoeff;
import com.app.paythrough.activity.aeps.AEPSDashboard;
import com.app.paythrough.activity.general_section.TermsAndConditions;
import com.app.paythrough.adapter.BankListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.BankListModel;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForIdentiFive;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForMantraFgp;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForMorpho;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForStartek;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForVriddhi;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Serves as its own click listener for every button and as the spinner's selection listener, so
 * onClick and onItemSelected dispatch on which view fired. All flow state lives in the fields
 * below and lasts only as long as this instance, since the back path restarts the screen with a
 * new one.
 */
public class AEPSWithdraw extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Step layouts: ll_information is step one, ll_finger_capture step two and ll_confirmation
     * step three; ll_back_key is the on-screen back control.
     */
    LinearLayout ll_information, ll_finger_capture, ll_confirmation, ll_back_key;
    EditText et_aadhaar_number, et_amount;
    AutoCompleteTextView autoCompleteAgentList;
    TextView tv_aadhaar_number, tv_bank_name, tv_amount, tv_capture_status, tv_next, tv_capture, tv_submit, tv_t_and_c;
    ImageView iv_gif;
    /**
     * finger_print_data holds the raw PID XML from the last capture whose errCode was 0, and it is
     * what withdrawServiceCall parses and sends; it stays empty until such a capture arrives.
     */
    String finger_print_data = "", finger_print_status_msg = "";
    /**
     * Snapshots of the step-one inputs, taken when tv_next is pressed; withdrawServiceCall reads
     * these fields, not the edit texts, which it clears before its request.
     */
    String aadhaarNumber = "", bankName = "", amount = "", bankIIN = "";
    /**
     * JWT sent as a header with the bank list request and as the token argument of the withdraw
     * request; loadBankList overwrites it with the JWTTOKEN from a 200 response.
     */
    String token = "";
    /**
     * Rebuilt as a fresh list by each loadBankList call and handed to a new BankListAdapter only
     * when the response held at least one bank.
     */
    ArrayList<BankListModel> arrayBankList;
    String selected_bank_name = "";
    String selected_bank_iin = "";
    /**
     * The selected_bank fields are set only by the drop-down item click. selected_bank_iin starts
     * empty, which is why the tv_next check reports a missing IIN when no bank was picked.
     */
    String selected_bank_id = "";
    /**
     * Matches digits only. It also matches the empty string, which is why tv_next tests for empty
     * input before applying it.
     */
    String checkNumberFormat = "^[0-9]*$";
    BankListModel bankListModel;
    BankListAdapter bankListAdapter;
    CheckBox cb_capture_confirm;
    Spinner spnr_biometric_device;
    /**
     * Index order here must match the positions tested in onItemSelected, in the capture branches
     * of onClick and in withdrawServiceCall; index 0 is a prompt and leaves no device selected.
     */
    String[] biometric_device_list = {
            "PLEASE SELECT YOUR BIOMETRIC DEVICE",
            "STRATEK(ACPL)",
            "MORPHO",
            "MANTRA - FINGERPRINT",
            "IDENTI5",
            "VRIDDHI"
    };

    /**
     * devicePackageName is the RD app the capture intent is limited to and the one
     * SearchPackageName looks for; uidaiPackageName is used as the intent action. Both stay empty
     * while position 0 is selected.
     */
    String devicePackageName = "";
    String uidaiPackageName = "";
    /**
     * Spinner position of the chosen device, with 0 meaning none; copied from the spinner in
     * onItemSelected.
     */
    int selectedDevicePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this); //Handler for uncaught exceptions and ANRs
        setContentView(R.layout.aeps_withdraw);

        findIds();

        // Raw ArrayAdapter over the fixed device names, with separate layouts for the closed
        // spinner and for its drop-down rows.
        ArrayAdapter deviceAdapter = new ArrayAdapter(this, R.layout.biometric_device_listview, biometric_device_list);
        deviceAdapter.setDropDownViewResource(R.layout.biometric_device_list_checkedview);
        spnr_biometric_device.setAdapter(deviceAdapter);

        try {
            // The token must be read before loadBankList, since that request sends it as a header.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            // Starts the asynchronous bank list load; the drop-down has no adapter until the
            // response callback sets one.
            loadBankList();

            // Touching the field opens the drop-down at once, so the list can be browsed without
            // typing. Returning false lets the touch still reach the field for focus and cursor
            // handling.
            autoCompleteAgentList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    autoCompleteAgentList.showDropDown();
                    return false;
                }
            });

            autoCompleteAgentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The clicked position indexes the adapter's list, the one on show.
                    autoCompleteAgentList.setText(bankListAdapter.getItem(position).getBankName());
                    // Name, IIN and id are kept in fields for the tv_next check and the withdraw
                    // request. Setting the text above fires the text watcher, but with a non-empty
                    // name, so no reload starts.
                    selected_bank_name = bankListAdapter.getItem(position).getBankName();
                    selected_bank_iin = bankListAdapter.getItem(position).getBankIIN();
                    selected_bank_id = bankListAdapter.getItem(position).getBankId();
                    // Only when Util.nullChecker returns false for the IIN does the cursor move to
                    // the end of the name and the keyboard close.
                    if (!Util.nullChecker(selected_bank_iin)) {
                        if (selected_bank_name.length() > 0) {
                            autoCompleteAgentList.setSelection(selected_bank_name.length());
                        }
                        Util.closeKeyBoard(AEPSWithdraw.this);
                    }
                }
            });

            // Keeps the list closed when the screen first opens; it then appears only on touch or
            // while typing.
            autoCompleteAgentList.dismissDropDown();

            // Clearing the field reloads the bank list from the server. This also fires when code
            // calls setText(""), as withdrawServiceCall does before its request.
            autoCompleteAgentList.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a change to empty text reloads; typing or a drop-down pick leaves the
                    // current adapter in place.
                    if (s.toString().length() == 0) {
                        loadBankList();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and registers this activity as listener for every clickable view and for the
     * spinner. It must run before onCreate sets the spinner adapter, because it is what assigns
     * spnr_biometric_device.
     */
    private void findIds() {
        ll_information = findViewById(R.id.ll_information);
        ll_finger_capture = findViewById(R.id.ll_finger_capture);
        ll_confirmation = findViewById(R.id.ll_confirmation);
        ll_back_key = findViewById(R.id.ll_back_key);

        et_aadhaar_number = findViewById(R.id.et_aadhaar_number);
        et_amount = findViewById(R.id.et_amount);

        autoCompleteAgentList = findViewById(R.id.autoCompleteAgentList);

        tv_aadhaar_number = findViewById(R.id.tv_aadhaar_number);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_amount = findViewById(R.id.tv_amount);
        tv_capture_status = findViewById(R.id.tv_capture_status);

        tv_next = findViewById(R.id.tv_next);
        tv_capture = findViewById(R.id.tv_capture);
        tv_submit = findViewById(R.id.tv_submit);
        tv_t_and_c = findViewById(R.id.tv_t_and_c);

        iv_gif = findViewById(R.id.iv_gif);
        spnr_biometric_device = findViewById(R.id.spnr_biometric_device);
        cb_capture_confirm = findViewById(R.id.cb_capture_confirm);

        tv_next.setOnClickListener(this);
        tv_capture.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_t_and_c.setOnClickListener(this);
        iv_gif.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        spnr_biometric_device.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Step one validates the inputs and, if all pass, moves to the capture step and shows the
        // values there. The checks stop at the first failure, so only one error shows at a time.
        if (v == tv_next) {
            // Values are trimmed, so " 123 " is checked and sent as "123". They are stored in the
            // fields even when a later check fails.
            aadhaarNumber = et_aadhaar_number.getText().toString().trim();
            bankIIN = selected_bank_iin;
            amount = et_amount.getText().toString().trim();

            if (aadhaarNumber.equals("")) {
                et_aadhaar_number.setError("Enter Aadhaar Number");
            } else if (amount.equals("")) {
                et_amount.setError("Enter Amount");
            } else if (!aadhaarNumber.matches(checkNumberFormat)) {
                et_aadhaar_number.setError("Only Number Allowed");
            } else if (!amount.matches(checkNumberFormat)) {
                et_amount.setError("Only Number Allowed");
            } else if (!Verhoeff.validateVerhoeff(aadhaarNumber)) {
                Toast.makeText(this, "Aadhaar Number Not Valid", Toast.LENGTH_SHORT).show();
            } else if (bankIIN.equals("")) {
                Toast.makeText(this, "This Bank Has No IIN Number", Toast.LENGTH_SHORT).show();
            } else if (!autoCompleteAgentList.getText().toString().equals(selected_bank_name)) {
                autoCompleteAgentList.setError("Select Your Bank");
            } else {
                // Changing step sets all three layouts, because the other handlers find the
                // current step by checking which one is visible.
                ll_information.setVisibility(View.GONE);
                ll_confirmation.setVisibility(View.GONE);
                ll_finger_capture.setVisibility(View.VISIBLE);
                tv_aadhaar_number.setText(aadhaarNumber);
                tv_bank_name.setText(selected_bank_name);
                tv_amount.setText(amount);
            }
        } else if (v == tv_capture) {
            // Capture needs the confirmation box to be checked; otherwise only an info toast shows
            // and no intent is sent.
            if (cb_capture_confirm.isChecked()) {
                try {
                    String rdPackage = devicePackageName;
                    // Each device position builds its own PID options XML with the matching
                    // CreatePIDXMLFor class and sends it as PID_OPTIONS. The intent's action is
                    // uidaiPackageName and its package is the device's RD app. onActivityResult
                    // uses request code 2 to read PID_DATA from the reply.
                    if (selectedDevicePosition == 1) {
                        //STARTEK(ACPL)
                        String startekPIDData = new CreatePIDXMLForStartek(this).createPid();
                        Intent startekIntent = new Intent(uidaiPackageName, null);
                        startekIntent.putExtra("PID_OPTIONS", startekPIDData);
                        startekIntent.setPackage(rdPackage);
                        startActivityForResult(startekIntent, 2);
                    } else if (selectedDevicePosition == 2) {
                        //MORPHO
                        String morphoPIDData = new CreatePIDXMLForMorpho(this).createPid();
                        Intent morphoIntent = new Intent(uidaiPackageName, null);
                        morphoIntent.putExtra("PID_OPTIONS", morphoPIDData);
                        morphoIntent.setPackage(rdPackage);
                        startActivityForResult(morphoIntent, 2);
                    } else if (selectedDevicePosition == 3) {
                        //MANTRA-FINGERPRINT
                        String mantraPIDData = new CreatePIDXMLForMantraFgp(this).createPid();
                        Intent mantraIntent = new Intent(uidaiPackageName, null);
                        mantraIntent.putExtra("PID_OPTIONS", mantraPIDData);
                        mantraIntent.setPackage(rdPackage);
                        startActivityForResult(mantraIntent, 2);
                    } else if (selectedDevicePosition == 4) {
                        //IDENTI5
                        String identiPIDData = new CreatePIDXMLForIdentiFive(this).createPid();
                        Intent identiIntent = new Intent(uidaiPackageName, null);
                        identiIntent.putExtra("PID_OPTIONS", identiPIDData);
                        identiIntent.setPackage(rdPackage);
                        startActivityForResult(identiIntent, 2);
                    } else if (selectedDevicePosition == 5) {
                        //VRIDDHI
                        String vriddhiPIDData = new CreatePIDXMLForVriddhi(this).createPid();
                        Intent vriddhiIntent = new Intent(uidaiPackageName, null);
                        vriddhiIntent.putExtra("PID_OPTIONS", vriddhiPIDData);
                        vriddhiIntent.setPackage(rdPackage);
                        startActivityForResult(vriddhiIntent, 2);
                    } else {
                        // Position 0 sets no packages, so nothing is launched.
                        CustomToast.getErrorToast(this, "Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the intent goes to
                    // showMessageDialogue. Its text is not PID XML, so it ends in the re-scan
                    // toast.
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
                }
            } else {
                CustomToast.getInfoToast(this, "Please Check the terms and conditions to proceed");
            }
        } else if (v == iv_gif) {
            if (cb_capture_confirm.isChecked()) {
                try {
                    String rdPackage = devicePackageName;
                    if (selectedDevicePosition == 1) {
                        //STARTEK(ACPL)
                        String startekPIDData = new CreatePIDXMLForStartek(this).createPid();
                        Intent startekIntent = new Intent(uidaiPackageName, null);
                        startekIntent.putExtra("PID_OPTIONS", startekPIDData);
                        startekIntent.setPackage(rdPackage);
                        startActivityForResult(startekIntent, 2);
                    } else if (selectedDevicePosition == 2) {
                        //MORPHO
                        String morphoPIDData = new CreatePIDXMLForMorpho(this).createPid();
                        Intent morphoIntent = new Intent(uidaiPackageName, null);
                        morphoIntent.putExtra("PID_OPTIONS", morphoPIDData);
                        morphoIntent.setPackage(rdPackage);
                        startActivityForResult(morphoIntent, 2);
                    } else if (selectedDevicePosition == 3) {
                        //MANTRA-FINGERPRINT
                        String mantraPIDData = new CreatePIDXMLForMantraFgp(this).createPid();
                        Intent mantraIntent = new Intent(uidaiPackageName, null);
                        mantraIntent.putExtra("PID_OPTIONS", mantraPIDData);
                        mantraIntent.setPackage(rdPackage);
                        startActivityForResult(mantraIntent, 2);
                    } else if (selectedDevicePosition == 4) {
                        //IDENTI5
                        String identiPIDData = new CreatePIDXMLForIdentiFive(this).createPid();
                        Intent identiIntent = new Intent(uidaiPackageName, null);
                        identiIntent.putExtra("PID_OPTIONS", identiPIDData);
                        identiIntent.setPackage(rdPackage);
                        startActivityForResult(identiIntent, 2);
                    } else if (selectedDevicePosition == 5) {
                        //VRIDDHI
                        String vriddhiPIDData = new CreatePIDXMLForVriddhi(this).createPid();
                        Intent vriddhiIntent = new Intent(uidaiPackageName, null);
                        vriddhiIntent.putExtra("PID_OPTIONS", vriddhiPIDData);
                        vriddhiIntent.setPackage(rdPackage);
                        startActivityForResult(vriddhiIntent, 2);
                    } else {
                        CustomToast.getErrorToast(this, "Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
                }
            } else {
                CustomToast.getInfoToast(this, "Please Check the terms and conditions to proceed");
            }
        } else if (v == tv_submit) {
            try {
                // withdrawServiceCall can throw outside its own JSON catch, for example from
                // substring when the stored data is shorter than 55 characters; such a case ends
                // here.
                withdrawServiceCall();
            } catch (Exception e) {
                e.printStackTrace();
                // The fixed text is not XML, so showMessageDialogue shows its re-scan toast with
                // the status EXCEPTION.
                showMessageDialogue("EXCEPTION- " + "Withdraw service call API error", "EXCEPTION", 0);
            }
        } else if (v == ll_back_key) {
            // Same three-way back handling as onBackPressed: from step one it leaves for the
            // dashboard, and from a later step it restarts this screen.
            if (ll_information.getVisibility() == View.VISIBLE) {
                BackKeyCaller.call(this, AEPSDashboard.class);  //Back Key Caller
            } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
                // Steps two and three restart the screen with a fresh instance, which returns to
                // step one. This instance is finished, so it does not stay underneath the new one.
                startActivity(new Intent(AEPSWithdraw.this, AEPSWithdraw.class));
                overridePendingTransition(0, 0);
                finish();
            } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
                startActivity(new Intent(AEPSWithdraw.this, AEPSWithdraw.class));
                overridePendingTransition(0, 0);
                finish();
            }
        } else if (v == tv_t_and_c) {
            // Terms open over this screen without finishing it, so the entered data is kept when
            // the user returns.
            startActivity(new Intent(AEPSWithdraw.this, TermsAndConditions.class));
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Requests the bank list with the current token and, on a 200 response, fills arrayBankList
     * from bankList and attaches a new adapter to the drop-down. The response is handled in a
     * callback, so the drop-down stays empty until that callback runs.
     */
    private void loadBankList() {
        // The list is replaced before the request, so a failed response leaves arrayBankList empty
        // while any adapter set by an earlier load stays attached.
        arrayBankList = new ArrayList<>();
        HashMap<String, String> headerData = new HashMap<>();
        headerData.put("JWTTOKEN", token);
        new PostDataParserObjectRequest(this, UrlPaythroughApp.getBankList, headerData, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {
                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");

                        if (responseCode.equals("200")) {
                            // The returned token replaces the field for later calls but is not
                            // written to preferences here.
                            token = Util.checkKeyPart(response, "JWTTOKEN");

                            JSONArray jsonArray = response.getJSONArray("bankList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bankListModel = new BankListModel();

                                String currentBankName = Util.checkKeyPart(jsonObject, "bank_name");
                                String currentBankIIN = Util.checkKeyPart(jsonObject, "bank_iin");

                                bankListModel.setBankName(currentBankName);
                                bankListModel.setBankIIN(currentBankIIN);
                                arrayBankList.add(bankListModel);
                            }

                            // An empty bankList keeps the previous adapter, if there is one, and
                            // only shows a toast.
                            if (arrayBankList.size() > 0) {
                                bankListAdapter = new BankListAdapter(AEPSWithdraw.this, arrayBankList);
                                autoCompleteAgentList.setAdapter(bankListAdapter);
                                // The threshold is lowered so that suggestions start from the
                                // first typed character.
                                autoCompleteAgentList.setThreshold(0);
                            } else {
                                Toast.makeText(AEPSWithdraw.this, "No Bank List Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {    //All false response
                            //Response Helper
                            ResponseHelper.callResponseHelper(AEPSWithdraw.this, responseCode, responseMessage);
                        }
                    } else {
                        // A response that fails Util.getValidJsonData is reported as code 304 with
                        // a fixed message.
                        ResponseHelper.callResponseHelper(AEPSWithdraw.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    // Parse errors, such as a missing bankList array, are only printed; no adapter
                    // is set from the partly built list.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the stored PID XML, checks the errCode of its Resp element, and posts the withdraw
     * request only when the code is "0". Any other code sends the user back to the capture step,
     * and the request's callback opens the receipt on success.
     */
    private void withdrawServiceCall() {
        String finger_print_data_string = "";

        // For positions 1 and 2, double quotes become single quotes and the first 55 characters
        // are dropped before parsing and sending. Positions 3 to 5 and position 0 use the XML as
        // stored.
        if (selectedDevicePosition == 1 || selectedDevicePosition == 2) {
            finger_print_data_string = finger_print_data.replaceAll("\"", "'").substring(55);
        } else if (selectedDevicePosition == 3 || selectedDevicePosition == 4 || selectedDevicePosition == 5) {
            finger_print_data_string = finger_print_data;
        } else {
            finger_print_data_string = finger_print_data;
        }

        String errCode = "";
        String errInfo = "";
        JSONObject root;

        try {
            // XML.toJSONObject turns the PidData element into a nested object, and attributes of
            // Resp such as errCode and errInfo become keys.
            JSONObject xmlJSONObject = XML.toJSONObject(finger_print_data_string);
            root = xmlJSONObject.getJSONObject("PidData");
            JSONObject resp = root.getJSONObject("Resp");
            errCode = Util.checkKeyPart(resp, "errCode");
            errInfo = Util.checkKeyPart(resp, "errInfo");
        } catch (JSONException e) {
            // A parse failure, including a missing PidData or Resp, only shows the exception text
            // and returns, so the screen stays on the current step.
            Toast.makeText(this, "" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
            return;
        }

        // Only errCode "0" sends the request.
        if (errCode.equals("0")) {
            String jsonKeys[] = {
                    "aadhaarNumber",
                    "bankId",
                    "serviceId",
                    "amount",
                    "biometricData"
            };

            // Values line up by index with jsonKeys. The bank IIN goes under bankId, serviceId is
            // a fixed value, and biometricData carries the trimmed or unchanged XML chosen above.
            String jsonValues[] = {
                    aadhaarNumber,
                    bankIIN,
                    "010000",
                    amount,
                    finger_print_data_string
            };

            HashMap<String, String> hashMap = new HashMap<>();
            for (int i = 0; i < jsonKeys.length; i++) {
                hashMap.put(jsonKeys[i], jsonValues[i]);
            }

            // Clearing the bank field fires the text watcher, which starts a new bank list load
            // alongside the withdraw request. The request still uses aadhaarNumber and the
            // selected bank fields, which these calls do not reset.
            et_aadhaar_number.setText("");
            autoCompleteAgentList.setText("");

            // The payload map and the token go to RawDataParserObjectRequest, and the response
            // arrives later on the callback below.
            new RawDataParserObjectRequest(this, UrlPaythroughApp.withdraw, hashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        if (Util.getValidJsonData(response)) {
                            // Three response shapes are handled: all three codes present; only
                            // responseCode and responseMessage present; or neither. Each has its
                            // own message path.
                            if (response.has("responseCode") && response.has("apiResponseCode") && response.has("responseMessage")) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String apiResponseCode = Util.checkKeyPart(response, "apiResponseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");

                                // Success needs both responseCode "200" and apiResponseCode "00";
                                // any other pair counts as a failure.
                                if (responseCode.equals("200") && apiResponseCode.equals("00")) {  //All true response
                                    String JWTTOKEN = Util.checkKeyPart(response, "JWTTOKEN");
                                    // The new token is saved to preferences, which onCreate reads
                                    // the next time this screen opens.
                                    SharedHelper.savePreference(AEPSWithdraw.this, AppData.sharedPrefName, "JWTTOKEN", JWTTOKEN);

                                    JSONObject jsonObject = response.getJSONObject("apiData");

                                    String pan,
                                            processing,
                                            amount,
                                            datetime,
                                            stan,
                                            time,
                                            date,
                                            sdate,
                                            acid,
                                            trace,
                                            auth,
                                            response_,
                                            description,
                                            terminal,
                                            balance;

                                    Bundle bundle = new Bundle();
                                    // Aadhaar number and bank name come from this screen's fields.
                                    // The remaining values are copied from apiData under keys
                                    // prefixed with f for AEPSWithdrawReceipt.
                                    bundle.putString("fAadhaar", aadhaarNumber);
                                    bundle.putString("fBank", selected_bank_name);
                                    pan = Util.checkKeyPart(jsonObject, "pan");
                                    bundle.putString("fPan", pan);
                                    processing = Util.checkKeyPart(jsonObject, "processing");
                                    bundle.putString("fProcessing", processing);
                                    // This local amount shadows the field, so fAmount carries the
                                    // amount the server reports, not the typed one.
                                    amount = Util.checkKeyPart(jsonObject, "amount");
                                    bundle.putString("fAmount", amount);
                                    datetime = Util.checkKeyPart(jsonObject, "datetime");
                                    bundle.putString("fDateTime", datetime);
                                    stan = Util.checkKeyPart(jsonObject, "stan");
                                    bundle.putString("fStan", stan);
                                    time = Util.checkKeyPart(jsonObject, "time");
                                    bundle.putString("fTime", time);
                                    date = Util.checkKeyPart(jsonObject, "date");
                                    bundle.putString("fDate", date);
                                    sdate = Util.checkKeyPart(jsonObject, "sdate");
                                    bundle.putString("fSdate", sdate);
                                    acid = Util.checkKeyPart(jsonObject, "acid");
                                    bundle.putString("fAcid", acid);
                                    trace = Util.checkKeyPart(jsonObject, "trace");
                                    bundle.putString("fTrace", trace);
                                    auth = Util.checkKeyPart(jsonObject, "auth");
                                    bundle.putString("fAuth", auth);
                                    response_ = Util.checkKeyPart(jsonObject, "response");
                                    bundle.putString("fResponse", response_);
                                    description = Util.checkKeyPart(jsonObject, "description");
                                    bundle.putString("fDescription", description);
                                    terminal = Util.checkKeyPart(jsonObject, "terminal");
                                    bundle.putString("fTerminal", terminal);
                                    balance = Util.checkKeyPart(jsonObject, "balance");
                                    bundle.putString("fBalance", balance);

                                    Intent intent = new Intent(AEPSWithdraw.this, AEPSWithdrawReceipt.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // Finishing here means back from the receipt does not return
                                    // to this screen with the old capture.
                                    finish();
                                } else {
                                    // A toast always shows the message. ResponseHelper is called
                                    // only when responseCode is not 200, so a 200 with a failing
                                    // apiResponseCode only shows the toast.
                                    CustomToast.getErrorToast(AEPSWithdraw.this, responseMessage);
                                    if (!responseCode.equals("200")) {
                                        ResponseHelper.callResponseHelper(AEPSWithdraw.this, responseCode, responseMessage);
                                    }
                                }
                            } else if (response.has("responseCode") && response.has("responseMessage")) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");

                                CustomToast.getErrorToast(AEPSWithdraw.this, responseMessage);
                                // Response Helper
                                ResponseHelper.callResponseHelper(AEPSWithdraw.this, responseCode, responseMessage);
                            } else {
                                // With neither a code nor a message present, only a generic error
                                // toast shows.
                                CustomToast.getErrorToast(AEPSWithdraw.this, "Some Thing Went Wrong");
                            }

                        } else {
                            // Same fallback as in loadBankList: code 304 with a fixed message.
                            ResponseHelper.callResponseHelper(AEPSWithdraw.this, "304", "API ERROR");
                        }
                    } catch (Exception e) {
                        // Exceptions on the success path, such as a missing apiData object, are
                        // only printed, so no receipt opens and the screen stays as it is.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Returns to the capture step. The values shown there are kept, so only a new capture
            // is needed.
            ll_confirmation.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            Toast.makeText(this, "Re-Scan Again. Error Code: " + errCode + " Error Message: " + errInfo, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks whether the RD app in devicePackageName is installed. If no activity is found for it,
     * a dialog offers the store page for that package. It runs when a device is picked and when a
     * capture comes back cancelled.
     */
    private void SearchPackageName() {
        PackageManager pm = getPackageManager();
        String pkgName = devicePackageName;
        Intent packageIntent = new Intent();
        // An intent carrying only a package is used so the query counts that app's activities; a
        // count of zero is taken to mean the app is not installed.
        packageIntent.setPackage(pkgName);

        // Offer installation from the store when the RD service app is missing
        if (pm.queryIntentActivities(packageIntent, 0).size() <= 0) {
            final Dialog dialogInstaller = new Dialog(this);

            dialogInstaller.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The window feature is requested before setContentView, as the platform requires, and
            // the dialog animations come from R.style.DialogTheme.
            dialogInstaller.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialogInstaller.setContentView(R.layout.confirm_installation);

            // Back dismisses the dialog, which leaves the device selected but its app still
            // missing.
            dialogInstaller.setCancelable(true);
            TextView btnOnlineInstall = dialogInstaller.findViewById(R.id.btnOnlineInstall);

            btnOnlineInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast warnToast = Toast.makeText(AEPSWithdraw.this, "Please install RD Service Package From Playstore.", Toast.LENGTH_LONG);
                        warnToast.setGravity(Gravity.TOP, 0, 0);
                        warnToast.show();

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme opens the store page for the same package name that
                        // was searched for. If nothing handles it, the exception is only printed
                        // and the dialog stays open.
                        marketIntent.setData(Uri.parse("market://details?id=" + devicePackageName));
                        startActivity(marketIntent);

                        dialogInstaller.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialogInstaller.show();
        }
    }

    //NOTE: Parses the captured PID data and, on success, stores it and shows the confirmation step.
    private void showMessageDialogue(String message, String status, int flag) {
        // A cancelled capture arrives from onActivityResult as this exact text. It is not parsed;
        // instead it starts the install check for the selected device's app.
        if (message.equals("Scan Failed/Aborted!")) {
            Toast.makeText(this, "Please Installed ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();
            return;
        }

        String errCode = "";
        String errInfo = "";

        JSONObject root;
        // Text that is not PID XML, such as the fixed error strings from onActivityResult, fails
        // here because PidData or Resp is missing. errCode then stays empty and the re-scan toast
        // shows.
        try {
            JSONObject xmlJSONObject = XML.toJSONObject(message);
            root = xmlJSONObject.getJSONObject("PidData");
            JSONObject resp = root.getJSONObject("Resp");
            errCode = Util.checkKeyPart(resp, "errCode");
            errInfo = Util.checkKeyPart(resp, "errInfo");
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
        }

        // Only errCode "0" stores the XML and moves to the confirmation step. Any other result
        // leaves finger_print_data as it was, so an earlier good capture is kept.
        if (errCode.equals("0")) {
            finger_print_data = message;
            finger_print_status_msg = status;

            ll_finger_capture.setVisibility(View.GONE);
            ll_information.setVisibility(View.GONE);
            ll_confirmation.setVisibility(View.VISIBLE);
        } else {
            // The failure toast carries the code, the info and the status label given by the
            // caller, for example "PID DATA XML" for a device reply.
            Toast.makeText(this, "Re-Scan Again. \nError Code: " + errCode + "\nError Message: " + errInfo + "\n" + status, Toast.LENGTH_SHORT).show();
        }

        // The status label is shown whether or not the capture succeeded.
        tv_capture_status.setText(status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Replies without an intent become fixed messages. None of them is PID XML, so apart
            // from the cancel text they end in the re-scan toast.
            if (data == null) {
                // Request code 3 is checked before the result code, so it gets its own message
                // whatever resultCode is.
                if (requestCode == 3) {
                    showMessageDialogue("No change in setting!", "Message", 1);
                } else if (resultCode == Activity.RESULT_OK) {
                    showMessageDialogue("Scan Data Missing!", "Message", 1);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showMessageDialogue("Scan Failed/Aborted!", "Message", 1);
                }
            } else {
                // The superclass is called only when data is present.
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == Activity.RESULT_OK) {
                    // Codes of 100 and above read two info extras in turn. Each goes through
                    // showMessageDialogue separately, so one reply can produce two toasts or step
                    // changes.
                    if (requestCode >= 100) {
                        String displayText = data.getStringExtra("RD_SERVICE_INFO");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "RD SERVICE INFO XML", 1);
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML", 1);
                        }
                        displayText = data.getStringExtra("DEVICE_INFO");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "DEVICE INFO XML", 1);
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML", 1);
                        }
                    } else if (requestCode == 2) {
                        // Request code 2 is the capture started in onClick, and the PID XML in
                        // PID_DATA is what showMessageDialogue checks and stores. A reply without
                        // extras makes getExtras return null, and the resulting exception is
                        // reported by the outer catch.
                        Bundle bundle = data.getExtras();
                        String displayText = bundle.getString("PID_DATA");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "PID DATA XML", 100);
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "PID DATA XML", 1);
                        }
                    } else if (requestCode == 3) {
                        // no action
                    } else if (requestCode == 13) {
                        // Codes 13 to 19 each read one named extra and pass it on only when it is
                        // present; a missing extra is silently ignored.
                        String displayText = data.getStringExtra("CLAIM");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "INTERFACE CLAIM RESULT", 1);
                        }
                    } else if (requestCode == 14) {
                        String displayText = data.getStringExtra("RELEASE");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "INTERFACE RELEASE RESULT", 1);
                        }
                    } else if (requestCode == 15) {
                        String displayText = data.getStringExtra("SET_REG");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "REGISTRATION FLAG SET RESULT", 1);
                        }
                    } else if (requestCode == 16) {
                        String displayText = data.getStringExtra("GET_REG");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "REGISTRATION FLAG GET RESULT", 1);
                        }
                    } else if (requestCode == 17) {
                        String displayText = data.getStringExtra("REVOKEREG");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "REGISTRATION FLAG REVOKE RESULT", 1);
                        }
                    } else if (requestCode == 19) {
                        String displayText = data.getStringExtra("SETLINKS");
                        if (displayText != null) {
                            showMessageDialogue(displayText, "SET LINK RESULT", 1);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled result that carries data takes the same install-check path as a
                    // cancelled result without data.
                    showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT", 1);
                }
            }
        } catch (Exception e) {
            // The exception text is not XML, so this ends in the re-scan toast labelled EXCEPTION.
            showMessageDialogue("Error:-" + e.getMessage(), "EXCEPTION", 0);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the ll_back_key branch in onClick. If none of the three layouts is visible,
        // nothing happens and the activity stays.
        if (ll_information.getVisibility() == View.VISIBLE) {
            BackKeyCaller.call(this, AEPSDashboard.class);  //Back Key Caller
        } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
            // Starting a new instance and finishing this one resets every field and the spinner,
            // so the device must be chosen again.
            startActivity(new Intent(AEPSWithdraw.this, AEPSWithdraw.class));
            overridePendingTransition(0, 0);
            finish();
        } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(AEPSWithdraw.this, AEPSWithdraw.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 clears the packages so that capture refuses to start. The spinner also
        // reports its initial position here when it is first shown, so this toast can appear on
        // opening.
        if (position == 0) {
            AppData.deleteCache(this);
            devicePackageName = "";
            uidaiPackageName = "";
            selectedDevicePosition = 0;
            CustomToast.getInfoToast(this, "PLEASE CHOOSE YOUR BIOMETRIC DEVICE");
        } else if (position == 1) {
            AppData.deleteCache(this);
            // Each device position sets its RD app package and the shared capture action, stores
            // the position, and then checks that the app is installed.
            devicePackageName = "com.acpl.registersdk";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this, "You are selected STARTEK(ACPL)");

            try {
                // The install check runs right after selection, so a missing app is offered for
                // installation before any capture is tried.
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 2) {
            AppData.deleteCache(this);
            devicePackageName = "com.scl.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this, "You are selected MORPHO");

            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 3) {
            AppData.deleteCache(this);
            devicePackageName = "com.mantra.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this, "You are selected MANTRA-FINGERPRINT");

            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 4) {
            AppData.deleteCache(this);
            devicePackageName = "com.evolute.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this, "You are selected INDENTI-5");

            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 5) {
            AppData.deleteCache(this);
            devicePackageName = "com.nextbiometrics.onetouchrdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this, "You are selected VRIDDHI");

            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
