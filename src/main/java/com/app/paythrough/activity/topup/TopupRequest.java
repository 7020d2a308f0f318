/*
 * Shows the bank account details to pay into before a top-up, and forwards to TopupCreate. When
 * the device is connected, onCreate reads the stored token and fetches the account info; a "200"
 * reply fills the bank, account number and IFSC views from its companyAccountInfo object. The
 * process button opens TopupCreate only while connected and finishes this screen. Back goes to
 * Dashboard.
 */
package com.app.paythrough.activity.topup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class TopupRequest extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    TextView tv_bank_name,tv_account_number,tv_ifsc_code,btn_process_topup;
    String token="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.topup_request);
        findIds();
        // The token is read and the fetch made only when connected. Offline, a toast is shown and
        // the three detail views keep their layout text.
        try {
            if(Util.isConnected(TopupRequest.this)){
                token= SharedHelper.fetchPreference(TopupRequest.this,AppData.sharedPrefName,"JWTTOKEN");
                fetchTopupData();
            }else{
                CustomToast.getErrorToast(TopupRequest.this,"Check internet connectivity");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void findIds(){
        ll_back_key=findViewById(R.id.ll_back_key);
        tv_bank_name=findViewById(R.id.tv_bank_name);
        tv_account_number=findViewById(R.id.tv_account_number);
        tv_ifsc_code=findViewById(R.id.tv_ifsc_code);
        btn_process_topup=findViewById(R.id.tv_process_topup);
        btn_process_topup.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==btn_process_topup){
            if(Util.isConnected(TopupRequest.this)){
                Intent in = new Intent(TopupRequest.this, TopupCreate.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing removes this screen. TopupCreate's back path opens TopupRequest again,
                // which repeats the fetch in onCreate.
                finish();
            }else{
                CustomToast.getErrorToast(TopupRequest.this,"Check internet connectivity");
            }
        }else if(v==ll_back_key)
        {
            BackKeyCaller.call(TopupRequest.this,Dashboard.class);
        }
    }
    private void fetchTopupData(){
        new PostDataParserObjectRequest(TopupRequest.this, UrlPaythroughApp.fetchWadminAccountInfo, token, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject data) {
                // getJSONObject throws when companyAccountInfo is missing. The catch only prints
                // the error, so the detail views keep whatever text they had.
                try {
                    if (!Util.getValidJsonData(data)) {
                        ResponseHelper.callResponseHelper(TopupRequest.this,"304","API ERROR");
                    } else {
                        String responseCode = Util.checkKeyPart(data, "responseCode");
                        String responseMessage = Util.checkKeyPart(data, "responseMessage");
                        if (responseCode.equals("200")) {
                            JSONObject companyAccountInfo = data.getJSONObject("companyAccountInfo");
                            // checkKeyPart reads each field by name from the nested object, not
                            // from the top-level reply.
                            String bank = Util.checkKeyPart(companyAccountInfo, "bank");
                            String ifsc = Util.checkKeyPart(companyAccountInfo, "ifsc");
                            String accountNo = Util.checkKeyPart(companyAccountInfo, "accountNo");
                            tv_bank_name.setText(bank);
                            tv_account_number.setText(accountNo);
                            tv_ifsc_code.setText(ifsc);
                        } else {
                            ResponseHelper.callResponseHelper(TopupRequest.this,responseCode,responseMessage);
                        }
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(TopupRequest.this,Dashboard.class);
    }
}
