/*
 * Shows report services as cards, each with a name, a Glide-loaded image and a block overlay. A
 * tap routes to a report activity chosen by the entry's service id. The id is matched as a string
 * against ten fixed values. A blocked entry shows an error toast instead, and an id outside the
 * ten opens a coming-soon dialog. Each navigation starts the report screen, slides it in and
 * finishes the current Activity.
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
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.reports.DmtReport;
import com.app.paythrough.activity.reports.ElectricityBillReport;
import com.app.paythrough.activity.reports.MPosBalanceEnquiryReport;
import com.app.paythrough.activity.reports.MPosWithdrawReport;
import com.app.paythrough.activity.reports.MoneyTransferReport;
import com.app.paythrough.activity.reports.RechargeReport;
import com.app.paythrough.activity.reports.SettlementReport;
import com.app.paythrough.activity.reports.TopupReport;
import com.app.paythrough.activity.reports.WalletReport;
import com.app.paythrough.activity.reports.WithdrawReport;
import com.app.paythrough.model.ReportDashboardModel;
import com.bumptech.glide.Glide;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class ReportDashboardAdapter extends RecyclerView.Adapter<ReportDashboardAdapter.ViewHolder> {

    /**
     * Must be an Activity, since the click handler casts it to override the transition and finish.
     */
    Context context;
    ArrayList<ReportDashboardModel> reports_array_item_list;
    public ReportDashboardAdapter(Context context, ArrayList<ReportDashboardModel> reports_array_item_list){
        this.context = context;
        this.reports_array_item_list = reports_array_item_list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_item_view,parent,false);
        return new ViewHolder(v);
    }

    /**
     * Creates a new titleless, cancelable dialog with the DialogTheme window animations; the title
     * feature must be requested before setContentView.
     */
    public void comingSoonPage(){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.comming_soon_dialog);
        dialog.setCancelable(true);
        dialog.show();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.service_name.setText(reports_array_item_list.get(position).getServiceType());

        Glide.with(context).load(reports_array_item_list.get(position).getServiceImage())
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loading)
                .into(holder.service_image);

        // INVISIBLE keeps the overlay's space in the card layout; both branches run so a recycled
        // card loses a previous overlay.
        if (reports_array_item_list.get(position).getIsServiceBlock().equals("1")){
            holder.block_layout.setVisibility(View.VISIBLE);
        }else {
            holder.block_layout.setVisibility(View.INVISIBLE);
        }

        // The listener captures the bind-time position and replaces any listener from an earlier
        // bind of this holder.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The block flag is re-read at tap time, so a blocked card never reaches the
                // routing below.
                if (reports_array_item_list.get(position).getIsServiceBlock().equals("1")){
                    CustomToast.getErrorToast(context,"This service is currently not available for you");
                }else {
                    // Ids are compared with exact string equality in the order 2, 3, 6, 5, 9, 10,
                    // 11, 12, 13, 14. For example "11" opens RechargeReport, while "02", "1" or
                    // "4" fall through to the coming-soon dialog.
                    if (reports_array_item_list.get(position).getServiceId().equals("2")){
                        // Every branch starts its screen, applies the slide transition, then
                        // finishes this Activity so back does not return to the dashboard.
                        context.startActivity(new Intent(context, WithdrawReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (reports_array_item_list.get(position).getServiceId().equals("3")){
                        context.startActivity(new Intent(context, DmtReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (reports_array_item_list.get(position).getServiceId().equals("6")){
                        context.startActivity(new Intent(context, WalletReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }else if (reports_array_item_list.get(position).getServiceId().equals("5")){
                        context.startActivity(new Intent(context, SettlementReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("9")){
                        context.startActivity(new Intent(context, MoneyTransferReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("10")){
                        context.startActivity(new Intent(context, TopupReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("11")){
                        context.startActivity(new Intent(context, RechargeReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("12")){
                        context.startActivity(new Intent(context, ElectricityBillReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("13")){
                        context.startActivity(new Intent(context, MPosBalanceEnquiryReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else if (reports_array_item_list.get(position).getServiceId().equals("14")){
                        context.startActivity(new Intent(context, MPosWithdrawReport.class));
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        ((Activity) context).finish();
                    }
                    else {
                        // Reached for any unblocked id not listed above.
                        comingSoonPage();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is read from the caller's list, so changes to that list show up only after the
        // adapter is notified.
        return reports_array_item_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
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
