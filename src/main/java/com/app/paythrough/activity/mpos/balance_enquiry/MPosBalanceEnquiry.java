/*
 * Picks a paired card reader for a balance enquiry and hands off to TransactionActivity. onCreate
 * reads the transaction reference and the amount limits from the intent, then fills the device
 * spinner from bonded Bluetooth devices whose names have known prefixes. Choosing a real entry on
 * an activated account looks up that device's address by name and sets the SDK's IP and port. It
 * then starts TransactionActivity with the device, a zero amount, the cashback amount and the
 * reference, and finishes. onStart asks the user to turn Bluetooth on if it is off, and the back
 * key returns to MPosDashboard.
 */
package com.app.paythrough.activity.mpos.balance_enquiry;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.payment.PaymentModeThread;
import com.pnsol.sdk.vo.response.PaymentTypes;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import superloader.sandiplayek.com.quickloader.util.Util;

public class MPosBalanceEnquiry extends AppCompatActivity implements View.OnClickListener,
        PaymentTransactionConstants, DeviceCommunicationMode {


    /**
     * These values are copied from StaticMPOSData. MAC_ADDRESS, DEVICE_NAME and
     * DEVICE_COMMUNICATION_MODE are used as the extra keys that TransactionActivity receives.
     */
    private static final String DEVICE_SERIAL = StaticMPOSData.DEVICE_SERIAL;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = StaticMPOSData.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR;
    private static String DEVICE_COMMUNICATION_MODE = StaticMPOSData.DEVICE_COMMUNICATION_MODE;
    private static String DEVICE_TYPE = StaticMPOSData.DEVICE_TYPE;
    private static String MAC_ADDRESS = StaticMPOSData.MAC_ADDRESS;
    private static String DEVICE_NAME = StaticMPOSData.DEVICE_NAME;
    private static final String ACTION_USB_PERMISSION = StaticMPOSData.ACTION_USB_PERMISSION;
    private static final int REQUEST_ENABLE_BT = StaticMPOSData.REQUEST_ENABLE_BT;


    String ipPort = StaticMPOSData.ipPort;
    /**
     * Never changed here, so the enquiry always sends "0", formatted by
     * Utils.getAmountFormawitdot.
     */
    String amount = "0";
    String cashbackAmount = StaticMPOSData.cashbackAmount;

    private Set<BluetoothDevice> pairedDevices;
    private BluetoothAdapter mBluetoothAdapter;
    private Spinner spn_payment_mode;

    private SpinnerPaymentAdapter adapter;
    private ArrayList<String> list;

    private int deviceCommMode; //communication mode of the selected device, 1 for bluetooth
    private PendingIntent mPermissionIntent;
    private UsbManager mUsbManager;


    private String deviceMACAddress;
    private String deviceName;
    private int device_Type;
    private String deviceType;
    private String selectedDeviceName;
    private Spinner pairedSpinnerSelectProvider;
    private String selectedUSBDevice;
    private RadioGroup radioComm;
    private RadioGroup radioCommGroup, radiodevice;
    private RelativeLayout llRadio;

    private RadioButton rdoBlueTooth, rdoUSB;

    private PaymentTypes paymentModeResponse;

    private ArrayList<String> al;
    private int devicePosition;

    private LinearLayout ll_back_key;

    /**
     * Required. It comes from the TransactionId extra and is passed on as referanceno.
     */
    String referenceNum = "";
    private TextView textView;
    private EditText cashbacckamount;

    private EditText referanceno;

    String maxAmount = "";
    String minAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_balance_equiry);
        findIds();

        try {
            // A missing reference shows an error and calls BackKeyCaller, but the rest of onCreate
            // still runs.
            referenceNum = getIntent().getStringExtra("TransactionId");

            if (Util.nullChecker(referenceNum)) {
                CustomToast.getErrorToast(MPosBalanceEnquiry.this, "Params Missing");
                BackKeyCaller.call(MPosBalanceEnquiry.this, Dashboard.class);
            }

            maxAmount = getIntent().getStringExtra("MaxAmount");
            minAmount = getIntent().getStringExtra("MinAmount");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the list can't be built, for instance because getDefaultAdapter returns null on a
        // device without Bluetooth, the exception is only printed and the spinner keeps no
        // adapter.
        try {
            getBlueToothSpinnerList();
        } catch (Exception e) {
            e.printStackTrace();
        }


        pairedSpinnerSelectProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "Select Device" placeholder added first, so choosing it never
                // starts a transaction.
                if (position > 0) {

                    Context context = getApplicationContext();
                    AccountValidator av = new AccountValidator(context);
                    // Activation is checked on each selection; an inactive account only shows
                    // "Activation Failure".
                    boolean isActivated = av.isAccountActivated();

                    if (isActivated) {
                        devicePosition = position;

                        selectedDeviceName = (String) pairedSpinnerSelectProvider.getItemAtPosition(devicePosition);

                        // Names are compared ignoring case, and if two paired devices match, the
                        // last one iterated wins. Every pass sets mode 1, so whenever any device
                        // is paired the Bluetooth branch below is taken.
                        for (BluetoothDevice device : pairedDevices) {
                            if (selectedDeviceName.equalsIgnoreCase(device.getName())) {
                                deviceMACAddress = device.getAddress();
                                deviceName = device.getName();
                            }
                            deviceCommMode = 1;
                        }

                        // The SDK's server address is set from StaticMPOSData.ipPort before the
                        // transaction screen opens.
                        PaymentInitialization.setIPandPort(getApplicationContext(), ipPort);
                        Intent intent = new Intent(MPosBalanceEnquiry.this, TransactionActivity.class);

                        if (deviceCommMode == 1) {
                            intent.putExtra(MAC_ADDRESS, deviceMACAddress);
                        } else {
                            intent.putExtra(MAC_ADDRESS, selectedUSBDevice);
                        }

                        intent.putExtra(DEVICE_NAME, deviceName);
                        intent.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                        intent.putExtra("paymentType", "BalanceEnquiry");
                        intent.putExtra("referanceno", referenceNum);
                        intent.putExtra("amount", Utils.getAmountFormawitdot(amount));
                        intent.putExtra("cashBackAmount", Utils.getAmountFormat(cashbackAmount));

                        // When offline, the intent is dropped and the user can pick again, and the
                        // reference is kept for that retry.
                        if (Util.isConnected(MPosBalanceEnquiry.this)) {
                            // The reference is cleared once handed over, so it is handed over by
                            // a single selection only.
                            referenceNum = "";
                            startActivity(intent);
                            // Closes this screen once the transaction screen has been started.
                            finish();
                        } else {
                            CustomToast.getErrorToast(MPosBalanceEnquiry.this, "Please check your internet connectivity");
                        }
                    } else {
                        CustomToast.getErrorToast(MPosBalanceEnquiry.this, "Activation Failure");
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * Builds the device list with the placeholder first, keeping only names with the listed
     * prefixes. A paired device whose getName() is null is left out. If nothing matches, no
     * adapter is set.
     */
    private void getBlueToothSpinnerList() {

        list = new ArrayList<String>();
        list.add("Select Device");

        //Get the bluetooth adapter value and device list.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Throws a NullPointerException when getDefaultAdapter returned null; onCreate catches it.
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        //iterate the bonded device and added to the list.
        for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext(); ) {
            BluetoothDevice bluetoothDevice = iterator.next();
            deviceName = bluetoothDevice.getName();

            if (deviceName != null && (deviceName.startsWith("Paynear") || deviceName.startsWith("MPOS") || deviceName.startsWith("C-ME"))) {
                list.add(deviceName);

                // A new adapter is set after each match over the same list, so the one left in
                // place shows every match.
                ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.paired_device_spinner, list);

                pairedSpinnerSelectProvider.setAdapter(aa);

            }

        }

    }


    private void findIds() {

        ll_back_key = findViewById(R.id.ll_back_key);
        pairedSpinnerSelectProvider = findViewById(R.id.paired_provider);
        spn_payment_mode = findViewById(R.id.spn_payment_mode);

        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ll_back_key) {
            BackKeyCaller.call(this, MPosDashboard.class);
        }
    }

    /**
     * Runs each time the screen becomes visible, so the enable prompt can reappear until Bluetooth
     * is on.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // check for bluetooth availability in device
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(MPosBalanceEnquiry.this, "Bluetooth is not supported in this device", Toast.LENGTH_LONG).show();
        } else {
            //Enable the bluetooth in device.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

            }
        }
    }


    /**
     * Runs PaymentModeThread on a new background thread with the given handler, and each call
     * starts another thread.
     */
    public void initiatePaymentMode(Handler handlerPayment) {
        PaymentModeThread paymentThread = new PaymentModeThread(this, handlerPayment);
        Thread thread = new Thread(paymentThread);
        thread.start();
    }


    @Override
    protected void onResume() {
        // The payment mode spinner gets an adapter only when al holds entries; otherwise it is
        // left as it is.
        if (al != null && al.size() > 0) {
            adapter = new SpinnerPaymentAdapter(this, R.layout.spinner, al);
            spn_payment_mode.setAdapter(adapter);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back leads to MPosDashboard, whereas a missing reference in onCreate leads to Dashboard.
        BackKeyCaller.call(this, MPosDashboard.class);
    }
}
