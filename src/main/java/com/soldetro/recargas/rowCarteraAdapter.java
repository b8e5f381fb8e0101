/*
 * Turns four parallel string arrays (date, income, expense, balance) into list rows of the
 * rowcartera layout. The date array given to the superclass sets the row count.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class rowCarteraAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] date;
	  private final String[] Ingreso;
	  private final String[] Egreso;
	  private final String[] Saldo;
	  

	  public rowCarteraAdapter(Context context, String[] date, String[] Ingreso, String[] Egreso, String[] Saldo) {
	    super(context, R.layout.rowcartera, date);
	    this.context = context;
	    this.date = date;
	    this.Ingreso = Ingreso;
	    this.Egreso = Egreso;
	    this.Saldo = Saldo;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call, and convertView is not reused.
	    View rowView = inflater.inflate(R.layout.rowcartera, parent, false);
	    TextView textFecha = (TextView) rowView.findViewById(R.id.tLVFecha);
	    TextView textIngreso = (TextView) rowView.findViewById(R.id.tAbono);
	    TextView textEgreso = (TextView) rowView.findViewById(R.id.tPrestamo);
	    TextView textSaldo = (TextView) rowView.findViewById(R.id.tLVCartera);

	    
	    // The three amounts get a "$" prefix. If any array is shorter than the date array, the
	    // exception is caught and the row keeps whatever fields were set before it.
	    try
		{
			textFecha.setText(date[position]);
		    textIngreso.setText("$" + Ingreso[position]);
		    textEgreso.setText("$" + Egreso[position]);
		    textSaldo.setText("$" + Saldo[position]);
		}
		catch(Exception e)
		{
	    
		}
	    
	    return rowView;
	  }
	}
