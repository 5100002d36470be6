/*
 * Runs a media browser screen that pages MediaPagerAdapter content under a TabLayout, with a
 * folder taken from the "mgok_path" extra or else from the first directory AssetDirectories finds.
 * Search goes through an EditText whose system keyboard is suppressed, beside an on-screen keypad
 * and a VoiceInputController. Hardware search and voice-assist keys, and a granted result for
 * request code 1002, start voice recognition. onPause hides any soft keyboard and onDestroy stops
 * the controller. onCreate must call setContentView before its findViewById lookups, and
 * createKeypad needs keypadGrid already found.
 */
package com.mivotro.android;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import unnamed.AssetDirectories;
import unnamed.AssetDirectory;
import unnamed.BaseActivity2;
import unnamed.ClickDispatcher;
import unnamed.DisplayUtils;
import unnamed.FocusScaleListener;
import unnamed.InputTouchListener;
import unnamed.KeypadClickListener;
import unnamed.MediaPagerAdapter;
import unnamed.TabConfigStrategy;
import unnamed.TabKeyListener;
import unnamed.TextChangedDispatcher;
import unnamed.VoiceInputController;

public class MediaPlayerActivity extends BaseActivity2 {

    public static final int DEFAULT_FLAG = 0;
    public EditText searchEntry;
    public GridLayout keypadGrid;
    public View toggleKeypadButton;
    public String mediaPath;
    public String searchText = "";
    public VoiceInputController keypadController;

    /**
     * Clears the grid first, so calling this again replaces the keys instead of adding a second
     * set. It makes 40 keys: 26 letters, 10 digits and SPACE, DEL, CLR and ABC.
     */
    private void createKeypad() {
        if (keypadGrid == null) return;
        keypadGrid.removeAllViews();

        String[] keys = {
                "A", "B", "C", "D", "E", "F",
                "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X",
                "Y", "Z",
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
                "SPACE", "DEL", "CLR", "ABC"
        };

        // Key height: at least 40dp, larger when the UI scale is above 1
        int h = (int) Math.max(DisplayUtils.dpToPx(this, 40),
                DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 40));
        // With the height above, a scale of 1.5 gives max(40dp, 60dp) = 60dp keys, while a scale
        // of 0.8 stays at 40dp; m is a 2dp margin applied on all four sides of each key.
        int m = (int) DisplayUtils.dpToPx(this, 2);

