/*
 * Activates the M-POS card reader account and then shows the services it offers as a grid.
 * onCreate reads the JWT token and checks write-external-storage permission. Once the permission
 * is held or granted, loadActivationData posts the app version to the service URL and takes mkey
 * and pkey from a 200 reply. checkAccountValidate hands those keys and the handler field to
 * AccountValidator. When the handler gets a success message it calls loadMPosSServiceList, which
 * posts again to the same URL and builds the grid from the services array. A failing reply sends
 * the user back to Dashboard, and the token, keys and service list are fields shared across these
 * steps.
 */
package com.app.paythrough.activity.mpos;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.adapter.MPosDashboardAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.GravitySnapHelper;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.MPosDashboardModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.vo.response.LoginResponse;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequestUnCastHM;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class MPosDashboard extends AppCompatActivity implements View.OnClickListener, PaymentTransactionConstants {

    /**
     * Stays empty until onCreate reads it. It is sent as the JWTTOKEN header on both requests, so
     * an offline start leaves that header empty.
     */
    String token = "";

    LinearLayout ll_back_key;
    RecyclerView rv_all_Items;
    MPosDashboardModel mPosDashboardModel;
    String responseCode = "", responseMessage = "";
    GravitySnapHelper gravitySnapHelper;
    /**
     * Filled only by loadMPosSServiceList and handed to the grid adapter; each parsed service is
     * appended to it.
     */
    ArrayList<MPosDashboardModel> mPosDashboardList = new ArrayList<>();

    /**
     * Matched in onRequestPermissionsResult to tell this permission request apart from any other.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private int writeExternalStoragePermission;

    /**
     * Set from a successful activation reply and then passed to checkAccountValidate.
     */
    String mkey = "", pkey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.mpos_dashboard);
        findIds();

        try {
            // When offline, only a toast is shown: token stays empty and the permission check
            // below still runs, so the requests still go out.
            if (Util.isConnected(MPosDashboard.this)) {
                token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            } else {
                CustomToast.getErrorToast(MPosDashboard.this, "Check internet connectivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Activation starts from here on every create, either at once if the permission is already
        // held or after the user answers the prompt.
        checkWriteExternalStorage();
    }

    private void findIds() {
        rv_all_Items = findViewById(R.id.rv_all_Items);

        ll_back_key = findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);
    }

    private void checkWriteExternalStorage() {
        writeExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
        } else {
            loadActivationData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // An empty grantResults means the prompt was cancelled, and that is treated like a
            // denial: the toast shows and nothing is loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadActivationData();
            } else {
                Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First request of the chain. If the package info can't be read, both version strings stay
     * empty and the request is still sent.
     */
    private void loadActivationData() {

        String versionName = "";
        String versionCode = "";

        try {
            PackageInfo pInfo = MPosDashboard.this.getPackageManager().getPackageInfo(MPosDashboard.this.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Both values go in as strings; for example a versionCode of 7 becomes "7".
        HashMap jsonParams = new HashMap<>();
        jsonParams.put("VersionName", versionName);
        jsonParams.put("VersionCode", versionCode);

        HashMap<String, String> header = new HashMap<>();
        header.put("JWTTOKEN", token);

        // Posts the version name and code with the token header, and onGetObjectResponse receives
        // the parsed reply.
        new RawDataParserObjectRequestUnCastHM(MPosDashboard.this, UrlPaythroughApp.mPosUrl_fetch_services, jsonParams,
                header, true, new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {

            @Override
            public void onGetObjectResponse(JSONObject obj) {

                // A reply that fails Util.getValidJsonData goes to ResponseHelper with "304" and
                // "API ERROR" instead of sending the user back here.
                if (Util.getValidJsonData(obj)) {
                    String responseCode = Util.checkKeyPart(obj, "responseCode");
                    String responseMessage = Util.checkKeyPart(obj, "responseMessage");

                    // Only the exact string "200" counts as success. Any other code shows the
                    // server's responseMessage and returns to Dashboard.
                    if (responseCode.equals("200")) {
                        mkey = Util.checkKeyPart(obj, "mkey");
                        pkey = Util.checkKeyPart(obj, "pkey");

                        // Activation needs both keys. If either fails Util.nullChecker, the user
                        // goes back without activation being tried.
                        if (Util.nullChecker(mkey) || Util.nullChecker(pkey)) {
                            CustomToast.getErrorToast(MPosDashboard.this, "Key missing");
                            BackKeyCaller.call(MPosDashboard.this, Dashboard.class);
                            return;
                        }

                        checkAccountValidate(mkey, pkey);
                    } else {
                        CustomToast.getErrorToast(MPosDashboard.this, responseMessage);
                        BackKeyCaller.call(MPosDashboard.this, Dashboard.class);
                    }
                } else {
                    ResponseHelper.callResponseHelper(MPosDashboard.this, "304", "API ERROR");
                }
            }
        });

    }

    /**
     * Starts account activation with the two keys and the handler field, whose handleMessage
     * carries the flow on after success. Nothing here waits for the outcome, and a
     * RuntimeException while starting is only printed, which leaves the screen without services.
     */
    private void checkAccountValidate(String mKey, String pKey) {
        AccountValidator accountValidator = new AccountValidator(getApplicationContext());
        if (mKey != null && pKey != null) {
            try {
                accountValidator = new AccountValidator(getApplicationContext());
                accountValidator.accountActivation(handler, mKey, pKey);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MPosDashboard.this, "ACTIVATION FAILURE", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second request, with the same URL and body as loadActivationData, but this one reads the
     * services array. The token argument, not the field, goes into the header and into the
     * adapter.
     */
    private void loadMPosSServiceList(String mURL, final String token) {

        String versionName = "";
        String versionCode = "";

        try {
            PackageInfo pInfo = MPosDashboard.this.getPackageManager().getPackageInfo(MPosDashboard.this.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        HashMap jsonParams = new HashMap<>();
        jsonParams.put("VersionName", versionName);
        jsonParams.put("VersionCode", versionCode);

        HashMap<String, String> header = new HashMap<>();
        header.put("JWTTOKEN", token);

        new RawDataParserObjectRequestUnCastHM(MPosDashboard.this, UrlPaythroughApp.mPosUrl_fetch_services, jsonParams,
                header, true, new RawDataParserObjectRequestUnCastHM.OnGetObjectResponseListner() {

            @Override
            public void onGetObjectResponse(JSONObject obj) {

                // Any exception while parsing, such as a missing services array from getJSONArray,
                // is only printed and leaves the grid empty.
                try {
                    Log.d("MPOS RESPONSE", obj.toString());
                    if (Util.getValidJsonData(obj)) {
                        String responseCode = Util.checkKeyPart(obj, "responseCode");
                        String responseMessage = Util.checkKeyPart(obj, "responseMessage");

                        if (responseCode.equals("200")) {
                            JSONArray jsonArray = obj.getJSONArray("services");

                            // An empty services array shows "No data found" and returns to
                            // Dashboard.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject servicesObj = jsonArray.getJSONObject(i);
                                    // Each service's id, name, image URL and block flag are copied
                                    // as strings into a new model.
                                    String serviceId = Util.checkKeyPart(servicesObj, "serviceId");
                                    String service = Util.checkKeyPart(servicesObj, "service");
                                    String imageUrl = Util.checkKeyPart(servicesObj, "imageUrl");
                                    String isBlock = Util.checkKeyPart(servicesObj, "isBlock");

                                    mPosDashboardModel = new MPosDashboardModel();
                                    mPosDashboardModel.setServiceId(serviceId);
                                    mPosDashboardModel.setServiceType(service);
                                    mPosDashboardModel.setServiceImage("");
                                    mPosDashboardModel.setServiceImage(imageUrl);
                                    mPosDashboardModel.setIsBlock(isBlock);

                                    mPosDashboardList.add(mPosDashboardModel);
                                }

                                if (mPosDashboardList.size() > 0) {
                                    // The grid has three columns, item spacing 5 and start-gravity
                                    // snapping, and is set up only when at least one service was
                                    // parsed.
                                    rv_all_Items.setLayoutManager(new GridLayoutManager(MPosDashboard.this, 3));
                                    rv_all_Items.setAdapter(new MPosDashboardAdapter(MPosDashboard.this, mPosDashboardList, token));
                                    rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(5));
                                    gravitySnapHelper = new GravitySnapHelper(Gravity.START);
                                    gravitySnapHelper.attachToRecyclerView(rv_all_Items);
                                }
                            } else {
                                CustomToast.getErrorToast(MPosDashboard.this, "No data found");
                                BackKeyCaller.call(MPosDashboard.this, Dashboard.class);
                            }
                        } else {
                            CustomToast.getErrorToast(MPosDashboard.this, responseMessage);
                            BackKeyCaller.call(MPosDashboard.this, Dashboard.class);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(MPosDashboard.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it is bound to that thread's looper and handleMessage can show toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // activation succeeded
            if (msg.what == 1018) {
                LoginResponse loginResponse = (LoginResponse) msg.obj;
                // The service list is fetched only after this message, so the grid appears only
                // after a successful activation.
                loadMPosSServiceList(UrlPaythroughApp.mPosUrl_fetch_services, token);
            }

            // activation failed
            if (msg.what == 1019) {
                // msg.obj must be a String here; a null would fail at indexOf.
                String failToLoadResponse = (String) msg.obj;
                // The text from the first ':' on is shown, the colon kept, e.g. "E12: timeout"
                // becomes ": timeout". A text without ':' is shown whole.
                String str = failToLoadResponse.substring(Math.max(failToLoadResponse.indexOf(":"), 0), failToLoadResponse.length());
                Toast.makeText(MPosDashboard.this, "Failed to load M-POS activation: " + str, Toast.LENGTH_SHORT).show();
            } else if (msg.what == -1) {
                String paymentFailure = (String) msg.obj;
                // Same rule as above.
                String str = paymentFailure.substring(Math.max(paymentFailure.indexOf(":"), 0), paymentFailure.length());
                Toast.makeText(MPosDashboard.this, "M-POS activation ERROR: " + str, Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back always leaves for Dashboard, and super is not called.
        BackKeyCaller.call(MPosDashboard.this, Dashboard.class);
    }

    @Override
    public void onClick(View view) {
        // Only ll_back_key is registered with this listener, in findIds.
        if (view == ll_back_key) {
            BackKeyCaller.call(this, Dashboard.class);
        }
    }
}
