/*
 * Shows per-user portfolio rows: user name, "Cartera" amount and days overdue, from three parallel
 * arrays. The user name array sets the row count.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class rowUsersCarteraArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] UName;
	  private final String[] Cartera;
	  private final String[] Mora;
	  

	  public rowUsersCarteraArrayAdapter(Context context, String[] UName, String[] Cartera, String[] Mora) {
	    super(context, R.layout.rowcarterausers, UName);
	    this.context = context;
	    this.UName = UName;
	    this.Cartera = Cartera;
	    this.Mora = Mora;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh rowcarterausers view is inflated for each position, and convertView is not
	    // reused.
	    View rowView = inflater.inflate(R.layout.rowcarterausers, parent, false);
	    TextView textUN = (TextView) rowView.findViewById(R.id.lUserName);
	    TextView textCartera = (TextView) rowView.findViewById(R.id.lCartera);
	    TextView textMora = (TextView) rowView.findViewById(R.id.lMora);
	    
	    // Reads the same position from all three arrays without a guard, so Cartera and Mora must
	    // be at least as long as UName.
	    textUN.setText(UName[position]);
	    textCartera.setText("Cartera: $ " + Cartera[position]);
	    textMora.setText("D\u00edas Mora: " + Mora[position]);

	    return rowView;
	  }
	}
