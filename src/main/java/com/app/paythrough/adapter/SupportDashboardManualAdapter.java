/*
 * Provides the same card menu as the other support dashboard, but for the manual support flow,
 * offering ticket creation and ticket lookup. Each bind labels the card, sets an icon by position
 * and toggles the block overlay. A tap on a blocked card shows an error toast. A tap on an open
 * card starts the screen chosen by its service id and finishes the current one.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.support_manual.SupportCreateTicketManual;
import com.app.paythrough.activity.support_manual.SupportFetchTicketManual;
import com.app.paythrough.model.SupportDashboardModel;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class SupportDashboardManualAdapter extends RecyclerView.Adapter<SupportDashboardManualAdapter.ViewHolder>
{

    Context context;

    ArrayList<SupportDashboardModel> support_array_item_list;

    /**
     * context is cast to Activity when a card is tapped, so it must be an Activity.
     */
    public SupportDashboardManualAdapter(Context context, ArrayList<SupportDashboardModel> support_array_item_list)
    {

        this.context = context;
        this.support_array_item_list = support_array_item_list;

    }

    @NonNull
    @Override
    public SupportDashboardManualAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_item_view, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        holder.service_name.setText(support_array_item_list.get(position).getServiceType());

        // Positions map to icons: 0 gets create, 1 fetch, and any later row falls back to the
        // create icon, whichever service the row holds.
        if (position == 0)
        {
            holder.service_image.setImageResource(R.drawable.ic_create_ticket);
        }
        else if (position == 1)
        {
            holder.service_image.setImageResource(R.drawable.ic_fetch_ticket);
        }
        else
        {
            holder.service_image.setImageResource(R.drawable.ic_create_ticket);
        }

        // Only the exact string "1" shows the overlay, and getIsBlock must not return null.
        if (support_array_item_list.get(position).getIsBlock().equals("1"))
        {

            holder.block_layout.setVisibility(View.VISIBLE);

        }
        else
        {

            holder.block_layout.setVisibility(View.GONE);

        }

        // position is captured when the row is bound and used to read the model again at tap time.
        holder.ll_item.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Blocked entries stop at the toast, before any service-id check.
                if (support_array_item_list.get(position).getIsBlock().equals("1"))
                {

                    CustomToast.getErrorToast(context, "This service is currently not available for you");

                }
                else if (support_array_item_list.get(position).getServiceId().equals("1"))
                {

                    // Here service id "1" opens manual ticket creation, whereas in the other
                    // dashboard "1" is the help screen. Ids other than 1 and 2 leave the tap
                    // without effect.
                    context.startActivity(new Intent(context, SupportCreateTicketManual.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();

                }
                else if (support_array_item_list.get(position).getServiceId().equals("2"))
                {

                    // Service id "2" opens manual ticket lookup with the same slide transition and
                    // finish.
                    context.startActivity(new Intent(context, SupportFetchTicketManual.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();

                }

            }

        });

    }

    @Override
    public int getItemCount()
    {
        return support_array_item_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView service_name;
        ImageView service_image;
        LinearLayout block_layout, ll_item;

        public ViewHolder(View view)
        {

            super(view);

            service_name = view.findViewById(R.id.service_name);
            service_image = view.findViewById(R.id.service_image);
            block_layout = view.findViewById(R.id.block_layout);
            ll_item = view.findViewById(R.id.ll_item);

        }

    }

}
