/*
 * Lists top-up report transactions in a RecyclerView, one card per model entry. Each bind writes
 * the ids, date, type, status and amount with fixed label prefixes. It then colours the status
 * text and a status strip from the status value.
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
import com.app.paythrough.model.TopupReportListingModel;

import java.util.ArrayList;

public class TopupReportListingAdapter extends RecyclerView.Adapter<TopupReportListingAdapter.ViewHolder>
{

    Context context;

    ArrayList<TopupReportListingModel> arrlistTransactionDetails;

    public TopupReportListingAdapter(Context context, ArrayList<TopupReportListingModel> arrlistTransactionDetails)
    {

        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;

    }

    public TopupReportListingAdapter(Context context)
    {

        this.context = context;

    }

    @NonNull
    @Override
    public TopupReportListingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_topup_listing_view, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        // Labels are prefixed in code, so a tran id of 1024 shows as "Tran Id: 1024".
        holder.tv_transaction_id.setText("Tran Id: " + arrlistTransactionDetails.get(position).getTranId());
        holder.tv_api_trans_id.setText("API Trans Id: " + arrlistTransactionDetails.get(position).getApiTransId());
        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        holder.tv_type.setText(arrlistTransactionDetails.get(position).getType());
        holder.tv_status.setText(arrlistTransactionDetails.get(position).getStatus());
        // The amount is concatenated as given, so "250.00" becomes "Rs: 250.00 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");

        // Case is ignored, so "pending" and "Pending" both match. getStatus must not return null.
        if (arrlistTransactionDetails.get(position).getStatus().equalsIgnoreCase("PENDING"))
        {

            // A PENDING status gets #00AF00 for both the strip background and the status text.
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_status.setTextColor(Color.parseColor("#00AF00"));

        }
        else
        {

            // Every other status, for example SUCCESS or FAILED, gets #FF0000 for both. Colours
            // are set on each bind, so recycled cards never keep the previous row's colour.
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_status.setTextColor(Color.parseColor("#FF0000"));

        }

    }

    @Override
    public int getItemCount()
    {
        return arrlistTransactionDetails.size();
    }

    /**
     * Caches the status strip and the six text views of one card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        LinearLayout ll_transaction_status_bg;

        TextView tv_transaction_id, tv_api_trans_id, tv_date, tv_type, tv_status, tv_amount;

        public ViewHolder(View view)
        {

            super(view);

            ll_transaction_status_bg = view.findViewById(R.id.ll_transaction_status_bg);

            tv_transaction_id = view.findViewById(R.id.tv_transaction_id);
            tv_api_trans_id = view.findViewById(R.id.tv_api_trans_id);
            tv_date = view.findViewById(R.id.tv_date);
            tv_type = view.findViewById(R.id.tv_type);
            tv_status = view.findViewById(R.id.tv_status);
            tv_amount = view.findViewById(R.id.tv_amount);

        }

    }

}
