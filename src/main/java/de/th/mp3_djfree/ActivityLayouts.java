package de.th.mp3_djfree;

import android.util.Log;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Static helpers shared by every activity to lay the root view out edge-to-edge; the private
 * constructor keeps the class from being instantiated.
 */
public class ActivityLayouts {
    // Klassen-Methoden für ALLE Aktivitäten

    private ActivityLayouts() {}

    /**
     * Layout für EdgeToEdge in allen Aktivitäten
     *
     * @param aktivitaet  aktuelle Aktivität
     * @param stammLayout Layout-Id der Aktivität
     */
    public static void applyEdgeToEdge(ComponentActivity aktivitaet, int stammLayout) {
        //*************************** EdgeToEgde-Layout ***************************
        // Layout für ALLE Activitäten
        WindowCompat.setDecorFitsSystemWindows(aktivitaet.getWindow(), false);
        // With decor fitting switched off the window draws behind the status and navigation bars,
        // so the root view is pushed in by the bar sizes as margins. Its layout params must be
        // MarginLayoutParams, otherwise the cast throws.
        ViewCompat.setOnApplyWindowInsetsListener(aktivitaet.findViewById(stammLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = systemBars.top;
            layoutParams.leftMargin = systemBars.left;
            layoutParams.bottomMargin = systemBars.bottom;
            layoutParams.rightMargin = systemBars.right;
            v.setLayoutParams(layoutParams);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    /**
     * EdgeToEdge für mehrere Aktivitäten mit den Bedarf, dass nur top-Bereich beachtet werden muss
     * @param aktivitaet  aktuelle Aktivität
     * @param stammLayout Layout-Id der Aktivität
     */
    public static void applyEdgeToEdgeNurTop(ComponentActivity aktivitaet, int stammLayout) {
        // Layout für ALLE Activitäten
        // Top-Insets
        WindowCompat.setDecorFitsSystemWindows(aktivitaet.getWindow(), false);
        // Same as applyEdgeToEdge, but the bottom margin is left untouched, so content runs under
        // the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(aktivitaet.findViewById(stammLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = systemBars.top;
            layoutParams.leftMargin = systemBars.left;
            layoutParams.rightMargin = systemBars.right;
            Log.i("insets.top", "" + systemBars.top);
            v.setLayoutParams(layoutParams);
            return insets;
        });
    }

    /**
     * EdgeToEdge, nur die unteren insets beachten
     * @param aktivitaet  aktuelle Aktivität
     * @param stammLayout Layout-Id der Aktivität
     */
    public static void applyEdgeToEdgeNurBottom(ComponentActivity aktivitaet, int stammLayout) {
        // Layout für ALLE Activitäten
        WindowCompat.setDecorFitsSystemWindows(aktivitaet.getWindow(), false);
        // Top margin is left untouched, so content runs under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(aktivitaet.findViewById(stammLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = systemBars.left;
            layoutParams.bottomMargin = systemBars.bottom;
            layoutParams.rightMargin = systemBars.right;
            Log.i("insets.bottom", "" + systemBars.bottom);
            v.setLayoutParams(layoutParams);
            return insets;
        });
    }
}
