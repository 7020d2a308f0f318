/*
 * Renders AEPS service tiles in a RecyclerView and routes taps on them. Each row shows the service
 * name and a Glide-loaded image, plus a block overlay when isBlock is "1". A tap on a blocked tile
 * shows a toast. Otherwise the service id string selects one of four activities, which is started
 * with a slide animation while the hosting activity finishes. Any other id opens a coming-soon
 * dialog.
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
import com.app.paythrough.activity.aeps.balance_enquiry.AEPSBalanceEnquiry;
import com.app.paythrough.activity.aeps.deposit.AEPSDeposit;
import com.app.paythrough.activity.aeps.mini_statement.AEPSMiniStatement;
import com.app.paythrough.activity.aeps.withdraw.AEPSWithdraw;
import com.app.paythrough.model.AepsDashboardModel;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class AepsDashboardAdapter extends RecyclerView.Adapter<AepsDashboardAdapter.ViewHolder>{

    /**
     * Must be an Activity: the click handler casts it to call overridePendingTransition and
     * finish. Glide and the coming-soon Dialog also use it.
     */
    Context context;
    /**
     * Held by reference; getItemCount and every bind and click read this list directly.
     */
    ArrayList<AepsDashboardModel> aeps_array_item_list;

    public AepsDashboardAdapter(Context context, ArrayList<AepsDashboardModel> aeps_array_item_list) {
        this.context = context;
        this.aeps_array_item_list = aeps_array_item_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_item_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.service_name.setText(aeps_array_item_list.get(position).getServiceType());
        // The loading drawable is used for both placeholder and error, so an image that fails to
        // load looks the same as one still loading.
        Glide.with(context).load(aeps_array_item_list.get(position).getServiceImage())
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .into(holder.service_image);

        // Visibility is set in both branches because view holders are recycled. Setting only
        // VISIBLE would leave the overlay showing on a reused row for an unblocked service.
        if(aeps_array_item_list.get(position).getIsBlock().equals("1")){
            holder.block_layout.setVisibility(View.VISIBLE);
        }else{
            holder.block_layout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind. At click time it reads the block flag and id
        // from the list again, not from what was bound.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(aeps_array_item_list.get(position).getIsBlock().equals("1")){
                    CustomToast.getErrorToast(context,"This service is currently not available for you");
                }else {
                    // The ids are compared as exact strings, so the leading zero in "010000" must
                    // be present for the withdraw screen to open.
                    if(aeps_array_item_list.get(position).getServiceId().equals("310000"))
                    {
                        Intent intent=new Intent(context, AEPSBalanceEnquiry.class);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity)context).finish();
                    }else
                    if(aeps_array_item_list.get(position).getServiceId().equals("210000"))
                    {
                        Intent intent=new Intent(context, AEPSDeposit.class);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity)context).finish();
                    }else if(aeps_array_item_list.get(position).getServiceId().equals("010000"))
                    {
                        Intent intent=new Intent(context, AEPSWithdraw.class);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity)context).finish();
                    }else if(aeps_array_item_list.get(position).getServiceId().equals("380000"))
                    {
                        Intent intent=new Intent(context, AEPSMiniStatement.class);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity)context).finish();
                    }else
                    {
                        // Reached for every unblocked id other than the four listed above.
                        comingSoonPage();
                    }
                }
            }
        });
    }

    /**
     * Builds a new untitled dialog on each call, using the DialogTheme window animation. Being
     * cancelable, it can be dismissed with back.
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
        return aeps_array_item_list.size();
    }
    /**
     * Looks up the four views once per inflated row, so binds reuse them instead of searching the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView service_name;
        ImageView service_image;
        LinearLayout block_layout;
        LinearLayout ll_item;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            service_name=itemView.findViewById(R.id.service_name);
            service_image=itemView.findViewById(R.id.service_image);
            block_layout=itemView.findViewById(R.id.block_layout);
            ll_item=itemView.findViewById(R.id.ll_item);
        }
    }
}
