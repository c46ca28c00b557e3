/*
 * Shows the app's privacy statement: a toolbar with a back arrow above a WebView that loads a
 * bundled HTML file from the app's assets folder.
 */
package de.th.mp3_djfree;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nononsenseapps.filepicker.ActivityLayouts;

public class ActivityDatenschutz extends AppCompatActivity {

    Toolbar toolbar;
    Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datenschutz);

        this.context = getApplicationContext();
        // Only on API level 36 and above does the root layout get system-bar margins from the
        // shared helper; older versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= 36)
            ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_datenschutz);

        this.toolbar = findViewById(R.id.toolbar);
        initToolBar(getString(R.string.action_datenschutz));

        WebView webView = findViewById(R.id.webView); //Webview --> Datenschutzerklaerung
        webView.loadUrl("file:///android_asset/app-mp3-dj.html");
    }

    /** Toolbar initialisieren */
    private void initToolBar(String text){
        this.toolbar.setTitle(text);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        // The arrow goes through the back dispatcher, so it acts like the system back action and
        // closes this screen.
        this.toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
    }

}
