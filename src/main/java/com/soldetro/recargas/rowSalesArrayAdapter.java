/*
 * Renders sales rows from six parallel arrays, with phone, amount and operator, date, reference,
 * and a status icon. The phones array sets the number of rows.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class rowSalesArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] phones;
	  private final String[] oper;
	  private final String[] amount;
	  private final String[] date;
	  private final String[] ref;
	  private final String[] state;
	  

	  public rowSalesArrayAdapter(Context context, String[] phones, String[] oper, String[] amount, String[] date, String[] ref, String[] state) {
	    super(context, R.layout.rowsales, phones);
	    this.context = context;
	    this.phones = phones;
	    this.oper = oper;
	    this.amount = amount;
	    this.date = date;
	    this.ref = ref;
	    this.state = state;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Every call inflates a new rowsales view. Each array is read at the same position, so all
	    // must be at least as long as phones.
	    View rowView = inflater.inflate(R.layout.rowsales, parent, false);
	    TextView textPhones = (TextView) rowView.findViewById(R.id.lamrec);
	    TextView textDetail = (TextView) rowView.findViewById(R.id.ltyper);
	    TextView textDate = (TextView) rowView.findViewById(R.id.ldater);
	    TextView textRef = (TextView) rowView.findViewById(R.id.lref);
	    ImageView Icon = (ImageView) rowView.findViewById(R.id.icon);
	    
	    textPhones.setText(phones[position]);
	    // Builds the detail text, for example amount 50 and operator X give "  $ 50 - X".
	    textDetail.setText("  $ " + amount[position] + " - " + oper[position]);
	    textDate.setText(date[position]);
	    textRef.setText("Ref: " + ref[position]);
	    
	    // Any "1" in the state picks the ok icon, so "10" shows ok while "0" or "" shows no.
	    if(state[position].indexOf("1") >= 0)
	    {
	    	 Icon.setImageResource(R.drawable.ok);
	    }
	    else
	    {
	    	 Icon.setImageResource(R.drawable.no);
	    }
	    
	    return rowView;
	  }
	}
