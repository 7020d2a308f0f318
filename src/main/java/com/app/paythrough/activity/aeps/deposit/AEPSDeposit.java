/*
 * Runs a three-step screen that collects an Aadhaar number, an amount and a bank, captures a
 * fingerprint through an external registered-device app, and posts these to the server. onCreate
 * loads the bank list into the autocomplete field and checks that the capture app is installed.
 * Next validates the input and switches to the capture panel. A capture started with request code
 * 2 returns PID XML through onActivityResult to showMessageDialogue, which stores it and shows the
 * confirmation panel only when the response errCode is "0". Submit then runs depositServiceCall,
 * which sends the stored XML with the form values and opens the receipt screen on success; token,
 * the selected bank values and finger_print_data carry state between these steps, so they are
 * filled in that order.
 */
package com.app.paythrough.activity.aeps.deposit;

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
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.aadhaar_validation.Verhoeff;
import com.app.paythrough.activity.aeps.AEPSDashboard;
import com.app.paythrough.adapter.BankListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.BankListModel;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Clicks on every registered view come to onClick below, which tells the views apart by comparing
 * references with the stored fields.
 */
public class AEPSDeposit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each step switch makes one of the first three panels visible and hides the other two, and
     * the back handlers read that visibility as the current step.
     */
    LinearLayout ll_information, ll_finger_capture, ll_confirmation, ll_back_key;
    EditText et_aadhaar_number, et_amount;
    TextView tv_aadhaar_number, tv_bank_name, tv_amount, tv_capture_status, tv_next, tv_capture, tv_submit;
    ImageView iv_gif;
    AutoCompleteTextView autoCompleteAgentList;

    BankListAdapter bankListAdapter;
    BankListModel bankListModel;

    /**
     * aadhaarNumber, amount and bankIIN are filled when Next passes validation, and
     * finger_print_data when a capture succeeds; depositServiceCall reads all four. While
     * finger_print_data is still empty, Submit fails in substring and the error goes to the submit
     * handler's catch.
     */
    String finger_print_data = "", finger_print_status_msg = "", aadhaarNumber = "", bankName = "", amount = "", bankIIN = "";
    /**
     * JWT sent with each request: read from preferences in onCreate, replaced by a successful
     * bank-list response, and written back to preferences only after a fully successful submit.
     */
    String token = "";
    ArrayList<BankListModel> arrayBankList = new ArrayList<>();

    /**
     * Set only by a pick from the dropdown and not cleared when the text is edited, so Next
     * compares the field text with selected_bank_name to catch typed or altered names.
     */
    String selected_bank_name = "", selected_bank_iin = "", selected_bank_id = "";
    /**
     * Matches only digit strings, but it also matches the empty string, which is why the emptiness
     * checks in onClick come before it.
     */
    String checkNumberFormat = "^[0-9]*$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_deposit);
        findIds();
        try {
            // The token must be read before loadBankList, because that request sends it as a
            // header.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            loadBankList();

            autoCompleteAgentList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Opening the dropdown on each touch shows the list without typing; returning
                    // false lets the view still handle the touch, so focus and cursor placement
                    // work as usual.
                    autoCompleteAgentList.showDropDown();
                    return false;
                }
            });

            autoCompleteAgentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // getItem reads from the adapter, so position refers to the currently shown,
                    // possibly filtered list rather than to arrayBankList. Setting the text fires
                    // the watcher below, but non-empty text does not trigger a reload.
                    autoCompleteAgentList.setText(bankListAdapter.getItem(position).getBankName());
                    selected_bank_name = bankListAdapter.getItem(position).getBankName();
                    selected_bank_iin = bankListAdapter.getItem(position).getBankIIN();
                    selected_bank_id = bankListAdapter.getItem(position).getBankId();


                    // When Util.nullChecker flags the IIN, the keyboard stays open and the cursor
                    // is not moved; the picked name and IIN are already stored above either way.
                    if (Util.nullChecker(selected_bank_iin)) {
                        return;
                    } else {
                        if (selected_bank_name.length() > 0) {
                            // Puts the cursor after the last character of the picked name.
                            autoCompleteAgentList.setSelection(selected_bank_name.length());
                        }
                        Util.closeKeyBoard(AEPSDeposit.this);
                    }
                }
            });

            autoCompleteAgentList.dismissDropDown();

            autoCompleteAgentList.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each time the field becomes empty, whether cleared by the user or by
                    // depositServiceCall, a new bank-list request is sent; the selected bank
                    // values are kept.
                    if (charSequence.toString().length() == 0) {
                        loadBankList();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs in its own try so that a failure while setting up the bank list does not skip
            // the capture-app check.
            SearchPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

        iv_gif = findViewById(R.id.iv_gif);

        tv_next.setOnClickListener(this);
        tv_capture.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_gif.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_next) {
            // Checks run in a fixed order and only the first failure is reported. For example,
            // with no bank picked bankIIN is still the empty default, so the no-IIN toast appears
            // instead of the "Select Your Bank" error. The amount only has to be digits, so values
            // such as 0 or 007 pass.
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
                // Catches text typed or edited after a pick: if the user picks a name and then
                // deletes its last letter, this check fails because the text no longer equals
                // selected_bank_name.
                autoCompleteAgentList.setError("Select Your Bank");
            } else {
                // Copies the validated values into the capture panel's labels; depositServiceCall
                // later sends the same field values.
                ll_information.setVisibility(View.GONE);
                ll_confirmation.setVisibility(View.GONE);
                ll_finger_capture.setVisibility(View.VISIBLE);
                tv_aadhaar_number.setText(aadhaarNumber);
                tv_bank_name.setText(selected_bank_name);
                tv_amount.setText(amount);
            }
        } else if (view == tv_capture) {
            try {
                // Asks the registered-device app, addressed by package, to capture with the PID
                // options built below; request code 2 tells onActivityResult to read PID_DATA from
                // the reply.
                String pidOptXML = createPidOptXML();
                Intent captureIntent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE", null);
                captureIntent.putExtra("PID_OPTIONS", pidOptXML);
                captureIntent.setPackage("com.acpl.registersdk");
                startActivityForResult(captureIntent, 2);
            } catch (Exception e) {
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            }
        } else if (view == iv_gif) {
            try {
                // Tapping the animation starts the same capture as the Capture button, with the
                // same request code.
                String pidOptXML = createPidOptXML();
                Intent captureIntent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE", null);
                captureIntent.putExtra("PID_OPTIONS", pidOptXML);
                captureIntent.setPackage("com.acpl.registersdk");
                startActivityForResult(captureIntent, 2);
            } catch (Exception e) {
                showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            }
        } else if (view == tv_submit) {
            try {
                // Catches exceptions thrown before the request goes out, such as substring on an
                // empty finger_print_data. The message then goes to showMessageDialogue, which
                // cannot parse it as PID XML and so only shows the re-scan toast.
                depositServiceCall();
            } catch (Exception e) {
                e.printStackTrace();
                showMessageDialogue("EXCEPTION- Balance enquiry service call API error", "EXCEPTION");
            }
        } else if (view == ll_back_key) {
            if (ll_information.getVisibility() == View.VISIBLE) {
                // From the first panel, back leaves the screen. From later panels, it starts a
                // fresh instance with no transition so the form opens at the first step, and
                // finishes this one.
                BackKeyCaller.call(this, AEPSDashboard.class);
            } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
                startActivity(new Intent(this, AEPSDeposit.class));
                overridePendingTransition(0, 0);
                finish();
            } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
                startActivity(new Intent(this, AEPSDeposit.class));
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    private void loadBankList() {
        // A new list is made on each call, so entries from an earlier load are never appended to.
        arrayBankList = new ArrayList<>();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("JWTTOKEN", token);
        // Posts with the JWT header and no body; the callback runs later, so token and the adapter
        // change only when the response arrives.
        new PostDataParserObjectRequest(this, UrlPaythroughApp.getBankList, headerMap, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject result) {
                try {
                    if (Util.getValidJsonData(result)) {
                        String responseCode = Util.checkKeyPart(result, "responseCode");
                        String responseMessage = Util.checkKeyPart(result, "responseMessage");
                        String jwToken;
                        if (responseCode.equals("200")) {
                            jwToken = Util.checkKeyPart(result, "JWTTOKEN");
                            // The response's JWT replaces the field, so the next request sends it;
                            // it is not saved to preferences here.
                            token = jwToken;
                            JSONArray jsonArray = result.getJSONArray("bankList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectInside = jsonArray.getJSONObject(i);
                                // Only the name and IIN are copied from each entry; bankListModel
                                // is reused on each pass and ends up holding the last entry.
                                bankListModel = new BankListModel();
                                String bankName = Util.checkKeyPart(objectInside, "bank_name");
                                String bankIIN = Util.checkKeyPart(objectInside, "bank_iin");
                                bankListModel.setBankName(bankName);
                                bankListModel.setBankIIN(bankIIN);
                                arrayBankList.add(bankListModel);
                            }
                            // The adapter is replaced only when at least one bank came back; with
                            // an empty list the earlier adapter stays and only a toast is shown.
                            if (arrayBankList.size() > 0) {
                                bankListAdapter = new BankListAdapter(AEPSDeposit.this, arrayBankList);
                                autoCompleteAgentList.setAdapter(bankListAdapter);
                                autoCompleteAgentList.setThreshold(0);

                            } else {
                                Toast.makeText(AEPSDeposit.this, "No Bank List Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Non-200 codes go to ResponseHelper with the server's own message; a
                            // body that fails Util.getValidJsonData is reported as code 304.
                            ResponseHelper.callResponseHelper(AEPSDeposit.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(AEPSDeposit.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-parses the stored PID XML and sends the form values with it only when its Resp errCode is
     * "0"; otherwise it sends the user back to the capture panel.
     */
    private void depositServiceCall() {
        // Drop the leading XML declaration of the captured PID data
        String pidData = finger_print_data.replaceAll("\"", "'").substring(55);

        String errCode = "", errInfo = "";
        try {
            // XML.toJSONObject turns the PidData element into a nested object and the attributes
            // of Resp into keys, so errCode and errInfo are read from those attributes. A parse
            // failure shows its message and returns before any request is made.
            JSONObject xmlJson = XML.toJSONObject(pidData);
            JSONObject pidDataJson = xmlJson.getJSONObject("PidData");
            JSONObject resObject = pidDataJson.getJSONObject("Resp");
            errCode = Util.checkKeyPart(resObject, "errCode");
            errInfo = Util.checkKeyPart(resObject, "errInfo");
        } catch (JSONException e) {
            Toast.makeText(AEPSDeposit.this, "" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
            return;
        }
        if(errCode.equals("0")) {
            // fieldNames and fieldData are parallel arrays, so index i of one pairs with index i
            // of the other. Keep both the same length and order. The bankId field carries the IIN.
            String fieldNames[] = {"aadhaarNumber", "bankId", "serviceId","amount", "biometricData"};
            String fieldData[] = {aadhaarNumber, bankIIN, "210000", amount, pidData};

            // The map is filled pair by pair from the two arrays; pidData is the trimmed XML with
            // its double quotes replaced by single quotes.
            HashMap<String, String> dataMap = new HashMap<>();
            for (int i = 0; i < fieldNames.length; i++) {
                dataMap.put(fieldNames[i], fieldData[i]);
            }
            // Both fields are cleared before the request is sent. Clearing the bank text fires the
            // watcher and reloads the bank list, while aadhaarNumber and selected_bank_name keep
            // the values used for the receipt.
            et_aadhaar_number.setText("");
            autoCompleteAgentList.setText("");

            // Sends the token field, which holds the JWT from the latest successful bank-list
            // response, or else the one read from preferences.
            new RawDataParserObjectRequest(this, UrlPaythroughApp.balanceEnquiry, dataMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject object) {
                    try {
                        if (Util.getValidJsonData(object)) {
                            // Success needs all three keys, responseCode "200" and apiResponseCode
                            // "00". When all three keys are present but the codes differ, the
                            // message is shown as an error.
                            if (object.has("responseCode") && object.has("apiResponseCode") && object.has("responseMessage")) {
                                String responseCode = Util.checkKeyPart(object, "responseCode");
                                String apiResponseCode = Util.checkKeyPart(object, "apiResponseCode");
                                String responseMessage = Util.checkKeyPart(object, "responseMessage");
                                String jwToken;
                                if (responseCode.equals("200") && apiResponseCode.equals("00")) {
                                    jwToken = Util.checkKeyPart(object, "JWTTOKEN");
                                    // Only a full success writes the returned JWT to preferences,
                                    // so later reads from preferences get the new token.
                                    SharedHelper.savePreference(AEPSDeposit.this, AppData.sharedPrefName, "JWTTOKEN", jwToken);

                                    JSONObject apiData = object.getJSONObject("apiData");
                                    String pan = Util.checkKeyPart(apiData, "pan");
                                    String processing = Util.checkKeyPart(apiData, "processing");
                                    // This local amount hides the field, so the receipt's fAmount
                                    // is the amount the server returned, not the one typed.
                                    String amount = Util.checkKeyPart(apiData, "amount");
                                    String datetime = Util.checkKeyPart(apiData, "datetime");
                                    String stan = Util.checkKeyPart(apiData, "stan");
                                    String time = Util.checkKeyPart(apiData, "time");
                                    String date = Util.checkKeyPart(apiData, "date");
                                    String sdate = Util.checkKeyPart(apiData, "sdate");
                                    String acid = Util.checkKeyPart(apiData, "acid");
                                    String trace = Util.checkKeyPart(apiData, "trace");
                                    String auth = Util.checkKeyPart(apiData, "auth");
                                    String response = Util.checkKeyPart(apiData, "response");
                                    String description = Util.checkKeyPart(apiData, "description");
                                    String terminal = Util.checkKeyPart(apiData, "terminal");
                                    String balance = Util.checkKeyPart(apiData, "balance");

                                    Bundle bundle = new Bundle();
                                    // fAadhaar and fBank come from this screen's fields and every
                                    // other value from apiData; a key missing from apiData gives
                                    // whatever Util.checkKeyPart returns for it.
                                    bundle.putString("fAadhaar", aadhaarNumber);
                                    bundle.putString("fBank", selected_bank_name);
                                    bundle.putString("fPan", pan);
                                    bundle.putString("fProcessing", processing);
                                    bundle.putString("fAmount", amount);
                                    bundle.putString("fDateTime", datetime);
                                    bundle.putString("fStan", stan);
                                    bundle.putString("fTime", time);
                                    bundle.putString("fDate", date);
                                    bundle.putString("fSdate", sdate);
                                    bundle.putString("fAcid", acid);
                                    bundle.putString("fTrace", trace);
                                    bundle.putString("fAuth", auth);
                                    bundle.putString("fResponse", response);
                                    bundle.putString("fDescription", description);
                                    bundle.putString("fTerminal", terminal);
                                    bundle.putString("fBalance", balance);

                                    Intent intent = new Intent(AEPSDeposit.this, AEPSDepositReceipt.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // finish keeps this screen from staying on the back stack
                                    // behind the receipt.
                                    finish();
                                } else if (responseCode.equals("200")) {
                                    CustomToast.getErrorToast(AEPSDeposit.this, responseMessage);
                                } else {
                                    ResponseHelper.callResponseHelper(AEPSDeposit.this, responseCode, responseMessage);
                                }
                            } else if (object.has("responseCode") && object.has("responseMessage")) {
                                // Without apiResponseCode, the code and message go straight to
                                // ResponseHelper, even when the code is 200.
                                String responseCode = Util.checkKeyPart(object, "responseCode");
                                String responseMessage = Util.checkKeyPart(object, "responseMessage");
                                ResponseHelper.callResponseHelper(AEPSDeposit.this, responseCode, responseMessage);
                            } else {
                                CustomToast.getErrorToast(AEPSDeposit.this, "Some Thing Went Wrong");
                            }
                        } else {
                            ResponseHelper.callResponseHelper(AEPSDeposit.this, "304", "API ERROR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }//onGetObjectResponse ends
            });//new request ends
        }else{
            // A non-zero errCode sends the user back to the capture panel with the device's code
            // and text, and no request is made.
            ll_confirmation.setVisibility(View.GONE);
            ll_finger_capture.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            Toast.makeText(AEPSDeposit.this, "Re-Scan Again. Error Code: " + errCode + " Error Message: " + errInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the PidOptions XML that the capture app reads: one Opts element with fixed attribute
     * values, an empty Demo element and one custom Param. On any failure it shows the error and
     * returns an empty string.
     */
    private String createPidOptXML() {
        String pidOptXML = "";
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            Element optsElement = doc.createElement("Opts");
            rootElement.appendChild(optsElement);

            // Each setAttributeNode adds one attribute to Opts; every name is different, so none
            // replaces another.
            Attr attrFCount = doc.createAttribute("fCount");
            attrFCount.setValue("1");
            optsElement.setAttributeNode(attrFCount);

            Attr attrFType = doc.createAttribute("fType");
            attrFType.setValue("0");
            optsElement.setAttributeNode(attrFType);

            Attr attriCount = doc.createAttribute("iCount");
            attriCount.setValue("0");
            optsElement.setAttributeNode(attriCount);

            Attr attriType = doc.createAttribute("iType");
            attriType.setValue("");
            optsElement.setAttributeNode(attriType);

            Attr attrpCount = doc.createAttribute("pCount");
            attrpCount.setValue("0");
            optsElement.setAttributeNode(attrpCount);

            Attr attrpType = doc.createAttribute("pType");
            attrpType.setValue("");
            optsElement.setAttributeNode(attrpType);

            Attr attrFormat = doc.createAttribute("format");
            attrFormat.setValue("1");
            optsElement.setAttributeNode(attrFormat);

            Attr attrPidVer = doc.createAttribute("pidVer");
            attrPidVer.setValue("2.0");
            optsElement.setAttributeNode(attrPidVer);

            Attr attrTimeout = doc.createAttribute("timeout");
            attrTimeout.setValue("20000");
            optsElement.setAttributeNode(attrTimeout);

            Attr attrOtp = doc.createAttribute("otp");
            attrOtp.setValue("");
            optsElement.setAttributeNode(attrOtp);

            Attr attrEnv = doc.createAttribute("env");
            attrEnv.setValue("P"); // P for Production
            optsElement.setAttributeNode(attrEnv);

            Attr attrWadh = doc.createAttribute("wadh");
            attrWadh.setValue("");
            optsElement.setAttributeNode(attrWadh);

            Attr attrposh = doc.createAttribute("posh");
            attrposh.setValue("UNKNOWN");
            optsElement.setAttributeNode(attrposh);

            Element demoElement = doc.createElement("Demo");
            demoElement.setTextContent("");
            rootElement.appendChild(demoElement);

            Element custOptsElement = doc.createElement("CustOpts");
            rootElement.appendChild(custOptsElement);

            Element paramElement = doc.createElement("Param");
            custOptsElement.appendChild(paramElement);

            Attr attrparamName = doc.createAttribute("name");
            attrparamName.setValue("ValidationKey");
            paramElement.setAttributeNode(attrparamName);

            Attr attrparamValue = doc.createAttribute("value");
            attrparamValue.setValue("ONLY USE FOR LOCKED DEVICES.");
            paramElement.setAttributeNode(attrparamValue);

            // Serialize the document to a single-line string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Together with setXmlStandalone above, this writes standalone="yes" into the XML
            // declaration at the start of the output.
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            StringBuffer sb = writer.getBuffer();
            pidOptXML = sb.toString();

            // Newlines are removed so the options travel as one line, and escaped angle brackets
            // are turned back into literal ones.
            pidOptXML = pidOptXML.replaceAll("\n|\r", "");
            pidOptXML = pidOptXML.replaceAll("&lt;", "<");
            pidOptXML = pidOptXML.replaceAll("&gt;", ">");

        } catch (Exception e) {
            showMessageDialogue("EXCEPTION- " + e.getMessage(), "EXCEPTION");
            return "";
        }
        return pidOptXML;
    }

    /**
     * Checks whether the capture app is installed by asking PackageManager for activities in its
     * package. An empty result shows a cancelable dialog whose button opens the store listing
     * through a market URI.
     */
    private void SearchPackageName() {
        PackageManager packageManager = getPackageManager();
        Intent mIntent = new Intent();
        mIntent.setPackage("com.acpl.registersdk");
        final List<ResolveInfo> matches = packageManager.queryIntentActivities(mIntent, 0);

        if (matches.size() <= 0) {
            final Dialog dialogInstaller = new Dialog(this);
            dialogInstaller.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogInstaller.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialogInstaller.setContentView(R.layout.confirm_installation);
            dialogInstaller.setCancelable(true);

            TextView yesBtn = dialogInstaller.findViewById(R.id.btnOnlineInstall);
            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Toast toast = Toast.makeText(AEPSDeposit.this, "Please install `ACPL FM220 Registered Device` Service.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();

                        // Launch Intent in Playstore
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.acpl.registersdk"));
                        // If no app handles the market URI, startActivity throws, the exception is
                        // only printed and the dialog stays open.
                        startActivity(intent);
                        dialogInstaller.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialogInstaller.show();
        }
    }

    /**
     * Handles capture replies and error texts in one place. Input that parses as PidData with Resp
     * errCode "0" is stored as finger_print_data and opens the confirmation panel. Any other text,
     * including plain messages that fail to parse, leaves errCode empty and shows the re-scan
     * toast. The caption is then written to tv_capture_status in every case except the
     * aborted-scan text.
     */
    private void showMessageDialogue(String input, String caption) {
        // This exact text, sent for a cancelled capture, is treated as the capture app being
        // missing: the install check runs again and the status label is not updated.
        if (input.equals("Scan Failed/Aborted!")) {
            Toast.makeText(this, "Please Installed ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();
            return;
        }

        String errCode = "", errInfo = "";
        try {
            JSONObject xmlJson = XML.toJSONObject(input);
            JSONObject pidDataJson = xmlJson.getJSONObject("PidData");
            JSONObject resObject = pidDataJson.getJSONObject("Resp");
            errCode = Util.checkKeyPart(resObject, "errCode");
            errInfo = Util.checkKeyPart(resObject, "errInfo");
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
        }

        if(errCode.equals("0")) {
            // Stored as received; depositServiceCall later reshapes and checks it again before
            // sending.
            finger_print_data = input;
            finger_print_status_msg = caption;
            ll_finger_capture.setVisibility(View.GONE);
            ll_information.setVisibility(View.GONE);
            ll_confirmation.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(AEPSDeposit.this, "Re-Scan Again. \nError Code: " + errCode + "\nError Message: " + errInfo + "\n" + caption, Toast.LENGTH_SHORT).show();
        }
        tv_capture_status.setText(caption);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data == null) {
                // A cancelled result (RESULT_CANCELED) with no data is treated as an aborted scan and
                // leads to the install prompt.
                if (requestCode == 3)
                    showMessageDialogue("No change in setting!", "Message");
                else {
                    // With no data, only the result code separates the cases. RESULT_OK becomes
                    // "Scan Data Missing!", which fails to parse and ends as a re-scan toast, and
                    // result codes other than OK and cancelled do nothing.
                    if (resultCode == RESULT_OK) {
                        showMessageDialogue("Scan Data Missing!", "Message");
                    } else if (resultCode == RESULT_CANCELED) {
                        showMessageDialogue("Scan Failed/Aborted!", "Message");
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                    // Codes of 100 and above read two extras and call showMessageDialogue once for
                    // each, so two messages can appear one after the other.
                    if (requestCode >= 100) {
                        String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                        if (rdServiceInfo != null) {
                            showMessageDialogue(rdServiceInfo, "RD SERVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML");
                        }
                        String deviceInfo = data.getStringExtra("DEVICE_INFO");
                        if (deviceInfo != null) {
                            showMessageDialogue(deviceInfo, "DEVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML");
                        }
                    } else if (requestCode == 2) {
                        // If the reply has no extras bundle, getString is called on null, and the
                        // outer catch reports the error through showMessageDialogue.
                        Bundle bundle = data.getExtras();
                        String result = bundle.getString("PID_DATA");
                        if (result != null) {
                            showMessageDialogue(result, "PID DATA XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "PID DATA XML");
                        }
                    } else if (requestCode == 3) {
                        // Nothing to handle for this request
                    } else if (requestCode == 13) {
                        // Codes 13 to 19 each read one named extra and show it only when it is
                        // present; a missing extra is silently ignored.
                        String claimRes = data.getStringExtra("CLAIM");
                        if (claimRes != null) {
                            showMessageDialogue(claimRes, "INTERFACE CLAIM RESULT");
                        }
                    } else if (requestCode == 14) {
                        String relRes = data.getStringExtra("RELEASE");
                        if (relRes != null) {
                            showMessageDialogue(relRes, "INTERFACE RELEASE RESULT");
                        }
                    } else if (requestCode == 15) {
                        String setRegRes = data.getStringExtra("SET_REG");
                        if (setRegRes != null) {
                            showMessageDialogue(setRegRes, "REGISTRATION FLAG SET RESULT");
                        }
                    } else if (requestCode == 16) {
                        String getRegRes = data.getStringExtra("GET_REG");
                        if (getRegRes != null) {
                            showMessageDialogue(getRegRes, "REGISTRATION FLAG GET RESULT");
                        }
                    } else if (requestCode == 17) {
                        String revokeRegRes = data.getStringExtra("REVOKEREG");
                        if (revokeRegRes != null) {
                            showMessageDialogue(revokeRegRes, "REGISTRATION FLAG REVOKE RESULT");
                        }
                    } else if (requestCode == 19) {
                        String setLinksRes = data.getStringExtra("SETLINKS");
                        if (setLinksRes != null) {
                            showMessageDialogue(setLinksRes, "SET LINK RESULT");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled result that still carries data is also mapped to the
                    // aborted-scan text, so it raises the install prompt too.
                    showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT");
                }
            }
        } catch (Exception e) {
            // This text is not PID XML, so showMessageDialogue shows it only as a re-scan toast
            // with this caption.
            showMessageDialogue("Error:-" + e.getMessage(), "EXCEPTION");
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Matches the ll_back_key branch in onClick; when none of the three panels is visible,
        // back does nothing.
        if (ll_information.getVisibility() == View.VISIBLE) {
            BackKeyCaller.call(this, AEPSDashboard.class);
        } else if (ll_finger_capture.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(this, AEPSDeposit.class));
            overridePendingTransition(0, 0);
            finish();
        } else if (ll_confirmation.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(this, AEPSDeposit.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
