/*
 * Checks that a USB fingerprint reader can take a capture before the user moves on to Dashboard.
 * onCreate registers mUsbReceiver and builds the FM220 SDK. Attach and permission broadcasts then
 * lead to InitScannerFM220, and the SDK's status text is shown in textMessage. The check button
 * sends a fixed PidOptions XML to the external RD service capture intent. Its result comes back in
 * onActivityResult and is passed to showMessageDialogue, which reads errCode from the returned
 * PidData. When that code is "0", the success views and the Next button replace the check button.
 * The receiver registered in onCreate is removed in onDestroy.
 */
package com.app.paythrough.activity.general_section;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.acpl.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.acpl.access_computech_fm220_sdk.fm220_Capture_Result;
import com.app.paythrough.R;
import com.app.paythrough.helper.BackKeyCaller;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.droidsonroids.gif.GifImageView;

import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Acts as its own click listener and as the FM220 SDK callback target, so the SDK built in
 * onCreate reports status straight back into this activity.
 */
public class FingerPrintChecker extends Activity implements View.OnClickListener, FM220_Scanner_Interface {

    /**
     * findIds wires the first three to onClick; img_checked is only made visible after a capture
     * whose errCode is "0".
     */
    LinearLayout ll_check_now, ll_skip, ll_next, img_checked;
    GifImageView iv_gif;

