/*
 * Lists electricity bill transactions in a RecyclerView, one card per report entry.
 * onBindViewHolder writes each field with its text label. It then colours the card's status strip
 * and the remarks text by whether the remarks read success.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.ElectricityReportListingModel;

import java.util.ArrayList;

public class ElectricityReportListingAdapter extends RecyclerView.Adapter<ElectricityReportListingAdapter.ViewHolder> {
    Context context;
    ArrayList<ElectricityReportListingModel> arrlistTransactionDetails;

    /**
     * Stores only the context; arrlistTransactionDetails stays null under this constructor.
     */
    public ElectricityReportListingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Finds all nine views of one row once, when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_transaction_status_bg;
        TextView tv_date, tv_api_trans_id, tv_customer_id, tv_session_id, tv_operator, tv_error, tv_remarks, tv_amount;



        public ViewHolder(View view) {
            super(view);
            ll_transaction_status_bg = view.findViewById(R.id.ll_transaction_status_bg);
            tv_date = view.findViewById(R.id.tv_date);
            tv_api_trans_id = view.findViewById(R.id.tv_api_trans_id);
            tv_customer_id = view.findViewById(R.id.tv_customer_id);
            tv_remarks = view.findViewById(R.id.tv_remarks);
            tv_session_id = view.findViewById(R.id.tv_session_id);
            tv_operator = view.findViewById(R.id.tv_operator);
            tv_error = view.findViewById(R.id.tv_error);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear after the owner notifies
     * the adapter.
     */
    public ElectricityReportListingAdapter(Context context, ArrayList<ElectricityReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reports_electricity_listing_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        // Each label is joined to the raw value by string concatenation, so a null value shows as
        // text, e.g. "Session: null".
        holder.tv_api_trans_id.setText("API Trans Id: " + arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_customer_id.setText("Customer: " + arrlistTransactionDetails.get(position).getCustomerId());
        holder.tv_session_id.setText("Session: " + arrlistTransactionDetails.get(position).getSessionId());
        holder.tv_operator.setText(arrlistTransactionDetails.get(position).getOperator());
        holder.tv_error.setText(arrlistTransactionDetails.get(position).getError());
        holder.tv_remarks.setText(arrlistTransactionDetails.get(position).getRemarks());
        // The amount is wrapped as currency text, e.g. 250 becomes "Rs: 250 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");



        // Exact match that ignores case: "SUCCESS" or "success" gives green (#00AF00), and
        // anything else, such as "FAILED" or "PENDING", gives red. Both branches set both colours,
        // so a recycled row never keeps the previous entry's colour. getRemarks must not return
        // null.
        if (arrlistTransactionDetails.get(position).getRemarks().equalsIgnoreCase("SUCCESS")){
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_remarks.setTextColor(Color.parseColor("#00AF00"));
        }
        else {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_remarks.setTextColor(Color.parseColor("#FF0000"));
        }

    }

    @Override
    public int getItemCount() {
        // One card per list entry.
        return arrlistTransactionDetails.size();
    }
}
