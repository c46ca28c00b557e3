/*
 * Three helpers make the window draw behind the system bars and then put an insets listener on one
 * root view, found by id, that copies the system-bar insets into that view's margins. They differ
 * only in which edges get a margin: all four, top plus sides, or bottom plus sides. The last two
 * also log the inset they apply. Each must run after the content view is set, since the root view
 * is looked up on the activity.
 */
package com.nononsenseapps.filepicker;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class ActivityLayouts {

    private ActivityLayouts() {
    }

    /** Edge-To-Edge an allen Seiten (1) */
    public static void applyEdgeToEdge(ComponentActivity activity, int rootViewId) {
        // Turning off decor fitting lets the layout extend under the status and navigation bars;
        // the margins set in the listener then keep the root view clear of them.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        View rootView = activity.findViewById(rootViewId);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The cast needs the root view's layout params to be MarginLayoutParams, which depends
            // on its parent layout; any other type throws ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = systemInsets.top;
            layoutParams.leftMargin = systemInsets.left;
            layoutParams.bottomMargin = systemInsets.bottom;
            layoutParams.rightMargin = systemInsets.right;
            v.setLayoutParams(layoutParams);
            // The insets are handed back unchanged, so this listener does not consume them.
            return insets;
        });
    }


    /** Edge-To-Edge nur oben und seitlich (2) */
    private static final String TAG_TOP = "insets.top";

    /**
     * The bottom margin is never written here, so it keeps its layout value. For example, a top
     * inset of 24 px gives topMargin 24, and "24" is logged under the tag.
     */
    public static void applyEdgeToEdgeNurTop(ComponentActivity activity, int rootViewId) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        View rootView = activity.findViewById(rootViewId);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = systemInsets.top;
            layoutParams.leftMargin = systemInsets.left;
            layoutParams.rightMargin = systemInsets.right;
            Log.i(TAG_TOP, systemInsets.top + "");
            v.setLayoutParams(layoutParams);
            return insets;
        });
    }

    /** Edge-To-Edge nur unten und seitlich (3) */
    private static final String TAG_BOTTOM = "insets.bottom";

    /**
     * The top margin is left untouched, so content may sit under the status bar while the bottom
     * and sides stay clear.
     */
    public static void applyEdgeToEdgeNurBottom(ComponentActivity activity, int rootViewId) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        View rootView = activity.findViewById(rootViewId);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = systemInsets.left;
            layoutParams.bottomMargin = systemInsets.bottom;
            layoutParams.rightMargin = systemInsets.right;
            Log.i(TAG_BOTTOM, systemInsets.bottom + "");
            v.setLayoutParams(layoutParams);
            return insets;
        });
    }


}
