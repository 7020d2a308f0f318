/*
 * Fills a vendor picker shown inside a popup dialog. Tapping a row writes that vendor's name into
 * the TextView supplied by the caller and dismisses the dialog supplied by the caller. Entries
 * whose block flag is "1" keep their row, but their name text is hidden.
 */
package com.app.paythrough.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.RechargeVendorListModel;

import java.util.ArrayList;

public class RechargeVendorListviewAdapter extends RecyclerView.Adapter<RechargeVendorListviewAdapter.ViewHolder> {

    Context context;
    ArrayList<RechargeVendorListModel> recharge_array_item_list;
    /**
     * Caller-owned views: the adapter only sets this TextView's text and dismisses the dialog, and
     * creates neither.
     */
    TextView tv_vendor;
    Dialog dialogPopupVendor;

    public RechargeVendorListviewAdapter(Context context, ArrayList<RechargeVendorListModel> recharge_array_item_list, TextView tv_vendor, Dialog dialogPopupVendor) {
        this.context = context;
        this.recharge_array_item_list = recharge_array_item_list;
        this.tv_vendor = tv_vendor;
        this.dialogPopupVendor = dialogPopupVendor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_list_view,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Only the name view is hidden, and the row's click listener below is still attached.
        if (recharge_array_item_list.get(position).getIsBlock().equals("1")){
            holder.tv_vendor_name.setVisibility(View.GONE);
        }
        else{
            holder.tv_vendor_name.setVisibility(View.VISIBLE);
        }

        holder.tv_vendor_name.setText(recharge_array_item_list.get(position).getName());

        holder.ll_vendor_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected name is copied into the caller's field before the picker closes, so
                // the value is already set once the dialog is gone.
                tv_vendor.setText(recharge_array_item_list.get(position).getName());
                dialogPopupVendor.dismiss();

            }
        });
    }

    @Override
    public int getItemCount() {
        return recharge_array_item_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_vendor_name;
        LinearLayout ll_vendor_view;
        public ViewHolder(View itemView) {
            super(itemView);

            tv_vendor_name = itemView.findViewById(R.id.tv_vendor_name);
            ll_vendor_view = itemView.findViewById(R.id.ll_vendor_view);
        }
    }
}
