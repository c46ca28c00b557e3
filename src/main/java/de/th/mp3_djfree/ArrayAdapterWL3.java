/*
 * Fills one list_wl3 row per entry with a name, two counts and a date from the first three fields
 * of the entry's String array. The delete image is tagged with the row position, so a click on it
 * identifies the entry.
 */
package de.th.mp3_djfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrayAdapterWL3 extends ArrayAdapter<String[]> {
    ImageView imgDel;
    DateFormat dateFormatter;
    private final Context context;
    private final String[][] values;


    //konstruktor für ArrayAdapter
    public ArrayAdapterWL3(Context context, String[][] values) {
        super(context, R.layout.list_wl3, values);
        this.context = context;
        this.values = values;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_wl3, parent, false);

        TextView txtv_Name = rowView.findViewById(R.id.txtName);
        TextView txtv_Datum = rowView.findViewById(R.id.txtDatum);
        TextView txtv_AnzTitel = rowView.findViewById(R.id.txtAnzTitel);

        imgDel = rowView.findViewById(R.id.imgDelete);

        // Field 0 must be at least four characters long, because its last four are cut off; e.g.
        // "set01.txt" shows as "set01".
        String value = values[position][0];

        // Name ohne die letzten 4 Zeichen (Dateiendung)
        txtv_Name.setText(value.substring(0, value.length() - 4));

        value = values[position][1];
        // Field 1 holds two counts joined by "#"; "12#3" is shown as "#12 | #3", and both parts
        // must be present.
        String[] splits = value.split("#");
        txtv_AnzTitel.setText("#" + splits[0] + " | #" + splits[1]);

        value = values[position][2];
        // Field 2 is an epoch time in milliseconds, shown as a medium-length date in the device's
        // default locale.
        Date netDate = new Date(Long.parseLong(value));
        dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        txtv_Datum.setText(dateFormatter.format(netDate));

        imgDel.setTag("".concat("" + position));

        return rowView;
    }
}
