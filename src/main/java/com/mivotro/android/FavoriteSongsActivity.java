/*
 * Lists the songs marked as favorites, narrowed by a type filter, a code box and a text search,
 * and opens the player for the song chosen. onCreate finds the views, builds an on-screen keypad
 * of letter, digit and command keys, attaches focus, text and editor listeners to both input
 * boxes, and starts a background thread running FavoritesBackgroundTask. applyFilters rebuilds
 * filteredSongs from songLibrary.songs and the stored favorites, sorts it, and tells the adapter
 * to redraw. The adapter holds that same list instance. applyFilters does nothing until
 * songLibrary and its songs are set, and onResume calls it only when songLibrary is non-null.
 */
package com.mivotro.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.ClickContext;
import unnamed.CacheEntryMetadata;
import unnamed.DisplayUtils;
import unnamed.EditorActionListener;
import unnamed.EventDispatcher;
import unnamed.FavoritesBackgroundTask;
import unnamed.FavoritesButtonListener;
import unnamed.InputFocusListener;
import unnamed.KeypadClickListener;
import unnamed.SearchTextWatcher;
import unnamed.SongComparator;
import unnamed.SongLibraryLoader;
import unnamed.VoiceInputController;

public class FavoriteSongsActivity extends AppCompatActivity {

    public TextView statusText;
    public EditText codeEntry;
    public EditText searchEntry;
    public RecyclerView songList;
    public ClickContext songAdapter;

    public View keypadToggleButton;

    /**
     * In applyFilters, 2 keeps only the MIDI variant and 3 keeps only USER. Any other value,
     * including this starting 1, applies no type filter.
     */
    public int filterType = 1;
    /**
     * sortType and sortOrder are not read directly in this file. applyFilters passes this activity
     * to SongComparator.
     */
    public int sortType = 1;
    public int sortOrder = 1;

    public VoiceInputController searchController;

    public SongLibraryLoader songLibrary;
    /**
     * This same instance is handed to the adapter in onCreate. It is therefore cleared and
     * refilled in place, and final keeps it from being replaced.
     */
    public final ArrayList filteredSongs = new ArrayList();
    /**
     * If set, onPause hides the soft keyboard from this input's window.
     */
    public EditText activeInput;

    public MaterialButton filterTypeButton;

    public MaterialButton sortTypeButton;

    public MaterialButton sortOrderButton;

