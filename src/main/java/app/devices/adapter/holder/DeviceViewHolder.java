/*
 * Fills a device discovery row with the name, MAC address and signal strength text, plus a
 * progress or thumbs-up indicator whose visibility depends on the device name and its secret.
 */
package app.devices.adapter.holder;

import android.view.View;

import app.devices.adapter.ItemClickListener;
import app.ui.binding.DeviceItemBinding;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.models.DiscoveredDevice;

public class DeviceViewHolder extends BaseViewHolder<DiscoveredDevice> {

    public static final int VIEW_TYPE_DEVICE = 0;
    public DeviceItemBinding binder;

    public DeviceViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
        binder = DeviceItemBinding.bind(v);
    }

    public void bind(DiscoveredDevice item, int position)
    {
        setItem(item, position);

        // A case-insensitive match on the placeholder name shows the localized unknown label
        // instead.
        if(item.getName().compareToIgnoreCase("(unknown)") == 0)
        {
            binder.deviceName.setText(R.string._unknown_);

        }
        else
        {
            binder.deviceName.setText(item.getName());

        }

        binder.mac.setText(item.getMacAddress());

        // The signal string resource is formatted with the RSSI value.
        binder.rssi.setText(itemView.getContext().getString(R.string.signal, item.getRssi()));


        // Matches one hardcoded address only to print a debug line; nothing in the row changes.
        if(item.getMacAddress().compareToIgnoreCase("00:00:5E:00:53:01") == 0)
        {
            System.out.println("la buena");
        }

        // For this one model name: a non-empty secret hides the progress indicator and shows the
        // thumbs up unless the secret is NONE, and with no secret the progress indicator shows
        // instead. Every other name hides both.
        if(item.getName().compareToIgnoreCase("Mi Smart Band 5") == 0)
        {

            if(item.getSecret() != null && item.getSecret().length() > 0)
            {
                if(item.getSecret().compareToIgnoreCase("NONE") == 0)
                {
                    binder.progress.setVisibility(View.GONE);
                    binder.thumbUp.setVisibility(View.GONE);
                }
                else
                {
                    binder.progress.setVisibility(View.GONE);
                    binder.thumbUp.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                binder.progress.setVisibility(View.VISIBLE);
                binder.thumbUp.setVisibility(View.GONE);

            }
        }
        else
        {
            binder.progress.setVisibility(View.GONE);
            binder.thumbUp.setVisibility(View.GONE);
        }
    }

}
