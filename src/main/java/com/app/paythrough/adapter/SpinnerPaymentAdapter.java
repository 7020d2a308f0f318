/*
 * Supplies the rows of a spinner of payment-mode names, inflating one caller-given layout for both
 * the closed spinner and its drop-down list. Both view methods reuse a recycled row through a
 * ViewHolder stored as the view's tag and write the name at the requested position. They differ
 * only in the row's image, which is visible in the closed spinner and gone in the drop-down.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.paythrough.R;

import java.util.ArrayList;

public class SpinnerPaymentAdapter extends ArrayAdapter<String> {

    /**
     * The same list object handed to the superclass, read directly by position when binding rows.
     */
    ArrayList<String> list;
    private Activity activity;
    /**
     * The layout resource inflated for every row. It must contain views with ids name and
     * imgSpinner, or the holder fields end up null.
     */
    private int textViewResourceId;

    /**
     * objects is a raw list whose elements are read back as String, so it must hold only strings.
     */
    public SpinnerPaymentAdapter(Activity activity, int textViewResourceId,  ArrayList objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.textViewResourceId = textViewResourceId;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes either from a fresh inflation or from the tag on a recycled view, so
        // the id lookups run once per row view.
        SpinnerPaymentAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // Get the layout inflater
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate the layout
            convertView = inflater.inflate(textViewResourceId, null, true);
            holder = new SpinnerPaymentAdapter.ViewHolder();
            // Get the TextView object
            holder.paymentModeName = convertView.findViewById(R.id.name);
            holder.imgSpinner = convertView.findViewById(R.id.imgSpinner);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        String name = list.get(position);
        holder.paymentModeName.setText(name);
        // Set on every bind because a recycled view may come from the drop-down path, where the
        // image was hidden.
        holder.imgSpinner.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SpinnerPaymentAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // Get the layout inflater
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate the layout
            convertView = inflater.inflate(textViewResourceId, null, true);
            holder = new SpinnerPaymentAdapter.ViewHolder();
            // Get the TextView object
            holder.paymentModeName = convertView.findViewById(R.id.name);
            holder.imgSpinner = convertView.findViewById(R.id.imgSpinner);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        String name = list.get(position);
        holder.paymentModeName.setText(name);
        // Hidden on every bind so drop-down rows show only the name, even when they reuse a view
        // whose image was made visible.
        holder.imgSpinner.setVisibility(View.GONE);
        return convertView;

    }
    /**
     * Caches the two child views of a row so recycled views skip the id lookups.
     */
    static class ViewHolder {
        TextView paymentModeName;
        ImageView imgSpinner;
    }

}
