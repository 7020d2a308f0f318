/*
 * Lists recharge circle names inside a dialog that the caller supplies. Tapping a row copies that
 * circle's name into the caller's TextView and dismisses the dialog, so the adapter's only outputs
 * are that text and the dismissal.
 */
package com.app.paythrough.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.RechargeCircleListModal;

import java.util.ArrayList;

public class RechargeCircleListAdapter extends RecyclerView.Adapter<RechargeCircleListAdapter.ViewHolder>{


    Context context;
    ArrayList<RechargeCircleListModal> circle_array_item_list;
    TextView tv_circle;
    Dialog dialogPopup;

    /**
     * tv_circle and dialogPopup belong to the calling screen; the adapter only writes text into
     * the first and dismisses the second.
     */
    public RechargeCircleListAdapter(Context context, ArrayList<RechargeCircleListModal> circle_array_item_list, TextView tv_circle, Dialog dialogPopup) {
        this.context = context;
        this.circle_array_item_list = circle_array_item_list;
        this.tv_circle = tv_circle;
        this.dialogPopup = dialogPopup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_circle_name.setText(circle_array_item_list.get(position).getCircleName());
        holder.ll_circle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is written before the dialog is dismissed, so the caller's field
                // already shows the chosen circle when the dialog closes.
                tv_circle.setText(circle_array_item_list.get(position).getCircleName());
                dialogPopup.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per circle in the list passed to the constructor.
        return circle_array_item_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_circle_name;
        LinearLayout ll_circle_view;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_circle_name = itemView.findViewById(R.id.tv_circle_name);
            ll_circle_view = itemView.findViewById(R.id.ll_circle_view);

        }
    }
}