        for (String key : keys) {
            // The outlined Material style is passed as the default style attribute, then insets,
            // padding and minimum sizes are cleared so a key can shrink to fit its grid cell.
            MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
            button.setText(key);
            button.setTypeface(DisplayUtils.getTypeface(this));
            button.setPadding(0, 0, 0, 0);
            button.setInsetTop(0);
            button.setInsetBottom(0);
            button.setTextSize(12);
            button.setCornerRadius((int) DisplayUtils.dpToPx(this, 8));
            button.setAllCaps(true);
            button.setTextColor(Color.WHITE);
            button.setStrokeColor(ColorStateList.valueOf(0x4DFFFFFF));
            button.setBackgroundTintList(ColorStateList.valueOf(0x80000000));
            // Both the TextView minimum width and the View minimum sizes are zeroed, so the
            // style's minimums cannot override the zero width and weight set below.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinimumHeight(0);

            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.height = h;
            // A width of 0 with column weight 1f divides each row's spare width among its keys.
            // SPACE spans two columns, so it takes two cells' share.
            p.width = 0;
            p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, key.equals("SPACE") ? 2 : 1, 1f);
            p.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL);
            p.setMargins(m, m, m, m);
            button.setLayoutParams(p);

            // Each key's listener carries that key's label, so one listener class serves letters,
            // digits and command keys.
            button.setOnClickListener(new KeypadClickListener(this, 4, key));

            // Moving focus right from a key goes to the tab layout
            button.setNextFocusRightId(R.id.tab_layout);
            button.setOnFocusChangeListener(new FocusScaleListener(2));
            keypadGrid.addView(button);
        }
    }





    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View decor = getWindow().getDecorView();

        // The compat controller picks the API 30, 26 or older implementation itself.
        WindowInsetsControllerCompat initializer = WindowCompat.getInsetsController(window, decor);
        initializer.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        initializer.hide(7);

        setContentView(R.layout.activity_media_player);
        // A missing extra falls back to the first directory found; if none is found, mediaPath
        // stays null.
        mediaPath = getIntent().getStringExtra("mgok_path");
        if (mediaPath == null) {
            ArrayList dirs = AssetDirectories.findAll(this);
            if (!dirs.isEmpty()) {
                mediaPath = ((AssetDirectory) dirs.get(DEFAULT_FLAG)).root.getAbsolutePath();
            }
        }

        ViewPager2 viewPager2 = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The adapter is set before the mediator is built, so the getAdapter check below finds it
        // and the adapter-less branch throws only if that order changes.
        viewPager2.setAdapter(new MediaPagerAdapter(this, this));

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabConfigStrategy(16));
        if (tabLayoutMediator.isAttached()) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        } else {
            RecyclerView.Adapter adapter = viewPager2.getAdapter();
            if (adapter != null) {
                // attach() creates one tab per page and keeps tabs and pages in step.
                tabLayoutMediator.attach();

                // Key listeners go only on tabs that exist after attach. Tabs created later do
                // not get one.
                for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        View tabView = tab.view;
                        if (tabView != null) {
                            tabView.setOnKeyListener(new TabKeyListener(this, viewPager2));
                        }
                    }
                }
            } else {
                throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
            }
        }

        searchEntry = findViewById(R.id.search_entry);
        keypadGrid = findViewById(R.id.keypad_grid);
        toggleKeypadButton = findViewById(R.id.btn_toggle_keypad);

        if (searchEntry != null) {
            if (toggleKeypadButton != null) {
                toggleKeypadButton.setOnClickListener(new ClickDispatcher(10, this));
                // The keypad is built only when both the search entry and the toggle button exist
                // in the layout.
                createKeypad();
            }

            // Focusing the entry alone won't raise the soft keyboard. onPause sets this again, so
            // it still holds after a resume.
            searchEntry.setShowSoftInputOnFocus(false);
            searchEntry.setOnTouchListener(new InputTouchListener(2, this));
            searchEntry.addTextChangedListener(new TextChangedDispatcher(this, 3));
            // Created only when the search entry exists, so keypadController may stay null; each
            // later use checks for that.
            keypadController = new VoiceInputController(this, searchEntry);
        }

        // Give the search bar focus on start
        View entry = searchEntry;
        if (entry != null) {
            entry.setOnFocusChangeListener(new FocusScaleListener(2));
            searchEntry.requestFocus();
            // Same focus handling for the keypad toggle and the tabs
            if (toggleKeypadButton != null) {
                toggleKeypadButton.setOnFocusChangeListener(new FocusScaleListener(2));
            }
            // The tab layout gets its focus listener only inside this block, so without a search
            // entry it has none.
            tabLayout.setOnFocusChangeListener(new FocusScaleListener(2));
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is intercepted; the matching ACTION_UP of these keys still goes to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
                if (keypadController != null) {
                    keypadController.startVoiceRecognition();
                }
                // The press is consumed even when there is no controller, so it never reaches the
                // default key handling.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 1002 when the first result is granted. An empty result array,
        // as when the request is interrupted, does nothing.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[DEFAULT_FLAG] == PackageManager.PERMISSION_GRANTED) {
                if (keypadController != null) {
                    keypadController.startVoiceRecognition();
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (keypadController != null) {
            keypadController.stopListening2();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (searchEntry != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchEntry.getWindowToken(), 0);
            }
            searchEntry.setShowSoftInputOnFocus(false);
        }
    }
}
