package tw.com.jalmerex.FIGapp;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices for the receipt printer. A tap returns RESULT_OK with the
 * device's address in "device_address", which connectionSettings stores under BT印單機.
 */
public class DeviceListActivity extends ListActivity {
	/**
	 * Filled in the same order as the list rows, so a row's position also indexes its address
	 * here.
	 */
	private final ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		// Only bonded devices are listed. With none bonded, the list is empty and nothing can be
		// chosen.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			names.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list shows "name\naddress", but only the bare address is returned.
		setResult(RESULT_OK, new Intent().putExtra("device_address", addresses.get(position)));
		finish();
	}
}
