/*
 * Shows the dashboard's service tiles in a RecyclerView and sends a tap on a tile to that
 * service's screen. onCreateViewHolder inflates one card layout. onBindViewHolder fills in the
 * name, loads the image through Glide and shows or hides the block layer from the item's block
 * flag. The click listener set on each bind reads the same list entry again: a blocked item only
 * shows an error toast, a known identifier starts its activity and closes the host, and any other
 * identifier opens comingSoonPage. The constructor keeps the caller's list by reference, so
 * binding uses whatever it holds at that moment.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.aeps.two_factor.AEPSTwoFactorAuthentication;
import com.app.paythrough.activity.dmt.DMTSearchSender;
import com.app.paythrough.activity.electricity.SearchProvider;
import com.app.paythrough.activity.mosambee.MosambeePermissionChecker;
import com.app.paythrough.activity.mpos.MPosDashboard;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.activity.reports.ReportDashboard;
import com.app.paythrough.activity.settlement.CreateSettlement;
import com.app.paythrough.activity.support.SupportDashboard;
import com.app.paythrough.activity.support_manual.SupportDashboardManual;
import com.app.paythrough.activity.topup.TopupRequest;
import com.app.paythrough.model.DashboardServiceModel;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    /**
     * Used for Glide, the toast, the dialog and starting activities. Navigating taps cast it to
     * Activity, so it must be the hosting Activity and not an application context.
     */
    Context context;
    /**
     * Read by position in binding, in the click handler and in getItemCount. equals is called on
     * getIsBlock and getServiceUrlIdentifier for each entry, so neither may return null.
     */
    ArrayList<DashboardServiceModel> array_Dashboardservice_list;

    /**
     * Holds the four views of one card, found once when the card is inflated so binding does not
     * search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_item;
        TextView service_name;
        ImageView service_image;
        LinearLayout ll_block;

        public ViewHolder(View view){
            super(view);
            service_name = view.findViewById(R.id.service_name);
            service_image = view.findViewById(R.id.service_image);
            // block_layout is shown only for blocked services. ll_item is the area that receives
            // the tap.
            ll_block = view.findViewById(R.id.block_layout);
            ll_item = view.findViewById(R.id.ll_item);
        }
    }


    public DashboardAdapter(Context context, ArrayList<DashboardServiceModel> array_Dashboardservice_list) {
        this.context = context;
        this.array_Dashboardservice_list = array_Dashboardservice_list;
    }

    @NonNull
    @Override
    public DashboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing the parent
        // still lets the layout's own size attributes apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_card_item_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        viewHolder.service_name.setText(array_Dashboardservice_list.get(position).getServiceName());

        // The same loading drawable is used while the image loads and when the load fails, so a
        // failed image still leaves a picture on the tile.
        Glide.with(context).load(array_Dashboardservice_list.get(position).getServiceImage())
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .into(viewHolder.service_image);

        // Only the exact string "1" marks a blocked service; any other value, such as "0" or
        // "true", counts as open. Both states are set because cards are recycled. INVISIBLE rather
        // than GONE keeps the card the same size either way.
        if (array_Dashboardservice_list.get(position).getIsBlock().equals("1")){
            viewHolder.ll_block.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ll_block.setVisibility(View.INVISIBLE);
        }

        // Each bind replaces the listener, so a recycled card acts for its current item. The block
        // flag is checked again at tap time, so a blocked service opens nothing, whatever its
        // identifier.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (array_Dashboardservice_list.get(position).getIsBlock().equals("1")){
                    CustomToast.getErrorToast(context,"This service is blocked by Admin");
                }
                else {
                    // Identifiers are compared with case-sensitive equals, in this order. For
                    // example, "dmt" opens DMTSearchSender, while "DMT" matches none of them and
                    // ends in comingSoonPage. Each match starts its screen with a right-in,
                    // left-out slide and then finishes the dashboard, which removes it from the
                    // back stack.
                    if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("aeps")){
                        context.startActivity(new Intent(context, AEPSTwoFactorAuthentication.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("dmt")){
                        context.startActivity(new Intent(context, DMTSearchSender.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("settlement")){
                        context.startActivity(new Intent(context, CreateSettlement.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("reports")){
                        context.startActivity(new Intent(context, ReportDashboard.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("support")){
                        context.startActivity(new Intent(context, SupportDashboard.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("support_manual")){
                        context.startActivity(new Intent(context, SupportDashboardManual.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("topup")){
                        context.startActivity(new Intent(context, TopupRequest.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("recharge")){
                        context.startActivity(new Intent(context, VendorList.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("electricity")){
                        context.startActivity(new Intent(context, SearchProvider.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("mpos")){
                        context.startActivity(new Intent(context, MPosDashboard.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (array_Dashboardservice_list.get(position).getServiceUrlIdentifier().equals("qpos")){
                        context.startActivity(new Intent(context, MosambeePermissionChecker.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else {
                        // Any identifier not listed above is treated as not yet available. It
                        // shows the dialog instead of navigating, and the dashboard stays open.
                        comingSoonPage();
                    }
                }
            }
        });

    }

    /**
     * Builds a new Dialog on each call. The title is removed before setContentView, because window
     * features can't be requested once content is set. DialogTheme supplies the window animations,
     * and setCancelable(true) lets Back dismiss the dialog.
     */
    public void comingSoonPage(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.comming_soon_dialog);
        dialog.setCancelable(true);
        dialog.show();


    }

    @Override
    public int getItemCount() {
        // Counts every entry, blocked ones included, since blocked tiles are still shown with
        // their block layer.
        return array_Dashboardservice_list.size();
    }
}
