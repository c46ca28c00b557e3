/*
 * Shows an about screen with the app name, installed version and device SDK level. Buttons open an
 * app store entry, a developer page and a help page through ACTION_VIEW intents, and two routes
 * lead back. ClickLink, ClickHelp and ClickBack are public and take a View, the signature required
 * for onClick handlers named in layout XML.
 */
package de.th.mp3_djfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityInfo extends AppCompatActivity {

Button btnGo;
TextView txtVersi;


@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_info);

    this.txtVersi = findViewById(R.id.txtVersi);
    this.btnGo = findViewById(R.id.btnGo);

    btnGo.setOnClickListener(view -> {
        Uri uri = Uri.parse("market://details?id=de.th.mp3_dj");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    });

            /* Versionsnummer */
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            String vers;
            try {
                // The version name comes from this app's own package info. If the lookup fails,
                // the text falls back to "not available" so the label is still filled.
                vers = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace(System.out);
                vers = "not available";
            }
            String txt = "MP3-DJ Free - Version " + vers + " - SDK: " +Build.VERSION.SDK_INT;
            txtVersi.setText(txt);


}


/** Link zum Entwickler */
public void ClickLink(View view){
    Uri uri = Uri.parse("https://www.entwickler.example");
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
}

/** Link zur Hilfe */
public void ClickHelp(View view){
    Uri uri = Uri.parse("https://www.hilfe.example/and/index.html");
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
}

/** Zurueck zum Hauptmenue */
public void ClickBack(View view){
  getOnBackPressedDispatcher().onBackPressed();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's home item is treated like back and returns true to mark it handled; every
    // other item goes to the default handling.
    if (item.getItemId() == android.R.id.home) {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
}

}
