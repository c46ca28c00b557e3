/*
 * Fills one list_wl1 row per entry with artist and title from indices 3 and 4 of the entry's
 * String array. A check-mark image gets its icon and background from indices 6 and 7. getView
 * inflates a fresh row on each call and tags the image with the row position.
 */
package de.th.mp3_djfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ArrayAdapterWL1 extends ArrayAdapter<String[]> {
    ImageView imgHacken;
    private final Context context;
    private final String[][] values;

    // Konstruktor für ArrayAdapter
    public ArrayAdapterWL1(Context context, String[][] values) {
        super(context, R.layout.list_wl1, values);
        this.context = context;
        this.values = values;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_wl1, parent, false);

        TextView txtv_Artist = rowView.findViewById(R.id.txtArtist);
        TextView txtv_Title = rowView.findViewById(R.id.txtTitle);
        imgHacken = rowView.findViewById(R.id.imgHacken);

        txtv_Artist.setText(values[position][3]);
        txtv_Title.setText(values[position][4]);

        // Index 6 equal to "nix" gives the empty icon on the primary colour; any other value gives
        // the check icon on green.
        if (values[position][6].equals("nix")) {
            imgHacken.setImageResource(R.drawable.keinhagen);
            imgHacken.setBackground(new ColorDrawable(context.getResources().getColor(R.color.primary)));
         }
        else {
            imgHacken.setImageResource(R.drawable.hagen);
            imgHacken.setBackground(new ColorDrawable(context.getResources().getColor(R.color.green)));
        }

        // This runs after the branch above, so any index-7 value other than "nix" replaces the
        // background with red but keeps the icon chosen there.
        if (!values[position][7].equals("nix")) imgHacken.setBackground(new ColorDrawable(context.getResources().getColor(R.color.red)));

        // The position is stored as text, e.g. "3", so a click handler must parse it to find the
        // entry.
        imgHacken.setTag("".concat("" + position));

        return rowView;
    }
}
