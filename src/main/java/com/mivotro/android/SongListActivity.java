/*
 * Hosts a song list that the user narrows through text fields, an on-screen keypad and voice
 * input. onCreate needs a mgok_path extra and finishes at once without it. Otherwise it binds
 * views, builds the keypad, routes focus, touch, click and text-change events to helper listener
 * objects, and starts a LibraryLoadTask on a background thread. runSearch does nothing until
 * songIndex is non-null; after that it starts a SongSearchTask with the current query, filter,
 * artist and sort settings. openSong forwards the chosen song's code and the same mgok_path to
 * PlayerActivity.
 */
package com.mivotro.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import unnamed.CacheEntryMetadata;
import unnamed.ClickContext;
import unnamed.CodeSet;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.KeypadClickListener;
import unnamed.LibraryLoadTask;
import unnamed.InputTouchListener;
import unnamed.SongFilter;
import unnamed.SongLibraryLoader;
import unnamed.SongListClickListener;
import unnamed.SongListFocusListener;
import unnamed.SongSearchTask;
import unnamed.SortField;
import unnamed.TextChangedDispatcher;
import unnamed.VoiceInputController;
import unnamed.BaseActivity2;

public class SongListActivity extends BaseActivity2 {

	public static final int NO_FLAGS = 0;

	public TextView statusText;
	public EditText codeEntry;
	public EditText searchEntry;
	public RecyclerView songList;
	public MaterialButton filterTypeButton;
	public MaterialButton sortTypeButton;
	public MaterialButton sortOrderButton;
	public GridLayout keypadGrid;
	public View keypadToggle;

	public SongLibraryLoader songIndex;
	/**
	 * Backing list for the ClickContext adapter. It must be changed in place, because the adapter
	 * holds this instance.
	 */
	public final ArrayList songs = new ArrayList();

	/**
	 * Starting filter and sort settings, passed to each SongSearchTask that runSearch creates.
	 */
	public SongFilter filterType = SongFilter.ALL;
	public SortField sortType = SortField.TITLE;

	public CodeSet sortOrder = CodeSet.AZ;
	public ClickContext songAdapter;
	/**
	 * Input whose soft keyboard onPause hides. onCreate sets it to searchEntry.
	 */
	public EditText activeInput;
	public VoiceInputController songSearcher;
	/**
	 * Optional intent extra, so it may be null. runSearch passes it to the search task as it is.
	 */
	public String artistName;

