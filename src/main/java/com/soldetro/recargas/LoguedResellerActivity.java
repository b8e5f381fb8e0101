/*
 * A three-entry menu either loads the user list or the loads list from the web portal with the
 * session cookie passed in, or returns to the start screen. Both lists share one ListView and one
 * parser and differ only in adapter. _Users holds the names of the user list on screen, so tapping
 * a row opens that user's actions only while the user list is shown.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

// Reseller panel once logged in: its users and the loads it made (Repartos).
public class LoguedResellerActivity extends Activity {
	String UserName, PassWord, Cookies;
	String[] _Users = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logued_reseller);

		Bundle extras = getIntent().getExtras();
		UserName = extras.getString("UserName");
		PassWord = extras.getString("PassWord");
		Cookies = extras.getString("Cookies");

		ListView lvMenu = (ListView) findViewById(R.id.lvMenu);
		lvMenu.setAdapter(new drawerArrayAdapter(this, new String[] {"Usuarios", "Repartos", "Salir"}));
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the menu array: 0 users, 1 loads, anything else opens the start
				// screen and finishes this one.
				if (position == 0) {
					getList("getDeviceUsers.php", true);
				} else if (position == 1) {
					getList("getRepartos.php", false);
				} else {
					Intent i = new Intent();
					i.setClass(LoguedResellerActivity.this, StartMainActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
		((ListView) findViewById(R.id.lvData)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blocks taps while no user list is shown, including the loads list, where _Users
				// is empty.
				if (position >= _Users.length) {
					return;
				}
				Intent i = new Intent();
				i.putExtra("Cookies", Cookies);
				i.putExtra("UserName", _Users[position]);
				i.setClass(LoguedResellerActivity.this, UserActionsActivity.class);
				startActivity(i);
			}
		});
	}

	// Rows come as <user>+<value>+<state or kind>| ; users lists open the user's actions.
	private void getList(String page, final boolean users) {
		findViewById(R.id.PBLLoading).setVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Cookie", Cookies);
		// With redirects off a redirect is not followed; the library reports a status of 300 or
		// above through onFailure, which shows the invalid-session message.
		client.setEnableRedirects(false);
		client.get("https://sellers.portal.example/main/" + page, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				findViewById(R.id.PBLLoading).setVisibility(View.GONE);
				String[] rows = new String(response).split("\\|");
				String[] col1 = new String[0], col2 = new String[0], col3 = new String[0];
				for (String row : rows) {
					String[] data = row.split("\\+");
					// Rows with fewer than three '+' fields are skipped, e.g. an empty piece
					// between two '|'; fields beyond the third are ignored.
					if (data.length >= 3) {
						col1 = purchases.append(col1, data[0]);
						col2 = purchases.append(col2, data[1]);
						col3 = purchases.append(col3, data[2]);
					}
				}
				ListView lvData = (ListView) findViewById(R.id.lvData);
				if (users) {
					_Users = col1;
					lvData.setAdapter(new rowUsersArrayAdapter(LoguedResellerActivity.this, col1, col2, col3));
				} else {
					// Cleared so taps on loads rows are stopped by the length check in the row
					// listener.
					_Users = new String[0];
					lvData.setAdapter(new rowPurchasesSalesArrayAdapter(LoguedResellerActivity.this, col1, col2, col3));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				findViewById(R.id.PBLLoading).setVisibility(View.GONE);
				Toast.makeText(LoguedResellerActivity.this, "Sesión no válida, ingrese nuevamente", Toast.LENGTH_LONG).show();
			}
		});
	}
}
