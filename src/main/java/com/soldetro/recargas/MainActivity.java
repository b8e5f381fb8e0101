/*
 * logIn sends the typed user and password as a command 5 request through RecargasSocket, and a
 * one-second timer posts Timer_Tick to the UI thread to pick up the answer once LogInState becomes
 * 1. A reply carrying the success marker opens the swipe screen with the user, password and
 * returned credit; otherwise the label shows the reply's second field or a connection error.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

// Seller's log in: command 5 answers the credit of a right user and password.
public class MainActivity extends Activity {
	public String Res = "";
	public int LogInState;
	String UName, Pass;
	Timer myTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, 1000);
	}

	public void logIn(View view) {
		// Without an active network no request is sent and the spinner stays hidden.
		if (!isConnected()) {
			((TextView) findViewById(R.id.lUP)).setText("No hay Conexión a Internet");
			return;
		}
		UName = ((EditText) findViewById(R.id.tUName)).getText().toString();
		Pass = ((EditText) findViewById(R.id.tPass)).getText().toString();
		findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lUP)).setText("");
		Res = "";
		RecargasSocket s = new RecargasSocket();
		s.Data = "o=&a=&p=&pt=&d=3&tkn=" + UName + "*" + Pass + "*5";
		s.vwMain = this;
		s.wAct = 0;
		s.execute((View) null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myTimer.cancel();
	}

	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if (LogInState != 1) {
				return;
			}
			LogInState = 0;
			findViewById(R.id.PBLLoading).setVisibility(View.GONE);
			String[] res = (Res == null ? "" : Res).split(";", -1);
			// Three outcomes: the marker after index 0, e.g. "OK***RE605;15000", passes 15000 as
			// credit; a reply with a second field but no marker shows that field; a reply without
			// ';' shows the connection error.
			if (res[0].indexOf("***RE605") > 0) {
				Intent i = new Intent();
				i.putExtra("UName", UName);
				i.putExtra("Pass", Pass);
				i.putExtra("Credit", res[1]);
				i.setClass(MainActivity.this, mainswipe.class);
				startActivity(i);
			} else if (res.length > 1) {
				((TextView) findViewById(R.id.lUP)).setText(res[1]);
			} else {
				((TextView) findViewById(R.id.lUP)).setText("Error de Conexión con el Servidor");
			}
		}
	};

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// False both when no network is active and when the active one is not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
