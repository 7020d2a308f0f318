package com.app.paythrough.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.paythrough.R;

import java.util.ArrayList;

/**
 * Rows of bonded Bluetooth devices, each with its name, address and a pair button. A tap on the
 * button reports the row's position to the listener, which indexes the same list it passed to
 * setData.
 */
public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<BluetoothDevice> mData = new ArrayList<>();
    private OnPairButtonClickListener mListener;

    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BluetoothDevice> data) {
        mData = data;
    }

    public void setListener(OnPairButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.bluetooth_device_list_item, parent, false);
        }
        TextView tv_device_name = view.findViewById(R.id.tv_device_name);
        TextView tv_device_address = view.findViewById(R.id.tv_device_address);
        TextView btn_pair = view.findViewById(R.id.btn_pair);

        BluetoothDevice device = mData.get(position);
        tv_device_name.setText(device.getName());
        tv_device_address.setText(device.getAddress());
        // A recycled row gets a new listener, so the position is always this row's.
        btn_pair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPairButtonClick(position);
                }
            }
        });
        return view;
    }

    public interface OnPairButtonClickListener {
        void onPairButtonClick(int position);
    }
}