    public GridLayout keypadGrid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_songs);

        String mgokPath = getIntent().getStringExtra("mgok_path");
        if (mgokPath == null) {
            mgokPath = getIntent().getStringExtra("mgok_path");
        }

        statusText = findViewById(R.id.status_text);
        codeEntry = findViewById(R.id.code_entry);
        searchEntry = findViewById(R.id.search_entry);
        songList = findViewById(R.id.song_list);
        filterTypeButton = findViewById(R.id.btn_filter_type);
        sortTypeButton = findViewById(R.id.btn_sort_type);
        sortOrderButton = findViewById(R.id.btn_sort_order);
        keypadGrid = findViewById(R.id.keypad_grid);
        keypadToggleButton = findViewById(R.id.btn_toggle_keypad);

        songList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives filteredSongs itself, so changes made by applyFilters show up after
        // notifyDataSetChanged.
        songAdapter = new ClickContext(this.filteredSongs, new EventDispatcher(4, this), 1);
        songList.setAdapter(songAdapter);

        // The keypad is built only when the layout has the toggle button.
        if (keypadToggleButton != null) {
            keypadToggleButton.setVisibility(8);
            if (keypadGrid != null) {
                keypadGrid.removeAllViews();
                // There are 40 keys. Each becomes a button whose listener is given the key's own
                // string.
                String[] keys = {
                        "A",
                        "B",
                        "C",
                        "D",
                        "E",
                        "F",
                        "G",
                        "H",
                        "I",
                        "J",
                        "K",
                        "L",
                        "M",
                        "N",
                        "O",
                        "P",
                        "Q",
                        "R",
                        "S",
                        "T",
                        "U",
                        "V",
                        "W",
                        "X",
                        "Y",
                        "Z",
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "0",
                        "SPACE",
                        "DEL",
                        "CLR",
                        "ABC"
                };

                // The key height is the larger of dpToPx for 40 and dpToPx for baseSpVal. With a
                // scale of 1.5, baseSpVal is 60.
                float baseSpVal = 40.0f * DisplayUtils.getScale(this);
                int kbHeightPx = (int) Math.max(DisplayUtils.dpToPx(this, 40.0f), DisplayUtils.dpToPx(this, baseSpVal));
                int cornPx = (int) DisplayUtils.dpToPx(this, 8.0f);
                int gapPx = (int) DisplayUtils.dpToPx(this, 2.0f);

                for (final String key : keys) {
                    MaterialButton button = new MaterialButton(this, null,
                            R.attr.materialButtonOutlinedStyle);
                    button.setText(key);
                    button.setTypeface(DisplayUtils.getTypeface(this));
                    button.setPadding(0, 0, 0, 0);
                    button.setInsetTop(0);
                    button.setInsetBottom(0);
                    button.setTextSize(12f);
                    button.setCornerRadius(cornPx);
                    button.setAllCaps(true);
                    button.setTextColor(0xFFFFFFFF);
                    button.setStrokeColor(ColorStateList.valueOf(0x4DFFFFFF));
                    button.setBackgroundTintList(
                            ColorStateList.valueOf(0x80000000));
                    button.setMinWidth(0);
                    button.setMinimumWidth(0);
                    button.setMinimumHeight(0);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.height = kbHeightPx;
                    // A width of 0 with column weight 1f lets GridLayout share the row's width
                    // across the keys by weight. SPACE spans two columns; every other key spans
                    // one.
                    params.width = 0;
                    params.columnSpec = GridLayout.spec(
                            GridLayout.UNDEFINED, key.equals("SPACE") ? 2 : 1, 1f);
                    params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL);
                    params.setMargins(gapPx, gapPx, gapPx, gapPx);
                    button.setLayoutParams(params);

                    button.setOnClickListener(new KeypadClickListener(this, 2, key));
                    button.setOnFocusChangeListener(new InputFocusListener(this, 1));
                    keypadGrid.addView(button);
                }
            }
            if (keypadGrid != null) {
                keypadGrid.setVisibility(0);
            }
        }

        // One focus listener instance is shared by both input boxes.
        View.OnFocusChangeListener focusListener = new InputFocusListener(this, 0);

        if (codeEntry != null) {
            codeEntry.setOnFocusChangeListener(focusListener);
            // Turning off the system keyboard on focus leaves typing to the on-screen keypad.
            codeEntry.setShowSoftInputOnFocus(false);
            // The code box gets watcher 0 and an editor-action listener, while the search box gets
            // watcher 1 only.
            codeEntry.addTextChangedListener(new SearchTextWatcher(this, 0));
            codeEntry.setOnEditorActionListener(new EditorActionListener(this, 0));
        }

        if (searchEntry != null) {
            searchEntry.setOnFocusChangeListener(focusListener);
            searchEntry.setShowSoftInputOnFocus(false);
            searchEntry.addTextChangedListener(new SearchTextWatcher(this, 1));
        }

        if (filterTypeButton != null) {
            filterTypeButton.setOnClickListener(new FavoritesButtonListener(this, 0));
        }

        if (sortTypeButton != null) {
            sortTypeButton.setOnClickListener(new FavoritesButtonListener(this, 1));
        }

        if (sortOrderButton != null) {
            sortOrderButton.setOnClickListener(new FavoritesButtonListener(this, 2));
        }

        View settingsFab = findViewById(R.id.settings_fab);
        if (settingsFab != null) {
            settingsFab.setOnClickListener(new FavoritesButtonListener(this, 3));
        }

        // The controller is given the search box and is stopped in onDestroy.
        searchController = new VoiceInputController(this, searchEntry);

        new Thread(new FavoritesBackgroundTask(this, 0)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (searchController != null) {
            searchController.stopListening2();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Along with hiding the keyboard, showing it on focus is switched off again in case
        // another listener turned it on.
        if (activeInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activeInput.getWindowToken(), 0);
            }
            activeInput.setShowSoftInputOnFocus(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Before songLibrary is set, there is nothing to filter. applyFilters would also return
        // early in that case.
        if (songLibrary != null) {
            applyFilters();
        }
    }

    /**
     * The player receives the mgok_path extra this activity was started with and the chosen song's
     * code.
     */
    public final void playSong(CacheEntryMetadata song) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("mgok_path", getIntent().getStringExtra("mgok_path"));
        intent.putExtra("selected_song_code", song.request.code);
        startActivity(intent);
    }

    public final void applyFilters() {
        if (songLibrary == null || songLibrary.songs == null) {
            return;
        }

        // The list is rebuilt from scratch on every call, so the result depends only on the
        // current filters and favorites.
        filteredSongs.clear();

        // Songs whose request.code is not in this set are skipped before any other test.
        HashSet favs = AppPrefs.getFavorites(this);

        // The code filter is only trimmed. The search filter is also lowercased with the default
        // locale.
        String codeFilter = codeEntry != null ? codeEntry.getText().toString().trim() : "";
        String searchFilter = searchEntry != null ? searchEntry.getText().toString().trim().toLowerCase(Locale.getDefault()) : "";

        for (CacheEntryMetadata song : songLibrary.songs) {
            if (!favs.contains(song.request.code)) {
                continue;
            }

            if (filterType == 2 && !"MIDI".equalsIgnoreCase(song.variant)) {
                continue;
            }

            if (filterType == 3 && !"USER".equalsIgnoreCase(song.variant)) {
                continue;
            }

            if (!codeFilter.isEmpty()) {
                // The code is matched both zero-padded to six digits and as plain digits. Code 42
                // gives "000042", so "0004" matches the padded form and "42" matches both.
                String paddedCode = String.format(
                        Locale.ROOT, "%06d", song.request.code);
                if (!paddedCode.contains(codeFilter) && !String.valueOf(song.request.code)
                        .contains(codeFilter)) {
                    continue;
                }
            }

            if (!searchFilter.isEmpty()) {
                // A song passes the search when mimeType, normalizedUrl or its decimal code
                // contains the filter. A null field counts as no match, and "Match" only marks a
                // hit.
                String primary =
                        song.mimeType != null
                                ? song.mimeType.contains(searchFilter) ? "Match" : ""
                                : "";
                String secondary =
                        song.normalizedUrl != null
                                ? song.normalizedUrl.contains(searchFilter) ? "Match" : ""
                                : "";
                String ids = String.valueOf(song.request.code).contains(searchFilter) ? "Match" : "";

                if (primary.isEmpty() && secondary.isEmpty() && ids.isEmpty()) {
                    continue;
                }
            }

            filteredSongs.add(song);
        }

        // The sort runs after filtering, and the comparator receives this activity.
        Collections.sort(filteredSongs, new SongComparator(2, this));

        if (statusText != null) {
            // The count shown is the size after filtering.
            statusText.setText("Favorite Songs: " + filteredSongs.size() + " found");
        }

        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
