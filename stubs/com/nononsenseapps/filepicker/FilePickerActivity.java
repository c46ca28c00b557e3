package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in written for this project: it replaces the file picker library, which is not served in a
 * usable form here, and does only what ActivityMA uses. It lists one folder (a way up, its
 * subfolders and, in MODE_FILE, its files) and answers with file: URIs, so getPath() is a path.
 * MODE_DIR: OK returns the current folder as the data URI. MODE_FILE: OK returns the checked files
 * as ClipData plus EXTRA_ALLOW_MULTIPLE = true; with nothing checked OK does nothing.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    // Same value as Intent.EXTRA_ALLOW_MULTIPLE.
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;

    private int mode;
    private boolean multiple;
    private File current;
    private final List<File> entries = new ArrayList<>();
    // Checked files by absolute path, in the order they were checked
    private final Set<String> checked = new LinkedHashSet<>();
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED); // back and Cancel answer this
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FILE);
        multiple = getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);

        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        File dir = start == null ? null : new File(start);
        if (dir == null || !dir.isDirectory()) dir = new File("/");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        pathView = new TextView(this);
        pathView.setPadding(16, 16, 16, 16);
        listView = new ListView(this);
        listView.setChoiceMode(mode == MODE_FILE ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> onOk());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        root.addView(pathView);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
        open(dir);
    }

    /** Zeigt den Ordner: "..", Unterordner, im MODE_FILE auch Dateien, jeweils nach Namen sortiert. */
    private void open(File dir) {
        current = dir;
        entries.clear();
        List<String> labels = new ArrayList<>();
        File up = dir.getParentFile();
        if (up != null) {
            entries.add(up);
            labels.add("..");
        }
        File[] children = dir.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File f : children) {
            if (f.isDirectory()) {
                entries.add(f);
                labels.add(f.getName() + "/");
            }
        }
        if (mode == MODE_FILE) {
            for (File f : children) {
                if (f.isFile()) {
                    entries.add(f);
                    labels.add(f.getName());
                }
            }
        }
        pathView.setText(dir.getAbsolutePath());
        int row = mode == MODE_FILE ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<>(this, row, labels));
        listView.clearChoices();
        for (int i = 0; i < entries.size(); i++) {
            if (checked.contains(entries.get(i).getAbsolutePath())) listView.setItemChecked(i, true);
        }
    }

    private void onEntryClick(int position) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            open(f);
            return;
        }
        // Datei: die ListView hat den Haken schon umgeschaltet
        String path = f.getAbsolutePath();
        boolean on = listView.isItemChecked(position);
        if (!multiple) {
            checked.clear();
            listView.clearChoices();
            listView.setItemChecked(position, on);
        }
        if (on) checked.add(path);
        else checked.remove(path);
    }

    private void onOk() {
        Intent result = new Intent();
        if (mode == MODE_DIR) {
            result.setData(Uri.fromFile(current));
        } else {
            if (checked.isEmpty()) return; // nothing checked: OK does nothing
            ClipData clip = null;
            for (String path : checked) {
                Uri uri = Uri.fromFile(new File(path));
                if (clip == null) clip = ClipData.newRawUri(null, uri);
                else clip.addItem(new ClipData.Item(uri));
            }
            result.setClipData(clip);
            result.putExtra(EXTRA_ALLOW_MULTIPLE, true);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
