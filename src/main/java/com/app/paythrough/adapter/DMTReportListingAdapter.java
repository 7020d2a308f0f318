/*
 * Renders a read-only list of money-transfer report entries, one card per transaction. Each
 * entry's ids, bank reference and amount are shown with fixed label prefixes, and the card is
 * colored by whether its status remark says CREDITED. No click listeners are set, and the list is
 * shown in the order it was passed in.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.DMTReportListingModel;

import java.util.ArrayList;

public class DMTReportListingAdapter extends RecyclerView.Adapter<DMTReportListingAdapter.ViewHolder> {
    Context context;
    /**
     * Backing list; it is left null by the one-argument constructor, which getItemCount would then
     * dereference.
     */
    ArrayList<DMTReportListingModel> arrlistTransactionDetails;

    /**
     * Holds the card's status strip and the text views filled during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_transaction_status_bg ;
        TextView tv_transaction_id, tv_api_trans_id, tv_bank_ref_number, tv_sender_mobile_number,
                tv_receiver_name, tv_receiver_account_number, tv_receiver_ifsc_code, tv_transaction_status_remarks, tv_amount;

        public ViewHolder(View view) {
            super(view);
            ll_transaction_status_bg = view.findViewById(R.id.ll_transaction_status_bg);
            tv_transaction_id = view.findViewById(R.id.tv_transaction_id);
            tv_api_trans_id = view.findViewById(R.id.tv_api_trans_id);
            tv_bank_ref_number = view.findViewById(R.id.tv_bank_ref_number);
            tv_sender_mobile_number = view.findViewById(R.id.tv_sender_mobile_number);
            tv_receiver_name = view.findViewById(R.id.tv_receiver_name);
            tv_receiver_account_number = view.findViewById(R.id.tv_receiver_account_number);
            tv_receiver_ifsc_code = view.findViewById(R.id.tv_receiver_ifsc_code);
            tv_transaction_status_remarks = view.findViewById(R.id.tv_transaction_status_remarks);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }

    public DMTReportListingAdapter(Context context) {
        this.context = context;
    }

    public DMTReportListingAdapter(Context context, ArrayList<DMTReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }

    @Override
    public DMTReportListingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reports_dmt_listing_view, parent, false);
        return new DMTReportListingAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DMTReportListingAdapter.ViewHolder holder, int position) {
        // The label prefixes are prepended here; the model values are shown as returned, and a
        // null value would show as the text "null".
        holder.tv_transaction_id.setText("Tran Id: " + arrlistTransactionDetails.get(position).getTransactionId());
        holder.tv_api_trans_id.setText("API Trans Id: " + arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_bank_ref_number.setText("Bank Ref: " + arrlistTransactionDetails.get(position).getBankRefNumber());
        // The newline puts the sender number on its own line under the label.
        holder.tv_sender_mobile_number.setText("Sender Mobile Number\n" + arrlistTransactionDetails.get(position).getSenderMobileNumber());
        holder.tv_receiver_name.setText(arrlistTransactionDetails.get(position).getReceiverName());
        holder.tv_receiver_account_number.setText(arrlistTransactionDetails.get(position).getReceiverAccountNumber());
        holder.tv_receiver_ifsc_code.setText(arrlistTransactionDetails.get(position).getReceiverIfscCode());
        holder.tv_transaction_status_remarks.setText(arrlistTransactionDetails.get(position).getTransactionStatusRemarks());
        // The amount is wrapped in currency text, so an amount of "500" displays as "Rs: 500 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");

        // Only a remark equal to "CREDITED", ignoring case, colors the strip and remark text
        // green; every other remark, including pending or empty ones, turns both red. Both
        // branches set the colors explicitly, so a recycled card never keeps its previous row's
        // color. The remark must be non-null.
        if(arrlistTransactionDetails.get(position).getTransactionStatusRemarks().equalsIgnoreCase("CREDITED")){
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_transaction_status_remarks.setTextColor(Color.parseColor("#00AF00"));
        }else{
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_transaction_status_remarks.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    /**
     * Row count is simply the list size; no header or footer rows are added.
     */
    @Override
    public int getItemCount() {
        return arrlistTransactionDetails.size();
    }


}
