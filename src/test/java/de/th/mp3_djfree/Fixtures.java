package de.th.mp3_djfree;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests: MP3 files written here, the main looper, dialogs and popup menus. */
class Fixtures {

    /** Writes an MP3 of valid MPEG-1 layer III frames (32 kbps, 48 kHz, mono) with the tags. */
    static File mp3(File file, int seconds, ID3v1Tag v1, ID3v24Tag v2) throws Exception {
        File raw = new File(file.getPath() + ".raw");
        byte[] frame = new byte[96];          // 24 ms each
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int i = 0; i < seconds * 1000 / 24; i++) out.write(frame);
        }
        Mp3File mp3 = new Mp3File(raw.getPath());
        if (v1 != null) mp3.setId3v1Tag(v1);
        if (v2 != null) mp3.setId3v2Tag(v2);
        mp3.save(file.getPath());
        assertTrue(raw.delete());
        return file;
    }

    /** An MP3 with both tags; an album image of coverWidth x 8 pixels when coverWidth > 0. */
    static File mp3(File file, String artist, String title, int seconds, int coverWidth) throws Exception {
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setArtist(artist);
        v1.setTitle(title);
        ID3v24Tag v2 = new ID3v24Tag();
        v2.setArtist(artist);
        v2.setTitle(title);
        if (coverWidth > 0) v2.setAlbumImage(png(coverWidth, 8), "image/png");
        return mp3(file, seconds, v1, v2);
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Puts titles into playlist 1 or 2 the way the archive's "add to playlist" stores them. */
    static void playlist(int list, File... files) throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        for (int i = 0; i < files.length; i++) {
            Mp3File m = new Mp3File(files[i].getPath());
            String time = new MP3().formatSeconds((int) m.getLengthInSeconds());
            String artist = m.hasId3v2Tag() ? m.getId3v2Tag().getArtist() : "";
            String title = m.hasId3v2Tag() ? m.getId3v2Tag().getTitle() : files[i].getName();
            if (list == 1) {
                DBAdapterWL1 db = new DBAdapterWL1(ctx).open();
                db.insertMP3(files[i].getPath(), time, artist, title, i);
                db.close();
            } else {
                DBAdapterWL2 db = new DBAdapterWL2(ctx).open();
                db.insertMP3(files[i].getPath(), time, artist, title, i);
                db.close();
            }
        }
    }

    /** The intent of the given screen among those the activity started, or null. */
    static android.content.Intent started(android.app.Activity activity, Class<?> screen) {
        android.content.Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    /** The live threads of java.util.Timer objects, which are named "Timer-" and a number. */
    static java.util.Set<Thread> timerThreads() {
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity with its timers stopped: the tests run the timer runnables themselves. */
    static org.robolectric.android.controller.ActivityController<MainActivity> mainScreen() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().timerVUmeter.cancel();
        c.get().timerFOmeter.cancel();
        c.get().timerMixer.cancel();
        idle();
        return c;
    }

    static MainActivity main() {
        return mainScreen().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock (and so the playing channels) run on by the given seconds. */
    static void play(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs one of an activity's timer runnables (Timer_VU, Timer_FO, Timer_MX) once, now. */
    static void tick(Object activity, String runnable) throws Exception {
        Field f = activity.getClass().getDeclaredField(runnable);
        f.setAccessible(true);
        ((Runnable) f.get(activity)).run();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence message(AlertDialog d) {
        return shadowOf(d).getMessage();
    }

    /** Clicks the item of the popup menu showing last (the window added last). */
    static void clickPopup(int itemId) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        ListView list = findList(wm.getRootView(names[names.length - 1]));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
