/*
 * One button opens the seller log in above this screen; the other opens the reseller log in and
 * finishes this screen, so back does not return to it.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class StartMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_main);
	}

	public void openRecargas(View view) {
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		startActivity(i);
	}

	public void openReseller(View view) {
		Intent i = new Intent();
		i.setClass(this, ResellerActivity.class);
		startActivity(i);
		finish();
	}
}
