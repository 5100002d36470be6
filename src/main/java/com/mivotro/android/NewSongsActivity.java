/*
 * Lists songs from the path given in the "mgok_path" extra, with search, filter and sort controls
 * and a built-in on-screen keypad that replaces the system keyboard. onCreate wires the views,
 * then starts SongListLoader on a background thread. runSearch snapshots the current query and
 * filter and sort settings into an ActionRunnable2 on a new thread. Voice search starts from the
 * search or voice-assist key, or after the audio permission result arrives. Choosing a song opens
 * PlayerActivity with its code and the same path.
 */
package com.mivotro.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActionRunnable2;
import unnamed.BaseActivity2;
import unnamed.CacheEntryMetadata;
import unnamed.ClickContext;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.SongFilter;
import unnamed.InputFocusListener;
import unnamed.InputTouchListener;
import unnamed.KeypadClickListener;
import unnamed.NewSongsClickListener;
import unnamed.SongLibraryLoader;
import unnamed.SongListLoader;
import unnamed.CodeSet;
import unnamed.SortField;
import unnamed.TextChangedDispatcher;
import unnamed.VoiceInputController;

public class NewSongsActivity extends BaseActivity2 {

    public static final int defaultFlag = 0;

    /**
     * No line here assigns this field.
     */
    public SongLibraryLoader dataSource;
    public ClickContext songAdapter;
    public VoiceInputController searchController;

    public TextView statusText;
    public EditText codeEntry;
    public EditText searchEntry;
    public RecyclerView songList;
    public MaterialButton filterTypeButton;
    public MaterialButton sortTypeButton;
    public MaterialButton sortOrderButton;
    public GridLayout keypadGrid;
    public View keypadToggle;

    public EditText focusedEntry;
    /**
     * These three settings start as ALL, TITLE and AZ; runSearch copies their values at call time,
     * so a change takes effect only on the next call.
     */
    public SongFilter filterType = SongFilter.ALL;
    public SortField sortType = SortField.TITLE;
    public CodeSet sortOrder = CodeSet.AZ;

