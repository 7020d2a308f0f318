/*
 * Turns a list of recharge report entries into RecyclerView rows, inflating one row layout per
 * entry and filling its text views from that entry. Each row's status strip and remarks text are
 * colored green when the remarks equal "SUCCESS" in any letter case, and red otherwise. The
 * adapter holds the caller's list by reference and reads it on every bind and every count.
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
import com.app.paythrough.model.RechargeReportListingModel;

import java.util.ArrayList;

public class RechargeReportListingAdapter extends RecyclerView.Adapter<RechargeReportListingAdapter.ViewHolder> {

    /**
     * Entries shown by this adapter, in display order; a row's position is its index in this list.
     */
    ArrayList<RechargeReportListingModel> arrlistTransactionDetails;
    Context context;

    public RechargeReportListingAdapter(Context context, ArrayList<RechargeReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }

    /**
     * Sets only the context; the entry list stays null with this constructor.
     */
    public RechargeReportListingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView, which attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_recharge_listing_view,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        // Values get fixed labels, so an amount of 150 shows as "Rs: 150 /-".
        holder.tv_api_trans_id.setText("API Trans Id: "+arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_mobile.setText(arrlistTransactionDetails.get(position).getMobile());
        holder.tv_operator.setText(arrlistTransactionDetails.get(position).getOperator());
        holder.tv_session_id.setText("Session: "+arrlistTransactionDetails.get(position).getSessionId());
        holder.tv_error.setText(arrlistTransactionDetails.get(position).getError());
        holder.tv_remarks.setText(arrlistTransactionDetails.get(position).getRemarks());
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");

        // The check ignores case, so "success" also shows green; an empty or any other remarks
        // value shows red, and remarks must be non-null because it is dereferenced here.
        if (arrlistTransactionDetails.get(position).getRemarks().equalsIgnoreCase("SUCCESS")){
            // Both branches set both colors because recycled holders keep the previous row's
            // colors.
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_remarks.setTextColor(Color.parseColor("#00AF00"));
        }else {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_remarks.setTextColor(Color.parseColor("#FF0000"));
        }


    }

    @Override
    public int getItemCount() {
        return arrlistTransactionDetails.size();
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_date,
                tv_api_trans_id,
                tv_mobile,
                tv_operator,
                tv_session_id,
                tv_error,
                tv_remarks,
                tv_amount;

        LinearLayout ll_transaction_status_bg;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_transaction_status_bg = itemView.findViewById(R.id.ll_transaction_status_bg);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_api_trans_id = itemView.findViewById(R.id.tv_api_trans_id);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_operator = itemView.findViewById(R.id.tv_operator);
            tv_session_id = itemView.findViewById(R.id.tv_session_id);
            tv_error = itemView.findViewById(R.id.tv_error);
            tv_remarks = itemView.findViewById(R.id.tv_remarks);
            tv_amount = itemView.findViewById(R.id.tv_amount);

        }
    }
}
