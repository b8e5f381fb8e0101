/*
 * Builds drawer rows by inflating rowdrawer for each position, putting StrNme[position] into
 * mnName and setting the icon. Positions 0 to 5 all get the ok drawable; higher positions keep the
 * layout's own icon. A new row is inflated on every call, and convertView is not reused.
 */
package com.soldetro.recargas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class drawerArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] StrNme;

	public drawerArrayAdapter(Context context, String[] StrNme) {
		super(context, R.layout.rowdrawer, StrNme);
		this.context = context;
		this.StrNme = StrNme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rowdrawer, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.mnName);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		textView.setText(StrNme[position]);
		switch (position) {
		case 0:
			imageView.setImageResource(R.drawable.ok);
			break;
		case 1:
			imageView.setImageResource(R.drawable.ok);
			break;
		case 2:
			imageView.setImageResource(R.drawable.ok);
			break;
		case 3:
			imageView.setImageResource(R.drawable.ok);
			break;
		case 4:
			imageView.setImageResource(R.drawable.ok);
			break;
		case 5:
			imageView.setImageResource(R.drawable.ok);
			break;
		}

		return rowView;
	}
}
