/*
 * Discovery state lives in the scanning flag. onCreateView wires the toggle to startDiscovery and
 * stopDiscovery, and both end in showState, which redraws the button, spinner and hint from that
 * flag. Scan results enter through processScanResult, which keeps one list entry per MAC address.
 * The first sighting of a band named BAND_NAME starts an asynchronous secret request, whose
 * callback stores the secret and redraws that row. The list is shared with the adapter, so every
 * change to it is followed by a matching notify call.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.retrofit.ServerResponse;

import app.devices.adapter.DeviceListAdapter;
import app.devices.adapter.ItemClickListener;
import app.ui.binding.FragmentDiscoveryBinding;

import java.util.ArrayList;

/**
 * The scanner screen: the toggle starts and stops Bluetooth discovery, found devices are listed
 * once each, and a tap on a row hands the device to MainActivityV2 for pairing.
 */
public class BleScanFragment extends Fragment implements ItemClickListener {
    /**
     * Compared case-insensitively with a newly found device's name to decide whether its secret is
     * requested.
     */
    public static final String BAND_NAME = "Mi Smart Band 5";

    public FragmentDiscoveryBinding binding;
    /**
     * The same list instance is given to the adapter, so every add or update here must be followed
     * by a notify call on the adapter.
     */
    public final ArrayList<DiscoveredDevice> devices = new ArrayList<>();
    public DeviceListAdapter adapter;
    /**
     * Becomes true only when startDiscovery reports that discovery started; stopDiscovery and
     * onDestroyView set it back to false.
     */
    public boolean scanning;

    public static BleScanFragment newInstance() {
        return new BleScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDiscoveryBinding.inflate(getLayoutInflater(), container, false);
        adapter = new DeviceListAdapter(devices, this);
        binding.discoveredDevicesList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.discoveredDevicesList.setAdapter(adapter);
        binding.toggleButton.setOnClickListener(v -> {
            // The flag decides the toggle's effect, so a second tap undoes the first.
            if (scanning) stopDiscovery(); else startDiscovery();
        });
        showState();
        return binding.getRoot();
    }

    public void startDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, only the hint changes; scanning keeps its value and
        // showState is not called.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            binding.searchHint.setText(R.string.bluetooth_disabled);
            return;
        }
        // startDiscovery returns false when discovery cannot start, which leaves scanning false
        // and the button still offering to start.
        scanning = bluetoothAdapter.startDiscovery();
        showState();
    }

    public void stopDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
        scanning = false;
        showState();
    }

    public void showState() {
        binding.toggleButton.setButtonText(scanning ? R.string.stop_scan : R.string.start_scan);
        binding.discoverProgress.setVisibility(scanning ? View.VISIBLE : View.GONE);
        binding.searchHint.setText(scanning ? R.string.searching : R.string.press_to_search);
    }

    /** A device reported by discovery (ACTION_FOUND). */
    public void onDeviceFoundWithoutServices(BluetoothDevice device, int rssi) {
        // The int RSSI is narrowed to short; typical values such as -60 are unchanged.
        processScanResult(device, (short) rssi, null);
    }

    /** A device reported with its services (ACTION_UUID): added once, or updated in place. */
    public void processScanResult(BluetoothDevice device, short rssi, ParcelUuid[] uuids) {
        // Results that arrive before onCreateView has made the binding are ignored.
        if (device == null || binding == null) return;
        for (int i = 0; i < devices.size(); i++) {
            DiscoveredDevice known = devices.get(i);
            // Matching by MAC ignores case, so "AA:BB" and "aa:bb" are the same device and the
            // entry is refreshed instead of duplicated.
            if (known.getMacAddress().equalsIgnoreCase(device.getAddress())) {
                known.setDevice(device);
                known.setRssi(rssi);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        DiscoveredDevice found = new DiscoveredDevice(device, rssi);
        devices.add(found);
        // The new entry is last, so for a third device the inserted index is 2.
        adapter.notifyItemInserted(devices.size() - 1);
        // This runs only for a new entry, because updates return earlier, so each band in the list
        // is asked for its secret once.
        if (BAND_NAME.equalsIgnoreCase(found.getName())) {
            requestSecret(found);
        }
    }

    /** The server's secret for a band: its data on success, "NONE" when it has none or fails. */
    public void requestSecret(DiscoveredDevice found) {
        RetrofitCommonCalls.getSecret(getContext(), found, new RetrofitCommonCalls.CommonCallListener() {
            @Override
            public void onSuccess(Object object) {
                ServerResponse<?> response = (ServerResponse<?>) object;
                // The data is used only when status is 1 and data is non-null; any other reply
                // gives "", which the next line turns into "NONE".
                String secret = response.status == 1 && response.data != null ? response.data.toString() : "";
                found.setSecret(secret.isEmpty() ? "NONE" : secret);
                refresh(found);
            }

            @Override
            public boolean onError(Throwable t) {
                found.setSecret("NONE");
                refresh(found);
                return true;
            }
        });
    }

    public void refresh(DiscoveredDevice found) {
        // If the device is no longer in the list (index -1), no row is notified.
        int index = devices.indexOf(found);
        if (index >= 0 && adapter != null) adapter.notifyItemChanged(index);
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // Discovery is cancelled before the handover, because a running Bluetooth discovery slows
        // down the connection that follows.
        stopDiscovery();
        ((MainActivityV2) getActivity()).onDeviceSelected((DiscoveredDevice) item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone here, so the discovery is cancelled without calling showState.
        if (scanning) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
            scanning = false;
        }
    }
}
