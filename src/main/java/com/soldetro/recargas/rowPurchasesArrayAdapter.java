/*
 * Turns parallel amount, date and type arrays into rowpurchases rows; the amount array sets how
 * many rows the list has.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class rowPurchasesArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] amount;
	  private final String[] date;
	  private final String[] type;
	  

	  public rowPurchasesArrayAdapter(Context context, String[] amount, String[] date, String[] type) {
	    super(context, R.layout.rowpurchases, amount);
	    this.context = context;
	    this.amount = amount;
	    this.date = date;
	    this.type = type;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Each call inflates a fresh row and ignores convertView.
	    View rowView = inflater.inflate(R.layout.rowpurchases, parent, false);
	    TextView textAmount = (TextView) rowView.findViewById(R.id.lamrec);
	    TextView textDate = (TextView) rowView.findViewById(R.id.ldater);
	    TextView textType = (TextView) rowView.findViewById(R.id.ltyper);
	    
	    
	    // Amount is shown as "$ " plus the value, and date gets a trailing space. An index past a
	    // shorter array is caught, leaving the later fields at their layout defaults.
	    try
		{
		    textAmount.setText("$ " + amount[position]);
		    textDate.setText(date[position] + " ");
		    textType.setText(type[position]);
		}
		catch(Exception e)
		{
	    
		}
	    
	    return rowView;
	  }
	}
