/*
 * Shows the support menu as a list of service cards and opens the matching support screen when a
 * card is tapped. Each bind sets the card's label from the model, picks an icon by row position
 * and shows a block overlay for entries flagged as blocked. Tapping a blocked card only shows an
 * error toast. Otherwise the service id selects the screen to open, and the current screen is
 * finished so it leaves the back stack.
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
import com.app.paythrough.activity.support.SupportFetchTicket;
import com.app.paythrough.activity.support.SupportHelper;
import com.app.paythrough.activity.support.SupportTicketCreate;
import com.app.paythrough.model.SupportDashboardModel;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;

public class SupportDashboardAdapter extends RecyclerView.Adapter<SupportDashboardAdapter.ViewHolder>
{

    Context context;

    ArrayList<SupportDashboardModel> support_array_item_list;

    /**
     * context is used to start activities and is cast to Activity on click, so it must be an
     * Activity instance.
     */
    public SupportDashboardAdapter(Context context, ArrayList<SupportDashboardModel> support_array_item_list)
    {

        this.context = context;
        this.support_array_item_list = support_array_item_list;

    }

    @NonNull
    @Override
    public SupportDashboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card_item_view, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {

        holder.service_name.setText(support_array_item_list.get(position).getServiceType());

        // Icons follow the row position, not the service id: row 0 gets help, 1 create, 2 fetch,
        // and any later row reuses the create icon.
        if (position == 0)
        {
            holder.service_image.setImageResource(R.drawable.ic_help_ticket);
        }
        else if (position == 1)
        {
            holder.service_image.setImageResource(R.drawable.ic_create_ticket);
        }
        else if (position == 2)
        {
            holder.service_image.setImageResource(R.drawable.ic_fetch_ticket);
        }
        else
        {
            holder.service_image.setImageResource(R.drawable.ic_create_ticket);
        }

        // getIsBlock must not return null. Only the exact string "1" marks a blocked service;
        // anything else, such as "0", counts as open.
        if (support_array_item_list.get(position).getIsBlock().equals("1"))
        {

            holder.block_layout.setVisibility(View.VISIBLE);

        }
        else
        {

            holder.block_layout.setVisibility(View.GONE);

        }

        // A new listener is set on each bind, replacing the one left on this row from its previous
        // item.
        holder.ll_item.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The block flag is checked again at tap time, so a blocked card never navigates
                // even though its overlay is only visual.
                if (support_array_item_list.get(position).getIsBlock().equals("1"))
                {

                    CustomToast.getErrorToast(context, "This service is currently not available for you");

                }
                else if (support_array_item_list.get(position).getServiceId().equals("1"))
                {

                    // Service id "1" opens the help screen. The slide animation replaces the
                    // default transition, and finish drops this screen so back does not return to
                    // it. Ids other than 1, 2 or 3 fall through every branch and the tap does
                    // nothing.
                    context.startActivity(new Intent(context, SupportHelper.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();

                }
                else if (support_array_item_list.get(position).getServiceId().equals("2"))
                {

                    // Service id "2" opens ticket creation with the same transition and finish.
                    context.startActivity(new Intent(context, SupportTicketCreate.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();

                }
                else if (support_array_item_list.get(position).getServiceId().equals("3"))
                {

                    // Service id "3" opens ticket lookup the same way.
                    context.startActivity(new Intent(context, SupportFetchTicket.class));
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

    /**
     * Holds the card label, the icon, the block overlay and the clickable root row.
     */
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
