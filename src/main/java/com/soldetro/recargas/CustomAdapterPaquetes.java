/*
 * Supplies rows for a spinner of spinnerPaquetesModel items shown by the charges activity. Both
 * the closed spinner and its drop-down rows are built by getCustomView, which inflates
 * spinnerpaquetesrow, fills the name, value and number text views from the model and looks up the
 * icon drawable by the name the model gives.
 */
package com.soldetro.recargas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapterPaquetes extends ArrayAdapter<String> {
    private Activity          activity;
    private ArrayList data;
    LayoutInflater       inflater;
    public  Resources res;
    spinnerPaquetesModel     tempValues = null;

    /**
     * Only a charges activity can create this adapter; the list is given to ArrayAdapter for the
     * count and kept in data for the casts in getCustomView.
     */
    public CustomAdapterPaquetes(charges activitySpinner,
                               int textViewResourceId,
                               ArrayList objects,
                               Resources resLocal
    )
    {
        super( activitySpinner, textViewResourceId, objects );
        activity      = activitySpinner;
        data          = objects;
        res           = resLocal;
        inflater = ( LayoutInflater )activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }

    // Builds the row view for the given position
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Ignores convertView, so each call inflates a fresh row; attachToRoot false applies the
        // parent's layout params without attaching the row.
        View row = inflater.inflate(R.layout.spinnerpaquetesrow, parent, false);
        /***** Get each Model object from Arraylist ********/
        tempValues = (spinnerPaquetesModel)data.get(position);
        TextView paqName = (TextView)row.findViewById(R.id.tpaqName);
        TextView paqValue = (TextView)row.findViewById(R.id.tpaqValue);
        TextView paqNro = (TextView)row.findViewById(R.id.tpaqNro);
        ImageView paqIcon = (ImageView)row.findViewById(R.id.tpaqIcon);

        paqName.setText(tempValues.getPaqName());
        paqValue.setText(tempValues.getPaqValor());
        paqNro.setText(tempValues.getPaqNro());


        // The icon value is a bare drawable name resolved inside this package, e.g. "abc" becomes
        // drawable/abc; getIdentifier returns 0 when nothing matches.
        int id = res.getIdentifier("com.soldetro.recargas:drawable/" + tempValues.getPaqIcon(), null, null) ;
        paqIcon.setImageResource(id);

        return row;
    }
}
