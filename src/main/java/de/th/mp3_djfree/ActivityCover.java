package de.th.mp3_djfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the album image of the file whose path is held in Global, polling every 2 seconds so the
 * picture follows track changes while the screen is visible.
 */
public class ActivityCover extends AppCompatActivity {
    Global VarGlobal;
    Timer timerCover;
    ImageView imageView;
    /**
     * Last path shown; a new image is loaded only when the path in Global differs from this one.
     */
    String CoverPfadAlt = "";
    String CoverPfadNeu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        VarGlobal = (Global) getApplicationContext();
        imageView = findViewById(R.id.imageViewC);
        imageView.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
    }


    /** Timer-Aufruf auf dem UI-Thread ausfuehren */
    private void TimerCoverMethod() {
        // Timer tasks run on the timer's own thread, and views may only be touched on the UI
        // thread, so the work is posted there.
        this.runOnUiThread(Timer_Co);
    }

    /** Cover neu laden, wenn sich der Cover-Pfad (Global) geaendert hat */
    private final Runnable Timer_Co = new Runnable() {
        public void run() {
            CoverPfadNeu = VarGlobal.getid3CoverPath();
            // equals is called on the new path, so getid3CoverPath() must not return null here.
            if (!CoverPfadNeu.equals(CoverPfadAlt)) {
                CoverPfadAlt = CoverPfadNeu;
                id3TagDetail(VarGlobal.getid3CoverPath());
            }
        }
    };

    /** ID3Tag-Detail */
    public void id3TagDetail(String id3Path) {
        try {
            // A missing file, a file that cannot be parsed, a file without an ID3v2 tag or an image
            // that cannot be decoded all fall back to the default drawable.
            if (new File(id3Path).exists()) {
            Mp3File mp3file = new Mp3File(id3Path);
            if (mp3file.hasId3v2Tag()) {
                ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                byte[] imageData = id3v2Tag.getAlbumImage();
                if (imageData != null) {
                    // decodeByteArray returns null for data it cannot decode, hence the check
                    // below.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.mp3dj1);
                    }
                } else {
                    imageView.setImageResource(R.drawable.mp3dj1);
                }
            } else {
                imageView.setImageResource(R.drawable.mp3dj1);
            }
          } else {
            imageView.setImageResource(R.drawable.mp3dj1);
          }
        } catch (IOException | UnsupportedTagException | InvalidDataException e2) {
            e2.printStackTrace(System.out);
            imageView.setImageResource(R.drawable.mp3dj1);
        }
    }


    /** Start, Resume --> Timer scharf */
    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is created on each resume because a cancelled Timer cannot be scheduled
        // again. One left from a pause without a stop is cancelled first.
        if (timerCover != null) timerCover.cancel();
        timerCover = new Timer();
        timerCover.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerCoverMethod();
            }
        }, 0, 2000); // sofort starten, dann alle 2 Sekunden
    }


    /** Stop --> Timer stoppen */
    @Override
    public void onStop() {
        super.onStop();
        // Stops polling and ends the timer thread; CoverPfadAlt keeps its value, so after
        // returning the image reloads only if the path changed meanwhile.
        timerCover.cancel();
    }


}
