/*
 * Sends a requery for a recharge session id and vendor, then shows the reply. When the session id
 * text reaches 20 characters, a TextWatcher fetches the vendor list, and tapping tv_provider
 * fetches it again. loadVendors parses the response into rechargeVendorListArray, and
 * showProviders lists it in a popup dialog whose adapter is given tv_provider. tv_submit runs
 * callRequery, which requires both fields, picks the endpoint from the provider name and writes
 * the returned values into tv_re_query_result. The back key and system back both go to VendorList
 * through BackKeyCaller.
 */
package com.app.paythrough.activity.recharge;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.adapter.RechargeVendorListviewAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.RechargeVendorListModel;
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

public class Requery extends AppCompatActivity implements View.OnClickListener{

    EditText et_session_id;
    TextView tv_provider,tv_submit,tv_re_query_result;
    LinearLayout ll_back_key;
    /**
     * Replaced with a fresh list at the start of every loadVendors call, so repeated loads do not
     * stack duplicate vendors.
     */
    ArrayList<RechargeVendorListModel> rechargeVendorListArray = new ArrayList<>();
    RechargeVendorListModel rechargeVendorListModel;

    String token = "",payId = "",companyName = "";
    /**
     * Overwritten by each vendor-list response; callRequery uses its own locals with the same
     * names instead.
     */
    String responseCode = "", responseMessage = "";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(Requery.this);
        setContentView(R.layout.recharge_requery);

        findIds();