    /**
     * Final and passed to the adapter at creation, so this activity and the adapter keep referring
     * to the same list object.
     */
    public final ArrayList displayedSongs = new ArrayList();
    public ArrayList allSongs = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_songs);

        // Returning right after finish leaves every view field null, which is why onPause and
        // onDestroy null-check before use.
        String path = getIntent().getStringExtra("mgok_path");
        if (path == null) {
            android.widget.Toast.makeText(NewSongsActivity.this, "Missing MivoTro path", android.widget.Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        statusText = findViewById(R.id.status_text);
        codeEntry = findViewById(R.id.code_entry);
        searchEntry = findViewById(R.id.search_entry);
        songList = findViewById(R.id.song_list);
        filterTypeButton = findViewById(R.id.btn_filter_type);
        sortTypeButton = findViewById(R.id.btn_sort_type);
        sortOrderButton = findViewById(R.id.btn_sort_order);
        keypadGrid = findViewById(R.id.keypad_grid);
        keypadToggle = findViewById(R.id.btn_toggle_keypad);

        songList.setLayoutManager(new LinearLayoutManager(this));
        songAdapter = new ClickContext(displayedSongs, new EventDispatcher(6, this), 2);
        songList.setAdapter(songAdapter);

        // The keypad is only built when the toggle button exists in the layout; the toggle itself
        // is always hidden, so the keypad stays visible.
        if (keypadToggle != null) {
            keypadToggle.setVisibility(View.GONE);

            if (keypadGrid != null) {
                keypadGrid.removeAllViews();
                String[] keys = {
                    "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                    "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
                    "SPACE", "DEL", "CLR", "ABC"
                };

                float baseDp = 40f;
                float scaledDp = baseDp * DisplayUtils.getScale(NewSongsActivity.this);
                // The max keeps keys from shrinking below 40 dp: at scale 0.8 the scaled 32 dp
                // loses to 40 dp, while at scale 1.5 the keys use 60 dp.
                int btnSizePx = (int) Math.max(DisplayUtils.dpToPx(NewSongsActivity.this, baseDp), DisplayUtils.dpToPx(NewSongsActivity.this, scaledDp));
                int radiusPx = (int) DisplayUtils.dpToPx(NewSongsActivity.this, 8f);
                int marginPx = (int) DisplayUtils.dpToPx(NewSongsActivity.this, 2f);

                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    MaterialButton btn = new MaterialButton(NewSongsActivity.this, null, R.attr.materialButtonOutlinedStyle);
                    btn.setText(key);
                    btn.setTypeface(DisplayUtils.getTypeface(NewSongsActivity.this));
                    btn.setPadding(0, 0, 0, 0);
                    btn.setInsetTop(0);
                    btn.setInsetBottom(0);
                    btn.setTextSize(12f);
                    btn.setCornerRadius(radiusPx);
                    btn.setAllCaps(true);
                    btn.setTextColor(Color.WHITE);
                    btn.setStrokeColor(android.content.res.ColorStateList.valueOf(0x4DFFFFFF));
                    btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0x80000000));
                    btn.setMinWidth(0);
                    btn.setMinimumWidth(0);
                    btn.setMinimumHeight(0);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.height = btnSizePx;
                    // A zero width with column weight 1 makes the grid share the row width evenly;
                    // SPACE asks for two columns, so it is twice as wide as the other keys.
                    lp.width = 0;
                    lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, key.equals("SPACE") ? 2 : 1, 1f);
                    lp.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL);
                    lp.setMargins(marginPx, marginPx, marginPx, marginPx);

                    btn.setLayoutParams(lp);
                    btn.setOnClickListener(new KeypadClickListener(NewSongsActivity.this, 5, key));
                    attachFocusListener(btn);
                    keypadGrid.addView(btn);
                }
            }
            keypadGrid.setVisibility(View.VISIBLE);
        }

        InputFocusListener focusListener = new InputFocusListener(NewSongsActivity.this, 0);
        codeEntry.setOnFocusChangeListener(focusListener);
        searchEntry.setOnFocusChangeListener(focusListener);

        // Both entries suppress the system soft keyboard on focus, so text comes from the keypad
        // or voice input.
        codeEntry.setShowSoftInputOnFocus(false);
        searchEntry.setShowSoftInputOnFocus(false);

        InputTouchListener touchListener = new InputTouchListener(3, NewSongsActivity.this);
        codeEntry.setOnTouchListener(touchListener);
        searchEntry.setOnTouchListener(touchListener);

        // View keeps only one focus listener, so these calls replace the InputFocusListener set on
        // both entries just above; the order of these calls decides which listener is active.
        attachFocusListener(searchEntry);
        attachFocusListener(codeEntry);
        attachFocusListener(filterTypeButton);
        attachFocusListener(sortTypeButton);
        attachFocusListener(sortOrderButton);

        searchEntry.requestFocus();
        // The search entry starts as the focused entry; onPause uses it to hide any soft keyboard
        // from its window.
        focusedEntry = searchEntry;

        filterTypeButton.setOnClickListener(new NewSongsClickListener(NewSongsActivity.this, 0));
        sortTypeButton.setOnClickListener(new NewSongsClickListener(NewSongsActivity.this, 1));
        sortOrderButton.setOnClickListener(new NewSongsClickListener(NewSongsActivity.this, 2));

        TextInputLayout codeInputLayout = findViewById(R.id.code_input_layout);
        codeInputLayout.setEndIconOnClickListener(new NewSongsClickListener(NewSongsActivity.this, 3));

        searchEntry.addTextChangedListener(new TextChangedDispatcher(NewSongsActivity.this, 4));

        FloatingActionButton settingsButton = findViewById(R.id.settings_fab);
        settingsButton.setOnClickListener(new NewSongsClickListener(NewSongsActivity.this, 4));

        searchController = new VoiceInputController(NewSongsActivity.this, searchEntry);

        // Loading runs off the UI thread, so the song lists are empty until the loader finishes.
        new Thread(new SongListLoader(NewSongsActivity.this, 0)).start();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // The key down is consumed even when there is no controller, so the system never
            // receives it; every other key goes to the default dispatch.
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
                if (searchController != null) {
                    searchController.startVoiceRecognition();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (focusedEntry != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusedEntry.getWindowToken(), 0);
            }
            if (focusedEntry instanceof EditText) {
                focusedEntry.setShowSoftInputOnFocus(false);
            }
            focusedEntry.setShowSoftInputOnFocus(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (searchController != null) {
            searchController.stopListening2();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recognition restarts only when the result uses request code 1002 and the first
        // permission was granted.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && searchController != null) {
            searchController.startVoiceRecognition();
        }
    }

    public final void runSearch() {
        if (allSongs != null && searchEntry != null) {
            // The query is trimmed and lowercased with the default locale, so "  Rock " becomes
            // "rock" before the filter thread gets it.
            String queryLower = searchEntry.getText().toString().trim().toLowerCase(Locale.getDefault());
            // Each call starts a new thread and does not cancel earlier ones.
            new Thread(new ActionRunnable2(NewSongsActivity.this, filterType, queryLower, sortType, sortOrder, 2)).start();
        }
    }

    public final void openPlayer(CacheEntryMetadata song) {
        Intent intent = new Intent(NewSongsActivity.this, PlayerActivity.class);
        intent.putExtra("selected_song_code", song.request.code);
        // The path is forwarded from this activity's own intent, so the player receives the same
        // value this screen was opened with.
        intent.putExtra("mgok_path", getIntent().getStringExtra("mgok_path"));
        startActivity(intent);
    }

    public final void attachFocusListener(TextView view) {
        view.setOnFocusChangeListener(new InputFocusListener(NewSongsActivity.this, 1));
    }
}
