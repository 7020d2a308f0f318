/*
 * Serves a filterable list of electricity providers with prefix search on the name. getView draws
 * each provider's name and position. The Filter returned by getFilter rebuilds the shown list from
 * allProviders on each query. The results arrive through ArrayAdapter's clear and add, which edit
 * the list passed to the constructor, because ArrayAdapter keeps that list as its backing store.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.ElectricityProviderModel;

import java.util.ArrayList;

public class ElectricityProviderAdapter extends ArrayAdapter<ElectricityProviderModel> {

    /**
     * providers is the constructor's list, the same one ArrayAdapter shows and edits. suggestions
     * holds the matches from the latest filter run.
     */
    ArrayList<ElectricityProviderModel> providers, allProviders, suggestions;

    public ElectricityProviderAdapter(Context context, ArrayList<ElectricityProviderModel> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.providers = objects;
        // allProviders is a fixed copy of the full set, so each search filters everything instead
        // of only the last results.
        this.allProviders = new ArrayList<ElectricityProviderModel>(objects);
        this.suggestions = new ArrayList<ElectricityProviderModel>(objects);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // getItem reads the adapter's current, possibly filtered, list, so position refers to the
        // rows shown and not to allProviders.
        ElectricityProviderModel electricityProviderModel = getItem(position);

        // A row is inflated only when there is no view to reuse. Otherwise the old row is filled
        // in again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.electricity_list_view, parent, false);
        }

        TextView providerNameLbl = convertView.findViewById(R.id.tv_provider_name);
        TextView providerPositionLbl = convertView.findViewById(R.id.tv_provider_position);

        // Name and position are filled only when the flag is "0", in any case; otherwise they are
        // emptied, so a reused row shows nothing of its last provider. getIsblock must not be null.
        if (electricityProviderModel.getIsblock().equalsIgnoreCase("0")){

            if (providerNameLbl != null) {
                providerNameLbl.setText(electricityProviderModel.getName());
            }
            if (providerPositionLbl != null) {
                providerPositionLbl.setText(electricityProviderModel.getProviderPosition());
            }

        } else {
            providerNameLbl.setText("");
            providerPositionLbl.setText("");
        }

        return convertView;
    }

    Filter myFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the text used for a chosen suggestion. It is the same name the prefix search
            // checks.
            return ((ElectricityProviderModel) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // Each run fills its own list, since performFiltering runs on a worker thread
                // while publishResults reads an earlier run's list on the UI thread.
                suggestions = new ArrayList<ElectricityProviderModel>();

                for (ElectricityProviderModel provider : allProviders) {
                    // Case-insensitive prefix match on the name: typing "wes" matches "West Grid"
                    // but not "North West Grid". getName must not return null.
                    if (provider.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(provider);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null query gives results with count 0, which publishResults ignores.
                return new Filter.FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ElectricityProviderModel> filterList = (ArrayList<ElectricityProviderModel>) results.values;
            // Only non-empty results replace the list. A query that matches nothing leaves the
            // previous rows in place.
            if (results != null && results.count > 0) {
                clear();
                try {
                    for (ElectricityProviderModel c : filterList) {
                        add(c);
                        notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return myFilter;
    }
}
