/*
 * Turns settlement report entries into RecyclerView rows. Each row shows the transaction id, API
 * transaction id, date and amount with fixed text labels and no status coloring.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.SettlementReportListingModel;

import java.util.ArrayList;

public class SettlementReportListingAdapter extends RecyclerView.Adapter<SettlementReportListingAdapter.ViewHolder> {

    ArrayList<SettlementReportListingModel> arrlistTransactionDetails;
    Context context;

    public SettlementReportListingAdapter(Context context, ArrayList<SettlementReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }

    /**
     * Sets only the context; the entry list stays null with this constructor.
     */
    public SettlementReportListingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_settlement_listing_view,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each field is read from the entry at the bound position and prefixed with its label.
        holder.tv_transaction_id.setText("Tran Id: "+arrlistTransactionDetails.get(position).getTransId());
        holder.tv_api_trans_id.setText("API Trans Id: "+arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_date.setText("Date: "+arrlistTransactionDetails.get(position).getDate());
        // An amount of 2500 displays as "Rs: 2500 /-".
        holder.tv_amount.setText("Rs: "+arrlistTransactionDetails.get(position).getAmount()+" /-");


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor.
        return arrlistTransactionDetails.size();
    }

    /**
     * Caches the four row text views once per inflated row so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_transaction_id,
                tv_api_trans_id,
                tv_date,
                tv_amount;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_transaction_id = itemView.findViewById(R.id.tv_transaction_id);
            tv_api_trans_id = itemView.findViewById(R.id.tv_api_trans_id);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_amount = itemView.findViewById(R.id.tv_amount);

        }
    }
}