    /**
     * Built at the end of onCreate from the saved FM220type flag; the USB receiver calls
     * InitScannerFM220 on it once a device has permission.
     */
    private acpl_FM220_SDK FM220SDK;
    /**
     * Action of the broadcast that UsbManager.requestPermission sends back through
     * mPermissionIntent; the receiver's filter holds the same string, so the grant result reaches
     * mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.access.testappfm220.USB_PERMISSION";
    private static final String Telecom_Device_Key = "";
    private TextView textMessage;
    /**
     * Built once in onCreate and reused for every permission request, from both onNewIntent and
     * the receiver.
     */
    private PendingIntent mPermissionIntent;
    /**
     * onNewIntent only requests permission while this field is null.
     */
    private UsbDevice usb_Dev;
    private UsbManager manager;
    private byte[] buffer1;
    private byte[] buffer2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_finger_print);
        findIds();
        // The stored FM220type flag picks the mode passed to the SDK constructor; with nothing
        // saved, getBoolean falls back to true.
        SharedPreferences lastFM220Type = getSharedPreferences("last_FM220_type", MODE_PRIVATE);
        boolean fm220Type = lastFM220Type.getBoolean("FM220type", true);
        manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // FLAG_RECEIVER_FOREGROUND delivers the permission broadcast at foreground priority; the
        // constant only exists from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        // Request code 1 plus the intent identify this PendingIntent, so repeated calls with the
        // same pair return the same one.
        mPermissionIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mUsbReceiver, filter);
        Log.d("RECEIVER","CREATE="+"REGISTARED");
        textMessage.setText("Pl connect FM220");
        // The application context goes to the SDK, while this activity is passed as the callback
        // interface.
        FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, fm220Type);
    }

    /**
     * Must run right after setContentView, because findViewById needs the inflated layout and
     * onCreate uses textMessage straight after.
     */
    private void findIds() {
        ll_check_now = findViewById(R.id.ll_check_now);
        ll_skip = findViewById(R.id.ll_skip);
        ll_next = findViewById(R.id.ll_next);
        iv_gif = findViewById(R.id.iv_gif);
        img_checked = findViewById(R.id.img_checked);
        textMessage = findViewById(R.id.tv_response_connection);

        ll_check_now.setOnClickListener(this);
        ll_skip.setOnClickListener(this);
        ll_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in findIds.
        if (v == ll_check_now) {
            try {
                // If building the XML fails, createPidOptXML has already reported it and returns
                // an empty string, and the capture is still started with that string.
                String strPidOption = createPidOptXML();
                // Standard RD service capture action, restricted by setPackage to the ACPL service
                // package; request code 2 is the one onActivityResult reads PID_DATA under.
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE", null);
                intent.putExtra("PID_OPTIONS", strPidOption);
                intent.setPackage("com.acpl.registersdk");
                startActivityForResult(intent, 2);
            } catch (Exception ex) {
                // For example, if the ACPL service is not installed, startActivityForResult throws
                // ActivityNotFoundException. Its message fails XML parsing in showMessageDialogue,
                // so errCode stays empty and a re-scan toast is shown.
                showMessageDialogue("EXCEPTION- " + ex.getMessage(), "EXCEPTION");
            }
        } else if (v == ll_skip) {
            // Skip and Next do the same thing; finish removes this screen, so pressing back from
            // Dashboard does not return here.
            startActivity(new Intent(this, Dashboard.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else if (v == ll_next) {
            startActivity(new Intent(this, Dashboard.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Returns before super so a null intent is never stored by setIntent.
        if (intent == null) {
            return;
        }
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // getAction can be null, and equals would then throw NullPointerException, which the
            // catch below absorbs and logs.
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // Only an attach that arrives while no device is held in usb_Dev and permission is
                // still missing leads to a request here; if permission already exists, this path
                // does nothing more.
                if (usb_Dev == null) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        int productId = device.getProductId();
                        int vendorIdTemp = device.getVendorId();
                        // The answer arrives later as an ACTION_USB_PERMISSION broadcast through
                        // mPermissionIntent and is handled in mUsbReceiver.
                        if (manager != null && !manager.hasPermission(device)) {
                            textMessage.setText("FM220 requesting permission");
                            manager.requestPermission(device, mPermissionIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Views may only be changed on the UI thread, so the status text is set inside runOnUiThread,
     * and only when DisplayText is true.
     */
    @Override
    public void ScannerProgressFM220(boolean b, final Bitmap bitmap, final boolean DisplayText, final String statusMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DisplayText) {
                    textMessage.setText(statusMessage);
                    textMessage.invalidate();
                }
            }
        });
    }

    @Override
    public void ScanCompleteFM220(final fm220_Capture_Result fm220_capture_result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void ScanMatchFM220(final fm220_Capture_Result fm220_capture_result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Builds the PidOptions document that the RD service capture intent reads and serializes it to
     * one string. Every value is fixed, so each capture asks for the same options. On any failure
     * it passes the exception message to showMessageDialogue and returns an empty string.
     */
    private String createPidOptXML() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            doc.setXmlStandalone(true);
            // PidOptions is the root and holds Opts, Demo and CustOpts, appended in that order.
            Element rootEle = doc.createElement("PidOptions");
            doc.appendChild(rootEle);

            // Each attribute is set through its own Attr node; an attribute given an empty value
            // is still written out, as name="".
            Element optEle = doc.createElement("Opts");
            rootEle.appendChild(optEle);
            Attr attr_fCount = doc.createAttribute("fCount");
            attr_fCount.setValue("1");
            optEle.setAttributeNode(attr_fCount);
            Attr attr_fType = doc.createAttribute("fType");
            attr_fType.setValue("0");
            optEle.setAttributeNode(attr_fType);
            Attr attr_iCount = doc.createAttribute("iCount");
            attr_iCount.setValue("0");
            optEle.setAttributeNode(attr_iCount);
            Attr attr_iType = doc.createAttribute("iType");
            attr_iType.setValue("");
            optEle.setAttributeNode(attr_iType);
            Attr attr_pCount = doc.createAttribute("pCount");
            attr_pCount.setValue("0");
            optEle.setAttributeNode(attr_pCount);
            Attr attr_pType = doc.createAttribute("pType");
            attr_pType.setValue("");
            optEle.setAttributeNode(attr_pType);
            Attr attr_format = doc.createAttribute("format");
            attr_format.setValue("1");
            optEle.setAttributeNode(attr_format);
            Attr attr_pidVer = doc.createAttribute("pidVer");
            attr_pidVer.setValue("2.0");
            optEle.setAttributeNode(attr_pidVer);
            Attr attr_timeout = doc.createAttribute("timeout");
            attr_timeout.setValue("20000");
            optEle.setAttributeNode(attr_timeout);
            Attr attr_otp = doc.createAttribute("otp");
            attr_otp.setValue("");
            optEle.setAttributeNode(attr_otp);
            Attr attr_env = doc.createAttribute("env");
            attr_env.setValue("P");
            optEle.setAttributeNode(attr_env);
            Attr attr_wadh = doc.createAttribute("wadh");
            attr_wadh.setValue("");
            optEle.setAttributeNode(attr_wadh);
            Attr attr_posh = doc.createAttribute("posh");
            attr_posh.setValue("UNKNOWN");
            optEle.setAttributeNode(attr_posh);

            // Demo is written as an element with no text.
            Element demoEle = doc.createElement("Demo");
            demoEle.setTextContent("");
            rootEle.appendChild(demoEle);

            // CustOpts carries one Param holding a name and value pair.
            Element custOptsEle = doc.createElement("CustOpts");
            rootEle.appendChild(custOptsEle);
            Element paramEle = doc.createElement("Param");
            custOptsEle.appendChild(paramEle);
            Attr param_name = doc.createAttribute("name");
            param_name.setValue("ValidationKey");
            paramEle.setAttributeNode(param_name);
            Attr param_value = doc.createAttribute("value");
            param_value.setValue("ONLY USE FOR LOCKED DEVICES.");
            paramEle.setAttributeNode(param_value);

            // With no OMIT_XML_DECLARATION set, the transformer writes an XML declaration;
            // STANDALONE yes marks it standalone, matching setXmlStandalone above.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.STANDALONE, "yes");
            final DOMSource domSource = new DOMSource(doc);
            final StringWriter sw = new StringWriter();
            final StreamResult streamResult = new StreamResult(sw);
            t.transform(domSource, streamResult);
            // Line breaks are stripped so the options travel as one line. Escaped angle brackets
            // are turned back into raw ones, so an attribute value written out as "&lt;x&gt;" is
            // sent as "<x>". replaceAll takes regexes, and "\n|\r" matches either character.
            return sw.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        } catch (Exception ex) {
            showMessageDialogue("EXCEPTION- " + ex.getMessage(), "EXCEPTION");
        }
        return "";
    }

    /**
     * Looks for activities that resolve an intent limited to the RD service package. An empty list
     * is taken to mean the service is not installed, and a dialog is shown whose button opens the
     * store listing.
     */
    private void SearchPackageName() {
        PackageManager packageManager = getPackageManager();
        Intent grantIntent = new Intent();
        grantIntent.setPackage("com.acpl.registersdk");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(grantIntent, 0);
        if (activities.size() <= 0) {
            final Dialog dialogInstaller = new Dialog(this);
            dialogInstaller.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogInstaller.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialogInstaller.setContentView(R.layout.confirm_installation);
            // Cancelable, so back or a tap outside closes the dialog without opening the store.
            dialogInstaller.setCancelable(true);
            TextView btnOnlineInstall = dialogInstaller.findViewById(R.id.btnOnlineInstall);
            btnOnlineInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast toast = Toast.makeText(FingerPrintChecker.this, "Please install `ACPL FM220 Registered Device` Service.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme needs a store app to handle it; without one,
                        // startActivity throws, the catch only logs it, and the dialog stays open
                        // because dismiss comes after.
                        marketIntent.setData(Uri.parse("market://details?id=com.acpl.registersdk"));
                        startActivity(marketIntent);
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
     * Shows only toasts and view changes. The exact text "Scan Failed/Aborted!" short-circuits
     * into the install check; any other message is read as PidData XML.
     */
    private void showMessageDialogue(String message, String title) {
        if (message.equals("Scan Failed/Aborted!")) {
            Toast.makeText(this, "Please Installed ACPL FM220 Registered Device First", Toast.LENGTH_SHORT).show();
            SearchPackageName();
            return;
        }
        String errCode = "", errInfo = "";
        try {
            // XML.toJSONObject turns elements into nested objects and attributes into keys, so a
            // PidData element with a Resp child yields PidData.Resp.errCode. Plain text such as
            // "Scan Data Missing!" has no PidData key, so getJSONObject throws and both codes stay
            // empty.
            JSONObject jsonObject_XML = XML.toJSONObject(message);
            jsonObject_XML = jsonObject_XML.getJSONObject("PidData").getJSONObject("Resp");
            errCode = Util.checkKeyPart(jsonObject_XML, "errCode");
            errInfo = Util.checkKeyPart(jsonObject_XML, "errInfo");
        } catch (Exception e) {
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
        }
        // Only an errCode equal to "0" counts as a good capture: the animation and the check
        // button are hidden, and the checkmark and Next are shown. Any other or empty code leaves
        // the screen as it is, so the user can scan again.
        if (errCode.equals("0")) {
            iv_gif.setVisibility(View.GONE);
            img_checked.setVisibility(View.VISIBLE);
            ll_next.setVisibility(View.VISIBLE);
            ll_check_now.setVisibility(View.GONE);
        } else
            Toast.makeText(this, "Re-Scan Again\nError Code:" + errCode + "\nError Message: " + errInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With no data, request code 3 is checked first, whatever the resultCode; otherwise
            // only RESULT_OK and RESULT_CANCELED produce a message.
            if (data == null) {
                if (requestCode == 3) {
                    showMessageDialogue("No change in setting!", "Message");
                } else if (resultCode == RESULT_OK) {
                    showMessageDialogue("Scan Data Missing!", "Message");
                } else if (resultCode == RESULT_CANCELED) {
                    showMessageDialogue("Scan Failed/Aborted!", "Message");
                }
            } else {
                // A cancel with data also goes through the "Scan Failed/Aborted!" path and the
                // install check.
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {
                    // Codes of 100 and above read both RD_SERVICE_INFO and DEVICE_INFO, so
                    // showMessageDialogue runs twice, and each call can show its own toast.
                    if (requestCode >= 100) {
                        String strRDServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                        if (strRDServiceInfo != null) {
                            showMessageDialogue(strRDServiceInfo, "RD SERVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "RD SERVICE INFO XML");
                        }
                        String szDeviceInfo = data.getStringExtra("DEVICE_INFO");
                        if (szDeviceInfo != null) {
                            showMessageDialogue(szDeviceInfo, "DEVICE INFO XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "DEVICE INFO XML");
                        }
                    } else if (requestCode == 2) {
                        // PID_DATA carries the PidData XML whose Resp errCode decides success in
                        // showMessageDialogue.
                        String strPIDData = data.getStringExtra("PID_DATA");
                        if (strPIDData != null) {
                            showMessageDialogue(strPIDData, "PID DATA XML");
                        } else {
                            showMessageDialogue("NULL STRING RETURNED", "PID DATA XML");
                        }
                    } else if (requestCode == 3) {
                        // settings result with data: nothing to show
                    } else if (requestCode == 13) {
                        String szClaimResult = data.getStringExtra("CLAIM");
                        if (szClaimResult != null) {
                            showMessageDialogue(szClaimResult, "INTERFACE CLAIM RESULT");
                        }
                    } else if (requestCode == 14) {
                        String szCallBackResult = data.getStringExtra("RELEASE");
                        if (szCallBackResult != null) {
                            showMessageDialogue(szCallBackResult, "INTERFACE RELEASE RESULT");
                        }
                    } else if (requestCode == 15) {
                        String szCallBackResult = data.getStringExtra("SET_REG");
                        if (szCallBackResult != null) {
                            showMessageDialogue(szCallBackResult, "REGISTRATION FLAG SET RESULT");
                        }
                    } else if (requestCode == 16) {
                        String szCallBackResult = data.getStringExtra("GET_REG");
                        if (szCallBackResult != null) {
                            showMessageDialogue(szCallBackResult, "REGISTRATION FLAG GET RESULT");
                        }
                    } else if (requestCode == 17) {
                        String szCallBackResult = data.getStringExtra("REVOKEREG");
                        if (szCallBackResult != null) {
                            showMessageDialogue(szCallBackResult, "REGISTRATION FLAG REVOKE RESULT");
                        }
                    } else if (requestCode == 19) {
                        String szCallBackResult = data.getStringExtra("SETLINKS");
                        if (szCallBackResult != null) {
                            showMessageDialogue(szCallBackResult, "SET LINK RESULT");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED)
                    showMessageDialogue("Scan Failed/Aborted!", "CAPTURE RESULT");
            }
        } catch (Exception e) {
            // An exception thrown anywhere in the routing above, including inside
            // showMessageDialogue, ends up here as an error message.
            showMessageDialogue("Error:-" + e.getMessage(), "EXCEPTION");
            e.printStackTrace();
        }
    }

    /**
     * Handles the detach, permission and attach broadcasts from the filter built in onCreate. Each
     * branch compares against a different action, so at most one of them acts on a given intent.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usb_Dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                int productId = usb_Dev.getProductId();
                int vendorIdTemp = usb_Dev.getVendorId();
            }

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver instance, the same monitor the attach branch uses.
                synchronized (this) {

                    UsbDevice usb_Dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // When permission is granted and the extra holds a device, the manager and the
                    // device are handed to the SDK to initialize the scanner.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usb_Dev != null) {

                            int productId = usb_Dev.getProductId();
                            int vendorIdTemp = usb_Dev.getVendorId();

                            String deviceKey = "";
                            FM220SDK.InitScannerFM220(manager, usb_Dev, deviceKey);
                        }
                    } else {
                        textMessage.setText("User Blocked USB connection");
                        textMessage.setText("FM220 ready");
                    }
                }
            }

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice usb_Dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usb_Dev != null) {
                        int productId = usb_Dev.getProductId();
                        int vendorIdTemp = usb_Dev.getVendorId();
                        // On attach with permission already held, the scanner is initialized at
                        // once. Otherwise the request's answer comes back as
                        // ACTION_USB_PERMISSION, and initialization happens in the branch above.
                        if (!manager.hasPermission(usb_Dev)) {
                            textMessage.setText("FM220 requesting permission");
                            manager.requestPermission(usb_Dev, mPermissionIntent);
                        } else {
                            String deviceKey = "";
                            FM220SDK.InitScannerFM220(manager, usb_Dev, deviceKey);
                        }
                    }
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops USB broadcasts once the activity is destroyed, so they no longer reach its views
        // or its SDK instance.
        unregisterReceiver(mUsbReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly; the decision is handed to BackKeyCaller along
        // with the exit prompt.
        BackKeyCaller.callWithConfirmation(this,"Do You Want To Exit ?");
    }
}
