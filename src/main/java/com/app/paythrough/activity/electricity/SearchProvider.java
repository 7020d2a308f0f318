/*
 * Lets the user pick an electricity biller from a list fetched from the server, then either open
 * the bill payment screen with that biller or look up an earlier transaction by session id.
 * onCreate reads the stored token, loads the vendor list when the device is online, and wires the
 * autocomplete field: a touch shows the dropdown, a pick records the biller, and clearing the text
 * drops the pick and reloads. The search click hands the picked model to PayElectricityBill, while
 * the requery link asks for a session id, posts it with the picked name, and shows the reply in a
 * second dialog. The back key and the back control both go to Dashboard through BackKeyCaller.
 */
package com.app.paythrough.activity.electricity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.ElectricityProviderAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.ElectricityProviderModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class SearchProvider extends AppCompatActivity implements View.OnClickListener {

    /*Other Variables */
    String token = "", payId = "";
    String companyName = "";

    /*UI Variables */
    private AutoCompleteTextView autoCompleteProviderList;
    private TextView tv_search_provider, tv_click_here_requery;
    private LinearLayout ll_back_key;

    /*Provider List Variables*/
    ElectricityProviderAdapter electricityProviderAdapter;
    /**
     * Replaced with a fresh list on every load; the item click indexes it by dropdown position,
     * and the search and requery clicks check its size.
     */
    ArrayList<ElectricityProviderModel> arrayListElectricityProvider;
    /**
     * Holds the model picked in the item click and is what the search click sends as the
     * "ProviderData" extra; it stays null until the first pick.
     */
    ElectricityProviderModel electricityProviderModel;

    /*Provider Selection Variables*/
    private String selected_provider = "";
    /**
     * The picked entry's index as text, set by loadElectricityProvider; the search click treats an
     * empty value as no pick, and it is cleared together with selected_provider when the field is
     * emptied.
     */
    private String selected_provider_position = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.electricity_search_provider);
        // Views must be bound first, because the listeners below and the load callback all use
        // autoCompleteProviderList.
        findIds();

        /*Load Shared Preference Data*/
        try {
            // If one fetch throws, the remaining ones are skipped and those fields keep their
            // initial empty values.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "COMPANY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Load Provider List*/
        try {
            // When offline, nothing is loaded and none of the field listeners are attached, so no
            // pick can be made and the search click reports that a provider must be selected.
            if (Util.isConnected(SearchProvider.this)) {
                loadElectricityProvider();
                autoCompleteProviderList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch to the view's own handling, so focus
                        // and cursor placement still happen after the dropdown opens.
                        autoCompleteProviderList.showDropDown();
                        return false;
                    }
                });
                autoCompleteProviderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is used as an index into the activity's list, so each of
                        // the three values comes from the same entry.
                        autoCompleteProviderList.setText(arrayListElectricityProvider.get(position).getName());
                        selected_provider = arrayListElectricityProvider.get(position).getName();
                        selected_provider_position = arrayListElectricityProvider.get(position).getProviderPosition();
                        // The fresh model is overwritten at once, so the field ends up pointing at
                        // the very object stored in the list.
                        electricityProviderModel = new ElectricityProviderModel();
                        electricityProviderModel = arrayListElectricityProvider.get(position);
                        // When Util.nullChecker flags the name, nothing more happens; otherwise
                        // the cursor is moved to the end of the name and the keyboard is closed.
                        if (Util.nullChecker(selected_provider)) {

                        } else {
                            if (selected_provider.length() > 0) {
                                autoCompleteProviderList.setSelection(selected_provider.length());
                            }
                            Util.closeKeyBoard(SearchProvider.this);
                        }
                    }
                });
                // Setting up the listeners must not leave the list open, so it only appears once
                // the user touches the field.
                autoCompleteProviderList.dismissDropDown();
                autoCompleteProviderList.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the field drops the picked provider and sends a new provider
                        // request every time the text becomes empty, and the list is rebuilt from
                        // scratch.
                        if (s.toString().length() == 0) {
                            selected_provider = "";
                            selected_provider_position = "";
                            loadElectricityProvider();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

            } else {
                CustomToast.getErrorToast(this, "Internet Connection Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Load Available Electricity Provider List*/
    private void loadElectricityProvider() {
        final HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        // The token is sent as a header here, unlike the requery request, which passes it as a
        // separate argument.
        header.put("JWTTOKEN", token);
        // The list is replaced before the request is sent, so it stays empty until the response
        // arrives. A search click during that gap finds no provider picked.
        arrayListElectricityProvider = new ArrayList<>();
        new PostDataParserObjectRequest(this, UrlPaythroughApp.electricityVendor,
                header, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject response) {
                try {
                    // A response that fails Util.getValidJsonData is reported as code "304" with
                    // "API ERROR" instead of being parsed.
                    if (Util.getValidJsonData(response)) {
                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");
                        // Only "200" reads vendorList; any other code is handed to ResponseHelper
                        // with the server's own code and message.
                        if (responseCode.equals("200")) {

                            JSONArray jsonArrayProvider = response.getJSONArray("vendorList");
                            for (int i = 0; i < jsonArrayProvider.length(); i++) {
                                JSONObject jsonObject = jsonArrayProvider.getJSONObject(i);
                                ElectricityProviderModel electricityProviderModel = new ElectricityProviderModel();
                                // The position is the entry's index as a string, so the third
                                // vendor in vendorList gets "2"; that text later becomes
                                // selected_provider_position.
                                String provider_position = i + "";
                                // Every field is read through Util.checkKeyPart and stored
                                // unchanged as a string on the model.
                                String name = Util.checkKeyPart(jsonObject, "name");
                                String logo = Util.checkKeyPart(jsonObject, "logo");
                                String isblock = Util.checkKeyPart(jsonObject, "isblock");
                                String place = Util.checkKeyPart(jsonObject, "place");
                                String billGeneration = Util.checkKeyPart(jsonObject, "billGeneration");
                                String billAcceptance = Util.checkKeyPart(jsonObject, "billAcceptance");
                                String parameterRequired = Util.checkKeyPart(jsonObject, "parameterRequired");
                                String parameterLength = Util.checkKeyPart(jsonObject, "parameterLength");
                                String secondParameterRequired = Util.checkKeyPart(jsonObject, "secondParameterRequired");
                                String secondParameterLength = Util.checkKeyPart(jsonObject, "secondParameterLength");
                                String thirdParameterRequired = Util.checkKeyPart(jsonObject, "thirdParameterRequired");
                                String thirdParameterLength = Util.checkKeyPart(jsonObject, "thirdParameterLength");
                                String parameterMessage = Util.checkKeyPart(jsonObject, "parameterMessage");
                                String billerStatus = Util.checkKeyPart(jsonObject, "billerStatus");

                                electricityProviderModel = new ElectricityProviderModel();
                                electricityProviderModel.setProviderPosition(provider_position);
                                electricityProviderModel.setName(name);
                                electricityProviderModel.setLogo(logo);
                                electricityProviderModel.setIsblock(isblock);
                                electricityProviderModel.setPlace(place);
                                electricityProviderModel.setBillGeneration(billGeneration);
                                electricityProviderModel.setBillAcceptance(billAcceptance);
                                electricityProviderModel.setParameterRequired(parameterRequired);
                                electricityProviderModel.setParameterLength(parameterLength);
                                electricityProviderModel.setSecondParameterRequired(secondParameterRequired);
                                electricityProviderModel.setSecondParameterLength(secondParameterLength);
                                electricityProviderModel.setThirdParameterRequired(thirdParameterRequired);
                                electricityProviderModel.setThirdParameterLength(thirdParameterLength);
                                electricityProviderModel.setParameterMessage(parameterMessage);
                                electricityProviderModel.setBillerStatus(billerStatus);
                                arrayListElectricityProvider.add(electricityProviderModel);
                            }
                            // An adapter is set only when at least one vendor came back. Android
                            // applies a threshold of 1 for any value of 0 or below, so typing
                            // filters from the first character, while the touch listener opens the
                            // full list.
                            if (arrayListElectricityProvider.size() > 0) {
                                electricityProviderAdapter = new ElectricityProviderAdapter(SearchProvider.this, arrayListElectricityProvider);
                                autoCompleteProviderList.setAdapter(electricityProviderAdapter);
                                autoCompleteProviderList.setThreshold(0);
                            } else {
                                Toast.makeText(SearchProvider.this, "No Bank List Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ResponseHelper.callResponseHelper(SearchProvider.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(SearchProvider.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the views and registers the activity as the single click handler for search, requery
     * and back.
     */
    private void findIds() {
        autoCompleteProviderList = findViewById(R.id.autoCompleteProviderList);
        tv_search_provider = findViewById(R.id.tv_search_provider);
        tv_click_here_requery = findViewById(R.id.tv_click_here_requery);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_search_provider.setOnClickListener(this);
        tv_click_here_requery.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the bound fields.
        if (v == tv_search_provider) {
            if (selected_provider_position.equals("")) {
                CustomToast.getErrorToast(this, "Select provider first");
            } else {
                // This covers the list being empty.
                if (arrayListElectricityProvider.size() < 1) {
                    CustomToast.getErrorToast(this, "Something wrong please try again");
                } else {
                    Intent intent = new Intent(SearchProvider.this, PayElectricityBill.class);
                    // Passing the model as an extra needs it to match one of Intent.putExtra's
                    // Serializable or Parcelable overloads.
                    intent.putExtra("ProviderData", electricityProviderModel);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing removes this screen from the back stack, so leaving the payment
                    // screen does not return here.
                    finish();
                }
            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(SearchProvider.this, Dashboard.class);
        } else if (v == tv_click_here_requery) {
            // The requery needs only the picked name; without one, the dropdown is opened for the
            // user when a list has already loaded.
            if (selected_provider.equals("")) {
                CustomToast.getErrorToast(this, "Select the provider.");
                // The null check guards the click arriving before onCreate's online branch has
                // created the list.
                if (arrayListElectricityProvider != null && arrayListElectricityProvider.size() > 0) {
                    autoCompleteProviderList.showDropDown();
                }
            } else {
                loadRequeryDialog(selected_provider);
            }
        }
    }

    /**
     * The parameter shadows the field, so the name passed in when the dialog opens is the one
     * sent, even if the field changes later.
     */
    private void loadRequeryDialog(final String selected_provider) {
        final Dialog dialog = new Dialog(SearchProvider.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.electricity_requiry_dialog_helper);
        // With cancelling turned off, the dialog only closes through the cancel button or an
        // accepted session id.
        dialog.setCancelable(false);
        final TextView btn_cancel;
        final TextView btn_ok;
        final EditText et_session;

        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_ok = dialog.findViewById(R.id.btn_ok);
        et_session = dialog.findViewById(R.id.et_session);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a session id made only of spaces reaches Util.nullChecker as an
                // empty string.
                String session_id = et_session.getText().toString().trim();
                if (Util.nullChecker(session_id)) {
                    CustomToast.getErrorToast(SearchProvider.this, "Enter Session Id");
                } else {
                    // The dialog is closed before the request starts, so the request's own loader
                    // and any result dialog are not shown behind it.
                    dialog.dismiss();
                    loadRequeryData(selected_provider, session_id);
                }
            }
        });

        dialog.show();
    }

    /*Load Requery Details DATA*/
    private void loadRequeryData(String vendor, String session_id) {
        // These three entries form the request body, with "apiMethod" fixed to "requery" and the
        // token passed as a separate argument.
        final HashMap<String, String> map = new HashMap<>();
        map.put("sessionId", session_id);
        map.put("vendor", vendor);
        map.put("apiMethod", "requery");

        new RawDataParserObjectRequest(SearchProvider.this, UrlPaythroughApp.electricityBill,
                map, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                // Logs the full raw response under the "RequeryBillDetails" tag before any
                // validation.
                Log.d("RequeryBillDetails", response.toString());
                try {
                    if (Util.getValidJsonData(response)) {
                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");
                        if (responseCode.equals("200")) {
                            // A missing requeryResponse object throws here, the exception is
                            // caught below, and no dialog is shown.
                            JSONObject object = response.getJSONObject("requeryResponse");
                            String date = "DATE: " + Util.checkKeyPart(object, "DATE");
                            String session = "SESSION: " + Util.checkKeyPart(object, "SESSION");
                            String remarks = "REMARKS: " + Util.checkKeyPart(object, "REMARKS");
                            // Each value gets its label and the three are joined by newlines, so
                            // DATE "x", SESSION "y" and REMARKS "z" become "DATE: x\nSESSION:
                            // y\nREMARKS: z".
                            String message = date + "\n" + session + "\n" + remarks;
                            final Dialog dialog = new Dialog(SearchProvider.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                            dialog.setContentView(R.layout.success_dialog_helper);
                            // The result can only be closed with its OK button, which just
                            // dismisses it and leaves the current pick in place.
                            dialog.setCancelable(false);
                            final TextView btn_ok;
                            final TextView tv_message;
                            btn_ok = dialog.findViewById(R.id.btn_ok);
                            tv_message = dialog.findViewById(R.id.tv_message);
                            tv_message.setText(message);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                        } else {
                            ResponseHelper.callResponseHelper(SearchProvider.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(SearchProvider.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the on-screen back control.
        BackKeyCaller.call(SearchProvider.this, Dashboard.class);
    }
}
