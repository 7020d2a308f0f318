/*
 * Binds withdraw-report models into RecyclerView rows. onCreateViewHolder inflates a row and its
 * ViewHolder finds the row's views once, and onBindViewHolder then fills those views from the
 * model at the given position. The adapter keeps the list passed to its constructor and reads it
 * on every call, so later changes to that list show only after the caller notifies the adapter.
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
import com.app.paythrough.model.WithdrawReportListingModel;

import java.util.ArrayList;

/**
 * One row per AEPS withdraw transaction. Each row is tinted green for success and red for
 * anything else.
 */
public class WithdrawReportListingAdapter extends RecyclerView.Adapter<WithdrawReportListingAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference and never copied, so the caller's list and this adapter always see the
     * same items; a null list fails on the first getItemCount.
     */
    ArrayList<WithdrawReportListingModel> arrlistTransactionDetails;

    public WithdrawReportListingAdapter(Context context, ArrayList<WithdrawReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_withdraw_listing_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Each value is joined to its label by string concatenation, so a null getter result shows
        // as the word null, for example "RRN: null".
        holder.tv_transaction_id.setText("Trans Id: " + arrlistTransactionDetails.get(position).getTransId());
        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        holder.tv_aadhaar.setText("Aadhaar: " + arrlistTransactionDetails.get(position).getAadhaar());
        holder.tv_rrn.setText("RRN: " + arrlistTransactionDetails.get(position).getRrn());
        holder.tv_balance.setText("Balance: " + arrlistTransactionDetails.get(position).getBalance());
        holder.tv_remarks.setText(arrlistTransactionDetails.get(position).getRemarks());
        // The amount is shown as given, with no formatting; "500" shows as "Rs: 500 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");

        // Only remarks equal to SUCCESS, in any letter case, paint green; anything else, including
        // an empty value, paints red. Both branches set both colours because holders are recycled.
        if (arrlistTransactionDetails.get(position).getRemarks().equalsIgnoreCase("SUCCESS")) {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_remarks.setTextColor(Color.parseColor("#00AF00"));
        } else {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_remarks.setTextColor(Color.parseColor("#FF0000"));
        }

    }

    @Override
    public int getItemCount() {
        // Positions given to onBindViewHolder run from 0 to this size minus 1, which keeps every
        // get(position) above in range.
        return arrlistTransactionDetails.size();
    }

    /**
     * Looks up the row's views once when the row is created, so binding a recycled row needs no
     * further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_transaction_status_bg;
        TextView tv_transaction_id, tv_date, tv_aadhaar, tv_rrn, tv_balance, tv_remarks, tv_amount;

        public ViewHolder(View view) {
            super(view);
            // The layout whose background onBindViewHolder paints to show the transaction status.
            ll_transaction_status_bg = view.findViewById(R.id.ll_transaction_status_bg);
            tv_transaction_id = view.findViewById(R.id.tv_transaction_id);
            tv_date = view.findViewById(R.id.tv_date);
            tv_aadhaar = view.findViewById(R.id.tv_aadhaar);
            tv_rrn = view.findViewById(R.id.tv_rrn);
            tv_balance = view.findViewById(R.id.tv_balance);
            tv_remarks = view.findViewById(R.id.tv_remarks);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }
}
