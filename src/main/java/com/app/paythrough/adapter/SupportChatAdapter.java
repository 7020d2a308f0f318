/*
 * Lays out a support chat as a RecyclerView list with one row per ChatModel, using a single row
 * layout that holds both a client bubble and a server bubble. Each bind reads the entry's cmt id
 * to pick which bubble to show and hides the other one. It then fills the visible bubble's message
 * and timestamp. The list is held by reference, so entries the caller adds appear once the adapter
 * is notified.
 */
package com.app.paythrough.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.ChatModel;

import java.util.ArrayList;

public class SupportChatAdapter extends RecyclerView.Adapter<SupportChatAdapter.ViewHolder>
{

    Context context;

    /**
     * Chat entries in display order. getItemCount reports its size, so it must not be null.
     */
    ArrayList<ChatModel> arrListComment;

    Activity activity;

    /**
     * Kept as a field but rewritten at the start of every bind, so it only holds the sender of the
     * most recently bound row.
     */
    String usertype = "";

    public SupportChatAdapter(Context context, ArrayList<ChatModel> arrListComment, Activity activity)
    {

        this.context = context;
        this.arrListComment = arrListComment;
        this.activity = activity;

    }

    @NonNull
    @Override
    public SupportChatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_chart_card_items_server, parent, false);

        return new ViewHolder(view);

    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {

        // getCmtId is compared against the fixed words client and server to choose the bubble.
        usertype = arrListComment.get(position).getCmtId();

        if (usertype.equals("client"))
        {

            // Client messages use the user bubble and its own date view. The server bubble is
            // hidden so a recycled row never shows both.
            holder.ll_server.setVisibility(View.GONE);
            holder.ll_user.setVisibility(View.VISIBLE);

            holder.tv_user_message_text.setText(arrListComment.get(position).getCmtMessage());
            holder.tv_date_time.setText(arrListComment.get(position).getCmtCreatedAt());

        }
        else if (usertype.equals("server"))
        {

            // Server messages mirror the client case with the server bubble. A sender value other
            // than client or server matches neither branch, which leaves the recycled row's
            // visibility and text as they were.
            holder.ll_user.setVisibility(View.GONE);
            holder.ll_server.setVisibility(View.VISIBLE);

            holder.tv_message_text.setText(arrListComment.get(position).getCmtMessage());
            holder.tv_date_time_server.setText(arrListComment.get(position).getCmtCreatedAt());

        }

    }


    @Override
    public int getItemCount()
    {
        return arrListComment.size();
    }

    /**
     * Looks up every view in the row layout once. Only the two bubbles, the two message views and
     * the two date views are used when binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv_message_text, tv_user_message_text, tv_date_time_server, tv_date_time;

        ImageView userImg, serverImg;

        LinearLayout ll_ballon_lay, ll_message_copy, ll_msg, ll_user, ll_server, ll_text;

        public ViewHolder(View view)
        {

            super(view);

            tv_message_text = view.findViewById(R.id.tv_message_text);
            tv_user_message_text = view.findViewById(R.id.tv_user_message_text);
            tv_date_time_server = view.findViewById(R.id.tv_date_time_server);
            tv_date_time = view.findViewById(R.id.tv_date_time);

            userImg = view.findViewById(R.id.userImg);
            serverImg = view.findViewById(R.id.serverImg);

            ll_ballon_lay = view.findViewById(R.id.ll_ballon_lay);
            ll_message_copy = view.findViewById(R.id.ll_message_copy);
            ll_msg = view.findViewById(R.id.ll_msg);

            ll_user = view.findViewById(R.id.ll_user);
            ll_server = view.findViewById(R.id.ll_server);
            ll_text = view.findViewById(R.id.ll_text);

        }

    }

}
