/*
 * Collects a wallet top-up request: the user picks a transfer type, types an amount and one
 * reference value, and taps create to send it to the server. The radio listener sets transferType
 * and relabels the single reference field, and onClick reads that state to validate the inputs in
 * a fixed order, showing one error toast at a time. When the inputs pass, it builds a five-key map
 * in which only the key that matches the type holds the reference text. crateTopup posts that map
 * with the token read in onCreate, and a "200" response code opens a success dialog that leads to
 * TopupRequest, which is also where both back paths go.
 */
package com.app.paythrough.activity.topup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class TopupCreate extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key,ll_dynamic_section;
    TextView tv_crate_topup,tv_dynamic_text_field;
    EditText et_amount,et_dynamic_text_field_value;
    RadioGroup rdg_section;
    /**
     * transferType stays "" until a radio button is checked, and onClick treats that as "no type
     * chosen". checkNumberFormat accepts ASCII digits only, so "1500" passes while "15.5" or "-5"
     * fail. It also matches an empty string, which is why onClick tests for empty first.
     */
    String transferType="",amount="",transferRemarks="",checkNumberFormat="^[0-9]*$",token="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.topup_create);
        findIds();
        // If reading the stored token throws, the error is only printed and token keeps its
        // initial value, so the screen still opens.
        try {
            token= SharedHelper.fetchPreference(TopupCreate.this,AppData.sharedPrefName,"JWTTOKEN");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Each button sets both the type string sent to the server and the label of the shared
        // input, so the label names the field the text will be stored under. These type strings
        // must match the switch cases in onClick exactly. The section is made visible on the first
        // selection and is not hidden again here.
        rdg_section.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId==R.id.rb_imps){
                    transferType="IMPS";
                    ll_dynamic_section.setVisibility(View.VISIBLE);
                    tv_dynamic_text_field.setText("RRN No");
                }else if(checkedId==R.id.rb_neft){
                    transferType="NEFT";
                    ll_dynamic_section.setVisibility(View.VISIBLE);
                    tv_dynamic_text_field.setText("UTR NO");
                }else if(checkedId==R.id.rb_rtgs){
                    transferType="RTGS";
                    ll_dynamic_section.setVisibility(View.VISIBLE);
                    tv_dynamic_text_field.setText("UTR NO");
                }else if(checkedId==R.id.rb_cash_deposit){
                    transferType="CASH DEPOSIT";
                    ll_dynamic_section.setVisibility(View.VISIBLE);
                    tv_dynamic_text_field.setText("REMARKS");
                }
            }
        });
    }
    /**
     * Must run after setContentView and before the radio listener is attached in onCreate, because
     * that step uses rdg_section.
     */
    private void findIds(){
        ll_back_key=findViewById(R.id.ll_back_key);
        et_amount=findViewById(R.id.et_amount);
        et_dynamic_text_field_value=findViewById(R.id.et_dynamic_text_field_value);
        rdg_section=findViewById(R.id.rdg_section);
        tv_dynamic_text_field=findViewById(R.id.tv_dynamic_text_field);
        tv_crate_topup=findViewById(R.id.tv_crate_topup);
        ll_dynamic_section=findViewById(R.id.ll_dynamic_section);
        tv_crate_topup.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==tv_crate_topup){
            Util.closeKeyBoard(TopupCreate.this);
            // Both values are trimmed, so input made only of spaces counts as empty in the checks
            // below.
            amount=et_amount.getText().toString().trim();
            transferRemarks=et_dynamic_text_field_value.getText().toString().trim();
            if(amount.equals("")){
                CustomToast.getErrorToast(TopupCreate.this,"AMOUNT CAN NOT BE NULL");
            }
            else if(!amount.matches(checkNumberFormat)){
                CustomToast.getErrorToast(TopupCreate.this,"Only Number Allowed");
            }
            else if(transferType.equals("")){
                CustomToast.getErrorToast(TopupCreate.this,"SELECT ANY ONE TRANSFER TYPE");
            }
            else if(transferRemarks.equals("")){
                if(transferType.equalsIgnoreCase("IMPS"))
                {
                    CustomToast.getErrorToast(TopupCreate.this,"RRN NUMBER CAN NOT BE NULL");
                }
                else if(transferType.equalsIgnoreCase("NEFT"))
                {
                    CustomToast.getErrorToast(TopupCreate.this,"UTR NO CAN NOT BE NULL");
                }
                else if(transferType.equalsIgnoreCase("RTGS"))
                {
                    CustomToast.getErrorToast(TopupCreate.this,"UTR NO CAN NOT BE NULL");
                }
                else if(transferType.equalsIgnoreCase("CASH DEPOSIT"))
                {
                    CustomToast.getErrorToast(TopupCreate.this,"REMARKS CAN NOT BE NULL");
                }
            }
            else{
               // Every map carries all five keys, with unused ones set to "". For example, NEFT
               // with "UTR123" sends utrNumber="UTR123", rrnNumber="" and remarks="". Since
               // transferType is non-empty here and only the radio listener sets it, one case
               // always matches.
               switch (transferType){
                   case "IMPS":
                       HashMap<String, String> hashMap1 = new HashMap<>();
                       hashMap1.put("amount",""+amount);
                       hashMap1.put("transactionType",""+transferType);
                       hashMap1.put("utrNumber",""+"");
                       hashMap1.put("rrnNumber",""+transferRemarks);
                       hashMap1.put("remarks",""+"");
                       crateTopup(hashMap1);
                       break;
                   case "NEFT":
                       HashMap<String, String> hashMap2 = new HashMap<>();
                       hashMap2.put("amount",""+amount);
                       hashMap2.put("transactionType",""+transferType);
                       hashMap2.put("utrNumber",""+transferRemarks);
                       hashMap2.put("rrnNumber",""+"");
                       hashMap2.put("remarks",""+"");
                       crateTopup(hashMap2);
                       break;
                   case "RTGS":
                       HashMap<String, String> hashMap3 = new HashMap<>();
                       hashMap3.put("amount",""+amount);
                       hashMap3.put("transactionType",""+transferType);
                       hashMap3.put("utrNumber",""+transferRemarks);
                       hashMap3.put("rrnNumber",""+"");
                       hashMap3.put("remarks",""+"");
                       crateTopup(hashMap3);
                       break;
                   case "CASH DEPOSIT":
                       HashMap<String, String> hashMap4 = new HashMap<>();
                       hashMap4.put("amount",""+amount);
                       hashMap4.put("transactionType",""+transferType);
                       hashMap4.put("utrNumber",""+"");
                       hashMap4.put("rrnNumber",""+"");
                       hashMap4.put("remarks",""+transferRemarks);
                       crateTopup(hashMap4);
                       break;
               }
            }

        }
        else if(v==ll_back_key){
            BackKeyCaller.call(TopupCreate.this,TopupRequest.class);
        }
    }
    /**
     * The server reply arrives in the listener, and that is the only place the result is handled.
     * A reply that fails the JSON check is reported with code "304" and "API ERROR", and any other
     * code is passed on with the server's own message.
     */
    private void crateTopup(HashMap<String, String> hashMap){
        new RawDataParserObjectRequest(TopupCreate.this, UrlPaythroughApp.createTopUp, hashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject data) {
                if (!Util.getValidJsonData(data)) {
                    ResponseHelper.callResponseHelper(TopupCreate.this,"304","API ERROR");
                } else {
                    String responseCode = Util.checkKeyPart(data, "responseCode");
                    String responseMessage = Util.checkKeyPart(data, "responseMessage");
                    // The response code is compared as a string, so only the exact text "200"
                    // counts as success.
                    if (responseCode.equals("200")){
                        ResponseHelper.successDialogPopUp(TopupCreate.this,TopupRequest.class,responseMessage);
                    }else{
                        ResponseHelper.callResponseHelper(TopupCreate.this,responseCode,responseMessage);
                    }
                }
            }
        });
    }
    /**
     * Same target as the on-screen back key, so the hardware back button and the back key behave
     * the same way.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(TopupCreate.this,TopupRequest.class);
    }
}