        //fetching token, csrid and company from SharedPreference
        try {
            // token is sent with both the vendor-list request and the requery request. It stays
            // empty if this fetch throws.
            token = SharedHelper.fetchPreference(Requery.this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(Requery.this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(Requery.this, AppData.sharedPrefName, "COMPANY");
        }catch (Exception er){
            er.printStackTrace();
        }

        et_session_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // Fires whenever an edit leaves exactly 20 characters, whether by typing the 20th
                // or deleting back from 21. The vendor request can therefore go out more than once
                // for one session id.
                if (et_session_id.getText().toString().length() == 20){

                    loadVendors();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after onTextChanged for the same edit, so at 20 characters the provider
                // text is cleared right after the vendor load starts. Only a text of exactly 10
                // characters keeps the provider text.
                if (et_session_id.getText().toString().length() == 10){

                }else {
                    tv_provider.setText("");
                }
            }
        });

    }

    private void loadVendors(){
        String apiUrl = UrlPaythroughApp.rechargeVendorList;

        HashMap<String, String> params = new HashMap<String, String>();

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("JWTTOKEN",token);

        // Reset before the request, so the list reflects only this response.
        rechargeVendorListArray = new ArrayList<>();

        // The response arrives in onPostObjectResponse. There, an invalid body, a non-200 code or
        // any thrown exception goes to ResponseHelper instead of opening the dialog.
        new PostDataParserObjectRequest(Requery.this, apiUrl, headParams, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject response) {
                try {

                    if (!Util.getValidJsonData(response)) {
                        ResponseHelper.callResponseHelper(Requery.this, "304", "API ERROR");
                        return;
                    }

                    // getString throws when either key is missing. The catch below reports it as
                    // "304" with "API ERROR".
                    responseCode  = response.getString("responseCode");
                    responseMessage  = response.getString("responseMessage");

                    // Only "200" builds the list; any other code is passed on with the server's
                    // own message.
                    if (responseCode.equals("200")){

                        JSONArray jsonArray = response.getJSONArray("vendorList");

                        for (int i=0; i<jsonArray.length(); i++){

                            JSONObject object = jsonArray.getJSONObject(i);

                            //initialize the model class
                            rechargeVendorListModel = new RechargeVendorListModel();

                            // Name, logo and isblock are lowercased before storing. For example, a
                            // name of "ABC" is stored as "abc".
                            String name  = Util.checkKeyPart(object,"name");
                            name = name.toLowerCase();

                            String logo  = Util.checkKeyPart(object,"logo");
                            logo = logo.toLowerCase();

                            String isBlock  = Util.checkKeyPart(object,"isblock");
                            isBlock = isBlock.toLowerCase();

                            //set items
                            rechargeVendorListModel.setName(name);
                            rechargeVendorListModel.setLogo(logo);
                            rechargeVendorListModel.setIsBlock(isBlock);

                            rechargeVendorListArray.add(rechargeVendorListModel);
                        }

                        // A 200 response with an empty vendorList shows "No Data Found" and opens
                        // no dialog.
                        if (rechargeVendorListArray.size() > 0){

                            //call function and give all list
                            showProviders(rechargeVendorListArray);

                        }else {
                            CustomToast.getInfoToast(Requery.this, "No Data Found");
                        }

                    }else {
                        ResponseHelper.callResponseHelper(Requery.this, responseCode, responseMessage);
                    }

                } catch (Exception er) {
                    er.printStackTrace();
                    ResponseHelper.callResponseHelper(Requery.this, "304", "API ERROR");
                }
            }
        });
    }

    //pop_up for vendor list
    private void showProviders(ArrayList<RechargeVendorListModel> vendorList)
    {
        final Dialog dialogPopupVendors = new Dialog(Requery.this);
        dialogPopupVendors.setContentView(R.layout.vendor_list);
        // This animation is set first, but the attributes applied just before show() carry
        // Animation_Translucent from wmlp.
        dialogPopupVendors.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;

        // A fresh LayoutParams, applied at setAttributes, makes the popup full width and only as
        // tall as its content.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.windowAnimations = android.R.style.Animation_Translucent;

        RecyclerView rv_vendor_list;
        ImageView iv_back;

        rv_vendor_list = dialogPopupVendors.findViewById(R.id.rv_vendor_list);
        iv_back = dialogPopupVendors.findViewById(R.id.iv_back_provider);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_vendor_list.setLayoutManager(linearLayoutManager);

        // The adapter receives tv_provider and this dialog along with the list, linking the popup
        // rows to the provider field and to the dialog.
        RechargeVendorListviewAdapter vendorListviewAdapter = new RechargeVendorListviewAdapter(Requery.this,vendorList,tv_provider,dialogPopupVendors);
        rv_vendor_list.setAdapter(vendorListviewAdapter);
        rv_vendor_list.setNestedScrollingEnabled(false);

        dialogPopupVendors.getWindow().setAttributes(wmlp);
        dialogPopupVendors.show();

        //back button click
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through iv_back leaves tv_provider unchanged.
                dialogPopupVendors.dismiss();
            }
        });
    }

    private void findIds()
    {

        et_session_id = findViewById(R.id.et_session_id);
        tv_provider = findViewById(R.id.tv_provider);

        tv_submit = findViewById(R.id.tv_submit);
        tv_re_query_result = findViewById(R.id.tv_re_query_result);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_provider.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    //Calling onClick
    @Override
    public void onClick(View v) {

        if (v == tv_submit){

            //fetch requery
            callRequery();

        }else if (v == tv_provider){

            // Each tap on the provider field reloads the vendor list from the server rather than
            // reusing the one already fetched.
            loadVendors();

        }else if (v == ll_back_key){

            BackKeyCaller.call(Requery.this, VendorList.class);

        }
    }

    //call requery
    private void callRequery(){
        // Both inputs are trimmed before the blank checks. The session id is checked first, so at
        // most one error toast shows per tap.
        String sessionId = et_session_id.getText().toString().trim();
        String provider = tv_provider.getText().toString().trim();

        if (Util.nullChecker(sessionId)){
            CustomToast.getErrorToast(Requery.this, "Session Id can not be blank");
        }else if (Util.nullChecker(provider)) {
            CustomToast.getErrorToast(Requery.this, "Provider can not be blank");
        }else {

            String apiUrl;
            // Case is ignored, so "jio" or "JIO" goes to jioRecharge; every other vendor uses the
            // general recharge endpoint.
            if (provider.equalsIgnoreCase("jio")){
                apiUrl = UrlPaythroughApp.jioRecharge;
            }else {
                apiUrl = UrlPaythroughApp.recharge;
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionId",sessionId);
            params.put("vendor",provider);
            params.put("apiMethod","requery");

            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("JWTTOKEN", token);


            // Handling mirrors loadVendors: an invalid or non-200 response goes to ResponseHelper,
            // and any thrown exception is reported as "304" with "API ERROR".
            new RawDataParserObjectRequest(Requery.this, apiUrl, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {

                        if (!Util.getValidJsonData(response)) {
                            ResponseHelper.callResponseHelper(Requery.this, "304", "API ERROR");
                            return;
                        }

                        // Unlike loadVendors, which uses getString, these keys are read through
                        // Util.checkKeyPart.
                        String responseCode = Util.checkKeyPart(response,"responseCode");
                        String responseMessage = Util.checkKeyPart(response,"responseMessage");

                        if (responseCode.equals("200")){

                            // If requeryResponse is missing this throws, and the catch reports it
                            // as "304" with "API ERROR".
                            JSONObject object = response.getJSONObject("requeryResponse");

                            String date = "DATE: "+Util.checkKeyPart(object,"DATE");
                            String session_id = "SESSION ID: "+Util.checkKeyPart(object,"SESSION");
                            String remarks = "REMARKS: "+Util.checkKeyPart(object,"REMARKS");
                            String message = "MESSAGE: "+Util.checkKeyPart(object,"ERRORMESSAGE");

                            // Builds four labelled lines, e.g. "DATE: …\nSESSION ID: …\nREMARKS:
                            // …\nMESSAGE: …". Each value comes from the requeryResponse key named
                            // in its line, and setText replaces any earlier result rather than
                            // appending.
                            String data = date+"\n"+session_id+"\n"+remarks+"\n"+message;

                            tv_re_query_result.setText(data);

                        }else {
                            ResponseHelper.callResponseHelper(Requery.this, responseCode, responseMessage);
                        }

                    } catch (Exception er) {
                        er.printStackTrace();
                        ResponseHelper.callResponseHelper(Requery.this, "304", "API ERROR");
                    }
                }
            });
        }
    }

    //back button
    @Override
    public void onBackPressed() {
        // Matches ll_back_key in onClick: both leave through BackKeyCaller with VendorList as the
        // target.
        BackKeyCaller.call(Requery.this, VendorList.class);
    }
}
