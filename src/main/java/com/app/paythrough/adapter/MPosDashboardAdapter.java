/*
 * Shows each MPos service from the list as a card with its name and image, and marks blocked
 * entries with an overlay. Tapping an unblocked card whose service id is "620000" or "720000"
 * sends a maintenance check with the JWT header. If the reply has responseCode "200",
 * maintenanceMode "OFF" in any case, and a transaction id and price range that Util.nullChecker
 * does not flag, the tap opens MPosBalanceEnquiry or MPosBalanceWithdraw and passes those values
 * as extras. A reply that fails Util.getValidJsonData goes to ResponseHelper; every other outcome
 * of the check shows an error toast and returns to Dashboard. The reply values are stored in
 * adapter fields, so each reply overwrites the previous tap's values, and the context must be an
 * Activity because the callbacks cast it to finish the screen.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.mpos.balance_enquiry.MPosBalanceEnquiry;
import com.app.paythrough.activity.mpos.withdraw.MPosBalanceWithdraw;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.model.MPosDashboardModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.util.Util;

public class MPosDashboardAdapter extends RecyclerView.Adapter<MPosDashboardAdapter.ViewHolder>{
    Context context;
    ArrayList<MPosDashboardModel> mpos_array_item_list;
    /**
     * Sent as the JWTTOKEN header on every maintenance check this adapter makes.
     */
    String jwtToken = "";
    /**
     * maintenanceMode, transId, minAmount and maxAmount are shared by both service branches and
     * are rewritten by each successful reply, so they always reflect the most recent check.
     */
    private String maintenanceMode = "";
    String transId = "";
    String maxAmount = "";
    String minAmount = "";

    private JSONObject jsonObjectReturn = null;

    public MPosDashboardAdapter(Context context, ArrayList<MPosDashboardModel> mpos_array_item_list, String jwtToken) {
        this.context = context;
        this.mpos_array_item_list = mpos_array_item_list;
        this.jwtToken = jwtToken;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the card's layout params resolve against the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.service_name.setText(mpos_array_item_list.get(position).getServiceType());

        // The same ic_loading drawable is shown while loading and on failure, so an image that
        // cannot be loaded keeps the loading icon.
        Glide.with(context).load(mpos_array_item_list.get(position).getServiceImage()).
                placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading).into(holder.service_image);

        // Only the exact string "1" marks an item as blocked, so "01" or "true" shows as
        // available. Both branches set visibility because holders are recycled, and a holder that
        // showed a blocked item must hide the overlay again.
        if (mpos_array_item_list.get(position).getIsBlock().equals("1")) {
            holder.block_layout.setVisibility(View.VISIBLE);
        } else {
            holder.block_layout.setVisibility(View.GONE);
        }
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The block flag is read again at click time from the bound position, so a blocked
                // card only shows a toast and never sends a request.
                if (mpos_array_item_list.get(position).getIsBlock().equals("1")) {
                    CustomToast.getErrorToast(context, "This service is currently not available for you");
                } else {

                    // Only the ids "620000" and "720000" have handlers; tapping an unblocked card
                    // with any other id does nothing.
                    if (mpos_array_item_list.get(position).getServiceId().equals("620000")) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("JWTTOKEN", jwtToken);

                        new PostDataParserObjectRequest(context, UrlPaythroughApp.mPosUrl_check_maintenance,
                                headers, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                            @Override
                            public void onPostObjectResponse(JSONObject jsonParser) {
                                try {
                                    // An invalid reply is handed to ResponseHelper with code "304"
                                    // and does not navigate, unlike the other failure paths.
                                    if (Util.getValidJsonData(jsonParser)) {
                                        String strResponseCode = Util.checkKeyPart(jsonParser, "responseCode");
                                        String strResponseMessage = Util.checkKeyPart(jsonParser, "responseMessage");
                                        // responseCode is compared as a string; any value other
                                        // than "200" shows the server's responseMessage and sends
                                        // the user back to Dashboard.
                                        if (strResponseCode.equals("200")) {
                                            maintenanceMode = Util.checkKeyPart(jsonParser, "maintenanceMode");
                                            // equalsIgnoreCase accepts "off" or "Off" as well; any
                                            // other value, including an empty one, is treated as
                                            // maintenance.
                                            if (maintenanceMode.equalsIgnoreCase("OFF")) {
                                                transId = Util.checkKeyPart(jsonParser, "transId");
                                                Log.d("TransactionId", transId);
                                                // getJSONObject throws JSONException when priceRange
                                                // is missing or is not an object, which falls into
                                                // the catch block below and shows "Something went
                                                // wrong".
                                                JSONObject jsonObjectPriceRange = jsonParser.getJSONObject("priceRange");
                                                minAmount = Util.checkKeyPart(jsonObjectPriceRange, "min");
                                                maxAmount = Util.checkKeyPart(jsonObjectPriceRange, "max");

                                                // If Util.nullChecker flags any of the three values,
                                                // the user returns to Dashboard and the next screen
                                                // is not opened.
                                                if (Util.nullChecker(transId) || Util.nullChecker(maxAmount) || Util.nullChecker(minAmount)) {
                                                    CustomToast.getErrorToast(context, "Some transaction details not found");
                                                    Intent intent = new Intent(context, Dashboard.class);
                                                    context.startActivity(intent);
                                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    ((Activity) context).finish();
                                                } else {
                                                    Intent intent = new Intent(context, MPosBalanceEnquiry.class);
                                                    // The receiving screen must read these exact extra
                                                    // keys; the values are the strings taken from the
                                                    // reply, for example min "100" and max "10000" pass
                                                    // through unchanged.
                                                    intent.putExtra("TransactionId", transId);
                                                    intent.putExtra("MaxAmount", maxAmount);
                                                    intent.putExtra("MinAmount", minAmount);
                                                    // The transition is applied right after
                                                    // startActivity, and finish() removes this screen
                                                    // from the back stack so Back on the next screen
                                                    // does not return here.
                                                    context.startActivity(intent);
                                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    ((Activity) context).finish();
                                                }
                                            } else {
                                                CustomToast.getErrorToast(context, "Service is under maintenance mode");
                                                Intent intent = new Intent(context, Dashboard.class);
                                                context.startActivity(intent);
                                                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                ((Activity) context).finish();
                                            }

                                        } else {
                                            CustomToast.getErrorToast(context, strResponseMessage);
                                            Intent intent = new Intent(context, Dashboard.class);
                                            context.startActivity(intent);
                                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            ((Activity) context).finish();
                                        }
                                    } else {
                                        ResponseHelper.callResponseHelper(context, "304",
                                                "API ERROR");
                                    }
                                } catch (Exception e) {
                                    // Any exception inside the reply handling, such as the
                                    // priceRange lookup failing, ends here with a generic toast
                                    // and a return to Dashboard.
                                    e.printStackTrace();
                                    CustomToast.getErrorToast(context, "Something went wrong");
                                    Intent intent = new Intent(context, Dashboard.class);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    ((Activity) context).finish();
                                }
                            }
                        });
                    }else if (mpos_array_item_list.get(position).getServiceId().equals("720000")) {
                        // Same request and checks as the "620000" branch, with the same three
                        // extras; only a successful reply opens MPosBalanceWithdraw instead of
                        // MPosBalanceEnquiry.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("JWTTOKEN", jwtToken);

                        new PostDataParserObjectRequest(context, UrlPaythroughApp.mPosUrl_check_maintenance,
                                headers, null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                            @Override
                            public void onPostObjectResponse(JSONObject jsonParser) {
                                try {
                                    if (Util.getValidJsonData(jsonParser)) {
                                        String strResponseCode = Util.checkKeyPart(jsonParser, "responseCode");
                                        String strResponseMessage = Util.checkKeyPart(jsonParser, "responseMessage");
                                        if (strResponseCode.equals("200")) {
                                            maintenanceMode = Util.checkKeyPart(jsonParser, "maintenanceMode");
                                            if (maintenanceMode.equalsIgnoreCase("OFF")) {
                                                transId = Util.checkKeyPart(jsonParser, "transId");
                                                Log.d("TransactionId", transId);
                                                JSONObject jsonObjectPriceRange = jsonParser.getJSONObject("priceRange");
                                                minAmount = Util.checkKeyPart(jsonObjectPriceRange, "min");
                                                maxAmount = Util.checkKeyPart(jsonObjectPriceRange, "max");

                                                if (Util.nullChecker(transId) || Util.nullChecker(maxAmount) || Util.nullChecker(minAmount)) {
                                                    CustomToast.getErrorToast(context, "Some transaction details not found");
                                                    Intent intent = new Intent(context, Dashboard.class);
                                                    context.startActivity(intent);
                                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    ((Activity) context).finish();
                                                } else {
                                                    Intent intent = new Intent(context, MPosBalanceWithdraw.class);
                                                    intent.putExtra("TransactionId", transId);
                                                    intent.putExtra("MaxAmount", maxAmount);
                                                    intent.putExtra("MinAmount", minAmount);
                                                    context.startActivity(intent);
                                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    ((Activity) context).finish();
                                                }
                                            } else {
                                                CustomToast.getErrorToast(context, "Service is under maintenance mode");
                                                Intent intent = new Intent(context, Dashboard.class);
                                                context.startActivity(intent);
                                                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                ((Activity) context).finish();
                                            }

                                        } else {
                                            CustomToast.getErrorToast(context, strResponseMessage);
                                            Intent intent = new Intent(context, Dashboard.class);
                                            context.startActivity(intent);
                                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            ((Activity) context).finish();
                                        }
                                    } else {
                                        ResponseHelper.callResponseHelper(context, "304",
                                                "API ERROR");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CustomToast.getErrorToast(context, "Something went wrong");
                                    Intent intent = new Intent(context, Dashboard.class);
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    ((Activity) context).finish();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list passed to the constructor, so changes to that
        // list show only after the adapter is notified.
        return mpos_array_item_list.size();
    }

    /**
     * Looks up the four views once per inflated card so each later bind only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView service_name;
        ImageView service_image;
        LinearLayout block_layout, ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            service_name = itemView.findViewById(R.id.service_name);
            service_image = itemView.findViewById(R.id.service_image);
            block_layout = itemView.findViewById(R.id.block_layout);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
