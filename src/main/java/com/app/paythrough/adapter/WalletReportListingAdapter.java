/*
 * Lists wallet ledger entries in a RecyclerView, one card per model entry showing the date, API
 * transaction id, service, fees, credit, debit, balance and amount. Each value is written as text
 * with a fixed label prefix, and nothing is parsed or computed here.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.WalletReportListingModel;

import java.util.ArrayList;

public class WalletReportListingAdapter extends RecyclerView.Adapter<WalletReportListingAdapter.ViewHolder>
{

    Context context;

    ArrayList<WalletReportListingModel> arrlistTransactionDetails;

    public WalletReportListingAdapter(Context context, ArrayList<WalletReportListingModel> arrlistTransactionDetails)
    {

        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;

    }

    public WalletReportListingAdapter(Context context)
    {

        this.context = context;

    }

    @NonNull
    @Override
    public WalletReportListingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_wallet_listing_view, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        // Values are joined to their labels as given. For example, fees "2" shows as "Fees: 2",
        // and a null value shows as "Fees: null" because string concatenation converts it.
        holder.tv_api_trans_id.setText("API Trans Id: " + arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_service.setText(arrlistTransactionDetails.get(position).getService());
        holder.tv_fees.setText("Fees: " + arrlistTransactionDetails.get(position).getFees());
        holder.tv_credit.setText("Credit: " + arrlistTransactionDetails.get(position).getCredit());
        holder.tv_debit.setText("Debit: " + arrlistTransactionDetails.get(position).getDebit());
        holder.tv_balance.setText("Wallet Balance: " + arrlistTransactionDetails.get(position).getBalance());
        // Uses the same amount format as the top-up report, so "100" shows as "Rs: 100 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");

    }

    @Override
    public int getItemCount()
    {

        // The size of the list given at construction.
        return arrlistTransactionDetails.size();

    }

    /**
     * Caches the eight text views of one card so binding needs no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv_date, tv_api_trans_id, tv_service, tv_fees, tv_credit, tv_debit, tv_balance, tv_amount;

        public ViewHolder(View view)
        {

            super(view);

            tv_date = view.findViewById(R.id.tv_date);
            tv_api_trans_id = view.findViewById(R.id.tv_api_trans_id);
            tv_service = view.findViewById(R.id.tv_service);
            tv_fees = view.findViewById(R.id.tv_fees);
            tv_credit = view.findViewById(R.id.tv_credit);
            tv_debit = view.findViewById(R.id.tv_debit);
            tv_balance = view.findViewById(R.id.tv_balance);
            tv_amount = view.findViewById(R.id.tv_amount);

        }

    }

}
