/*
 * Runs one Bluetooth card-reader transaction, either a withdrawal ("MICROATM") or a balance
 * enquiry, and then records it on the server before showing a receipt. onCreate checks
 * connectivity, payment type, device name, reference number and the stored login token, and sends
 * the user back to the dashboard on any failure. onStart and onActivityResult track whether
 * Bluetooth is on; onResume then asks the user to confirm the reader is on, and deviceConnection
 * starts the SDK transaction with the shared handler. Result messages that carry an
 * ICCTransactionResponse go to initiateRecord, whose detail request comes back through the same
 * handler as code 1018 and reaches createRecord. createRecord posts the details and opens the
 * receipt screen with the response kept in vo.
 */
package com.app.paythrough.activity.mpos.common_section;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.mpos.balance_enquiry.MPosBalanceEnquiryReceipt;
import com.app.paythrough.activity.mpos.withdraw.MPosWithdrawReceipt;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.response.ICCTransactionResponse;
import com.sandiplayek.customtoastlib.CustomToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequestUnCastHM;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class TransactionActivity extends AppCompatActivity implements PaymentTransactionConstants {
    //transaction variables
    private  BluetoothAdapter mBtAdapter;
    /**
     * Holds the PaymentInitialization created in deviceConnection; initiateRecord creates its own
     * separate instance for the detail request.
     */
    private PaymentInitialization initialization;
    /**
     * amount starts empty and is set in onCreate, to "0" for a balance enquiry or to the intent's
     * "amount" extra for MICROATM, then passed unchanged to the SDK as a string.
     */
    private String amount = "", paymentType, merchantRefNo;

    //global variables
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * bluetoothOnFlag becomes true once the adapter is known to be enabled. checkFlag becomes true
     * once a connection starts or any handler message arrives, and then stops onStart and onResume
     * from prompting again when focus comes back from the SDK or a dialog.
     */
    private boolean bluetoothOnFlag, checkFlag;
    /**
     * These three strings are the intent extra keys under which the caller passes the reader's
     * name, communication mode and MAC address.
     */
    private static String DEVICE_NAME = "devicename";
    private static String DEVICE_COMMUNICATION_MODE = "transactionmode";
    private static String MAC_ADDRESS = "macAddress";
    private String deviceMACAddress, deviceName, token = "";
    /**
     * Defaults to 0 when the extra is missing and is handed to the SDK as is.
     */
    private int deviceCommMode;
    private String cashBackAmount = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // All transaction inputs come from the launching intent, except the token, which is read
        // from shared preferences under "JWTTOKEN" and later sent as a request header.
        deviceCommMode = getIntent().getIntExtra(DEVICE_COMMUNICATION_MODE, 0);
        deviceMACAddress = getIntent().getStringExtra(MAC_ADDRESS);
        token = SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
        paymentType = getIntent().getStringExtra("paymentType");
        deviceName = getIntent().getStringExtra(DEVICE_NAME);
        cashBackAmount = getIntent().getStringExtra("cashBackAmount");
        merchantRefNo = getIntent().getStringExtra("referanceno");

        // Each failed check shows a toast, opens the dashboard and returns at once, so later
        // checks are skipped and mBtAdapter stays null on those paths.
        if(Util.isConnected(this)){
            if (Util.nullChecker(paymentType)) {
                CustomToast.getErrorToast(TransactionActivity.this,"Payment type not selected");
                returnDashboardPage();
                return;
            }else if(paymentType.equalsIgnoreCase("BalanceEnquiry")){
                amount = "0";
            }else if(paymentType.equalsIgnoreCase("MICROATM")){
                amount = getIntent().getStringExtra("amount");
            }else{
                CustomToast.getErrorToast(TransactionActivity.this,"Other transactions not allowed");
                returnDashboardPage();
                return;
            }
        }else{
            CustomToast.getErrorToast(TransactionActivity.this,"Please check your internet connectivity");
            returnDashboardPage();
            return;
        }

        if (Util.nullChecker(deviceName)) {
            CustomToast.getErrorToast(TransactionActivity.this,"Device name not found");
            returnDashboardPage();
            return;
        }

        if (Util.nullChecker(merchantRefNo)) {
            CustomToast.getErrorToast(TransactionActivity.this,"Transaction id not generated");
            returnDashboardPage();
            return;
        }

        if(Util.nullChecker(token)){
            CustomToast.getErrorToast(TransactionActivity.this,"Authentication failure");
            returnDashboardPage();
            return;
        }

        // getDefaultAdapter returns null on hardware without Bluetooth; onStart then skips the
        // prompt, bluetoothOnFlag stays false and onResume never starts a connection.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(Util.isConnected(TransactionActivity.this)){
            // Once a connection has been attempted, later onStart calls leave Bluetooth alone.
            if (!checkFlag) {
                if (mBtAdapter != null) {
                    // Discovery is cancelled before connecting because an ongoing scan slows down
                    // Bluetooth connections.
                    mBtAdapter.cancelDiscovery();
                    if (!mBtAdapter.isEnabled()) {
                        bluetoothOnFlag = false;
                        // Asks the user to turn Bluetooth on. bluetoothOnFlag stays false until
                        // onActivityResult reports it on, so onResume does not prompt before.
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        bluetoothOnFlag = true;
                    }
                }
            }
        }else{
            CustomToast.getErrorToast(TransactionActivity.this,"Please check your internet connectivity");
            returnDashboardPage();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(Util.isConnected(TransactionActivity.this)){
            // onStart and onActivityResult run before onResume, so bluetoothOnFlag already
            // reflects the adapter state here. While Bluetooth is off, the prompt is not shown.
            if ((!checkFlag) && (bluetoothOnFlag)) {
                initiateConnection();
            }
        }else{
            CustomToast.getErrorToast(TransactionActivity.this,"Please check your internet connectivity");
            returnDashboardPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user turned Bluetooth on from the prompt that onStart showed.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            bluetoothOnFlag = true;
        }
    }

    /**
     * Only entry point to the confirmation dialog; called from onResume when Bluetooth is on and
     * no connection has started yet.
     */
    private void initiateConnection() {
        String deviceOnAlertMessage = "Please check whether card reader available and its ON?";
        isDeviceON(deviceOnAlertMessage);
    }

    /**
     * The "yes" button connects to the MAC address read in onCreate, and the "no" button gives up
     * and returns to the dashboard. The Material alert theme is used only from Lollipop on, where
     * that style exists.
     */
    public void isDeviceON(String deviceOnAlertMessage) {

        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setTitle("Alert");
        // Not cancelable, so the back key or a tap outside cannot dismiss it and the user must
        // pick one of the two buttons.
        dialog.setMessage(deviceOnAlertMessage).setCancelable(false)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CustomToast.getErrorToast(TransactionActivity.this,"Bluetooth device not connected");
                        returnDashboardPage();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deviceConnection(deviceMACAddress);
                    }
                })
                .show();
    }
    public void deviceConnection(String mac) {

        // Set before the SDK starts, because the SDK's own screens can send this activity through
        // onResume again, which would otherwise show the dialog a second time.
        checkFlag = true;
        if (Util.nullChecker(paymentType)) {
            CustomToast.getErrorToast(TransactionActivity.this,"Payment type mismatched");
            returnDashboardPage();
        }
        // Both branches make the same call and differ only in the transaction type string; the
        // amount is "0" for a balance enquiry.
        if (paymentType.equalsIgnoreCase("MICROATM")) {
            try {
                initialization = new PaymentInitialization(this);
                // handler receives every result of this transaction. merchantRefNo is passed in
                // two argument positions and deviceCommMode selects how the SDK talks to the
                // reader.
                initialization.initiateTransaction(handler, deviceName, mac,
                        amount, "MICROATM", "POS", null, null, 71.000001,
                        17.000001, merchantRefNo, null, deviceCommMode, merchantRefNo, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: Something went wrong.");
                returnDashboardPage();
            }
        }else if(paymentType.equalsIgnoreCase("BalanceEnquiry")){
            try {
                initialization = new PaymentInitialization(this);
                initialization.initiateTransaction(handler, deviceName, mac,
                        amount, "BalanceEnquiry", "POS", null, null,
                        71.000001, 17.000001,merchantRefNo,
                        null, deviceCommMode, merchantRefNo, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: Something went wrong.");
                returnDashboardPage();
            }
        }else{
            CustomToast.getErrorToast(TransactionActivity.this,"Other payment transactions not working at this time");
            returnDashboardPage();
        }
    }

    //Handler class of result; message codes come from the payment SDK
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, including progress toasts, marks the connection as started.
            checkFlag = true;
            if (msg.what == 1008) {
                CustomToast.getErrorToast(TransactionActivity.this,"Socket connection error, Please try after some time");
                returnDashboardPage();
            } else if (msg.what == 2050) {
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: " + (String) msg.obj);
                returnDashboardPage();
            } else if (msg.what == 1001) {
                // The response is kept in the vo field because createRecord's network callback
                // later passes it to the receipt screen.
                vo = (ICCTransactionResponse) msg.obj;
                initiateRecord(vo);
            } else if (msg.what == 1003) {
                vo = (ICCTransactionResponse) msg.obj;
                initiateRecord(vo);
            }else if (msg.what == 1002) {
                vo = (ICCTransactionResponse) msg.obj;
                initiateRecord(vo);
            }else if (msg.what == 1004) {
                vo = (ICCTransactionResponse) msg.obj;
                initiateRecord(vo);
            }else if (msg.what == 1033) {
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: " + (String) msg.obj);
                TransactionActivity.this.returnDashboardPage();
            } else if (msg.what == 1032) {
                if (msg.obj instanceof ICCTransactionResponse) {
                    vo = (ICCTransactionResponse) msg.obj;
                    initiateRecord(vo);
                } else {
                    CustomToast.getErrorToast(TransactionActivity.this,"Unknown Response");
                    returnDashboardPage();
                }
            }else if (msg.what == 1012) {
                // msg.obj is converted with toString, whereas -2 casts it to String; both leave
                // the transaction running.
                CustomToast.getInfoToast(TransactionActivity.this, msg.obj.toString());
            } else if (msg.what == -1) {
                if (msg.obj instanceof ICCTransactionResponse) {
                    vo = (ICCTransactionResponse) msg.obj;
                    initiateRecord(vo);
                } else {
                    CustomToast.getErrorToast(TransactionActivity.this,"ERROR: " + (String) msg.obj);
                    returnDashboardPage();
                }
            } else if (msg.what == 1034) {
                vo = (ICCTransactionResponse) msg.obj;
                initiateRecord(vo);
            }else if (msg.what == -2) {
                CustomToast.getInfoToast(TransactionActivity.this, (String) msg.obj);
            } else if (msg.what == 2048) {
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: Something went wrong.");
                returnDashboardPage();
            } else if (msg.what == 1018) {
                // 1018 carries the detail list requested by initiateRecord. Jackson serializes it
                // to a pretty-printed JSON array string, which createRecord parses again with
                // org.json; all three catch blocks handle errors the same way.
                List<?> list = (List<?>) msg.obj;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    String jsonInString = mapper.writerWithDefaultPrettyPrinter()
                            .writeValueAsString(list);
                    createRecord(jsonInString);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                    CustomToast.getErrorToast(TransactionActivity.this,"Response data parsing error");
                    returnDashboardPage();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    CustomToast.getErrorToast(TransactionActivity.this,"Response data parsing error");
                    returnDashboardPage();
                } catch (IOException e) {
                    e.printStackTrace();
                    CustomToast.getErrorToast(TransactionActivity.this,"Response data parsing error");
                    returnDashboardPage();
                }
            } else if (msg.what == 1019) {//transactionError
                CustomToast.getErrorToast(TransactionActivity.this,(String) msg.obj);
                returnDashboardPage();
            }
        }
    };

    /**
     * finish() removes this activity after the dashboard opens, so pressing back on the dashboard
     * does not come back to a finished transaction.
     */
    public void returnDashboardPage(){
        Intent dashboardIntent = new Intent(TransactionActivity.this,Dashboard.class);
        startActivity(dashboardIntent);
        finish();
    }

    /**
     * Chooses the receipt screen by payment type; any type other than MICROATM gets the balance
     * enquiry receipt. The response and the payment type travel as intent extras.
     */
    public void redirectionToReceiptActivity(ICCTransactionResponse vo){
        if(paymentType.equalsIgnoreCase("MICROATM")){
            Intent receiptIntent = new Intent(TransactionActivity.this, MPosWithdrawReceipt.class);
            receiptIntent.putExtra("vo", vo);
            receiptIntent.putExtra("paymentType",paymentType);
            startActivity(receiptIntent);
            finish();
        }else if(paymentType.equalsIgnoreCase("BalanceEnquiry")){
            Intent receiptIntent = new Intent(TransactionActivity.this, MPosBalanceEnquiryReceipt.class);
            receiptIntent.putExtra("vo", vo);
            receiptIntent.putExtra("paymentType",paymentType);
            startActivity(receiptIntent);
            finish();
        }else{
            Intent receiptIntent = new Intent(TransactionActivity.this, MPosBalanceEnquiryReceipt.class);
            receiptIntent.putExtra("vo", vo);
            receiptIntent.putExtra("paymentType",paymentType);
            startActivity(receiptIntent);
            finish();
        }
    }

    /**
     * Latest transaction response from the handler; it stays null until a result message carrying
     * one arrives.
     */
    ICCTransactionResponse vo = null;
    /**
     * Asks the SDK for the full details of the transaction by its reference number. The answer
     * does not come back from this call but arrives later in the handler, normally as code 1018. A
     * null response ends the flow with a failure toast.
     */
    public void initiateRecord(ICCTransactionResponse iccRes){
        if(iccRes != null){
            try {
                new PaymentInitialization(this).initiateTransactionDetails(handler, iccRes.getReferenceNumber(), null,
                        paymentType, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.getErrorToast(TransactionActivity.this,"ERROR: Something went wrong.");
                returnDashboardPage();
            }
        }else{
            CustomToast.getErrorToast(TransactionActivity.this,"Payment Initialization Failed");
            returnDashboardPage();
        }
    }

    /**
     * Uses only the first object of the parsed array and copies each of its keys into a string map
     * through getString. For example, [{"a":1,"b":"x"}] becomes {a="1", b="x"}. An empty array
     * makes getJSONObject(0) throw, and the outer catch then returns to the dashboard.
     */
    public void createRecord(String resp){
        try {

            JSONArray rootData = new JSONArray(resp);
            JSONObject jObj = rootData.getJSONObject(0);
            Iterator<String> keys = jObj.keys();
            HashMap<String, String> hashResData = new HashMap<String, String>();

            while (keys.hasNext()) {
                String key = keys.next();
                hashResData.put(key,jObj.getString(key));
            }

            // The map is wrapped under a key that depends on the payment type and posted to that
            // type's endpoint, with the login token as a header.
            if(paymentType.equalsIgnoreCase("MICROATM")){
                HashMap<String, Object> hashData = new HashMap<>();
                hashData.put("withdrawTransactionData", hashResData);
                HashMap<String, String> header = new HashMap<>();
                header.put("JWTTOKEN", token);
                new RawDataParserObjectRequestUnCastHM(TransactionActivity.this,
                        UrlPaythroughApp.mPosUrl_withdraw, hashData, header, false,
                        new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {

                            @Override
                            public void onGetObjectResponse(JSONObject respData) {
                                try {
                                    Log.d("RESP_W_ENQREC: ", respData.toString());

                                    // An invalid reply goes to ResponseHelper with code "304" and
                                    // returns, so no receipt is shown. An exception inside this
                                    // block is only logged, and the receipt still opens.
                                    if (!Util.getValidJsonData(respData)) {
                                        ResponseHelper.callResponseHelper(TransactionActivity.this,"304","API ERROR");
                                        return;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The receipt is built from vo, the SDK response stored by the
                                // handler, not from the server's reply.
                                redirectionToReceiptActivity(vo);
                            }
                        });
            }else if(paymentType.equalsIgnoreCase("BalanceEnquiry")){
                HashMap<String, Object> hashData = new HashMap<>();
                hashData.put("balanceEnquiryTransactionData", hashResData);
                HashMap<String, String> header = new HashMap<>();
                header.put("JWTTOKEN", token);
                new RawDataParserObjectRequestUnCastHM(TransactionActivity.this,
                        UrlPaythroughApp.mPosUrl_balanceEnquiry, hashData, header, false,
                        new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {

                            @Override
                            public void onGetObjectResponse(JSONObject respData) {
                                try {
                                    Log.d("RESP_B_ENQREC: ", respData.toString());

                                    // Same validation as the withdrawal branch; only the log tag,
                                    // the payload key and the endpoint differ.
                                    if (!Util.getValidJsonData(respData)) {
                                        ResponseHelper.callResponseHelper(TransactionActivity.this,"304","API ERROR");
                                        return;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                redirectionToReceiptActivity(vo);
                            }
                        });
            }else{
                CustomToast.getErrorToast(TransactionActivity.this,"Other payment transactions not working at this time");
                returnDashboardPage();
            }
        } catch (Exception e) {
            CustomToast.getErrorToast(TransactionActivity.this,"Other payment transactions not working at this time");
            returnDashboardPage();
        }
    }
}
