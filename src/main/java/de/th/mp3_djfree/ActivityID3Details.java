/*
 * Builds an HTML report for one MP3 file and shows it in a WebView under a toolbar; the file path
 * is read from the application-wide Global object at creation. File info and MPEG header fields
 * come first, then an ID3v1 section, an ID3v2 section and an album image summary, each added only
 * when that tag or image is present. Text taken from the file name and tags is HTML-escaped before
 * it is inserted.
 */
package de.th.mp3_djfree;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import com.nononsenseapps.filepicker.ActivityLayouts;

import java.io.File;
import java.io.IOException;

public class ActivityID3Details extends AppCompatActivity  {
    Global VarGlobal;
    WebView webView;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id3details);

        this.VarGlobal = (Global) getApplicationContext();
        // Only on API level 36 and above are system-bar margins applied to the root layout.
        if (Build.VERSION.SDK_INT >= 36)
            ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_id3);
        initToolBar();
        this.webView = findViewById(R.id.webView); //Webview
        // The WebView must be looked up before this call, because the report is written into it.
        id3TagDetail(VarGlobal.getid3DetailPath());
    }

    /** Toolbar initialisieren */
    public void initToolBar(){
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("ID3Tag-Details");
        setSupportActionBar(toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        this.toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());

    }

    /** Text fuer die HTML-Ausgabe maskieren */
    private static String html(Object value) {
        // String.valueOf turns a null tag field into the text "null", so an empty field shows as
        // that word rather than throwing.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /** ID3Tag-Detail */
    public void id3TagDetail(String id3Path) {
        StringBuilder idTags  = new StringBuilder();
        // The document and table are opened here, but the closing tags are appended and the page
        // is loaded only for an existing .mp3 file; in every other case the WebView stays empty.
        idTags.append("<!DOCTYPE html><head><style>body {background-color: #000000; color: #FFAB00;}</style></head><body><table><tr><th><u>File-Info</u></th></tr><tr><td>Filename:</td><td>");
        try {
            File file = new File(id3Path);
            if (file.exists()){
                String fileName = file.getName();
                String pathName = file.getParent();
          // The extension test ignores case, so "Song.MP3" passes; other files produce no output
          // at all.
          if (fileName.toLowerCase().endsWith(".mp3")){
            // Size is in decimal megabytes: 3,456,789 bytes / 1,000,000 = 3.456789, formatted as
            // "3.46". The default locale decides the decimal separator, so it may be a comma.
            String fileSize = String.format("%.2f", file.length()/1000000.0);
            Mp3File mp3file = new Mp3File(id3Path);
            // Numbers and YES/NO flags go in unescaped because they cannot contain markup. The
            // custom-tag row negates its test but swaps the labels, so YES still means a custom
            // tag is present.
            idTags.append(html(fileName)).append("</td></tr><tr><td>Directory:</td><td>").append(html(pathName)).append("</td></tr><tr><td>Filesize:</td><td>").append(fileSize).append(" MB</td></tr><tr><th><u>Header-Info</u></th></tr><tr><td>Duration:</td><td>").append(mp3file.getLengthInSeconds())
                    .append(" sec</td></tr><tr><td>Bitrate:</td><td>").append(mp3file.getBitrate()).append(" kbps ").append((mp3file.isVbr() ? "(VBR)" : "(CBR)")).append("</td></tr><tr><td>SampleRate:</td><td>").append(mp3file.getSampleRate()).append(" Hz</td></tr><tr><td>Layer:</td><td>")
                    .append(html(mp3file.getLayer())).append("</td></tr><tr><td>ChannelMode:</td><td>").append(html(mp3file.getChannelMode())).append("</td></tr><tr><td>Version:</td><td>").append(html(mp3file.getVersion())).append("</td></tr><tr><td>ID3v1 tag?:</td><td>")
                    .append((mp3file.hasId3v1Tag() ? "YES" : "NO")).append("</td></tr><tr><td>ID3v2 tag?:</td><td>").append((mp3file.hasId3v2Tag() ? "YES" : "NO")).append("</td></tr><tr><td>Custom tag?:</td><td>").append((!mp3file.hasCustomTag() ? "NO" : "YES"))
                    .append("</td></tr>");
            if (mp3file.hasId3v1Tag()) {
                ID3v1 id3v1Tag = mp3file.getId3v1Tag();
                // The numeric genre code is appended raw, and its text description is escaped and
                // shown in brackets after it.
                idTags.append("<tr><th><u>ID3v1Tag</u></th></tr><tr><td>Track:</td><td>").append(html(id3v1Tag.getTrack())).append("</td></tr><tr><td>Artist:</td><td>").append(html(id3v1Tag.getArtist())).append("</td></tr><tr><td>Title:</td><td>").append(html(id3v1Tag.getTitle()))
                        .append("</td></tr><tr><td>Album:</td><td>").append(html(id3v1Tag.getAlbum())).append("</td></tr><tr><td>Year:</td><td>").append(html(id3v1Tag.getYear())).append("</td></tr><tr><td>Genre:</td><td>").append(id3v1Tag.getGenre()).append(" (")
                        .append(html(id3v1Tag.getGenreDescription())).append(")</td></tr><tr><td>Comment:</td><td>").append(html(id3v1Tag.getComment())).append("</td></tr>");
            }
            if (mp3file.hasId3v2Tag()) {
                ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                idTags.append("<tr><th><u>ID3v2Tag</u></th></tr><tr><td>Track:</td><td>").append(html(id3v2Tag.getTrack())).append("</td></tr><tr><td>Artist:</td><td>").append(html(id3v2Tag.getArtist())).append("</td></tr><tr><td>Title:</td><td>").append(html(id3v2Tag.getTitle()))
                        .append("</td></tr><tr><td>Album:</td><td>").append(html(id3v2Tag.getAlbum())).append("</td></tr><tr><td>Year:</td><td>").append(html(id3v2Tag.getYear())).append("</td></tr><tr><td>Genre:</td><td>").append(id3v2Tag.getGenre()).append(" (")
                        .append(html(id3v2Tag.getGenreDescription())).append(")</td></tr><tr><td>Comment:</td><td>").append(html(id3v2Tag.getComment())).append("</td></tr><tr><td>Composer:</td><td>").append(html(id3v2Tag.getComposer())).append("</td></tr><tr><td>Publisher:</td><td>")
                        .append(html(id3v2Tag.getPublisher())).append("</td></tr><tr><td>Original-Artist:</td><td>").append(html(id3v2Tag.getOriginalArtist())).append("</td></tr><tr><td>Album-Artist:</td><td>").append(html(id3v2Tag.getAlbumArtist())).append("</td></tr><tr><td>Copyright:</td><td>")
                        .append(html(id3v2Tag.getCopyright())).append("</td></tr><tr><td>Url:</td><td>").append(html(id3v2Tag.getUrl())).append("</td></tr><tr><td>Encoder:</td><td>").append(html(id3v2Tag.getEncoder())).append("</td></tr>");
                byte[] imageData = id3v2Tag.getAlbumImage();
                if (imageData != null) {
                    // Image size is in decimal kilobytes: 45,600 bytes / 1000 gives "45.60".
                    String imageSize = String.format("%.2f", imageData.length/1000.0);
                    idTags.append("<tr><th><u>Album-Image</u></th></tr><tr><td>Datasize:</td><td>").append(imageSize).append(" KB</td></tr><tr><td>ImageMimeType:</td><td>").append(html(id3v2Tag.getAlbumImageMimeType())).append("</td></tr>");
                }
            }
                idTags.append("</table></body></html>");
                // The finished page is passed with a null base URL and UTF-8 encoding, so
                // non-ASCII tag text is kept.
                webView.loadDataWithBaseURL(null, idTags.toString(), "text/html", "utf-8", null);
            }
          }
        } catch (IOException | UnsupportedTagException | InvalidDataException e2) {
          // A file that cannot be read or parsed only prints a stack trace; the page is never
          // loaded, so the screen stays blank.
          e2.printStackTrace(System.out);
        }
    }



}
