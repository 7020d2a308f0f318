/*
 * Supplies bank suggestions to an autocomplete view, with rows from bank_list_view showing the
 * name, id and IIN. The filter matches a case-insensitive prefix of the bank name against
 * allBanks, a copy taken at construction, and then replaces the adapter's items with the matches.
 * convertResultToString makes a chosen suggestion appear as its bank name in the text field.
 */
package com.app.paythrough.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.model.BankListModel;

import java.util.ArrayList;

public class BankListAdapter extends ArrayAdapter<BankListModel> {

    /**
     * The same list the caller passed in, so filtering changes the caller's list too.
     */
    ArrayList<BankListModel> banks;
    ArrayList<BankListModel> allBanks;
    ArrayList<BankListModel> suggestions;

    public BankListAdapter(Context context, ArrayList<BankListModel> banks) {
        super(context, android.R.layout.simple_list_item_1, banks);
        this.banks = banks;
        // allBanks is a fixed copy used as the source for every search. clear() and add() in
        // publishResults change the adapter's list, which is the same list the caller passed in.
        allBanks = new ArrayList<BankListModel>(banks);
        // Starts as a full copy and is swapped for a new list on every non-null filter run.
        suggestions = new ArrayList<BankListModel>(banks);
    }
    /**
     * Reuses convertView when one is given. The three text views are looked up on every call, and
     * missing ones are skipped by the null checks.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // getItem reads the adapter's current, possibly filtered, contents rather than allBanks.
        BankListModel bankListModel = getItem(position);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.bank_list_view, parent, false);
        }
        TextView tv_bank_name = view.findViewById(R.id.tv_bank_name);
        TextView tv_bank_id = view.findViewById(R.id.tv_bank_id);
        TextView tv_bank_iin = view.findViewById(R.id.tv_bank_iin);
        if (tv_bank_name != null) {
            tv_bank_name.setText(bankListModel.getBankName());
        }
        if (tv_bank_id != null) {
            tv_bank_id.setText(bankListModel.getBankId());
        }
        if (tv_bank_id != null) {
            tv_bank_iin.setText(bankListModel.getBankIIN());
        }

        return view;
    }
    Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Runs when a suggestion is picked; it returns the name alone, not the id or IIN.
            BankListModel bankListModel = (BankListModel) resultValue;
            return bankListModel.getBankName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: "ab" matches "Abc Bank" and "ABX" but not "The Abc Bank", since both sides
            // are lowercased and only the start is compared. A null constraint returns empty
            // results.
            if (constraint != null) {
                suggestions = new ArrayList<BankListModel>();
                for (BankListModel bank : allBanks) {
                    if (bank.getBankName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(bank);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<BankListModel> filterList = (ArrayList<BankListModel>) results.values;

            // Results with a count of 0, from a null constraint or no match, are ignored, so the
            // adapter keeps its previous items.
            if (results != null && results.count > 0) {
                // Clearing is safe because the search source is allBanks, which is a separate copy
                // that clear() does not touch.
                clear();
                try {
                    for (BankListModel bank : filterList) {
                        add(bank);
                        notifyDataSetChanged();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return myFilter;
    }



}
