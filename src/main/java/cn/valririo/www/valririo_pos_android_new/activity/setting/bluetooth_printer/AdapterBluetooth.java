/*
 * List adapter for bonded Bluetooth devices that marks the connected printer. The connected device
 * is read from the global socket only once, in the constructor, so callers create a new adapter or
 * call setConnectedDevice to refresh it. Each row shows the name or address, a printer or unknown
 * icon, and a selected or unchecked radio image.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.service.clientdisplay.PrintService;

import java.util.List;

public class AdapterBluetooth extends BaseAdapter {

    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;
    /**
     * A snapshot taken at construction; it does not follow later socket changes on its own.
     */
    private BluetoothDevice connectedDevice;

    public void setConnectedDevice(BluetoothDevice connectedDevice) {
        this.connectedDevice = connectedDevice;
        LogUtil2.logError("chl", "setConnectedDevice = " + connectedDevice);
    }

    public AdapterBluetooth(Context context, List<BluetoothDevice> devices) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        if (GlobalState.bluetoothSocket != null) {
            connectedDevice = GlobalState.bluetoothSocket.getRemoteDevice();
        } else {
            connectedDevice = null;
        }
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, while getItem and getView assume a non-null list and a
        // position within range.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice device = devices.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Each row is inflated once and then reused through the tag that holds its ViewHolder.
            convertView = inflater.inflate(R.layout.adapter_bluetooth_paired, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindDevice(device, connectedDevice);
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.icon_iv)
        ImageView iconIv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.select_iv)
        ImageView selectIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindDevice(BluetoothDevice device, BluetoothDevice connectedDevice) {
            String name = device.getName();
            // Devices with a null or empty name are shown by their address.
            if (name == null || name.equals("")) {
                nameTv.setText(device.getAddress());
            } else {
                nameTv.setText(name);
            }

            if (PrintService.isPrinter(device)) {
                iconIv.setImageResource(R.drawable.icon_printer);
            } else {
                iconIv.setImageResource(R.drawable.icon_unknown);
            }

            if (connectedDevice != null) {
                LogUtil2.logError("chl", "connectedDevice == >> " + connectedDevice);
                // Both must hold at bind time: the device equals the snapshot and the global
                // socket is still non-null, so clearing the socket unmarks the row on the next
                // redraw.
                if (connectedDevice.equals(device) && GlobalState.bluetoothSocket != null) {
                    selectIv.setActivated(true);
                    selectIv.setImageResource(R.drawable.radio_button_selected_checked);
                } else {
                    selectIv.setActivated(false);
                    selectIv.setImageResource(R.drawable.radio_button_unchecked);
                }
            } else {
                selectIv.setActivated(false);
                LogUtil2.logError("chl", "connectedDevice == null ");
                selectIv.setImageResource(R.drawable.radio_button_unchecked);
            }
        }
    }
}
