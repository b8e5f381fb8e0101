/*
 * Supplies rows for a spinner of spinnerAxModel items shown by the charges activity. The closed
 * view and each drop-down entry both come from getCustomView, which inflates spinneraxrow, copies
 * the model's name, value and number into its text views and resolves the icon drawable from the
 * name the model gives.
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

public class CustomAdapterAx extends ArrayAdapter<String> {
    private Activity          activity;
    private ArrayList data;
    LayoutInflater       inflater;
    public  Resources res;
    spinnerAxModel     tempValues = null;

    /**
     * Only a charges activity can build this adapter; the list goes to ArrayAdapter for the item
     * count and is kept in data for the casts in getCustomView.
     */
    public CustomAdapterAx(charges activitySpinner,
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

        // convertView is ignored, so every call inflates a new row; attachToRoot false uses the
        // parent's layout params without adding the row to it.
        View row = inflater.inflate(R.layout.spinneraxrow, parent, false);
        /***** Get each Model object from Arraylist ********/
        tempValues = (spinnerAxModel)data.get(position);
        TextView axName = (TextView)row.findViewById(R.id.taxName);
        TextView axValue = (TextView)row.findViewById(R.id.taxValue);
        TextView axNro = (TextView)row.findViewById(R.id.taxNro);
        ImageView axIcon = (ImageView)row.findViewById(R.id.taxIcon);

        axName.setText(tempValues.getAxName());
        axValue.setText(tempValues.getAxValor());
        axNro.setText(tempValues.getAxNro());

        // The model's icon is a drawable name in this package; a name "abc" looks up drawable/abc,
        // and getIdentifier returns 0 when no such drawable exists.
        int id = res.getIdentifier("com.soldetro.recargas:drawable/" + tempValues.getAxIcon(), null, null) ;
        axIcon.setImageResource(id);

        return row;
    }
}
