/*
 * Shows the logged-in seller's user and credit from the launching extras, and on each resume sends
 * a command 5 request through RecargasSocket. A one-second timer posts Timer_Tick to the UI
 * thread, and the tick acts only when LogInState is 3. A successful reply is appended to the local
 * credit table, then the newest row is read back to refresh the credit and update-time labels.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

// The account tab: user and credit, refreshed with command 5 and kept in the table credit.
public class Details extends Activity {
	public String Res = "";
	public int LogInState;
	String UName, Pass;
	DBRecordSet Records;
	Timer myTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		Bundle extras = getIntent().getExtras();
		UName = extras.getString("UName");
		Pass = extras.getString("Pass");
		((TextView) findViewById(R.id.lUName)).setText("Usuario: " + UName);
		((TextView) findViewById(R.id.lCredit)).setText("Saldo: $ " + extras.getString("Credit"));
		Records = new DBRecordSet(this);

		myTimer = new Timer();
		// Starts at once and repeats every 1000 ms until onDestroy cancels it; without the cancel
		// the timer thread would keep posting ticks after the screen is gone.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		RecargasSocket s = new RecargasSocket();
		s.Data = "o=&a=&p=&pt=&d=3&tkn=" + UName + "*" + Pass + "*5";
		s.vwDetails = this;
		s.wAct = 2;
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
			if (LogInState != 3) {
				return;
			}
			// Reset before handling, so each reply is processed once even though the tick fires
			// every second.
			LogInState = 0;
			// The -1 limit keeps trailing empty fields, e.g. "OK***RE605;15000;" gives three
			// parts; a null Res becomes [""], which fails the marker test below.
			String[] res = (Res == null ? "" : Res).split(";", -1);
			// The marker must sit after position 0: in "OK***RE605;15000" it is at index 2, while
			// a reply starting with it is ignored.
			if (res[0].indexOf("***RE605") > 0) {
				ContentValues reading = new ContentValues();
				reading.put("user", UName);
				reading.put("credit", res[1]);
				reading.put("lastupdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				Records.DB.insert("credit", null, reading);

				// The highest id is the row just inserted, so the labels show the stored credit
				// and timestamp.
				Records.Llamado("SELECT credit, lastupdate FROM credit ORDER BY id DESC LIMIT 1");
				Records.moveNext();
				((TextView) findViewById(R.id.lCredit)).setText("Saldo: $ " + Records.Fields("credit"));
				((TextView) findViewById(R.id.lLastUpdate)).setText("Actualizado: " + Records.Fields("lastupdate"));
			}
		}
	};

	public void openCartera(View view) {
		Intent i = new Intent();
		i.setClass(this, CarteraUsuarios.class);
		i.putExtra("UNameC", UName);
		i.putExtra("PassC", Pass);
		startActivity(i);
	}
}
