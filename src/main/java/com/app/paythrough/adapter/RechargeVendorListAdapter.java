/*
 * Shows recharge vendors as logo cards and routes a tap to an operator-specific Recharge screen.
 * On bind the logo is loaded through Glide, with a loading drawable as both placeholder and error
 * image, and a block overlay is shown when the entry's block flag is "1". A tap on a blocked card
 * shows an error toast. Otherwise the vendor name, compared without case to five operator names,
 * decides which Recharge activity starts, and the lowercase name is first stored in the shared
 * static AppData.rechargeVendorName. Names that match none of the five open a coming-soon dialog.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.paythrough.R;
import com.app.paythrough.activity.recharge.bsnl.Recharge;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.RechargeVendorListModel;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class RechargeVendorListAdapter extends RecyclerView.Adapter<RechargeVendorListAdapter.ViewHolder> {

    /**
     * Must be an Activity, because the click handler casts it to apply a transition and finish the
     * current screen.
     */
    Context context;
    ArrayList<RechargeVendorListModel> recharge_array_item_list;
    public RechargeVendorListAdapter(Context context, ArrayList<RechargeVendorListModel> recharge_array_item_list){
        this.context = context;
        this.recharge_array_item_list = recharge_array_item_list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rechargelist_card_item_view,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Glide.with(context).load(recharge_array_item_list.get(position).getLogo())
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .into(holder.service_image);

        // The flag is compared as the exact string "1"; GONE removes the overlay from layout, and
        // both branches run so recycled rows are reset.
        if (recharge_array_item_list.get(position).getIsBlock().equals("1")){
            holder.block_layout.setVisibility(View.VISIBLE);
        }else {
            holder.block_layout.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind and captures the position as it was at
        // bind time.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Block state is checked again at tap time, so a blocked card never navigates even
                // though it remains clickable.
                if (recharge_array_item_list.get(position).getIsBlock().equals("1")){
                    CustomToast.getErrorToast(context,"This service is currently not available for you");
                }else if (recharge_array_item_list.get(position).getName().equalsIgnoreCase("bsnl")){
                    // The sequence is: record the vendor name, start the screen, apply the slide
                    // transition, then finish this screen so back does not return here.
                    AppData.rechargeVendorName = "bsnl";
                    context.startActivity(new Intent(context, Recharge.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                }else if (recharge_array_item_list.get(position).getName().equalsIgnoreCase("airtel")){
                    AppData.rechargeVendorName = "airtel";
                    context.startActivity(new Intent(context, com.app.paythrough.activity.recharge.airtel.Recharge.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                }else if (recharge_array_item_list.get(position).getName().equalsIgnoreCase("vodafone")){
                    AppData.rechargeVendorName = "vodafone";
                    context.startActivity(new Intent(context, com.app.paythrough.activity.recharge.vodafone.Recharge.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                }else if (recharge_array_item_list.get(position).getName().equalsIgnoreCase("idea")){
                    AppData.rechargeVendorName = "idea";
                    context.startActivity(new Intent(context, com.app.paythrough.activity.recharge.idea.Recharge.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                }else if (recharge_array_item_list.get(position).getName().equalsIgnoreCase("jio")){
                    AppData.rechargeVendorName = "jio";
                    context.startActivity(new Intent(context, com.app.paythrough.activity.recharge.jio.Recharge.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                }else {
                    // Any name outside the five known operators, for example an empty one, lands
                    // here.
                    comingSoonPage();
                }
            }
        });

    }
    /**
     * Builds a new dialog on each call. The title feature is requested before setContentView, as
     * Android requires. Cancelable means the back key dismisses it.
     */
    public void comingSoonPage(){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the enter and exit animations from the DialogTheme style to this dialog's
        // window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.comming_soon_dialog);
        dialog.setCancelable(true);
        dialog.show();

    }

    @Override
    public int getItemCount() {
        return recharge_array_item_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView service_image;
        LinearLayout block_layout, ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            service_image = itemView.findViewById(R.id.service_image);
            block_layout = itemView.findViewById(R.id.block_layout);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
