/*
 * Lists card balance enquiry records in a RecyclerView, one card per entry. Each card shows the
 * card holder, card number and type, RRN, merchant reference, wallet balance, payment method,
 * amount and response message. onBindViewHolder writes these fields with their text labels. The
 * response message then decides whether the status strip and the message text are drawn green or
 * red.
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
import com.app.paythrough.model.MposBalanceEnquiryReportListingModel;

import java.util.ArrayList;

public class MPosBalanceEnquiryReportListingAdapter extends RecyclerView.Adapter<MPosBalanceEnquiryReportListingAdapter.ViewHolder> {
    Context context;
    ArrayList<MposBalanceEnquiryReportListingModel> arrlistTransactionDetails;

    /**
     * Stores only the context; arrlistTransactionDetails stays null under this constructor.
     */
    public MPosBalanceEnquiryReportListingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the eleven views of one row, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_transaction_status_bg;
        TextView tv_date, tv_rrn, tv_mrchant_ref_no, tv_card_holder_name, tv_card_number, tv_card_type, tv_current_balance, tv_payment_method, tv_response_message, tv_amount;



        public ViewHolder(View view) {
            super(view);
            ll_transaction_status_bg = view.findViewById(R.id.ll_transaction_status_bg);
            tv_date = view.findViewById(R.id.tv_date);
            tv_rrn = view.findViewById(R.id.tv_rrn);
            tv_mrchant_ref_no = view.findViewById(R.id.tv_mrchant_ref_no);
            tv_card_holder_name = view.findViewById(R.id.tv_card_holder_name);
            tv_card_number = view.findViewById(R.id.tv_card_number);
            tv_card_type = view.findViewById(R.id.tv_card_type);
            tv_current_balance = view.findViewById(R.id.tv_current_balance);
            tv_payment_method = view.findViewById(R.id.tv_payment_method);
            tv_response_message = view.findViewById(R.id.tv_response_message);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear after the owner notifies
     * the adapter.
     */
    public MPosBalanceEnquiryReportListingAdapter(Context context, ArrayList<MposBalanceEnquiryReportListingModel> arrlistTransactionDetails) {
        this.context = context;
        this.arrlistTransactionDetails = arrlistTransactionDetails;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reports_mpos_balance_enquiry_listing_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.tv_date.setText(arrlistTransactionDetails.get(position).getDate());
        // Labelled fields are the prefix plus the raw value with no formatting. A null value shows
        // as text through concatenation, e.g. "RRN: null". The card holder name and card number
        // are shown exactly as received.
        holder.tv_rrn.setText("RRN: " + arrlistTransactionDetails.get(position).getRrn());
        holder.tv_mrchant_ref_no.setText("M-REF Ref: " + arrlistTransactionDetails.get(position).getMarchantRefNo());
        holder.tv_card_holder_name.setText(arrlistTransactionDetails.get(position).getCardHolderName());
        holder.tv_card_number.setText(arrlistTransactionDetails.get(position).getCardNumber());
        holder.tv_card_type.setText("Card Type: " + arrlistTransactionDetails.get(position).getCardType());
        // The balance is labelled "Wallet:" and the payment method "Service:", so the screen
        // labels differ from the getter names.
        holder.tv_current_balance.setText("Wallet: " + arrlistTransactionDetails.get(position).getCurrentBalance());
        holder.tv_payment_method.setText("Service: " + arrlistTransactionDetails.get(position).getPaymentMethod());
        holder.tv_response_message.setText(arrlistTransactionDetails.get(position).getResponseMessage());
        // For example, an amount of 1000 is shown as "Rs: 1000 /-".
        holder.tv_amount.setText("Rs: " + arrlistTransactionDetails.get(position).getAmount() + " /-");



        // Exact match that ignores case: "Success" or "SUCCESS" gives green (#00AF00), and any
        // other message, such as "Declined", gives red. Both branches set both colours, so a
        // recycled row never keeps the previous entry's colour. getResponseMessage must not return
        // null.
        if (arrlistTransactionDetails.get(position).getResponseMessage().equalsIgnoreCase("Success")){
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#00AF00"));
            holder.tv_response_message.setTextColor(Color.parseColor("#00AF00"));
        }
        else {
            holder.ll_transaction_status_bg.setBackgroundColor(Color.parseColor("#FF0000"));
            holder.tv_response_message.setTextColor(Color.parseColor("#FF0000"));
        }

    }

    @Override
    public int getItemCount() {
        // One card per list entry.
        return arrlistTransactionDetails.size();
    }
}
