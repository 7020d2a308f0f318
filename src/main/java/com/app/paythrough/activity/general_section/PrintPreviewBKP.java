/*
 * Shows a bill text passed in by the launching screen and prints it on a Bluetooth receipt printer
 * run by PrintService. The Connect button registers MPhiHandler with PrintService and starts the
 * service if it is not running. Once the service runs, a later tap lists the bonded devices in a
 * dialog, and the chosen one goes through checkPairedOrNot, printerInitialization and connectBT to
 * PrintService.printer.connectBt. MPhiHandler then receives the outcome and switches between the
 * Connect and Print buttons. The static AppData.printerConnectedStatus carries the connection
 * state across screens, and selected_device_address links the chosen device to the later handler
 * and printerSelected callbacks.
 */
package com.app.paythrough.activity.general_section;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.aeps.deposit.AEPSDeposit;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatement;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdraw;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.adapter.DeviceListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BTPrinter;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.phi.phiprintlib.PrintService;
import com.phi.phiprintlib.SelectPrinter;
import com.phi.phiprintlib.printerSel;
import com.sandiplayek.customtoastlib.CustomToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import superloader.sandiplayek.com.quickloader.customprogress.CallingProgressDialog;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class PrintPreviewBKP extends AppCompatActivity implements View.OnClickListener,printerSel {

    LinearLayout ll_back;
    TextView tv_print_data;
    TextView tv_connect,tv_print;
    private Handler mPhiHandler ;
    private ArrayList<BluetoothDevice>mDeviceList = new ArrayList<>();
    /**
     * Set only in printerInitialization and read later by MPhiHandler and printerSelected. While
     * it is still "" its length is 0, so the checks for 17 characters fail.
     */
    String selected_device_address = "";
    /**
     * Shared library instance used when the address is not 17 characters long; the device picked
     * in its dialog comes back through printerSelected.
     */
    private SelectPrinter selectPrinter = SelectPrinter.INSTANCE;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Reset to 0 at the start of each checkPairedOrNot call and set to 1 when a bonded device
     * matches.
     */
    int flag = 0;
    Set<BluetoothDevice> pairedDevices;
    private DeviceListAdapter mAdapter;
    Dialog dialog;
    AlertDialog progressDialog;
    ImageView iv_paythrough_printed_logo,iv_rbl_printed_logo;
    /**
     * Both stay "" when the launching Intent has no extras, because the exception from getString
     * is caught before either field is assigned.
     */
    String bill ="";
    String service ="";
    String companyName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(PrintPreviewBKP.this);
        setContentView(R.layout.print_preview);
        findIds();
        try{
            companyName = SharedHelper.fetchPreference(PrintPreviewBKP.this, AppData.sharedPrefName,
                    "COMPANY");
        } catch(Exception e){
            e.printStackTrace();
        }

        try{
            // The flag is static, so a printer connected on an earlier screen makes this screen
            // open with Print showing instead of Connect.
            if(AppData.printerConnectedStatus){
                tv_connect.setVisibility(View.GONE);
                tv_print.setVisibility(View.VISIBLE);
            } else{
                tv_connect.setVisibility(View.VISIBLE);
                tv_print.setVisibility(View.GONE);
            }
        } catch(Exception e){
            Log.d("EXCEPTIONTAG",e.toString());
            e.printStackTrace();
        }

        try{
            // BILL is shown and printed as given, and SERVICE only decides which screen the back
            // actions open.
            Bundle extras = getIntent().getExtras();
            bill = extras.getString("BILL");
            service = extras.getString("SERVICE");
            tv_print_data.setText(bill);

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    private void findIds() {
        ll_back = findViewById(R.id.ll_back_key);
        tv_print_data = findViewById(R.id.tv_print_data);
        tv_connect = findViewById(R.id.tv_connect);
        tv_print = findViewById(R.id.tv_print);
        iv_paythrough_printed_logo = findViewById(R.id.iv_paythrough_printed_logo);
        iv_rbl_printed_logo = findViewById(R.id.iv_rbl_printed_logo);
        tv_connect.setOnClickListener(this);
        tv_print.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // Returns null on hardware without Bluetooth, and the Connect path checks for that before
        // using it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Built once here and dismissed by each MPhiHandler outcome and by checkPairedOrNot.
        progressDialog = CallingProgressDialog.chooseDialog(PrintPreviewBKP.this, "2");
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Please wait...");

    }

    @Override
    public void onClick(View view) {
        // The match ignores case, so "deposit" also returns to AEPSDeposit. A value such as
        // "MPOS_WITHDRAW", or any unlisted value, returns to Dashboard.
        if(view == ll_back){
            if(service.equalsIgnoreCase("BALANCE_ENQUIRY")) {
                BackKeyCaller.call(PrintPreviewBKP.this, AEPSBalanceEnquiry.class);
            } else if(service.equalsIgnoreCase("DEPOSIT")){
                BackKeyCaller.call(PrintPreviewBKP.this, AEPSDeposit.class);
            } else if(service.equalsIgnoreCase("WITHDRAW")){
                BackKeyCaller.call(PrintPreviewBKP.this, AEPSWithdraw.class);
            } else if(service.equalsIgnoreCase("MONEY_TRANSFER")){
                BackKeyCaller.call(PrintPreviewBKP.this, DMTSearchSender.class);
            } else if(service.equalsIgnoreCase("MOBILE RECHARGE")){
                BackKeyCaller.call(PrintPreviewBKP.this, VendorList.class);
            } else if(service.equalsIgnoreCase("MPOS_BALANCE_ENQUIRY")){
                BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
            } else if(service.equalsIgnoreCase("MPOS_WITHDRAW")){
                BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
            } else if(service.equalsIgnoreCase("MINI_STATEMENT")){
                BackKeyCaller.call(PrintPreviewBKP.this, AEPSMiniStatement.class);
            } else {
                BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
            }

        } else if(view == tv_print){
            try{

                // An empty bill gets an error toast and sends nothing to the printer.
                if(!bill.equals("")){
                    printBillToDevice();
                } else{
                    CustomToast.getErrorToast(PrintPreviewBKP.this,"Printed Data Invalid");
                }

            } catch(Exception e){
                e.printStackTrace();
            }
        } else if(view == tv_connect){
            try{
                // The handler is registered on the first Connect tap, whether or not an earlier
                // screen already started PrintService.
                if(mPhiHandler == null){
                    // The handler is an inner class, so it updates this activity's buttons and
                    // progressDialog directly when PrintService posts to it.
                    mPhiHandler = new MPhiHandler(PrintPreviewBKP.this);
                    PrintService.addHandler(mPhiHandler);
                }
                // The first Connect tap when PrintService is not running only starts the service.
                // The user must tap again to get the device list.
                if(isMyServiceRunning(PrintService.class)){
                    // If the static flag already says connected, no device list is shown; the
                    // Print button is simply restored.
                    if(!AppData.printerConnectedStatus){
                        tv_print.setVisibility(View.GONE);
                        tv_connect.setVisibility(View.VISIBLE);
                        if (mBluetoothAdapter == null) {// Device does not support Bluetooth
                            Toast.makeText(PrintPreviewBKP.this,"Your Device Does Not Support Bluetooth Functionality", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!mBluetoothAdapter.isEnabled()) {// Bluetooth is not enabled
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // Only the system enable prompt is shown here, and the device list
                                // is built only on a later Connect tap once Bluetooth is on.
                                startActivityForResult(enableBtIntent, 1000);
                            } else {
                                pairedDevices = mBluetoothAdapter.getBondedDevices();
                                // Only bonded devices are offered. If there are none, no dialog
                                // opens, so a printer must be paired in system settings first.
                                if (pairedDevices.size() > 0) {
                                    // A fresh list is built on each tap, and its order fixes the
                                    // positions used by the dialog's pair callback.
                                    mDeviceList = new ArrayList<>();
                                    for (BluetoothDevice device : pairedDevices) {
                                        String deviceBTName = device.getName();
                                        mDeviceList.add(device);
                                    }
                                    bluetoothDialogOpen(mDeviceList);
                                }
                            }
                        }
                    } else{
                        AppData.printerConnectedStatus = true;
                        CustomToast.getSuccessToast(PrintPreviewBKP.this,"Already Connected");
                        tv_print.setVisibility(View.VISIBLE);
                        tv_connect.setVisibility(View.GONE);
                    }
                } else{
                    // Starts the service only; because isMyServiceRunning is then true, the next
                    // tap reaches the device list.
                    startService(new Intent(PrintPreviewBKP.this, PrintService.class));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints in a fixed order: the bank logo, the bill text, the company logo, then two newlines.
     * Each BTPrinter call reports success as a boolean. The first failure switches back to the
     * Connect button and stops, so the earlier parts may already be printed. Both ImageViews must
     * hold BitmapDrawables for the casts to work, and a failed cast is caught by onClick.
     */
    private void printBillToDevice() {
        Bitmap paythroughLogo = ((BitmapDrawable) iv_paythrough_printed_logo.getDrawable()).getBitmap();
        Bitmap rblLogo = ((BitmapDrawable) iv_rbl_printed_logo.getDrawable()).getBitmap();
        if (!BTPrinter.printImage(rblLogo)) {
            tv_connect.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);
            CustomToast.getErrorToast(PrintPreviewBKP.this,"Please connect to printer");
            return;
        }  if (!BTPrinter.printText(bill)) {
            tv_connect.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);
            CustomToast.getErrorToast(PrintPreviewBKP.this,"Please connect to printer");
            return;
        } if (!BTPrinter.printImage(paythroughLogo)) {
            tv_connect.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);
            CustomToast.getErrorToast(PrintPreviewBKP.this,"Please connect to printer");
            return;
        } if (!BTPrinter.printText("\n" + "\n")) {
            tv_connect.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);
            CustomToast.getErrorToast(PrintPreviewBKP.this,"Please connect to printer");
            return;
        }


    }

    public void bluetoothDialogOpen(ArrayList<BluetoothDevice> arrayList){
        // The dialog is not cancelable, so it closes only through the cancel button or by choosing
        // a device.
        dialog = new Dialog(PrintPreviewBKP.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.bluetooth_device_list);
        dialog.setCancelable(false);
        ListView deviceListView = dialog.findViewById(R.id.lv_device);
        TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
        mAdapter = new DeviceListAdapter(this);
        mAdapter.setData(arrayList);
        deviceListView.setAdapter(mAdapter);
        mAdapter.setListener(new DeviceListAdapter.OnPairButtonClickListener() {
            @Override
            public void onPairButtonClick(int position) {
                dialog.dismiss();
                // The position indexes the field mDeviceList rather than the arrayList parameter;
                // they refer to the same list when onClick opens the dialog.
                BluetoothDevice device = mDeviceList.get(position);
                checkPairedOrNot(device);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the bonded set again and matches the device by name (when the name is non-null) or by
     * address. A device taken from the bonded list normally matches and goes on to connect;
     * otherwise Bluetooth settings open. With an empty bonded set, only the progress dialog is
     * dismissed.
     */
    public void checkPairedOrNot(BluetoothDevice device){
        flag =0;
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bt : pairedDevices){
                if((bt.getName() != null && bt.getName().equals(device.getName())) || bt.getAddress().equals(device.getAddress())){
                    flag = 1;
                    break;
                }
            }
            if(flag == 1){
                printerInitialization(device);
            } else{
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
            }
            return;
        }
        progressDialog.dismiss();
    }

    public void printerInitialization(BluetoothDevice device ) {
        String address = device.getAddress();
        selected_device_address = address;
        // Android reports Bluetooth addresses in colon-separated form, 17 characters long; any
        // other length falls back to the library's printer-selection dialog.
        if (address.length() != 17) {
            selectPrinter.initDeviceList(this);
            selectPrinter.createDialog(this);
        }
        else if (connectBT(address)) {
            CustomToast.getInfoToast(PrintPreviewBKP.this, "Connecting...\n" +
                    "Please Wait Until Connected");
        }
        else {
            CustomToast.getErrorToast(PrintPreviewBKP.this, "No Connection");
        }
    }

    /**
     * Returns false when PrintService.printer does not exist yet or when the address length is
     * wrong; in the second case the selection dialog also opens.
     */
    private boolean connectBT(String selected_device_address) {
        if (selected_device_address.length() == 17) {
            if (PrintService.printer != null) {
                PrintService.printer.connectBt(selected_device_address);
                return true;
            }

        }
        else
            selectPrinter.createDialog(this);

        return false;
    }


    /**
     * Each branch dismisses the progress dialog and sets AppData.printerConnectedStatus together
     * with the button visibility, so Print shows only while the flag is true.
     */
    class  MPhiHandler extends Handler {
        WeakReference<Activity> mActivity;

        MPhiHandler(Activity activity){
            mActivity = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // printer handle message
            if (msg.what == 100300) {
                // The checks run in order. With a 17-character address and a printer, the screen
                // is first marked connected and connectBt is called again; if arg1 is 0, the last
                // block then overrides this to the failed state.
                String add = selected_device_address;
                if (add.length() != 17) {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = false;
                    tv_print.setVisibility(View.GONE);
                    tv_connect.setVisibility(View.VISIBLE);
                    CustomToast.getErrorToast(PrintPreviewBKP.this, "Error in Printer Address");
                    return;
                }
                if (PrintService.printer != null) {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = true;
                    tv_print.setVisibility(View.VISIBLE);
                    tv_connect.setVisibility(View.GONE);
                    PrintService.printer.connectBt(add);
                }
                if (0 == msg.arg1) {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = false;
                    tv_print.setVisibility(View.GONE);
                    tv_connect.setVisibility(View.VISIBLE);
                    CustomToast.getErrorToast(PrintPreviewBKP.this, "Printer Connection Failed");
                }
            }
            // connection state changed
            else if (msg.what == 100005) {
                // Only arg1 == 1 counts as connected; any other value shows the failed state.
                if (1 == msg.arg1) {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = true;
                    tv_print.setVisibility(View.VISIBLE);
                    tv_connect.setVisibility(View.GONE);
                    CustomToast.getSuccessToast(PrintPreviewBKP.this, "Printer Connected");
                }
                else {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = false;
                    tv_print.setVisibility(View.GONE);
                    tv_connect.setVisibility(View.VISIBLE);
                    CustomToast.getErrorToast(PrintPreviewBKP.this, "Printer Connection Failed");
                }
            }
            // connection lost
            else if (msg.what == 100200) {
                // Only arg1 == 0 changes state here; other values leave the screen as it is.
                if (0 == msg.arg1) {
                    progressDialog.dismiss();
                    AppData.printerConnectedStatus = false;
                    tv_print.setVisibility(View.GONE);
                    tv_connect.setVisibility(View.VISIBLE);
                    CustomToast.getErrorToast(PrintPreviewBKP.this, "Printer Connection Failed");
                }
            }
        }
    }



    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on how many running services are returned, so the match
        // is against full class names across all of them.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void printerSelected(String str) {
        String mac = selected_device_address;
        if (mac.length() == 17) {
            if (PrintService.printer != null) {
                PrintService.printer.connectBt(mac);
                AppData.printerConnectedStatus = true;
                tv_print.setVisibility(View.VISIBLE);
                tv_connect.setVisibility(View.GONE);
                CustomToast.getInfoToast(PrintPreviewBKP.this, "Connecting...");
            } else {
                AppData.printerConnectedStatus = false;
                tv_print.setVisibility(View.GONE);
                tv_connect.setVisibility(View.VISIBLE);
                CustomToast.getErrorToast(PrintPreviewBKP.this, "Connection failed");
            }
        }
    }


    @Override
    public void onBackPressed() {
        if(service.equalsIgnoreCase("BALANCE_ENQUIRY")) {
            BackKeyCaller.call(PrintPreviewBKP.this, AEPSBalanceEnquiry.class);
        } else if(service.equalsIgnoreCase("DEPOSIT")){
            BackKeyCaller.call(PrintPreviewBKP.this, AEPSDeposit.class);
        } else if(service.equalsIgnoreCase("WITHDRAW")){
            BackKeyCaller.call(PrintPreviewBKP.this, AEPSWithdraw.class);
        } else if(service.equalsIgnoreCase("MONEY_TRANSFER")){
            BackKeyCaller.call(PrintPreviewBKP.this, DMTSearchSender.class);
        } else if(service.equalsIgnoreCase("MOBILE RECHARGE")){
            BackKeyCaller.call(PrintPreviewBKP.this, VendorList.class);
        } else if(service.equalsIgnoreCase("MPOS_BALANCE_ENQUIRY")){
            BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
        } else if(service.equalsIgnoreCase("MPOS_WITHDRAW")){
            BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
        }else if(service.equalsIgnoreCase("MINI_STATEMENT")){
            BackKeyCaller.call(PrintPreviewBKP.this, AEPSMiniStatement.class);
        } else {
            BackKeyCaller.call(PrintPreviewBKP.this, Dashboard.class);
        }

    }

}
