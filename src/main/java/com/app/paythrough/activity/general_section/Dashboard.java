/*
 * Home screen after sign-in. onCreate binds the views and fills the header from values stored in
 * shared preferences. When the device is online, it starts three network jobs with the stored JWT:
 * the notification marquee, the wallet balance and the service list. loadServiceList turns the
 * server's serviceList array into DashboardServiceModel entries, appends two fixed entries, and
 * shows them through DashboardAdapter in a three-column grid. An app-bar offset listener shows the
 * info menu item only while the bar is fully collapsed. That listener relies on the menu field set
 * in onCreateOptionsMenu. Back asks for confirmation.
 */
package com.app.paythrough.activity.general_section;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.adapter.DashboardAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.CustomMarqueeScrollTextView;
import com.app.paythrough.helper.EqualSpaceItemDecoration;
import com.app.paythrough.helper.GravitySnapHelper;
import com.app.paythrough.helper.NotificationCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UserWalletCaller;
import com.app.paythrough.model.DashboardServiceModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class Dashboard extends AppCompatActivity {
    AppBarLayout mAppBarLayout;
    CollapsingToolbarLayout toolbar_layout;
    Toolbar mToolbar;
    FloatingActionButton fab;
    TextView tv_company_name, tv_support_number, tv_support_email, tv_csr_id, tv_wallet_balance;
    CustomMarqueeScrollTextView tv_notification;
    ImageView iv_company_logo;
    RecyclerView rv_all_Items;

    GravitySnapHelper gravitySnapHelper;
    /**
     * Filled once in onCreate from shared preferences. The token is reused for the notification,
     * wallet and service-list requests.
     */
    String companyName = "", companyImage = "", supportNumber = "", supportEmail = "", csrId = "", token = "", companyLogo = "";

    /**
     * Set in onCreateOptionsMenu. hideOption and showOption dereference it, so they depend on the
     * menu having been created first.
     */
    private Menu menu;

    UserWalletCaller userWalletCaller;
    NotificationCaller notificationCaller;
    /**
     * Rebuilt on every successful service-list response. dashboardServiceModel is reassigned to a
     * new object for each entry, so no two list items share an instance.
     */
    ArrayList<DashboardServiceModel> array_Dashboardservice_list;
    DashboardServiceModel dashboardServiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // Runs after setContentView so the lookups find views in the inflated dashboard layout.
        findIds();
        // A single try covers every preference read and view update, so an exception in any step
        // skips the remaining fields and the logo load.
        try {
            token = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "JWTTOKEN");
            companyName = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "COMPANY");
            companyImage = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "COMPANY");
            supportNumber = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "SN");
            supportEmail = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "SE");
            csrId = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "CSRID");
            companyLogo = SharedHelper.fetchPreference(Dashboard.this, AppData.sharedPrefName, "COMPANYLOGO");

            tv_company_name.setText(companyName);
            tv_support_number.setText(supportNumber);
            tv_support_email.setText(supportEmail);
            tv_csr_id.setText(csrId);
            // Glide shows the loading drawable while fetching and also when the load fails, so an
            // empty or unreachable logo address leaves that icon in place.
            Glide.with(Dashboard.this).load(companyLogo).placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading).into(iv_company_logo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The connectivity check is made in two separate try blocks. A failure while setting
            // up notifications or the wallet therefore does not stop the service list from
            // loading. When offline, the same toast is shown twice.
            if (Util.isConnected(Dashboard.this)) {
                notificationCaller = new NotificationCaller();
                // Each caller is given the target view and fills it itself once its request
                // completes.
                notificationCaller.getNotificationMessage(Dashboard.this, token, tv_notification);

                userWalletCaller = new UserWalletCaller();
                userWalletCaller.setUserWallet(Dashboard.this, token, tv_wallet_balance);
            } else {
                CustomToast.getErrorToast(Dashboard.this, "Check Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Util.isConnected(Dashboard.this)) {
                loadServiceList(UrlPaythroughApp.serviceListDashboard, token);
            } else {
                CustomToast.getErrorToast(Dashboard.this, "Check Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // State kept per listener. isShow records whether the info item is currently visible,
            // so it is hidden only once when the bar leaves the collapsed state.
            boolean isShow = false;
            // Stays -1 until the first callback, then caches the bar's total scroll range. Later
            // changes to the bar's height are not picked up.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and shows the item;
                // a later offset of -250 then hides it again.
                if ((scrollRange + verticalOffset) == 0) {
                    isShow = true;
                    showOption(R.id.action_info);
                } else if (isShow) {
                    isShow = false;
                    hideOption(R.id.action_info);
                }
            }
        });


    }


    private void findIds() {
        toolbar_layout = findViewById(R.id.toolbar_layout);
        mAppBarLayout = findViewById(R.id.app_bar);
        mToolbar = findViewById(R.id.toolbar);
        fab = findViewById(R.id.fab);
        tv_company_name = findViewById(R.id.tv_company_name);
        iv_company_logo = findViewById(R.id.iv_company_logo);
        tv_support_number = findViewById(R.id.tv_support_number);
        tv_support_email = findViewById(R.id.tv_support_email);
        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_wallet_balance = findViewById(R.id.tv_wallet_balance);
        tv_notification = findViewById(R.id.tv_notification);
        rv_all_Items = findViewById(R.id.rv_all_Items);
        // Service tiles are laid out three per row.
        rv_all_Items.setLayoutManager(new GridLayoutManager(Dashboard.this, 3));

        // The title is turned off on both the collapsing layout and the action bar, so neither
        // draws it. The toolbar becomes the action bar, so the options menu is inflated into it.
        toolbar_layout.setTitleEnabled(false);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        // Starts hidden to match isShow's initial false value in the app-bar listener.
        hideOption(R.id.action_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The info item is consumed with no further action. Other items fall through to the
        // default handling.
        if (id == R.id.action_info) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    private void loadServiceList(String urlPart, String token) {
        // Posts with the token and a null body. The listener receives the parsed JSON object.
        new PostDataParserObjectRequest(Dashboard.this, urlPart, token, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(org.json.JSONObject jsonObject) {
                // The whole response is logged under the SERVICESLIST tag.
                Log.d("SERVICESLIST", jsonObject.toString());
                try {
                    if (Util.getValidJsonData(jsonObject)) {
                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                        // Only the string "200" counts as success. Any other code goes to
                        // ResponseHelper, and an invalid object is reported as "304" with "API
                        // ERROR".
                        if (responseCode.equals("200")) {
                            array_Dashboardservice_list = new ArrayList<DashboardServiceModel>();
                            // getJSONArray throws if serviceList is absent or is not an array. The
                            // outer catch then prints the error and no adapter is set.
                            JSONArray serviceListArray = jsonObject.getJSONArray("serviceList");
                            for (int i = 0; i < serviceListArray.length(); i++) {
                                org.json.JSONObject serviceDataFetcher = serviceListArray.getJSONObject(i);
                                dashboardServiceModel = new DashboardServiceModel();
                                String serviceName = Util.checkKeyPart(serviceDataFetcher, "serviceName");
                                String serviceImage = Util.checkKeyPart(serviceDataFetcher, "serviceImageUrl");
                                String serviceUrlIdentifier = Util.checkKeyPart(serviceDataFetcher, "urlIdentifier");
                                // isServiceBlock is stored as the string returned by checkKeyPart
                                // and is not parsed here.
                                String isBlock = Util.checkKeyPart(serviceDataFetcher, "isServiceBlock");

                                dashboardServiceModel.setServiceName(serviceName);
                                dashboardServiceModel.setServiceImage(serviceImage);
                                dashboardServiceModel.setIsBlock(isBlock);
                                dashboardServiceModel.setServiceUrlIdentifier(serviceUrlIdentifier);
                                array_Dashboardservice_list.add(dashboardServiceModel);
                            }

                            // Two fixed entries are appended after the server entries on every
                            // successful load. Each is marked with isBlock "0" and has its own url
                            // identifier, and both share one image address.
                            dashboardServiceModel = new DashboardServiceModel();
                            dashboardServiceModel.setServiceName("MPOS");
                            dashboardServiceModel.setServiceImage("https://client.service-host.example/assets/icons/mpos.png");
                            dashboardServiceModel.setIsBlock("0");
                            dashboardServiceModel.setServiceUrlIdentifier("mpos");
                            array_Dashboardservice_list.add(dashboardServiceModel);

                            dashboardServiceModel = new DashboardServiceModel();
                            dashboardServiceModel.setServiceName("QPOS");
                            dashboardServiceModel.setServiceImage("https://client.service-host.example/assets/icons/mpos.png");
                            dashboardServiceModel.setIsBlock("0");
                            dashboardServiceModel.setServiceUrlIdentifier("qpos");
                            array_Dashboardservice_list.add(dashboardServiceModel);


                            if (array_Dashboardservice_list.size() > 0) {
                                // The adapter, a spacing decoration of 4 and a start-gravity snap
                                // helper are attached only after the full list has been built.
                                rv_all_Items.setAdapter(new DashboardAdapter(Dashboard.this, array_Dashboardservice_list));
                                rv_all_Items.addItemDecoration(new EqualSpaceItemDecoration(4));
                                gravitySnapHelper = new GravitySnapHelper(Gravity.START);
                                gravitySnapHelper.attachToRecyclerView(rv_all_Items);
                            } else {
                                Toast.makeText(Dashboard.this, "No Data Found", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            ResponseHelper.callResponseHelper(Dashboard.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(Dashboard.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back from this screen goes through a confirmation prompt with this message, instead of
        // the direct navigation that ChangePassword uses.
        BackKeyCaller.callWithConfirmation(Dashboard.this, "Do You Want To Exit ?");
    }
}
