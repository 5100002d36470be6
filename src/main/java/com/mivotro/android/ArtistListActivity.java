/*
 * An activity that shows a searchable list built from a library path passed in the intent, with
 * input coming from an on-screen keypad or from voice. onCreate requires the "mgok_path" extra,
 * binds the views, backs a RecyclerView adapter with filteredList, builds the keypad buttons in
 * code and starts a LibraryLoader on a new thread. startSearch normalises the search text and
 * passes it to a MessageRunnable on another thread. Voice recognition starts on the search or
 * voice-assist key, or after permission request 1002 is granted. onPause hides the soft keyboard,
 * and onDestroy stops the voice controller.
 */
package com.mivotro.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BaseActivity2;
import unnamed.ClickContext;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.InputFocusListener;
import unnamed.KeypadClickListener;
import unnamed.LibraryLoader;
import unnamed.MessageRunnable;
import unnamed.SongLibraryLoader;
import unnamed.ClickDispatcher;
import unnamed.TextChangedDispatcher;
import unnamed.InputTouchListener;
import unnamed.VoiceInputController;

public class ArtistListActivity extends BaseActivity2 {
    public String mgokPath;
    public TextView tvStatus;
    public EditText etSearch;
    public RecyclerView rvArtists;

    public ClickContext artistAdapter;
    /**
     * Both lists are final, so the adapter created over filteredList keeps pointing at the same
     * instance; contents must change in place.
     */
    public final ArrayList originalList = new ArrayList<>();
    public final ArrayList filteredList = new ArrayList<>();

    public VoiceInputController keyboardHelper;
    public SongLibraryLoader searchHelper;

    public GridLayout keypadGrid;
    public View btnToggleKeypad;
    public EditText latestFocus;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_list);

        mgokPath = getIntent().getStringExtra("mgok_path");
        // Without the extra, the activity shows a toast and finishes, and the return stops the
        // views, keypad and loader thread from being set up.
        if (mgokPath == null) {
            Toast.makeText(this, "Missing Tunedeck path", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        tvStatus = findViewById(R.id.status_text);
        etSearch = findViewById(R.id.search_entry);
        rvArtists = findViewById(R.id.artist_list);
        keypadGrid = findViewById(R.id.keypad_grid);
        btnToggleKeypad = findViewById(R.id.btn_toggle_keypad);

        // The adapter is built over filteredList, so the RecyclerView shows whatever that list
        // holds.
        artistAdapter = new ClickContext(this.filteredList, new EventDispatcher(3, this), 0);

        rvArtists.setLayoutManager(new LinearLayoutManager(this));
        rvArtists.setAdapter(artistAdapter);

        etSearch.addTextChangedListener(new TextChangedDispatcher(this, 2));
        findViewById(R.id.settings_fab).setOnClickListener(new ClickDispatcher(6, this));

        // The keypad is built only when the layout has a toggle button; the toggle itself is
        // hidden, leaving the keypad always shown.
        if (btnToggleKeypad != null) {
            btnToggleKeypad.setVisibility(View.GONE);

            if (keypadGrid != null) {
                // Existing children are cleared first, so building again never duplicates keys.
                keypadGrid.removeAllViews();
                // The keys are 26 letters, ten digits, then SPACE, DEL, CLR and ABC, 40 buttons in
                // all.
                String[] keys = {
                        "A", "B", "C", "D", "E", "F",
                        "G", "H", "I", "J", "K", "L",
                        "M", "N", "O", "P", "Q", "R",
                        "S", "T", "U", "V", "W", "X",
                        "Y", "Z", "1", "2", "3", "4",
                        "5", "6", "7", "8", "9", "0",
                        "SPACE", "DEL", "CLR", "ABC"
                };

                // Key height grows with the font scale but never drops below 40dp.
                float fontScale = DisplayUtils.getScale(this);
                // With a font scale of 1.3 the height is the pixel size of 52 dp; with 0.85 the 40
                // dp floor wins.
                int buttonSizePx = (int) Math.max(
                        DisplayUtils.dpToPx(this, 40f),
                        DisplayUtils.dpToPx(this, 40f * fontScale)
                );

                int cornerRadius = (int) DisplayUtils.dpToPx(this, 8f);
                int margin = (int) DisplayUtils.dpToPx(this, 2f);

                for (String key : keys) {
                    MaterialButton btn = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
                    btn.setText(key);
                    btn.setTypeface(DisplayUtils.getTypeface(this));
                    btn.setPadding(0, 0, 0, 0);
                    btn.setInsetTop(0);
                    btn.setInsetBottom(0);
                    btn.setTextSize(12);
                    btn.setCornerRadius(cornerRadius);
                    btn.setAllCaps(true);
                    btn.setTextColor(Color.WHITE);
                    btn.setStrokeColor(android.content.res.ColorStateList.valueOf(0x4DFFFFFF));
                    btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0x80000000));
                    btn.setMinWidth(0);
                    btn.setMinimumWidth(0);
                    btn.setMinimumHeight(0);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.height = buttonSizePx;
                    // A width of 0 with a column weight of 1 lets GridLayout share the row width
                    // among the keys instead of sizing them to their text.
                    params.width = 0;

                    // SPACE spans two columns; every other key spans one.
                    int colSpan = key.equals("SPACE") ? 2 : 1;
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, colSpan, 1f);
                    params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL);
                    params.setMargins(margin, margin, margin, margin);
                    btn.setLayoutParams(params);

                    // Each listener is given its key text, so one listener type serves every
                    // button.
                    btn.setOnClickListener(new KeypadClickListener(this, 0, key));
                    btn.setOnFocusChangeListener(new InputFocusListener(this, 1));
                    keypadGrid.addView(btn);
                }
            }
            keypadGrid.setVisibility(View.VISIBLE);
        }

        // The soft keyboard is kept from opening on focus, so typing goes through the in-app
        // keypad or voice.
        etSearch.setShowSoftInputOnFocus(false);
        etSearch.setOnFocusChangeListener(new InputFocusListener(this, 0));
        etSearch.setOnTouchListener(new InputTouchListener(1, this));
        etSearch.setOnFocusChangeListener(new InputFocusListener(this, 1));
        // Focus and latestFocus are set before the VoiceInputController is created, because it is
        // given latestFocus.
        etSearch.requestFocus();
        latestFocus = etSearch;

        keyboardHelper = new VoiceInputController(this, latestFocus);
        // The library is loaded on a separate thread so onCreate returns without waiting for it.
        new Thread(new LibraryLoader(this, 0)).start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any soft keyboard shown for the last focused field is hidden when the activity leaves
        // the foreground.
        if (latestFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(latestFocus.getWindowToken(), 0);
            latestFocus.setShowSoftInputOnFocus(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (keyboardHelper != null) keyboardHelper.stopListening2();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is consumed; both keys are swallowed even when keyboardHelper is
        // null.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_VOICE_ASSIST)) {
            if (keyboardHelper != null) keyboardHelper.startVoiceRecognition();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers an empty result array, which Android returns when the permission
        // request is interrupted.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyboardHelper != null) keyboardHelper.startVoiceRecognition();
        }
    }

    public final void startSearch() {
        // The query is trimmed and lower-cased with the default locale, so "  Beat " becomes
        // "beat" before the background search.
        String query = etSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
        new Thread(new MessageRunnable(this, 13, query)).start();
    }

    public static final int initialIndex;

    static {
        initialIndex = 0;
    }

}
