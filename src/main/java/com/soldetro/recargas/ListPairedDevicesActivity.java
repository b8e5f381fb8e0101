/*
 * Fills a list with each bonded device's name and address, or one placeholder row when there is no
 * adapter or no bonded device, and returns the tapped device's address as an OK result.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// Lists the bonded Bluetooth devices; the chosen one's address goes back as extra "MAC".
public class ListPairedDevicesActivity extends ListActivity {
	/**
	 * Addresses in the same order as the visible rows, so a row position indexes its address
	 * directly.
	 */
	ArrayList<String> Macs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> Names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				Names.add(device.getName() + "\n" + device.getAddress());
				Macs.add(device.getAddress());
			}
		}
		if (Names.isEmpty()) {
			Names.add("No hay dispositivos emparejados");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The placeholder row has no address, so tapping it leaves the screen open without a
		// result.
		if (position >= Macs.size()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("MAC", Macs.get(position));
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
