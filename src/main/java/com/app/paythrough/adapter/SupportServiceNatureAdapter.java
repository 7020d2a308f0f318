/*
 * Feeds a list of problem natures to a list-style widget, showing each entry's description in a
 * single-line row built from the same row layout as the service list.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.SupportServiceNatureModel;

import java.util.ArrayList;

public class SupportServiceNatureAdapter extends BaseAdapter
{

    Context context;

    ArrayList<SupportServiceNatureModel> supportServiceNatureModelArrayList;

    /**
     * The list is sized in getCount and read by index in getView, so it must not be null.
     */
    public SupportServiceNatureAdapter(Context context, ArrayList<SupportServiceNatureModel> supportServiceNatureModelArrayList)
    {

        this.context = context;
        this.supportServiceNatureModelArrayList = supportServiceNatureModelArrayList;

    }

    @Override
    public int getCount()
    {

        return supportServiceNatureModelArrayList.size();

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

        // Inflated against the parent for its layout parameters without attaching it, so the row
        // layout must contain tv_service_name.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_service_support, viewGroup, false);

        TextView serviceName = itemView.findViewById(R.id.tv_service_name);

        // The row shows the problem-nature description text, and i ranges from 0 to getCount minus
        // one.
        serviceName.setText(supportServiceNatureModelArrayList.get(i).getProblemNatureDescription());

        return itemView;

    }

}
