/*
 * Runs a three-step Aadhaar-based mini-statement request. The user types an Aadhaar number and
 * picks a bank from a list loaded from the server. A fingerprint is then captured through an
 * external registered-device app chosen in a spinner, and finally the capture goes to the
 * mini-statement endpoint before the receipt screen opens. The three steps are LinearLayouts, and
 * the code moves between them by making one VISIBLE and the others GONE; back handling depends on
 * which one is showing. The listeners share state through fields: the token, the selected bank,
 * the device package and position, and finger_print_data. That data is set only after a successful
 * capture returns through onActivityResult, and it is read when submit is pressed.
 */
package com.app.paythrough.activity.aeps.mini_statement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Attr;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class AEPSMiniStatement extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Step containers in flow order: entry, capture, confirmation. ll_back_key is the on-screen
     * back control, and its handling mirrors onBackPressed.
     */
    LinearLayout ll_information, ll_finger_capture, ll_confirmation, ll_back_key;
    TextView tv_next, tv_submit, tv_t_and_c, tv_capture,
            tv_aadhaar_number, tv_bank_name, tv_capture_status;
    EditText et_aadhaar_number;
    CheckBox cb_capture_confirm;
    ImageView iv_gif;
    BankListAdapter bankListAdapter;
    BankListModel bankListModel;
    ArrayList<BankListModel> arrayBankList;
    AutoCompleteTextView autoCompleteAgentList;
    /**
     * finger_print_data holds the raw PID XML from the last capture whose errCode was "0".
     * aadhaarNumber and bankIIN are copied from the inputs when Next passes validation. The
     * selected_bank_* values are set by the dropdown click and stay set even if the user later
     * edits the text.
     */
    String finger_print_data = "",
            finger_print_status_msg = "",
            aadhaarNumber = "",bankName = "",amount ="",bankIIN = "",token = "",
            selected_bank_name = "",
            selected_bank_iin = "",
            selected_bank_id = "";
    /**
     * This pattern also matches an empty string, so the explicit empty check in onClick has to run
     * before it.
     */
    String checkNumberFormat="^[0-9]*$";

    /**
     * Spinner positions index this array. onItemSelected and both capture branches hard-code
     * positions 1 to 5, so reordering these entries changes which package and PID builder each
     * label gets. Position 0 is the prompt and means no device.
     */
    String biometric_device_list[] = {
            "PLEASE SELECT YOUR BIOMETRIC DEVICE",
            "STRATEK(ACPL)",
            "MORPHO",
            "MANTRA - FINGERPRINT",
            "IDENTI5",
            "VRIDDHI"
    };
    /**
     * Both are filled in by onItemSelected. devicePackageName restricts the capture intent and is
     * the package checked for installation. uidaiPackageName is used as the intent action string,
     * not as a package.
     */
    String devicePackageName = "", uidaiPackageName = "";
    /**
     * A value of 0 means no device is chosen, and the capture handlers then refuse with a toast.
     * positions 1 and 2 also decide whether submit trims the PID XML.
     */
    int selectedDevicePosition = 0;
    Spinner spnr_biometric_device;

    /**
     * Inflates the layout and binds views through findIds, which must come first because every
     * later call uses those fields. It then fills the device spinner, reads the stored token and
     * starts the bank list request. It also attaches the bank field listeners; any exception while
     * doing this is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_mini_statement);
        findIds();

        ArrayAdapter deviceAdapter = new ArrayAdapter(AEPSMiniStatement.this, R.layout.biometric_device_listview, biometric_device_list);
        deviceAdapter.setDropDownViewResource(R.layout.biometric_device_list_checkedview);
        spnr_biometric_device.setAdapter(deviceAdapter);

        try {
            // The token is read before loadBankList because that request sends it as a parameter.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            loadBankList();

            // Touching the field opens the full dropdown even when it is empty. Returning false
            // lets the view still handle the touch itself, for focus and cursor placement.
            autoCompleteAgentList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    autoCompleteAgentList.showDropDown();
                    return false;
                }
            });
            autoCompleteAgentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Copies the clicked bank's name, IIN and id into the selected_bank_* fields that
                // Next and submit read later.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the clicked position from the adapter on show, not from arrayBankList,
                    // which loadBankList replaces every time it runs.
                    autoCompleteAgentList.setText(bankListAdapter.getItem(position).getBankName());
                    selected_bank_name = bankListAdapter.getItem(position).getBankName();
                    selected_bank_iin = bankListAdapter.getItem(position).getBankIIN();
                    selected_bank_id = bankListAdapter.getItem(position).getBankId();
                    // When Util.nullChecker flags the IIN, the method returns before moving the
                    // cursor and closing the keyboard. The name has already been stored, and Next
                    // then rejects the bank if its IIN is empty.
                    if (Util.nullChecker(selected_bank_iin)) {
                        return;
                    }
                    if (selected_bank_name.length() > 0) {
                        // Moves the cursor to the end of the inserted name, so that with "Some
                        // Bank" it sits at index 9.
                        autoCompleteAgentList.setSelection(selected_bank_name.length());
                    }
                    Util.closeKeyBoard(AEPSMiniStatement.this);
                }
            });
            autoCompleteAgentList.dismissDropDown();

            autoCompleteAgentList.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field fetches the list again. Each fetch creates a new
                    // arrayBankList and, if the list is not empty, a new adapter. Clearing the
                    // field from code in miniStatementServiceCall also triggers this.
                    if (s.toString().length() == 0) {
                        loadBankList();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Binds every view field and registers this activity as the click listener for six views and
     * as the spinner's selection listener. Nothing else sets these up, so it must run before any
     * handler can fire.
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

    /**
     * Handles clicks by comparing the clicked view with the stored fields by identity. Views that
     * no branch matches are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == tv_next) {
            // bankIIN is assigned before any check, so it reflects the last dropdown pick even
            // when validation fails.
            aadhaarNumber = et_aadhaar_number.getText().toString().trim();
            bankIIN = selected_bank_iin;

            // The checks run in this order: not empty, digits only, Verhoeff.validateVerhoeff
            // passes, the bank has an IIN, and the field text still equals the picked bank name.
            // Each failure returns on the first error, so the user sees one message at a time.
            if (aadhaarNumber.equals("")) {
                et_aadhaar_number.setError("Enter Aadhaar Number");
                return;
            }

            if(!aadhaarNumber.matches(checkNumberFormat)){
                et_aadhaar_number.setError("Only Number Allowed");
                return;
            }

            if(!Verhoeff.validateVerhoeff(aadhaarNumber)){
                Toast.makeText(this,"Aadhaar Number Not Valid",Toast.LENGTH_SHORT).show();
                return;
            }

            if(bankIIN.equals("")){
                Toast.makeText(this,"This Bank Has No IIN Number",Toast.LENGTH_SHORT).show();
                return;
            }

            // Catches the case where a bank was picked and the text was then edited. Picking "Some
            // Bank" and deleting the last letter leaves the stored IIN in place, but this equality
            // check still fails.
            if(!autoCompleteAgentList.getText().toString().equals(selected_bank_name)){
                autoCompleteAgentList.setError("Select Your Bank");
                return;
            }

            // Moves to the capture step and copies the validated values into its review labels.
            ll_information.setVisibility(View.GONE);
            ll_confirmation.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
            tv_aadhaar_number.setText(aadhaarNumber);
            tv_bank_name.setText(selected_bank_name);
        } else if (view == tv_capture) {
            // The confirm checkbox must be ticked first. For positions 1 to 5 the matching builder
            // produces PID options XML, which is sent as PID_OPTIONS in an intent. That intent
            // uses the selected action and is restricted to the selected package. Request code 2
            // routes the reply to the PID_DATA branch of onActivityResult.
            if (cb_capture_confirm.isChecked()) {
                try {
                    String devicePackage = devicePackageName;
                    String uidaiPackage = uidaiPackageName;
                    if(selectedDevicePosition==1) {
                        CreatePIDXMLForStartek createPIDXMLForStartek = new CreatePIDXMLForStartek(this);
                        String pidXML = createPIDXMLForStartek.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==2){
                        CreatePIDXMLForMorpho createPIDXMLForMorpho = new CreatePIDXMLForMorpho(this);
                        String pidXML = createPIDXMLForMorpho.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==3){
                        CreatePIDXMLForMantraFgp createPIDXMLForMantraFgp = new CreatePIDXMLForMantraFgp(this);
                        String pidXML = createPIDXMLForMantraFgp.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==4){
                        CreatePIDXMLForIdentiFive createPIDXMLForIdentiFive = new CreatePIDXMLForIdentiFive(this);
                        String pidXML = createPIDXMLForIdentiFive.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==5){
                        CreatePIDXMLForVriddhi createPIDXMLForVriddhi = new CreatePIDXMLForVriddhi(this);
                        String pidXML = createPIDXMLForVriddhi.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else{
                        CustomToast.getErrorToast(this,"Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    // An exception here, for example when no app answers the intent, ends up in
                    // showMessageDialogue. That method cannot find PidData in this text, so
                    // error_code stays "" and the user gets a re-scan toast, with the status label
                    // set to "EXCEPTION".
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
                }
            }else{
                CustomToast.getInfoToast(this,"Please Check the terms and conditions to proceed");
            }
        } else if (view == iv_gif) {
            // Tapping the animated image starts the same capture as tv_capture. Both branches
            // contain identical code, so a change to one has to be repeated in the other.
            if (cb_capture_confirm.isChecked()) {
                try {
                    String devicePackage = devicePackageName;
                    String uidaiPackage = uidaiPackageName;

                    if(selectedDevicePosition==1) {
                        CreatePIDXMLForStartek createPIDXMLForStartek = new CreatePIDXMLForStartek(this);
                        String pidXML = createPIDXMLForStartek.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==2){
                        CreatePIDXMLForMorpho createPIDXMLForMorpho = new CreatePIDXMLForMorpho(this);
                        String pidXML = createPIDXMLForMorpho.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==3){
                        CreatePIDXMLForMantraFgp createPIDXMLForMantraFgp = new CreatePIDXMLForMantraFgp(this);
                        String pidXML = createPIDXMLForMantraFgp.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==4){
                        CreatePIDXMLForIdentiFive createPIDXMLForIdentiFive = new CreatePIDXMLForIdentiFive(this);
                        String pidXML = createPIDXMLForIdentiFive.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else if(selectedDevicePosition==5){
                        CreatePIDXMLForVriddhi createPIDXMLForVriddhi = new CreatePIDXMLForVriddhi(this);
                        String pidXML = createPIDXMLForVriddhi.createPid();
                        Intent intent = new Intent(uidaiPackage, null);
                        intent.putExtra("PID_OPTIONS", pidXML);
                        intent.setPackage(devicePackage);
                        startActivityForResult(intent, 2);
                    }else{
                        CustomToast.getErrorToast(this,"Please Select Your Biometric Device");
                    }
                } catch (Exception e) {
                    showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
                }
            }else{
                CustomToast.getInfoToast(this,"Please Check the terms and conditions to proceed");
            }
        } else if (view == tv_submit) {
            // Exceptions thrown by miniStatementServiceCall are shown through showMessageDialogue
            // instead of crashing. One example is a StringIndexOutOfBoundsException from trimming
            // a PID string shorter than 55 characters.
            try{
                miniStatementServiceCall();
            }catch (Exception e){
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
            }
        } else if (view == ll_back_key) {
            // On the entry step, leaving goes through BackKeyCaller with the dashboard class. On
            // the capture or confirmation step, the activity starts a fresh copy of itself without
            // animation and finishes. That discards the typed number, the chosen bank and any
            // capture, and returns the user to the first step.
            if (ll_information.getVisibility() == View.VISIBLE) {
                BackKeyCaller.call(this,AEPSDashboard.class);
            } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent(AEPSMiniStatement.this, AEPSMiniStatement.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent(AEPSMiniStatement.this, AEPSMiniStatement.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } else if (view == tv_t_and_c) {
            // This activity is not finished here, so coming back from the terms screen keeps the
            // current step and inputs.
            Intent intent = new Intent(AEPSMiniStatement.this, TermsAndConditions.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Posts the token to the bank list endpoint and builds a BankListModel list from the bankList
     * array in the reply. arrayBankList is replaced before the request is sent. The current
     * adapter still holds the previous list object, so the dropdown keeps its old entries until a
     * non-empty reply arrives.
     */
    private void loadBankList() {
        arrayBankList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("JWTTOKEN",token);
        new PostDataParserObjectRequest(this, UrlPaythroughApp.getBankList, params, null,
                true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject response) {
                try {
                    // A reply that Util.getValidJsonData rejects is reported to ResponseHelper as
                    // code "304" with "API ERROR". Nothing else in the list is changed.
                    if (!Util.getValidJsonData(response)) {
                        ResponseHelper.callResponseHelper(AEPSMiniStatement.this, "304", "API ERROR");
                        return;
                    }

                    String responseCode = Util.checkKeyPart(response, "responseCode");
                    String responseMessage = Util.checkKeyPart(response, "responseMessage");
                    if (responseCode.equals("200")) {
                        // The token from this reply replaces the in-memory token, and
                        // miniStatementServiceCall sends that newer token. It is kept in memory
                        // only and not saved to preferences here.
                        token = Util.checkKeyPart(response, "JWTTOKEN");
                        JSONArray bank_list = response.getJSONArray("bankList");
                            for (int i = 0; i < bank_list.length(); i++) {
                                JSONObject bankListObject = bank_list.getJSONObject(i);
                                // bankListModel is a shared field reused as scratch for each
                                // element. Only the name and IIN are set, so no bank id is filled
                                // in from this reply.
                                bankListModel =  new BankListModel();
                                String bank_name = Util.checkKeyPart(bankListObject, "bank_name");
                                String bank_iin = Util.checkKeyPart(bankListObject, "bank_iin");

                                bankListModel.setBankName(bank_name);
                                bankListModel.setBankIIN(bank_iin);

                                arrayBankList.add(bankListModel);
                            }
                            // The adapter is swapped only for a non-empty list, and an empty one
                            // just shows a toast. The platform treats a threshold of 0 as 1, so
                            // typing filters from the first character, while the touch listener
                            // opens the unfiltered dropdown.
                            if (arrayBankList.size() > 0) {
                                bankListAdapter = new BankListAdapter(AEPSMiniStatement.this, arrayBankList);
                                autoCompleteAgentList.setAdapter(bankListAdapter);
                                autoCompleteAgentList.setThreshold(0);
                            } else {
                                Toast.makeText(AEPSMiniStatement.this, "No Bank List Found", Toast.LENGTH_SHORT).show();
                            }


                    } else {
                        ResponseHelper.callResponseHelper(AEPSMiniStatement.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prepares the captured PID XML, reads the capture's errCode and errInfo, and calls the
     * mini-statement endpoint only when errCode is "0". Any other code sends the user back to the
     * capture step. A successful reply is unpacked into a Bundle for AEPSMiniStatementReceipt, and
     * this screen then finishes.
     */
    private void miniStatementServiceCall() {
        String filterPIDData;
        // The trim applies only to spinner positions 1 and 2, and other devices' XML is used as
        // captured. The quote replacement swaps one character for one, so the 55-character offset
        // is the same before and after it. If no capture has been stored, finger_print_data is ""
        // and substring(55) throws.
        if(selectedDevicePosition==1 || selectedDevicePosition==2) {
            // quotes become apostrophes and the first 55 characters are dropped
            filterPIDData = finger_print_data.replaceAll("\"", "'");
            filterPIDData = filterPIDData.substring(55);
        }else{
            filterPIDData = finger_print_data;
        }
        String error_code = "",error_message = "";


        try {
            // The XML is converted to JSON and walked through PidData and then Resp, where the
            // attributes errCode and errInfo become keys. A missing element throws a
            // JSONException, which shows a toast and returns without any network call. For an
            // empty capture on positions 3 to 5, this is the path taken.
            JSONObject jsonObject = XML.toJSONObject(filterPIDData);
            JSONObject pidDataJson = jsonObject.getJSONObject("PidData");
            JSONObject respJson = pidDataJson.getJSONObject("Resp");
            error_code = Util.checkKeyPart(respJson,"errCode");
            error_message = Util.checkKeyPart(respJson,"errInfo");
        } catch (JSONException e) {
            Toast.makeText(AEPSMiniStatement.this,""+e.getMessage().toString(),Toast.LENGTH_SHORT).show();
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
            return;
        }


        // The four parameters pair keys with values by index. serviceId is fixed, and
        // biometricData carries the trimmed XML rather than the raw capture.
        if (error_code.equals("0")) {
            String[] key = {"aadhaarNumber", "bankId", "serviceId", "biometricData"};
            String[] value = {aadhaarNumber, bankIIN, "380000", filterPIDData};
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < key.length; i++) {
                params.put(key[i], value[i]);
            }
            // The inputs are cleared before the request is sent, while the copies in aadhaarNumber
            // and selected_bank_name remain for the receipt. Emptying the bank field fires its
            // TextWatcher, so a second bank list request starts alongside this one.
            et_aadhaar_number.setText("");
            autoCompleteAgentList.setText("");
            // The token goes in as a separate argument and not among params. The boolean is passed
            // as true, as in the bank list request.
            new RawDataParserObjectRequest(AEPSMiniStatement.this, UrlPaythroughApp.miniStatement, params,
                    token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        if (!Util.getValidJsonData(response)) {
                            ResponseHelper.callResponseHelper(AEPSMiniStatement.this, "304", "API ERROR");
                            return;
                        }
                        // A reply carrying all three keys succeeds only with responseCode "200"
                        // and apiResponseCode "00". "200" with any other API code shows the server
                        // message as an error toast, and any other responseCode goes to
                        // ResponseHelper.
                        if (response.has("responseCode") && response.has("apiResponseCode") && response.has("responseMessage")) {
                            String responseCode = Util.checkKeyPart(response, "responseCode");
                            String apiResponseCode = Util.checkKeyPart(response, "apiResponseCode");
                            String responseMessage = Util.checkKeyPart(response, "responseMessage");
                            if (responseCode.equals("200") && apiResponseCode.equals("00")) {
                                String jwtToken = Util.checkKeyPart(response, "JWTTOKEN");
                                // The refreshed token is saved to preferences only on this success
                                // path. The preference key must match the one onCreate reads.
                                SharedHelper.savePreference(AEPSMiniStatement.this, AppData.sharedPrefName, "JWTTOKEN", jwtToken);
                                JSONObject apiData = response.getJSONObject("apiData");
                                Bundle bundle = new Bundle();

                                // The "f" keys are the names AEPSMiniStatementReceipt receives, so
                                // renaming one changes what that screen gets under it. Bank and
                                // Aadhaar come from local fields, and the rest come from apiData.
                                bundle.putString("fBank", selected_bank_name);
                                bundle.putString("fAadhaar", aadhaarNumber);
                                bundle.putString("fPan", Util.checkKeyPart(apiData, "pan"));
                                bundle.putString("fProcessing", Util.checkKeyPart(apiData, "processing"));
                                bundle.putString("fAmount", Util.checkKeyPart(apiData, "amount"));
                                bundle.putString("fDateTime", Util.checkKeyPart(apiData, "datetime"));
                                bundle.putString("fStan", Util.checkKeyPart(apiData, "stan"));
                                bundle.putString("fTime", Util.checkKeyPart(apiData, "time"));
                                bundle.putString("fDate", Util.checkKeyPart(apiData, "date"));
                                bundle.putString("fSdate", Util.checkKeyPart(apiData, "sdate"));
                                bundle.putString("fAcid", Util.checkKeyPart(apiData, "acid"));
                                bundle.putString("fTrace", Util.checkKeyPart(apiData, "trace"));
                                bundle.putString("fAuth", Util.checkKeyPart(apiData, "auth"));
                                bundle.putString("fResponse", Util.checkKeyPart(apiData, "response"));
                                bundle.putString("fDescription", Util.checkKeyPart(apiData, "description"));
                                bundle.putString("fTerminal", Util.checkKeyPart(apiData, "terminal"));
                                // The balance is read from the top level of the reply, not from
                                // apiData.
                                bundle.putString("fBalance", Util.checkKeyPart(response, "currentBalance"));

                                // Each element is followed by a newline, so ["A","B"] becomes
                                // "A\nB\n". A missing or malformed transactionList is only logged,
                                // leaving an empty string, and the receipt screen still opens.
                                String transactionList = "";
                                try{
                                    JSONArray jsonArray = response.getJSONArray("transactionList");
                                    if (jsonArray.length()>0){
                                        for (int i = 0; i<jsonArray.length(); i++){
                                            transactionList = transactionList+jsonArray.getString(i)+"\n";
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                bundle.putString("fTransactionList", transactionList);
                                Intent intent = new Intent(AEPSMiniStatement.this, AEPSMiniStatementReceipt.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // This screen finishes, so going back from the receipt does not
                                // return to a form that still holds a used capture.
                                finish();

                            } else if (responseCode.equals("200")) {
                                CustomToast.getErrorToast(AEPSMiniStatement.this, responseMessage);
                            } else {
                                ResponseHelper.callResponseHelper(AEPSMiniStatement.this, responseCode, responseMessage);
                            }

                        } else if (response.has("responseCode") && response.has("responseMessage")) {
                            String responseCode = Util.checkKeyPart(response, "responseCode");
                            String responseMessage = Util.checkKeyPart(response, "responseMessage");
                            ResponseHelper.callResponseHelper(AEPSMiniStatement.this, responseCode, responseMessage);
                        } else {
                            CustomToast.getErrorToast(AEPSMiniStatement.this,"Some Thing Went Wrong");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            // On a non-zero errCode the user returns to the capture step. finger_print_data is
            // left unchanged, and the toast shows the code and info read from Resp.
            ll_confirmation.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            Toast.makeText(this, "Re-Scan Again. " + "Error Code: " + error_code + " Error Message: " + error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a PidOptions document with the DOM API: an Opts element whose attributes all have
     * fixed values, an empty Demo element, and a CustOpts element holding one Param. It then
     * serializes the document to a string. Nothing from the screen's state goes into it, so every
     * call returns the same text.
     */
    private String createPidOptXML() {
        String pidOptXML = "";
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            dbfac.setNamespaceAware(true);
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();


            // root elements
            org.w3c.dom.Document doc = docBuilder.newDocument();
            // Marking the document as standalone, together with the STANDALONE output property,
            // makes the serialized declaration carry standalone="yes".
            doc.setXmlStandalone(true);

            org.w3c.dom.Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            org.w3c.dom.Element opt = doc.createElement("Opts");
            rootElement.appendChild(opt);

            // Each attribute is created and attached separately, and its value is set as a literal
            // string. The serializer escapes any special characters in these values, and the
            // replacements before returning turn escaped angle brackets back into markup.
            Attr attrFcount = doc.createAttribute("fCount");
            attrFcount.setValue("1");
            opt.setAttributeNode(attrFcount);

            Attr attrFtype = doc.createAttribute("fType");
            attrFtype.setValue("0");
            opt.setAttributeNode(attrFtype);

            Attr attrIcount = doc.createAttribute("iCount");
            attrIcount.setValue("0");
            opt.setAttributeNode(attrIcount);

            Attr attrItype = doc.createAttribute("iType");
            attrItype.setValue("");
            opt.setAttributeNode(attrItype);

            Attr attrPCount = doc.createAttribute("pCount");
            attrPCount.setValue("0");
            opt.setAttributeNode(attrPCount);

            Attr attrPType = doc.createAttribute("pType");
            attrPType.setValue("");
            opt.setAttributeNode(attrPType);

            Attr attrFormat = doc.createAttribute("format");
            attrFormat.setValue("1");
            opt.setAttributeNode(attrFormat);

            Attr attrPidVer = doc.createAttribute("pidVer");
            attrPidVer.setValue("2.0");
            opt.setAttributeNode(attrPidVer);

            Attr attrTimeout = doc.createAttribute("timeout");
            attrTimeout.setValue("20000");
            opt.setAttributeNode(attrTimeout);

            Attr attrOtp = doc.createAttribute("otp");
            attrOtp.setValue("");
            opt.setAttributeNode(attrOtp);

            Attr attrEnv = doc.createAttribute("env");
            attrEnv.setValue("P");
            opt.setAttributeNode(attrEnv);

            Attr attrWadh = doc.createAttribute("wadh");
            attrWadh.setValue("");
            opt.setAttributeNode(attrWadh);

            Attr attrPosh = doc.createAttribute("posh");
            attrPosh.setValue("UNKNOWN");
            opt.setAttributeNode(attrPosh);

            org.w3c.dom.Element demo = doc.createElement("Demo");
            demo.setTextContent("");
            rootElement.appendChild(demo);

            org.w3c.dom.Element CustOpts = doc.createElement("CustOpts");
            rootElement.appendChild(CustOpts);

            org.w3c.dom.Element param = doc.createElement("Param");
            CustOpts.appendChild(param);

            Attr attrParamName = doc.createAttribute("name");
            attrParamName.setValue("ValidationKey");
            param.setAttributeNode(attrParamName);

            Attr attrParamValue = doc.createAttribute("value");
            attrParamValue.setValue("ONLY USE FOR LOCKED DEVICES.");
            param.setAttributeNode(attrParamValue);

            // serialise the document to a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();

            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);

            StringBuffer xmlBuffer = writer.getBuffer();
            pidOptXML = xmlBuffer.toString();

            // Line breaks are removed first, then escaped angle brackets are turned back into
            // markup: text content "a&lt;b" comes out as "a<b".
            pidOptXML = pidOptXML.replaceAll("\n|\r", "");

            // Returning from inside the try means the final return is reached only after an
            // exception. By then the dialog has been shown, and the result is empty when
            // serialization never finished.
            return pidOptXML.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

        } catch (Exception e) {
            showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION", 0);
        }

        return pidOptXML;
    }

    /**
     * Looks for activities in the selected device package. When the query finds none, it shows a
     * cancellable dialog whose button opens the store page for that package. It runs after each
     * device selection and again when a capture comes back cancelled.
     */
    private void SearchPackageName() {
        final PackageManager pm = this.getPackageManager();
        Intent rdIntent = new Intent();
        // Checks the package of the device picked in the spinner.
        rdIntent.setPackage(devicePackageName);
        List<ResolveInfo> listServices = pm.queryIntentActivities(rdIntent, 0);

        // A non-empty result means at least one activity in the package matched, and then no
        // dialog is shown.
        if (!(listServices.size() > 0)) {
            final Dialog dialogInstaller = new Dialog(this);
            dialogInstaller.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogInstaller.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialogInstaller.setContentView(R.layout.confirm_installation);
            dialogInstaller.setCancelable(true);
            TextView btnOnlineInstall = dialogInstaller.findViewById(R.id.btnOnlineInstall);
            // The toast text is the same whichever device is selected, and only the store URI uses
            // devicePackageName. If no app can open the market URI, the exception is logged and
            // the dialog stays open, because dismiss is never reached.
            btnOnlineInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast toast = Toast.makeText(AEPSMiniStatement.this,"Please install `ACPL FM220 Registered Device` Service." , Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + devicePackageName));
                        startActivity(intent);
                        dialogInstaller.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialogInstaller.show();
        }
    }

    /**
     * Despite the name, no dialog is shown here. Every capture result, error text and exception
     * message passes through this method and is treated as possible PID XML. Only a Resp errCode
     * of "0" stores it and moves to confirmation, and the flag argument does not change the
     * outcome.
     */
    private void showMessageDialogue(final String message, final String title, int flag) {

        // This is an exact string match. onActivityResult passes this literal when a capture is
        // cancelled, so changing the text in either place disables this branch. Instead of
        // parsing, it re-runs SearchPackageName, which checks the selected device's package.
        if (message.equals("Scan Failed/Aborted!")) {
            Toast.makeText(this, "Please Installed ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();
            return;
        }
        // Text that is not PID XML, such as "Scan Data Missing!", has no PidData element, so the
        // caught JSONException leaves error_code as "". That case ends in the re-scan toast.
        String error_code= "", error_message = "";
        try {
            JSONObject jsonObject = XML.toJSONObject(message);
            JSONObject pidDataJson = jsonObject.getJSONObject("PidData");
            JSONObject respJson = pidDataJson.getJSONObject("Resp");
            error_code = Util.checkKeyPart(respJson,"errCode");
            error_message = Util.checkKeyPart(respJson,"errInfo");

        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
        }

        // The raw message is stored without trimming, because the trim happens at submit time.
        // Storing it here is the only way finger_print_data gets set.
        if (error_code.equals("0")) {
            finger_print_data = message;
            finger_print_status_msg = title;
            ll_finger_capture.setVisibility(View.GONE);
            ll_information.setVisibility(View.GONE);
            ll_confirmation.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Re-Scan Again. " + "\nError Code: " + error_code + "\nError Message: " + error_message + "\n" + title, Toast.LENGTH_SHORT).show();
        }
        // The status label is updated on both outcomes. After a successful capture it reads "PID
        // DATA XML", and after an exception it reads "EXCEPTION".
        tv_capture_status.setText(title);

    }

    /**
     * Sends the results of started activities to showMessageDialogue, labelled by request code.
     * The only request code started in this class is 2, so its PID_DATA branch is the one that
     * feeds submit. Every exception is caught and passed on as an "Error:-" message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // When no data comes back, request code 3 is checked before the result code. Otherwise
            // OK means missing data and CANCELED means aborted. Any other result code without data
            // does nothing.
            if (data == null) {
                if (requestCode == 3) {
                    showMessageDialogue("No change in setting!", "Message", 1);
                } else if (resultCode == Activity.RESULT_OK) {
                    showMessageDialogue("Scan Data Missing!", "Message", 1);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showMessageDialogue("Scan Failed/Aborted!", "Message", 1);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == Activity.RESULT_OK) {
                    // Codes of 100 or more call showMessageDialogue twice, first with
                    // RD_SERVICE_INFO and then with DEVICE_INFO. Each call is evaluated
                    // independently, so the second result decides the final screen and label.
                    if (requestCode >= 100) {
                        String result = data.getStringExtra("RD_SERVICE_INFO");
                        if (result != null)
                            showMessageDialogue(result, "RD SERVICE INFO XML", 1);
                        else
                            showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML", 1);
                        result = data.getStringExtra("DEVICE_INFO");
                        if (result != null)
                            showMessageDialogue(result, "DEVICE INFO XML", 1);
                        else
                            showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML", 1);
                    } else if (requestCode == 2) {
                        // If the reply has no extras, getExtras() returns null and the call
                        // throws. The outer catch then sends an "Error:-" message through
                        // showMessageDialogue.
                        String result = data.getExtras().getString("PID_DATA");
                        if (result != null)
                            showMessageDialogue(result, "PID DATA XML", 100);
                        else
                            showMessageDialogue("NULL STRING RETURNED", "PID DATA XML", 1);
                    } else if (requestCode == 3) {
                        // nothing to do for request code 3
                    } else if (requestCode == 13) {
                        // For codes 13 to 19, a missing extra is silently ignored, while codes 2
                        // and 100 or more report "NULL STRING RETURNED".
                        String result = data.getStringExtra("CLAIM");
                        if (result != null)
                            showMessageDialogue(result, "INTERFACE CLAIM RESULT", 1);
                    } else if (requestCode == 14) {
                        String result = data.getStringExtra("RELEASE");
                        if (result != null)
                            showMessageDialogue(result, "INTERFACE RELEASE RESULT", 1);
                    } else if (requestCode == 15) {
                        String result = data.getStringExtra("SET_REG");
                        if (result != null)
                            showMessageDialogue(result, "REGISTRATION FLAG SET RESULT", 1);
                    } else if (requestCode == 16) {
                        String result = data.getStringExtra("GET_REG");
                        if (result != null)
                            showMessageDialogue(result, "REGISTRATION FLAG GET RESULT", 1);
                    } else if (requestCode == 17) {
                        String result = data.getStringExtra("REVOKEREG");
                        if (result != null)
                            showMessageDialogue(result, "REGISTRATION FLAG REVOKE RESULT", 1);
                    } else if (requestCode == 19) {
                        String result = data.getStringExtra("SETLINKS");
                        if (result != null)
                            showMessageDialogue(result, "SET LINK RESULT", 1);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancellation that still carries data takes the same "Scan Failed/Aborted!"
                    // path as one without data, which runs the install check again.
                    showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT", 1);
                }
            }
        } catch (Exception ex) {
            showMessageDialogue("Error:-" + ex.getMessage(), "EXCEPTION", 0);
            ex.printStackTrace();
        }
    }

    /**
     * The system back button behaves like ll_back_key. super is never called, so if none of the
     * three steps is visible, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (ll_information.getVisibility() == View.VISIBLE) {
            BackKeyCaller.call(this,AEPSDashboard.class);
        } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(AEPSMiniStatement.this, AEPSMiniStatement.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(AEPSMiniStatement.this, AEPSMiniStatement.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Each device selection first calls AppData.deleteCache, then sets the package, the capture
     * action and the position, shows a toast and checks that the device app is installed.
     * Selecting position 0 clears the package names and position, so capture refuses until a
     * device is chosen again.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        if (position == 0) {
            AppData.deleteCache(this);
            devicePackageName = "";
            uidaiPackageName = "";
            selectedDevicePosition = 0;
            CustomToast.getInfoToast(this,"PLEASE CHOOSE YOUR BIOMETRIC DEVICE");
        } else if (position == 1) {
            AppData.deleteCache(this);
            devicePackageName = "com.acpl.registersdk";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this,"You are selected STARTEK(ACPL)");

            // The install check is wrapped so that an error in the package query or in building
            // the dialog is logged instead of escaping the selection callback. Positions 2 to 5
            // below follow the same pattern with their own package name.
            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 2) {
            AppData.deleteCache(this);
            devicePackageName = "com.scl.rdservice";
            uidaiPackageName = "in.gov.uidai.rdservice.fp.CAPTURE";
            selectedDevicePosition = position;
            CustomToast.getSuccessToast(this,"You are selected MORPHO");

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
            CustomToast.getSuccessToast(this,"You are selected MANTRA-FINGERPRINT");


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
            CustomToast.getSuccessToast(this,"You are selected INDENTI-5");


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
            CustomToast.getSuccessToast(this,"You are selected VRIDDHI");

            try {
                SearchPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When nothing is selected, the previous device package, action and position stay in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