	/**
	 * Only the key-down of SEARCH or VOICE_ASSIST is consumed, and it starts voice recognition if
	 * the controller exists. It returns true even when songSearcher is null, so those keys skip
	 * default handling. Key-up events and all other keys go to the superclass.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			final int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
				if (songSearcher != null) {
                    songSearcher.startVoiceRecognition();
                }
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.mivotro.android.R.layout.activity_song_list);

		// mgok_path is required and is later forwarded by openSong. artist_name may be absent.
		String mgokPath = getIntent().getStringExtra("mgok_path");
		artistName = getIntent().getStringExtra("artist_name");
		if (mgokPath == null) {
			Toast.makeText(this, "Missing MivoTro path", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		statusText = findViewById(com.mivotro.android.R.id.status_text);
		codeEntry = findViewById(com.mivotro.android.R.id.code_entry);
		searchEntry = findViewById(com.mivotro.android.R.id.search_entry);
		songList = findViewById(com.mivotro.android.R.id.song_list);
		filterTypeButton = findViewById(com.mivotro.android.R.id.btn_filter_type);
		sortTypeButton = findViewById(com.mivotro.android.R.id.btn_sort_type);
		sortOrderButton = findViewById(com.mivotro.android.R.id.btn_sort_order);
		keypadGrid = findViewById(com.mivotro.android.R.id.keypad_grid);
		keypadToggle = findViewById(com.mivotro.android.R.id.btn_toggle_keypad);

		songList.setLayoutManager(new LinearLayoutManager(this));
		// The adapter renders the shared songs list, and its clicks go through an EventDispatcher
		// tied to this activity.
		songAdapter = new ClickContext(songs, new EventDispatcher(9, this), 3);
		songList.setAdapter(songAdapter);

		// The keypad is built only when the toggle view exists. The toggle itself is then hidden,
		// and the grid is shown instead.
		if (keypadToggle != null) {
            keypadToggle.setVisibility(View.GONE);
			if (keypadGrid != null) {
				keypadGrid.removeAllViews();
				// Forty key labels, added in this order. SPACE is the only key given a two-column
				// span.
				String[] keys = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "SPACE", "DEL", "CLR", "ABC"};
	            // The height is 40dp times DisplayUtils.getScale, but never less than plain 40dp.
	            // For example, a scale of 1.5 gives 60dp, while a scale of 0.8 still gives 40dp.
	            int btnHeight = (int) Math.max(DisplayUtils.dpToPx(this, 40f), DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 40f));
				int radius = (int) DisplayUtils.dpToPx(this, 8f);
				int margin = (int) DisplayUtils.dpToPx(this, 2f);
				for (String key : keys) {
					MaterialButton btn = new MaterialButton(this, null, com.mivotro.android.R.attr.materialButtonOutlinedStyle);
					btn.setText(key);
					Typeface appFont = DisplayUtils.getTypeface(this);
					btn.setTypeface(appFont);
					btn.setPadding(0, 0, 0, 0);
					btn.setInsetTop(0);
					btn.setInsetBottom(0);
					btn.setTextSize(12);
					btn.setCornerRadius(radius);
					btn.setAllCaps(true);
					btn.setTextColor(Color.WHITE);
					btn.setStrokeColor(android.content.res.ColorStateList.valueOf(0x4DFFFFFF));
					btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0x80000000));
					btn.setMinWidth(0);
					btn.setMinimumWidth(0);
					btn.setMinimumHeight(0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.height = btnHeight;
					// A zero width combined with column weight 1f lets GridLayout stretch each
					// button across its column cells.
					params.width = 0;
					params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, key.equals("SPACE") ? 2 : 1, 1f);
					params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL);
					params.setMargins(margin, margin, margin, margin);
					btn.setLayoutParams(params);
					// The listener receives the key label, so one listener class serves every key.
					btn.setOnClickListener(new KeypadClickListener(this, 7, key));
					setupFocusListener(btn);
					keypadGrid.addView(btn);
				}
			}
			keypadGrid.setVisibility(View.VISIBLE);
		}

		// Focus handling
		SongListFocusListener focusListener = new SongListFocusListener(this, 0);
		codeEntry.setOnFocusChangeListener(focusListener);
		searchEntry.setOnFocusChangeListener(focusListener);

		// Disable software keyboard
		codeEntry.setShowSoftInputOnFocus(false);
		searchEntry.setShowSoftInputOnFocus(false);
		// A single InputTouchListener instance serves both fields, with showing the soft keyboard
		// on focus switched off above.
		InputTouchListener touchListener = new InputTouchListener(4, this);
		codeEntry.setOnTouchListener(touchListener);
		searchEntry.setOnTouchListener(touchListener);

		setupFocusListener(searchEntry);
		setupFocusListener(codeEntry);
		setupFocusListener(filterTypeButton);
		setupFocusListener(sortTypeButton);
		setupFocusListener(sortOrderButton);

		// The search field starts focused and is recorded as the active input for onPause.
		searchEntry.requestFocus();
        activeInput = searchEntry;

		filterTypeButton.setOnClickListener(new SongListClickListener(this, 0));
		sortTypeButton.setOnClickListener(new SongListClickListener(this, 1));
		sortOrderButton.setOnClickListener(new SongListClickListener(this, 2));
		TextInputLayout codeInputLayout = findViewById(com.mivotro.android.R.id.code_input_layout);
		codeInputLayout.setEndIconOnClickListener(new SongListClickListener(this, 3));
		// Each edit of the search text is routed to TextChangedDispatcher.
		searchEntry.addTextChangedListener(new TextChangedDispatcher(this, 5));
		FloatingActionButton fabSettings = findViewById(com.mivotro.android.R.id.settings_fab);
		fabSettings.setOnClickListener(new SongListClickListener(this, 4));

		songSearcher = new VoiceInputController(this, searchEntry);

		// The song library is loaded off the main thread, so onCreate returns without waiting for
		// it.
		Thread loadThread = new Thread(new LibraryLoadTask(this, 0));
		loadThread.start();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Voice listening is stopped when the activity is destroyed.
		if (songSearcher != null) songSearcher.stopListening2();
	}

	/**
	 * Takes any TextView, which covers both the EditText fields and the MaterialButtons. Any focus
	 * listener already on the view is replaced.
	 */
	public final void setupFocusListener(TextView v) {
		v.setOnFocusChangeListener(new SongListFocusListener(this, 1));
	}

	/**
	 * Hides the soft keyboard for the active input and stops it from reappearing on focus.
	 */
	@Override
	public final void onPause() {
		super.onPause();
        if (activeInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activeInput.getWindowToken(), 0);
            }
            activeInput.setShowSoftInputOnFocus(false);
        }
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 1002 restarts voice recognition only when the first result equals 0, which is
		// PERMISSION_GRANTED. Any further results are not checked.
		if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == 0) {
			if (songSearcher != null) songSearcher.startVoiceRecognition();
		}
	}

	public final void runSearch() {
		// Returns silently until the library index has been set.
		if (songIndex == null) return;
		if (searchEntry != null) {
			// The query is trimmed and lowercased in the default locale. For example, "  Hello "
			// becomes "hello".
			String query = searchEntry.getText().toString().trim().toLowerCase(java.util.Locale.getDefault());
			// The search runs on a new thread, with the current filter, artist, query and sort
			// values passed as arguments.
			new Thread(new SongSearchTask(this, filterType, artistName, query, sortOrder, sortType, 2)).start();
		}
	}

	/**
	 * Only the song's request code and the original mgok_path are passed to PlayerActivity.
	 */
	public final void openSong(CacheEntryMetadata song) {
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("selected_song_code", song.request.code);
		intent.putExtra("mgok_path", getIntent().getStringExtra("mgok_path"));
		startActivity(intent);
	}
}
