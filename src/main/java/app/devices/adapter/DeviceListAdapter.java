/*
 * Shows discovered devices in a RecyclerView by inflating the device row layout for each holder
 * and binding the item at each position into it.
 */
package app.devices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.adapter.holder.DeviceViewHolder;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.models.DiscoveredDevice;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseListAdapter<DiscoveredDevice> {


    public DeviceListAdapter( ArrayList<DiscoveredDevice> listItems, ItemClickListener listener) {
        super(listItems,listener, R.layout.device_discovery_item_layout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        // The listener is read from the weak reference when the holder is created; if it has
        // already been collected, the holder gets null and its clicks do nothing.
        return new DeviceViewHolder(v,listenerRef.get());
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder vh = (DeviceViewHolder) holder;
        vh.bind(items.get(position), position);

    }

}
