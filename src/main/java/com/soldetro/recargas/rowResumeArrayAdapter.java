/*
 * Builds summary rows from parallel type, date and message arrays. The type decides how each row
 * is labelled.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class rowResumeArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  private final String[] Type;
	  private final String[] Fecha;
	  private final String[] Mensaje;
	  

	  public rowResumeArrayAdapter(Context context, String[] Type, String[] Fecha, String[] Mensaje) {
	    super(context, R.layout.rowresume, Type);
	    this.context = context;
	    this.Type = Type;
	    this.Fecha = Fecha;
	    this.Mensaje = Mensaje;
	    
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new rowresume view is inflated for every position. The three fields are also printed
	    // to standard output.
	    View rowView = inflater.inflate(R.layout.rowresume, parent, false);
	    TextView textDate = (TextView) rowView.findViewById(R.id.lDate);
	    TextView textTotal = (TextView) rowView.findViewById(R.id.lTotal);
	    
	    System.out.println("Debud Data 1: " + Type[position]);
	    System.out.println("Debud Data 2: " + Fecha[position]);
	    System.out.println("Debud Data 3: " + Mensaje[position]);
	    // "TTL" is tested first and matches anywhere in the string: TTL rows show date and message
	    // raw, and REP rows get "Fecha: " and "Total: $ " prefixes. Any other type shows a fixed
	    // data-error text with "ap404".
	    if(Type[position].indexOf("TTL") > -1)
	    {
	    	textDate.setText(Fecha[position]);
	    	textTotal.setText(Mensaje[position]);
	    }
	    else
	    if(Type[position].indexOf("REP") > -1)
	    {
	    	textDate.setText("Fecha: " + Fecha[position]);
	    	textTotal.setText("Total: $ " + Mensaje[position]);
	    }
	    else
	    {
	    	textDate.setText("Error de Datos...");
	    	textTotal.setText("ap404");
	    }
	    
	    return rowView;
	  }
	}
