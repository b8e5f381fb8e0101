/*
 * Supplies rows for a spinner of spinnerOperatorsModel items shown by the charges activity.
 * getView and getDropDownView both delegate to getCustomView, which inflates spinneroperatorrow,
 * writes the operator's name and id into two text views and sets an icon looked up by the drawable
 * name stored in the model.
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

public class CustomAdapterOperators extends ArrayAdapter<String> {
    private Activity          activity;
    private ArrayList data;
    LayoutInflater       inflater;
    public  Resources res;
    spinnerOperatorsModel     tempValues = null;

    /**
     * Only a charges activity can create it; the list goes to ArrayAdapter for the count and is
     * kept in data for the casts below.
     */
    public CustomAdapterOperators(charges activitySpinner,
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

        // A new row is inflated on every call because convertView is never reused; attachToRoot
        // false keeps the row out of the parent.
        View row = inflater.inflate(R.layout.spinneroperatorrow, parent, false);
        /***** Get each Model object from Arraylist ********/
        tempValues = (spinnerOperatorsModel)data.get(position);
        TextView tName = (TextView)row.findViewById(R.id.toperName);
        TextView tId = (TextView)row.findViewById(R.id.toperID);
        ImageView tOpIcon = (ImageView)row.findViewById(R.id.toperIcon);

        tName.setText(tempValues.getOperatorName());
        tId.setText(tempValues.getOperID());


        // getIdentifier takes the fully qualified "package:drawable/name" form, so the model's
        // icon must be a bare drawable name; it returns 0 when no drawable matches.
        int id = res.getIdentifier("com.soldetro.recargas:drawable/" + tempValues.getOpIcon(), null, null) ;
        tOpIcon.setImageResource(id);

        return row;
    }
}
