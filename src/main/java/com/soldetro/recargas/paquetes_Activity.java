/*
 * Shows the activity_paquetes list layout; Back sends the whole task to the background instead of
 * finishing, and pause and resume only call the superclass.
 */
package com.soldetro.recargas;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;

public class paquetes_Activity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paquetes);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
