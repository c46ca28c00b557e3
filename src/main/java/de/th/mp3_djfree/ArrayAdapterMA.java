/*
 * Fills one list_ma row per entry from fixed indices of that entry's String array. Eight text
 * fields get placeholders when a value is missing. A check-mark background and a favourite icon
 * are chosen from indices 13 and 14. Both images are tagged with the row position, so a click on
 * them can be traced back to its entry.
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

public class ArrayAdapterMA extends ArrayAdapter<String[]> {
    /**
     * These hold the views of the row built most recently; each getView call overwrites them.
     */
    ImageView imgHacken, imgFavorit;
    private final Context context;
    /**
     * Rows indexed by list position; each inner array needs at least 15 entries, since getView
     * reads indices 4 through 14.
     */
    private final String[][] values;

    // Konstruktor
    public ArrayAdapterMA(Context context, String[][] values) {
        super(context, R.layout.list_ma, values);
        this.context = context;
        this.values = values;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, hence the suppressed
        // ViewHolder lint warning.
        View rowView = inflater.inflate(R.layout.list_ma, parent, false);

        TextView txtv_Spielzeit = rowView.findViewById(R.id.txtSpielzeit);
        TextView txtv_Bitrate = rowView.findViewById(R.id.txtBitrate);
        TextView txtv_Artist = rowView.findViewById(R.id.txtArtist);
        TextView txtv_Title = rowView.findViewById(R.id.txtTitle);
        TextView txtv_Year = rowView.findViewById(R.id.txtYear);
        TextView txtv_Genre = rowView.findViewById(R.id.txtGenre);
        TextView txtv_Album = rowView.findViewById(R.id.txtAlbum);
        TextView txtv_Kommentar = rowView.findViewById(R.id.txtKommentar);
        imgHacken = rowView.findViewById(R.id.imgHacken);
        imgFavorit = rowView.findViewById(R.id.imgFavorit);

        // einzelne Listitems, fehlende Werte durch Platzhalter ersetzen
        String Spielzeit = values[position][4];
        // Null, empty, "0" and the literal text "null" all count as missing; e.g. a play time of
        // "0" shows as "??:??".
        if ((Spielzeit == null) || (Spielzeit.equals("0") || Spielzeit.equals("null") || Spielzeit.isEmpty())) Spielzeit = "??:??";
        txtv_Spielzeit.setText(Spielzeit);
        String Bitrate = values[position][5];
        // The unit is always appended, so a missing bitrate reads "? kbps" and "320" reads "320
        // kbps".
        if ((Bitrate == null) || (Bitrate.equals("0") || Bitrate.equals("null") || Bitrate.isEmpty())) Bitrate = "?";
        txtv_Bitrate.setText(Bitrate + " kbps");
        String Artist = values[position][7];
        if ((Artist == null) || (Artist.equals("0") || Artist.equals("null") || Artist.isEmpty())) Artist = "Artist: ?";
        txtv_Artist.setText(Artist);
        String Title = values[position][8];
        if ((Title == null) || (Title.equals("0") || Title.equals("null") || Title.isEmpty())) Title = "Title: ?";
        txtv_Title.setText(Title);
        String Album = values[position][9];
        if ((Album == null) || (Album.equals("0") || Album.equals("null") || Album.isEmpty())) Album = "Album: ?";
        txtv_Album.setText(Album);
        String Year = values[position][10];
        if ((Year == null) || (Year.equals("0") || Year.equals("null") || Year.isEmpty())) Year = "Year: ?";
        txtv_Year.setText(Year);
        String Genre = values[position][11];
        if ((Genre == null) || (Genre.equals("0") || Genre.equals("null") || Genre.isEmpty())) Genre = "Genre: ?";
        txtv_Genre.setText(Genre);
        String Kommentar = values[position][12];
        if ((Kommentar == null) || (Kommentar.equals("0") || Kommentar.equals("null") || Kommentar.isEmpty())) Kommentar = "Comment: ?";
        txtv_Kommentar.setText(Kommentar);

        String Hacken = values[position][13]; //nix oder ja
        String Favorit = values[position][14]; //nein oder ja

        // Only "nix" gives the primary-coloured background; any other value at index 13 gives
        // green.
        if (Hacken.equals("nix")) imgHacken.setBackground(new ColorDrawable(context.getResources().getColor(R.color.primary)));
        else imgHacken.setBackground(new ColorDrawable(context.getResources().getColor(R.color.green)));
        // The tag is the position as a String, e.g. "7" for the eighth row, so it must be parsed
        // back to an int before use as an index.
        imgHacken.setTag("".concat("" + position)); //Position merken

        // Only "nein" shows the empty favourite icon; any other value, e.g. "ja", shows the filled
        // one.
        if (Favorit.equals("nein")) imgFavorit.setImageResource(R.drawable.favorit_no_36);
        else imgFavorit.setImageResource(R.drawable.favorit_yes_36);
        imgFavorit.setTag("".concat("" + position)); //Position merken

        return rowView;
    }
}
