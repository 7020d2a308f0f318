/*
 * Runs an Aadhaar-based balance enquiry as three panels inside one activity. The information panel
 * collects an Aadhaar number, a bank from a list loaded from the server, and a biometric device.
 * The capture panel launches that device's RD service app. The confirmation panel submits the
 * captured PID XML. The panels are shown and hidden by setting their visibility, and both back
 * paths check which panel is visible. The spinner choice sets devicePackageName, uidaiPackageName
 * and selectedDevicePosition, which capture and submit read later. Capture results arrive in
 * onActivityResult and go through showMessageDialogue, which stores the XML in finger_print_data
 * only when its errCode is "0".
 */
package com.app.paythrough.activity.aeps.balance_enquiry;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.app.paythrough.pidxmlvone.CreatePIDXMLForMantraIris;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForMorpho;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForStartek;
import com.app.paythrough.pidxmlvone.CreatePIDXMLForVriddhi;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * One activity serves as both the click listener and the spinner listener. onClick tells its six
 * views apart by comparing references, so any new clickable view needs its own branch there.
 */
public class AEPSBalanceEnquiry extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * finger_print_data holds the last capture XML that showMessageDialogue accepted, and
     * balanceEnquiryServiceCall parses it on submit. finger_print_status_msg keeps that capture's
     * caption.
     */
    String finger_print_data = "", finger_print_status_msg = "";
    /**
     * Copied from the input box when Next passes validation. The receipt bundle and the request
     * body read this copy, not the live EditText.
     */
    String aadhaarNumber = "";
    String bankName = "";
    String amount = "";
    /**
     * Set from selected_bank_iin on Next and sent as the "bankId" field of the enquiry.
     */
    String bankIIN = "";
    /**
     * JWT read from shared preferences in onCreate, sent as a header by loadBankList, and replaced
     * in memory by each successful bank list reply.
     */
    String token = "";
    /**
     * Bank picker. Its adapter is rebuilt by every successful loadBankList reply that contains at
     * least one bank.
     */
    AutoCompleteTextView autoCompleteAgentList;
    BankListAdapter bankListAdapter;
    /**
     * Replaced with a fresh list at the start of each loadBankList call, so repeated loads never
     * stack duplicate banks.
     */
    ArrayList<BankListModel> arrayBankList;
    BankListModel bankListModel;

    /**
     * These three fields are set only when the user taps an item in the dropdown. Next compares
     * the box text with selected_bank_name to catch edits made after picking.
     */
    String selected_bank_name = "";
    String selected_bank_iin = "";
    String selected_bank_id = "";
    /**
     * Accepts digits only, but it also matches an empty string, which is why Next tests for empty
     * input first.
     */
    String checkNumberFormat = "^[0-9]*$";
    TextView tv_aadhaar_number, tv_bank_name, tv_capture_status;
    TextView tv_next, tv_capture, tv_submit, tv_t_and_c;
    LinearLayout ll_information, ll_finger_capture, ll_confirmation, ll_back_key;
    EditText et_aadhaar_number;
    ImageView iv_gif;
    Spinner spnr_biometric_device;
    CheckBox cb_capture_confirm;
    /**
     * Index 0 is a prompt, not a device. It leaves both package names empty, so Next refuses to
     * continue.
     */
    String[] biometric_device_list = {"PLEASE SELECT YOUR BIOMETRIC DEVICE", "STRATEK(ACPL)", "MORPHO", "MANTRA - FINGERPRINT", "IDENTI5", "VRIDDHI"};
    /**
     * devicePackageName limits the capture intent to one app and is the package checked by
     * SearchPackageName. uidaiPackageName is used as the capture intent's action.
     */
    String devicePackageName = "";
    String uidaiPackageName = "";
    /**
     * Chooses which PID options builder runs and whether submit trims the capture XML. Kept in
     * step with the spinner by onItemSelected.
     */
    int selectedDevicePosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_balance_enquiry);
        // Must run before the adapter is set, because spnr_biometric_device is only bound inside
        // findIds.
        findIds();

        // The spinner shows rows with one layout and the opened list with another, both filled
        // from biometric_device_list.
        ArrayAdapter<String> spnrAdapter = new ArrayAdapter<String>(this, R.layout.biometric_device_listview, biometric_device_list);
        spnrAdapter.setDropDownViewResource(R.layout.biometric_device_list_checkedview);
        spnr_biometric_device.setAdapter(spnrAdapter);

        try {
            // The token is read before loadBankList, because that request puts it in its header.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");

            loadBankList();

            // Opens the full dropdown on every touch, even before any text is typed. Returning
            // false lets the text view still handle the touch, for example focus and cursor
            // placement.
            autoCompleteAgentList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    autoCompleteAgentList.showDropDown();
                    return false;
                }
            });

            // Takes name, IIN and id from the adapter item at the tapped position, so the three
            // selected_bank fields always come from the same bank.
            autoCompleteAgentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    autoCompleteAgentList.setText(bankListAdapter.getItem(i).getBankName());
                    selected_bank_name = bankListAdapter.getItem(i).getBankName();
                    selected_bank_iin = bankListAdapter.getItem(i).getBankIIN();
                    selected_bank_id = bankListAdapter.getItem(i).getBankId();

                    // The cursor move and keyboard close happen only when Util.nullChecker does
                    // not flag the IIN. The name is stored either way, and Next later reports an
                    // empty IIN.
                    if (!Util.nullChecker(selected_bank_iin)) {
                        if (selected_bank_name.length() > 0) {
                            autoCompleteAgentList.setSelection(selected_bank_name.length());
                        }
                        Util.closeKeyBoard(AEPSBalanceEnquiry.this);
                    }
                }
            });
            // Keeps the list closed when the screen first appears.
            autoCompleteAgentList.dismissDropDown();
            // Each time the box becomes empty, the bank list is fetched again. This includes the
            // programmatic clear in balanceEnquiryServiceCall, so a submit also triggers a reload.
            autoCompleteAgentList.addTextChangedListener(new TextWatcher()
            {
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (s.toString().length() == 0) {
                        loadBankList();
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void afterTextChanged(Editable s) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view the flow uses and registers this activity as the listener for six views and
     * the spinner. onClick relies on these exact references.
     */
    private void findIds() {
        ll_information = findViewById(R.id.ll_information);
        ll_finger_capture = findViewById(R.id.ll_finger_capture);
        ll_confirmation = findViewById(R.id.ll_confirmation);
        ll_back_key = findViewById(R.id.ll_back_key);

        et_aadhaar_number = findViewById(R.id.et_aadhaar_number);
        autoCompleteAgentList = findViewById(R.id.autoCompleteAgentList);

        tv_aadhaar_number = findViewById(R.id.tv_aadhaar_number);
        tv_bank_name = findViewById(R.id.tv_bank_name);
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
        // Next step. The device check runs before input validation, so a missing device is
        // reported first even when the Aadhaar box is empty.
        if (v == tv_next) {
            aadhaarNumber = et_aadhaar_number.getText().toString().trim();
            bankIIN = selected_bank_iin;

            try {
                // Both package names are empty only while spinner position 0 is selected.
                // Returning here keeps the user on the information panel.
                if (Util.nullChecker(devicePackageName)){
                    CustomToast.getErrorToast(this, "Please Select Your Biometric Device Properly");
                    return;
                }
                if (Util.nullChecker(uidaiPackageName)){
                    CustomToast.getErrorToast(this, "Please Select Your Biometric Device Properly");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Checks run in order and stop at the first failure: empty Aadhaar, non-digits, empty
            // IIN, then bank text that differs from the picked bank. For example, "1234 5678"
            // passes the empty check but fails the regex because of the inner space.
            if (aadhaarNumber.equals("")) {
                et_aadhaar_number.setError("Enter Aadhaar Number");
            } else if (!aadhaarNumber.matches(checkNumberFormat)) {
                et_aadhaar_number.setError("Only Number Allowed");
            } else if (bankIIN.equals("")) {
                Toast.makeText(this, "This Bank Has No IIN Number", Toast.LENGTH_SHORT).show();
            } else if (!autoCompleteAgentList.getText().toString().equals(selected_bank_name)) {
                autoCompleteAgentList.setError("Select Your Bank");
            } else {
                // Hides the other two panels and shows the capture panel, echoing the accepted
                // Aadhaar number and bank name for the user to check.
                ll_information.setVisibility(View.GONE);
                ll_confirmation.setVisibility(View.GONE);
                ll_finger_capture.setVisibility(View.VISIBLE);

                tv_aadhaar_number.setText(aadhaarNumber);
                tv_bank_name.setText(selected_bank_name);
            }
        } else if (v == tv_capture) {
            // No device app is launched until the confirmation checkbox is ticked.
            if (cb_capture_confirm.isChecked()) {
                try {
                    // Each branch builds device-specific PID options XML and sends it as the
                    // PID_OPTIONS extra. The intent's action is uidaiPackageName and it is limited
                    // to the device package. Request code 2 sends the reply to the PID_DATA branch
                    // of onActivityResult.
                    String currentPckgName = devicePackageName;
                    if (selectedDevicePosition == 1) {
                        CreatePIDXMLForStartek createPIDXML = new CreatePIDXMLForStartek(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 2) {
                        CreatePIDXMLForMorpho createPIDXML = new CreatePIDXMLForMorpho(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 3) {
                        CreatePIDXMLForMantraFgp createPIDXML = new CreatePIDXMLForMantraFgp(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 4) {
                        CreatePIDXMLForIdentiFive createPIDXML = new CreatePIDXMLForIdentiFive(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 5) {
                        CreatePIDXMLForVriddhi createPIDXML = new CreatePIDXMLForVriddhi(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition != 6) {
                        CustomToast.getErrorToast(this, "Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
                }
            } else {
                CustomToast.getInfoToast(this, "Please Check the terms and conditions to proceed");
            }
        } else if (v == iv_gif) {
            if (cb_capture_confirm.isChecked()) {
                try {
                    String currentPckgName = devicePackageName;
                    if (selectedDevicePosition == 1) {
                        CreatePIDXMLForStartek createPIDXML = new CreatePIDXMLForStartek(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 2) {
                        CreatePIDXMLForMorpho createPIDXML = new CreatePIDXMLForMorpho(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 3) {
                        CreatePIDXMLForMantraFgp createPIDXML = new CreatePIDXMLForMantraFgp(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 4) {
                        CreatePIDXMLForIdentiFive createPIDXML = new CreatePIDXMLForIdentiFive(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 5) {
                        CreatePIDXMLForVriddhi createPIDXML = new CreatePIDXMLForVriddhi(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else if (selectedDevicePosition == 6) {
                        CreatePIDXMLForMantraIris createPIDXML = new CreatePIDXMLForMantraIris(this);
                        String pidXML = createPIDXML.createPid();
                        Intent intent = new Intent(uidaiPackageName);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(currentPckgName);
                        startActivityForResult(intent, 2);
                    } else {
                        CustomToast.getErrorToast(this, "Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
                }
            } else {
                CustomToast.getInfoToast(this, "Please Check the terms and conditions to proceed");
            }
        } else if (v == tv_submit) {
            try {
                balanceEnquiryServiceCall();
            } catch (Exception e) {
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            }
        } else if (v == ll_back_key) {
            if (ll_information.getVisibility() == View.VISIBLE) {
                BackKeyCaller.call(this, AEPSDashboard.class);
            } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent(this, AEPSBalanceEnquiry.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent(this, AEPSBalanceEnquiry.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } else if (v == tv_t_and_c) {
            Intent intent = new Intent(this, TermsAndConditions.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Sends an asynchronous POST with the JWT header and no body. On a valid reply with
     * responseCode "200", it stores the returned token in memory and builds one BankListModel per
     * "bankList" entry. Only the bank name and IIN are set on each model. Other codes go to
     * ResponseHelper. An invalid reply is reported as "304" "API ERROR".
     */
    private void loadBankList() {
        arrayBankList = new ArrayList<>();

        HashMap<String, String> headerData = new HashMap<>();
        headerData.put("JWTTOKEN", token);

        new PostDataParserObjectRequest(this, UrlPaythroughApp.getBankList, headerData, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject jsonObject) {
                try {
                    if (Util.getValidJsonData(jsonObject)) {
                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");

                        if (responseCode.equals("200")) {
                            // The refreshed token is kept only in the field. It is not written to
                            // preferences here, so a restart reads the saved one again.
                            token = Util.checkKeyPart(jsonObject, "JWTTOKEN");
                            // If "bankList" is missing, getJSONArray throws, the catch below logs
                            // it, and the previous adapter stays in place.
                            JSONArray jsonArray = jsonObject.getJSONArray("bankList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject bankObject = jsonArray.getJSONObject(i);

                                bankListModel = new BankListModel();

                                String bank_name = Util.checkKeyPart(bankObject, "bank_name");
                                String bank_iin = Util.checkKeyPart(bankObject, "bank_iin");

                                bankListModel.setBankName(bank_name);
                                bankListModel.setBankIIN(bank_iin);

                                arrayBankList.add(bankListModel);
                            }

                            // An empty array leaves the old adapter unchanged and only shows a
                            // toast, so a stale list may remain selectable.
                            if (arrayBankList.size() > 0) {
                                bankListAdapter = new BankListAdapter(AEPSBalanceEnquiry.this, arrayBankList);
                                autoCompleteAgentList.setAdapter(bankListAdapter);
                                autoCompleteAgentList.setThreshold(0);
                            } else {
                                Toast.makeText(AEPSBalanceEnquiry.this, "No Bank List Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ResponseHelper.callResponseHelper(AEPSBalanceEnquiry.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(AEPSBalanceEnquiry.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the stored capture XML into request data. For positions 1 and 2, double quotes become
     * single quotes and the first 55 characters are dropped before parsing. For example, a
     * 60-character string keeps only its last 5. Other devices' XML is used as it is.
     */
    private void balanceEnquiryServiceCall() {
        String pid;

        if (selectedDevicePosition == 1 || selectedDevicePosition == 2) {
            // A capture shorter than 55 characters makes substring throw. The exception goes up to
            // onClick, whose catch reports it through showMessageDialogue.
            pid = finger_print_data.replaceAll("\"", "'").substring(55);
        } else {
            pid = finger_print_data;
        }

        JSONObject jsonObject = null;

        String errCode = "", errInfo = "";
        try {
            // Reads PidData.Resp from the converted XML. If either element is missing,
            // JSONException shows a toast and returns before anything is sent.
            jsonObject = XML.toJSONObject(pid);
            JSONObject jsonObjectPid = jsonObject.getJSONObject("PidData");
            JSONObject jsonObjectRes = jsonObjectPid.getJSONObject("Resp");

            errCode = Util.checkKeyPart(jsonObjectRes, "errCode");
            errInfo = Util.checkKeyPart(jsonObjectRes, "errInfo");
        } catch (JSONException e) {
            Toast.makeText(this, "" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        // Only errCode "0" goes to the network. Any other value, including the empty default,
        // sends the user back to the capture panel.
        if (errCode.equals("0")) {

            // The two arrays are paired by index into the request map, so a new key must be added
            // at the same position in both. The serviceId literal is sent as it stands.
            // biometricData is the same string that was parsed, including the trimming for
            // positions 1 and 2.
            String[] postKeyList = {"aadhaarNumber", "bankId", "serviceId", "biometricData"};
            String[] postDataList = {aadhaarNumber, bankIIN, "310000", pid};

            HashMap<String, String> postData = new HashMap<>();

            for (int i = 0; i < postKeyList.length; i++) {
                postData.put(postKeyList[i], postDataList[i]);
            }

            // Clears the inputs before the request is made. Emptying the bank box also fires the
            // TextWatcher, which reloads the bank list.
            et_aadhaar_number.setText("");
            autoCompleteAgentList.setText("");


            // Posts the map together with the in-memory token. The reply is handled asynchronously
            // in the listener below.
            new RawDataParserObjectRequest(AEPSBalanceEnquiry.this, UrlPaythroughApp.balanceEnquiry, postData, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        if (Util.getValidJsonData(response)) {
                            if (response.has("responseCode") && response.has("apiResponseCode") && response.has("responseMessage")) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                String apiResponseCode = Util.checkKeyPart(response, "apiResponseCode");

                                // Only responseCode "200" together with apiResponseCode "00" saves
                                // the new token and opens the receipt. Any other pair, with all
                                // three keys present, shows the message as an error.
                                if (responseCode.equals("200") && apiResponseCode.equals("00")) {
                                    String newToken = Util.checkKeyPart(response, "JWTTOKEN");
                                    // The new token is saved to preferences before this screen
                                    // finishes, since the in-memory field is lost with the
                                    // activity.
                                    SharedHelper.savePreference(AEPSBalanceEnquiry.this, AppData.sharedPrefName, "JWTTOKEN", newToken);

                                    // If apiData is missing, getJSONObject throws, the outer catch
                                    // only logs, and no receipt opens.
                                    JSONObject jsonObjectData = response.getJSONObject("apiData");

                                    // Each receipt value goes under an "f"-prefixed key read by
                                    // AEPSBalanceEnquiryReceipt. Bank and Aadhaar come from this
                                    // screen, and the rest are copied from apiData.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("fBank", selected_bank_name);
                                    bundle.putString("fAadhaar", aadhaarNumber);
                                    bundle.putString("fPan", Util.checkKeyPart(jsonObjectData, "pan"));
                                    bundle.putString("fProcessing", Util.checkKeyPart(jsonObjectData, "processing"));
                                    bundle.putString("fAmount", Util.checkKeyPart(jsonObjectData, "amount"));

                                    bundle.putString("fDateTime", Util.checkKeyPart(jsonObjectData, "datetime"));
                                    bundle.putString("fStan", Util.checkKeyPart(jsonObjectData, "stan"));
                                    bundle.putString("fTime", Util.checkKeyPart(jsonObjectData, "time"));
                                    bundle.putString("fDate", Util.checkKeyPart(jsonObjectData, "date"));
                                    bundle.putString("fSdate", Util.checkKeyPart(jsonObjectData, "sdate"));
                                    bundle.putString("fAcid", Util.checkKeyPart(jsonObjectData, "acid"));
                                    bundle.putString("fTrace", Util.checkKeyPart(jsonObjectData, "trace"));
                                    bundle.putString("fAuth", Util.checkKeyPart(jsonObjectData, "auth"));
                                    bundle.putString("fResponse", Util.checkKeyPart(jsonObjectData, "response"));
                                    bundle.putString("fDescription", Util.checkKeyPart(jsonObjectData, "description"));
                                    bundle.putString("fTerminal", Util.checkKeyPart(jsonObjectData, "terminal"));
                                    bundle.putString("fBalance", Util.checkKeyPart(jsonObjectData, "balance"));

                                    Intent intent = new Intent(AEPSBalanceEnquiry.this, AEPSBalanceEnquiryReceipt.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // Finishing means back from the receipt does not return to
                                    // this already submitted form.
                                    finish();
                                } else if (responseCode.equals("200")) {
                                    CustomToast.getErrorToast(AEPSBalanceEnquiry.this, responseMessage);
                                } else {
                                    ResponseHelper.callResponseHelper(AEPSBalanceEnquiry.this, responseCode, responseMessage);
                                }
                            } else if (response.has("responseCode") && response.has("responseMessage")) {
                                String responseCode = Util.checkKeyPart(response, "responseCode");
                                String responseMessage = Util.checkKeyPart(response, "responseMessage");
                                ResponseHelper.callResponseHelper(AEPSBalanceEnquiry.this, responseCode, responseMessage);
                            } else {
                                CustomToast.getErrorToast(AEPSBalanceEnquiry.this, "Some Thing Went Wrong");
                            }
                        } else {
                            // A reply that fails Util.getValidJsonData is reported with the code
                            // "304" and "API ERROR".
                            ResponseHelper.callResponseHelper(AEPSBalanceEnquiry.this, "304", "API ERROR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Shows only the capture panel again and puts the device's error code and text in a
            // toast, so the user can scan again without re-entering details.
            ll_confirmation.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            Toast.makeText(this, "Re-Scan Again. Error Code: " + errCode + " Error Message: " + errInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks whether any activity is registered in the selected device package. An intent with
     * only the package set is enough for that lookup.
     */
    private void SearchPackageName() {

        PackageManager pm = getPackageManager();
        String rdserviceid = devicePackageName;

        Intent intent = new Intent();
        intent.setPackage(rdserviceid);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        // Offer the Play Store install only when the RD service package is missing
        if (activities.size() <= 0) {
            // The dialog has no title and can be dismissed. Its button is the only route offered
            // to the install page.
            final Dialog confirmdialog = new Dialog(this);
            confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            confirmdialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

            confirmdialog.setContentView(R.layout.confirm_installation);
            confirmdialog.setCancelable(true);

            TextView btnOnlineInstall = confirmdialog.findViewById(R.id.btnOnlineInstall);

            btnOnlineInstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Toast toast = Toast.makeText(AEPSBalanceEnquiry.this, "Please install RD Service Package From Playstore.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();

                        // Opens the store page for the selected device package. If nothing handles
                        // the market URI, startActivity throws, the catch logs it, and the dialog
                        // stays open because dismiss is skipped.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + devicePackageName));
                        startActivity(intent);


                        confirmdialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            confirmdialog.show();
        }
    }

    /**
     * Takes any text from the capture flow and decides whether it is an accepted capture. The
     * abort text exits early with a package check and leaves the status label unchanged. Anything
     * else is parsed as PID XML, and only errCode "0" moves to the confirmation panel.
     */
    private void showMessageDialogue(String data, String caption) {
        // This exact string comes from onActivityResult when the device app returns
        // RESULT_CANCELED. It leads to the install check rather than a parse.
        if (data.equals("Scan Failed/Aborted!")) {
            Toast.makeText(this, "Please Installed ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();
            return;
        }
        JSONObject jsonObject = null;
        String errCode = "", errInfo = "";
        try {
            jsonObject = XML.toJSONObject(data);
            JSONObject jsonObjectPid = jsonObject.getJSONObject("PidData");
            JSONObject jsonObjectRes = jsonObjectPid.getJSONObject("Resp");

            errCode = Util.checkKeyPart(jsonObjectRes, "errCode");
            errInfo = Util.checkKeyPart(jsonObjectRes, "errInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (errCode.equals("0")) {
            // Only accepted XML is stored. A rejected scan leaves the earlier finger_print_data in
            // place.
            finger_print_data = data;
            finger_print_status_msg = caption;
            ll_finger_capture.setVisibility(View.GONE);
            ll_information.setVisibility(View.GONE);
            ll_confirmation.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "Re-Scan Again. \nError Code: " + errCode + "\nError Message: " + errInfo + "\n" + caption, Toast.LENGTH_SHORT).show();

        }
        // The status label shows the caption in both the success and failure cases.
        tv_capture_status.setText(caption);
    }

    /**
     * Turns device app results into showMessageDialogue calls. Every capture launch in onClick
     * uses request code 2, so the PID_DATA branch is the main path. The other codes are routed the
     * same way, each with its own extra name and caption.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With no result intent, RESULT_OK and RESULT_CANCELED map to fixed messages. Any
            // other result code with a null intent does nothing.
            if (data == null) {
                if (requestCode == 3) {
                    showMessageDialogue("No change in setting!", "Message");
                } else {
                    if (resultCode == RESULT_OK) {
                        showMessageDialogue("Scan Data Missing!", "Message");
                    }
                    else if (resultCode == RESULT_CANCELED) {
                        showMessageDialogue("Scan Failed/Aborted!", "Message");
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                    if (requestCode >= 100) {
                        String result = data.getStringExtra("RD_SERVICE_INFO");
                        if (result != null) {
                            showMessageDialogue(result, "RD SERVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML");
                        }
                        result = data.getStringExtra("DEVICE_INFO");
                        if (result != null) {
                            showMessageDialogue(result, "DEVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML");
                        }

                    } else if (requestCode == 2) {
                        // Reads through getExtras. If the intent has no extras, this throws and
                        // the outer catch sends an error message to showMessageDialogue.
                        String result = data.getExtras().getString("PID_DATA");
                        if (result != null) {
                            showMessageDialogue(result, "PID DATA XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "PID DATA XML");
                        }
                    } else if (requestCode == 3)
                        ;
                    else if (requestCode == 13) {
                        String result = data.getStringExtra("CLAIM");
                        if (result != null) {
                            showMessageDialogue(result, "INTERFACE CLAIM RESULT");
                        }
                    } else if (requestCode == 14) {
                        String result = data.getStringExtra("RELEASE");
                        if (result != null) {
                            showMessageDialogue(result, "INTERFACE RELEASE RESULT");
                        }
                    } else if (requestCode == 15) {
                        String result = data.getStringExtra("SET_REG");
                        if (result != null) {
                            showMessageDialogue(result, "REGISTRATION FLAG SET RESULT");
                        }
                    } else if (requestCode == 16) {
                        String result = data.getStringExtra("GET_REG");
                        if (result != null) {
                            showMessageDialogue(result, "REGISTRATION FLAG GET RESULT");
                        }
                    } else if (requestCode == 17) {
                        String result = data.getStringExtra("REVOKEREG");
                        if (result != null) {
                            showMessageDialogue(result, "REGISTRATION FLAG REVOKE RESULT");
                        }
                    } else if (requestCode == 19) {
                        String result = data.getStringExtra("SETLINKS");
                        if (result != null) {
                            showMessageDialogue(result, "SET LINK RESULT");
                        }
                    }
                } else {
                    if (resultCode == RESULT_CANCELED) {
                        showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT");
                    }
                }

            }
        } catch (Exception e) {
            showMessageDialogue("Error:-" + e.getMessage(), "EXCEPTION");
            e.printStackTrace();
        }

    }

    /**
     * Matches the on-screen back key. The information panel exits to the dashboard, and the later
     * panels restart this screen empty.
     */
    @Override
    public void onBackPressed() {
        if (ll_information.getVisibility() == View.VISIBLE) {
            BackKeyCaller.call(this, AEPSDashboard.class);
        } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(this, AEPSBalanceEnquiry.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(this, AEPSBalanceEnquiry.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Each device position sets its package and capture action, records the position, clears the
     * app cache with AppData.deleteCache, and then runs SearchPackageName to offer an install if
     * the package is missing. The finger devices share one capture action and differ only by
     * package.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Resets the device fields so that Next and capture both refuse to continue until a real
        // device is chosen.
        if (pos == 0) {
            AppData.deleteCache(this);
            devicePackageName = "";
            uidaiPackageName = "";
            selectedDevicePosition = 0;
            CustomToast.getErrorToast(this, "PLEASE SELECT YOUR BIOMETRIC DEVICE");
        } else if (pos == 1) {
            AppData.deleteCache(this);
            devicePackageName = "com.acpl.registersdk";//STARTEK(ACPL)
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected STARTEK(ACPL)");
            // Package lookup failures are only logged, so the device choice still takes effect.
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pos == 2) {
            AppData.deleteCache(this);
            devicePackageName = "com.scl.rdservice";//MORPHO
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected MORPHO");
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pos == 3) {
            AppData.deleteCache(this);
            devicePackageName = "com.mantra.rdservice";//MANTRA-FINGERPRINT
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected MANTRA-FINGERPRINT");
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pos == 4) {
            AppData.deleteCache(this);
            devicePackageName = "com.evolute.rdservice";//IDENTI-5
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected INDENTI-5");
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pos == 5) {
            AppData.deleteCache(this);
            devicePackageName = "com.nextbiometrics.onetouchrdservice";//VRIDDHI
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected VRIDDHI");
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pos == 6) {
            AppData.deleteCache(this);
            devicePackageName = "com.mantra.mis100v2.rdservice";//MANTRA-IRIS
            uidaiPackageName = "in.gov.uidai.rdservice.iris.CAPTURE";
            selectedDevicePosition = pos;
            CustomToast.getSuccessToast(this, "You are selected MANTRA-IRIS");
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the current device fields untouched.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
