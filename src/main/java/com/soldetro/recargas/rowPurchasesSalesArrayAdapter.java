/*
 * Lists user name, credit and state from three parallel arrays in the rowrepartos layout. The user
 * name array sets the row count.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class rowPurchasesSalesArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] UName;
	  private final String[] Credit;
	  private final String[] State;
	  

	  public rowPurchasesSalesArrayAdapter(Context context, String[] UName, String[] Credit, String[] State) {
	    super(context, R.layout.rowrepartos, UName);
	    this.context = context;
	    this.UName = UName;
	    this.Credit = Credit;
	    this.State = State;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated per call. The values go in unprefixed and without a try block,
	    // so the credit and state arrays must be at least as long as the user name array.
	    View rowView = inflater.inflate(R.layout.rowrepartos, parent, false);
	    TextView textUN = (TextView) rowView.findViewById(R.id.lUserName);
	    TextView textCredit = (TextView) rowView.findViewById(R.id.lCredit);
	    TextView textState = (TextView) rowView.findViewById(R.id.lState);
	    
	    textUN.setText(UName[position]);
	    textCredit.setText(Credit[position]);
	    textState.setText(State[position]);
	    
	    return rowView;
	  }
	}
