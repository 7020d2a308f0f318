/*
 * Shows recharge plans inside a dialog that the caller supplies, with each plan's price, plan
 * type, validity and talk time. Pressing a plan's select view copies its price into the caller's
 * amount TextView, stores its id in the static AppData.planId, and dismisses the dialog. The
 * chosen plan is therefore known elsewhere only through that static field.
 */
package com.app.paythrough.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.model.RechargeFetchPlanModel;

import java.util.ArrayList;

public class RechargeFetchPlanAdapter extends RecyclerView.Adapter<RechargeFetchPlanAdapter.ViewHolder>{


    Context context;
    ArrayList<RechargeFetchPlanModel> plan_array_item_list;
    TextView tv_amount;
    Dialog dialogPopup;

    public RechargeFetchPlanAdapter(Context context, ArrayList<RechargeFetchPlanModel> plan_array_item_list, TextView tv_amount, Dialog dialogPopup) {
        this.context = context;
        this.plan_array_item_list = plan_array_item_list;
        this.tv_amount = tv_amount;
        this.dialogPopup = dialogPopup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_price.setText(plan_array_item_list.get(position).getPrice());
        holder.tv_plan_type.setText(plan_array_item_list.get(position).getPlanType());
        holder.tv_validity.setText(plan_array_item_list.get(position).getValidity());
        // The description view shows the plan's talk time.
        holder.tv_description.setText(plan_array_item_list.get(position).getTalkTime());
        holder.btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount field receives the price string as it is, for example "199", the same
                // text shown in tv_price.
                tv_amount.setText(plan_array_item_list.get(position).getPrice());
                // AppData.planId is static and shared across the app; each selection overwrites
                // it, so only the last plan picked is kept.
                AppData.planId = plan_array_item_list.get(position).getId();
                // Dismissal comes after both the amount and the plan id are set, so both are in
                // place when the dialog closes.
                dialogPopup.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return plan_array_item_list.size();
    }

    /**
     * Holds the five views looked up once per inflated row; btn_select is a TextView that acts as
     * the select button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_plan_type;
        TextView tv_price;
        TextView tv_validity;
        TextView btn_select;
        TextView tv_description;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_plan_type = itemView.findViewById(R.id.tv_plan_type);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_validity = itemView.findViewById(R.id.tv_validity);
            btn_select = itemView.findViewById(R.id.btn_select);
            tv_description = itemView.findViewById(R.id.tv_description);
        }
    }
}
