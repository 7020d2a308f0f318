/*
 * Binds each MPos withdrawal report entry to a row that shows its date, RRN, merchant reference,
 * card holder, card number and type, wallet balance, service, message and amount, most with fixed
 * text prefixes. It colours the status strip and the message text with one colour when
 * responseMessage is "Success", ignoring case, and a second colour otherwise. Rows are read from
 * the list given to the two-argument constructor.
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
import com.app.paythrough.model.MposWithdrawReportListingModel;

import java.util.ArrayList;

public class MPosWithdrawReportListingAdapter extends RecyclerView.Adapter<MPosWithdrawReportListingAdapter.ViewHolder>{

    Context context;
    ArrayList<MposWithdrawReportListingModel> arrlistTransactionDetails;

    public MPosWithdrawReportListingAdapter(Context context, ArrayList<MposWithdrawReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;

    }

    /**
     * Sets only the context; arrlistTransactionDetails is not assigned here.
     */
    public MPosWithdrawReportListingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_mpos_withdraw_listing_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        // The prefixes are fixed text; an RRN of "123" shows as "RRN: 123".
        holder.tv_rrn.setText("RRN: " + arrlistTransactionDetails.get(position).getRrn());
        holder.tv_mrchant_ref_no.setText("M-REF Ref: " + arrlistTransactionDetails.get(position).getMarchantRefNo());
        holder.tv_card_holder_name.setText(arrlistTransactionDetails.get(position).getCardHolderName());
        holder.tv_card_number.setText(arrlistTransactionDetails.get(position).getCardNumber());
        holder.tv_card_type.setText("Card Type: " + arrlistTransactionDetails.get(position).getCardType());
        holder.tv_current_balance.setText("Wallet: " + arrlistTransactionDetails.get(position).getCurrentBalance());
        holder.tv_payment_method.setText("Service: " + arrlistTransactionDetails.get(position).getPaymentMethod());
        holder.tv_response_message.setText(arrlistTransactionDetails.get(position).getResponseMessage());
        // The amount is placed between a prefix and a suffix, so "500" shows as "Rs: 500 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-" );
        // The match ignores case, so "success" or "SUCCESS" also gets the success colour, while
        // any other message, including an empty one, gets the second colour.
        if (arrlistTransactionDetails.get(position).getResponseMessage().equalsIgnoreCase("Success")){
            // The strip and the message are coloured in both branches because recycled holders
            // keep the colours from their previous row.
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_response_message.setTextColor(Color.parseColor("#00AF00"));
        } else {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_response_message.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list given to the two-argument constructor.
        return arrlistTransactionDetails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout  ll_transaction_status_bg;
        TextView tv_date, tv_rrn, tv_mrchant_ref_no, tv_card_holder_name, tv_card_number, tv_card_type, tv_current_balance, tv_payment_method, tv_response_message, tv_amount;

        /**
         * Looks up the strip and the ten text views once per inflated row for reuse on later
         * binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ll_transaction_status_bg = itemView.findViewById(R.id.ll_transaction_status_bg);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_rrn = itemView.findViewById(R.id.tv_rrn);
            tv_mrchant_ref_no = itemView.findViewById(R.id.tv_mrchant_ref_no);
            tv_card_holder_name = itemView.findViewById(R.id.tv_card_holder_name);
            tv_card_number = itemView.findViewById(R.id.tv_card_number);
            tv_card_type = itemView.findViewById(R.id.tv_card_type);
            tv_current_balance = itemView.findViewById(R.id.tv_current_balance);
            tv_payment_method = itemView.findViewById(R.id.tv_payment_method);
            tv_response_message = itemView.findViewById(R.id.tv_response_message);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
