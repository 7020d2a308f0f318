/*
 * Feeds a list of support services to a list-style widget, showing each service's name in a
 * one-line row.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.SupportServiceModel;

import java.util.ArrayList;

public class SupportServiceAdapter extends BaseAdapter
{

    Context context;

    ArrayList<SupportServiceModel> supportServiceModelArrayList;

    /**
     * The list is sized in getCount and read by index in getView, so it must not be null.
     */
    public SupportServiceAdapter(Context context, ArrayList<SupportServiceModel> supportServiceModelArrayList)
    {

        this.context = context;
        this.supportServiceModelArrayList = supportServiceModelArrayList;
    }

    @Override
    public int getCount()
    {

        return supportServiceModelArrayList.size();

    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {

        // Inflated against the parent for its layout parameters, without attaching it. The row
        // layout must contain tv_service_name.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_service_support, viewGroup, false);

        TextView serviceName = itemView.findViewById(R.id.tv_service_name);

        // i comes from the widget and ranges from 0 to getCount minus one.
        serviceName.setText(supportServiceModelArrayList.get(i).getServiceName());

        return itemView;

    }

}
