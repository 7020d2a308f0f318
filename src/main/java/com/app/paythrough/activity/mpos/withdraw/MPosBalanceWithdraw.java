/*
 * Collects a withdrawal amount, lists bonded Bluetooth card readers whose names start with one of
 * three prefixes, and hands the chosen reader and the amount to TransactionActivity. onCreate
 * reads the transaction id and the amount limits from the launching intent, fills the reader
 * spinner, and rebuilds that list whenever the amount text changes. Picking a real reader checks
 * account activation, the amount range and connectivity, then builds the intent from the fields
 * set by the device lookup. onStart asks the user to turn Bluetooth on when it is off.
 */
package com.app.paythrough.activity.mpos.withdraw;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.mpos.MPosDashboard;
import com.app.paythrough.activity.mpos.common_section.StaticMPOSData;
import com.app.paythrough.activity.mpos.common_section.TransactionActivity;
import com.app.paythrough.activity.mpos.common_section.Utils;
import com.app.paythrough.adapter.SpinnerPaymentAdapter;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.response.PaymentTypes;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.Set;

import superloader.sandiplayek.com.quickloader.util.Util;

public class MPosBalanceWithdraw extends AppCompatActivity implements View.OnClickListener ,
        PaymentTransactionConstants, DeviceCommunicationMode {

    private LinearLayout ll_back_key;
    private EditText et_amount;
    /**
     * Copied from StaticMPOSData when the activity is constructed, and pushed into the SDK through
     * setIPandPort just before the transaction screen starts.
     */
    String ipPort = StaticMPOSData.ipPort;
    String amount="";

    private RadioButton rdoBlueTooth, rdoUSB;
    private String deviceName;
    private String deviceType;
    /**
     * Bonded set from the most recent list build; the selection handler searches it by name to
     * find the reader's MAC address.
     */
    private Set<BluetoothDevice> pairedDevices;
    private ArrayList<String> list;
    private String selectedUSBDevice;
    private String deviceMACAddress;
    private int devicePosition;
    private RadioGroup radioComm, radioCommGroup;
    private Spinner pairedSpinnerSelectProvider;
    private RelativeLayout llRadio;
    /**
     * A value of 1 sends deviceMACAddress as the MAC_ADDRESS extra; any other value sends
     * selectedUSBDevice instead.
     */
    private int deviceCommMode;
    private int device_Type;

    private UsbManager mUsbManager;
    private BluetoothAdapter mBluetoothAdapter;
    private RadioGroup radiodevice;

    private static final String DEVICE_SERIAL = StaticMPOSData.DEVICE_SERIAL;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = StaticMPOSData.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR;
    private static String DEVICE_COMMUNICATION_MODE = StaticMPOSData.DEVICE_COMMUNICATION_MODE;
    private static String DEVICE_TYPE = StaticMPOSData.DEVICE_TYPE;
    private static String MAC_ADDRESS = StaticMPOSData.MAC_ADDRESS;
    private static String DEVICE_NAME = StaticMPOSData.DEVICE_NAME;
    private static final String ACTION_USB_PERMISSION = StaticMPOSData.ACTION_USB_PERMISSION;
    private static final int REQUEST_ENABLE_BT =StaticMPOSData.REQUEST_ENABLE_BT;
    private EditText referanceno;
    private Spinner spn_payment_mode;
    private TextView textpayment;
    private TextView textView;
    private EditText cashbacckamount;
    private PendingIntent mPermissionIntent;
    private ArrayList<String> al;
    private PaymentTypes paymentModeResponse;
    private SpinnerPaymentAdapter adapter;
    private String ipandport;
    private String selectedDeviceName;
    String cashbackAmount=StaticMPOSData.cashbackAmount;

    String referenceNum="";
    /**
     * Inclusive bounds for the amount; both stay 0 when the extras are missing or not integers.
     */
    int maxAmount=0;
    int minAmount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_withdraw);
        findIds();

        try {
            referenceNum=getIntent().getStringExtra("TransactionId");
            // The error toast and navigation do not end onCreate, so the limits below are still
            // parsed.
            if (Util.nullChecker(referenceNum)){
                CustomToast.getErrorToast(MPosBalanceWithdraw.this, "Params Missing");
                BackKeyCaller.call(this, Dashboard.class);
            }
            // A failed parse is caught here, so if MaxAmount fails, MinAmount is never read; with
            // both at 0, only an amount of 0 passes the range check.
            maxAmount=Integer.parseInt(getIntent().getStringExtra("MaxAmount"));
            minAmount=Integer.parseInt(getIntent().getStringExtra("MinAmount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Wrapped so an exception from the Bluetooth lookup is logged instead of ending
            // onCreate before the listeners are attached.
            getBlueToothSpinnerList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-reads the bonded devices and rebuilds the reader list; the spinner
                // gets a new adapter only when at least one name matches.
                getBlueToothSpinnerList();
            }
        });


        pairedSpinnerSelectProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index 0 is the "Select Device" placeholder added first by
                // getBlueToothSpinnerList, so only real readers go on.
                if (position>0){

                    boolean activation_status=new AccountValidator(getApplicationContext()).isAccountActivated();
                    if (activation_status){
                        amount=et_amount.getText().toString().trim();
                        if (Util.nullChecker(amount)) {
                            CustomToast.getInfoToast(MPosBalanceWithdraw.this, "Enter amount please");
                        } else {
                            int amt = Integer.parseInt(amount);
                            // The range is inclusive: with min 100 and max 10000, both 100 and
                            // 10000 are accepted, and 10001 shows the range dialog.
                            if (amt >= minAmount && amt <=maxAmount){
                                devicePosition = position;


                        selectedDeviceName = (String) pairedSpinnerSelectProvider.getItemAtPosition(devicePosition);
                        // Names are compared case-insensitively; if several bonded devices share
                        // the selected name, the last match sets the MAC address and name.
                        for (BluetoothDevice bt : pairedDevices) {

                            if (selectedDeviceName.equalsIgnoreCase(bt.getName())) {
                                deviceMACAddress = bt.getAddress();
                                deviceName = bt.getName();
                            }

                            // Set on every iteration, so any non-empty bonded set leaves the mode
                            // at 1 and the Bluetooth MAC branch below is taken.
                            deviceCommMode = 1;
                        }


                        PaymentInitialization.setIPandPort(getApplicationContext(), ipPort);
                        Intent intent = new Intent(MPosBalanceWithdraw.this, TransactionActivity.class);
                        if (deviceCommMode == 1) {
                            intent.putExtra(MAC_ADDRESS, deviceMACAddress);
                        } else {
                            intent.putExtra(MAC_ADDRESS, selectedUSBDevice);
                        }
                        intent.putExtra(DEVICE_NAME, deviceName);
                        intent.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                        intent.putExtra("paymentType", "MICROATM");
                        intent.putExtra("referanceno", referenceNum);
                        // The amount and the cashback amount go through different Utils formatting
                        // helpers before being sent.
                        intent.putExtra("amount", Utils.getAmountFormawitdot(amount));
                        intent.putExtra("cashBackAmount", Utils.getAmountFormat(cashbackAmount));


                        // Only when Util.isConnected reports a connection is the transaction
                        // screen launched and this one finished; otherwise this screen stays open.
                        if (Util.isConnected(MPosBalanceWithdraw.this)){
                            // The reference number is passed on once and then cleared. A second
                            // selection after the hand-over therefore sends an empty "referanceno".
                            referenceNum="";
                            startActivity(intent);
                            finish();

                        }else{
                            CustomToast.getErrorToast(MPosBalanceWithdraw.this, "Please check your internet connectivity");
                        }


                            }else{
                                ResponseHelper.errorDialogPopUp(MPosBalanceWithdraw.this, "Amount should be between "+minAmount+ " and "+maxAmount,"0");
                        }
                    }

                    }else{
                        CustomToast.getErrorToast(MPosBalanceWithdraw.this, "Activation Failure");
                    }
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void getBlueToothSpinnerList() {
        // A new list is built on each call, with the placeholder first, so real readers start at
        // spinner index 1.
        list = new ArrayList<>();
        list.add("Select Device");


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Device does not support Bluetooth, so there is no reader to list.
        if (mBluetoothAdapter==null){
            return;
        }
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bt : pairedDevices) {
            // The deviceName field is overwritten with each bonded name here; the selection
            // handler sets it again for the chosen reader.
            deviceName = bt.getName();

            // Null names are skipped by the first check; only names starting with one of the three
            // prefixes are listed.
            if (deviceName!=null&&(deviceName.startsWith("Paynear")||deviceName.startsWith("MPOS")||deviceName.startsWith("C-ME"))){
                list.add(deviceName);

                // The adapter is set inside the loop, but each one wraps the same growing list, so
                // the last adapter set shows every matching reader.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.paired_device_spinner, list);
                pairedSpinnerSelectProvider.setAdapter(adapter);
            }

        }
    }

    private void findIds() {
        et_amount =findViewById(R.id.et_amount);
        ll_back_key =findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);

      pairedSpinnerSelectProvider = findViewById(R.id.paired_provider);
       textpayment=findViewById(R.id.textpayment);




    }


    @Override
    public void onClick(View view) {
        // The back tile goes to MPosDashboard, the same target as the hardware back key in
        // onBackPressed.
        if (view==ll_back_key){
            BackKeyCaller.call(MPosBalanceWithdraw.this,MPosDashboard.class);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Device does not support Bluetooth
        if(mBluetoothAdapter==null){
            Toast.makeText(this, "Bluetooth is not supported in this device", Toast.LENGTH_LONG).show();
        }else {
            // onCreate runs before this, and getBondedDevices returns an empty set while Bluetooth
            // is off, so the reader list stays empty until the amount text changes after Bluetooth
            // is on.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(MPosBalanceWithdraw.this,MPosDashboard.class);
    }

}
