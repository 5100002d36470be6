/*
 * Builds the settings screen as a two-level list: a category list, and the rows of one open
 * category, rebuilt from stored preferences each time refreshSettings runs. The field category
 * picks which level is shown; opening a category, going back, saving a dialog and a permission
 * result all change stored state and then call refreshSettings. Each row shows the current stored
 * value and passes its click to a listener object built with this activity and a numeric code.
 * RowAction covers the rows and dialogs no other listener handles, and it carries its data in the
 * kind, arg, first and second fields. onCreate must run first, because it registers the picker
 * launchers and creates the title, scroll view and list that every rebuild fills.
 */
package com.mivotro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.ActionRunnable2;
import unnamed.AppUtils;
import unnamed.AudioSettings;
import unnamed.BackgroundTask3;
import unnamed.BackupRestoreClickListener;
import unnamed.BaseActivity2;
import unnamed.CameraFacingResolver;
import unnamed.CancelButtonListener;
import unnamed.ClickDispatcher;
import unnamed.ColorSliderClickListener;
import unnamed.ColorTarget;
import unnamed.DiagnosticLongClickListener;
import unnamed.DialogClickHandler;
import unnamed.DialogClickListener;
import unnamed.DownloadState;
import unnamed.FileTypeFilter;
import unnamed.LyricPrefs;
import unnamed.LyricSettings;
import unnamed.MiscUtils;
import unnamed.MicOptions;
import unnamed.MivoTroUtil;
import unnamed.PitchSettings;
import unnamed.PrebuiltManifest;
import unnamed.RelayBridge;
import unnamed.RemoteBroadcastServer;
import unnamed.SettingToggleListener;
import unnamed.SettingsActionListener;
import unnamed.SettingsCallbacks;
import unnamed.SettingsClickListener;
import unnamed.SettingsClickListener2;
import unnamed.SettingsClickListener3;
import unnamed.SettingsDialogClickListener;
import unnamed.SettingsHelper;
import unnamed.SliderChangeListener;
import unnamed.UiHelper;
import unnamed.UpdateClient;

/**
 * The settings screen. It lists the categories the help describes (topics 3.1 to 3.10, plus the
 * soundboard pads); a category opens its rows. Each row shows the stored value and hands clicks to
 * the settings listeners, which store the choice and call refreshSettings. Extra mgok_path is the
 * data folder (custom fonts, BGV folder).
 */
public class SettingsActivity extends BaseActivity2 {
    // Lyric font ids 0 to 19 of LyricSettings.getTypeface; 19 is a .ttf/.otf file of the font folder.
    public static final String[] FONT_NAMES = {"Default", "Roboto", "Noto CJK", "Serif", "Arial", "Tahoma",
            "Calibri", "SF", "Hayanbunpil", "Comic", "Fredoka", "Genshin", "Alien", "Radio Canada", "Dyna Puff",
            "Merienda", "Basic", "Cute Rabbit", "THE Normal", "Custom (.ttf/.otf in the font folder)"};
    // Read by the older listeners where the newer ones read FONT_NAMES; the value is not used.
    public static final int DEFAULT_MODE = 0;
    // Names of the equalizer presets, in AudioSettings.EQ_PRESETS order.
    public static final String[] PRESET_NAMES;

    static {
        // The array is sized from AudioSettings.EQ_PRESETS and filled in the same order, so a
        // preset's index and its name's index always match. eqSummary depends on that when it
        // turns a matching preset index into a name.
        PRESET_NAMES = new String[AudioSettings.EQ_PRESETS.length];
        // One pass copies each preset's name field; an empty preset table leaves an empty names
        // array.
        for (int i = 0; i < PRESET_NAMES.length; i++) {
            PRESET_NAMES[i] = AudioSettings.EQ_PRESETS[i].name;
        }
    }

    /**
     * Index i of this array is the category number stored in the field category and passed to
     * addCategoryRows. Its eleven entries match cases 0 to 9 of that switch plus its default
     * branch.
     */
    public static final String[] CATEGORY_TITLES = {"User Content and Backup", "Remote Control (SmartLink)",
            "Behavior", "Scoring", "Background Visual (BGV)", "Lyrics", "Interlude and Song Entry",
            "Soundfonts, Audio, and MIDI", "Soundboard", "Microphone (Experimental)", "About and Updates"};
    /**
     * Parallel to CATEGORY_TITLES: refreshSettings reads both arrays with the same index, so both
     * must keep the same length and order.
     */
    public static final String[] CATEGORY_SUMMARIES = {"Prebuilt contents, song list, user contents, backup and restore",
            "Wi-Fi and Bluetooth remote, server port", "Dialogs, player buttons, keyboard",
            "Score mode, difficulty, fanfare, pitch detection, scoring rules", "Videos, photos or camera behind the lyrics",
            "Alignment, animation, countdown, colors, fonts and sizes", "Interlude banner, keypad, song entry texts",
            "Soundfont, volumes, reverb, chorus, equalizer", "13 sound pads, volume", "Stream, effects, input, gain, test and log",
            "Help, version, updates"};
    /**
     * The stored lyric_alignment int is an index into this array; choice and showChoice both clamp
     * it to the array's bounds.
     */
    public static final String[] ALIGNMENT_NAMES = {"Center", "Left-Right Split", "Close Split"};
    /**
     * Indexed by the stored lyric_animation int, shown through choice on the row and through
     * showChoice in the dialog.
     */
    public static final String[] ANIMATION_NAMES = {"None", "Fade", "Wipe", "Crossfade", "Flip (Vertical)", "Pop Bounce"};
    /**
     * Indexed by the stored countdown_style int; the two Custom Image entries sit at indexes 5 and
     * 6.
     */
    public static final String[] COUNTDOWN_NAMES = {"Text (Animated)", "Text (Static)", "Star (Stacked)", "Image (Stacked)",
            "Image (Individual)", "Custom Image (Stacked)", "Custom Image (Individual)"};
    /**
     * Indexed by keypad_theme in behavior_settings, so 0 is Default, 1 Dark and 2 Light.
     */
    public static final String[] KEYPAD_THEMES = {"Default", "Dark", "Light"};
    // The manifest of the prebuilt contents; the same file the update check reads, so the same
    // system property mivotro.update.url (UpdateClient.checkForUpdates) can point it elsewhere.
    public static final String PREBUILT_MANIFEST_URL = "https://raw.githubusercontent.com/example-owner/example-repo/refs/heads/main/manifest.json";

    /**
     * Taken from the launching intent; it stays null when the extra is absent, and then the custom
     * font file list quietly does nothing.
     */
    public String mgokPath;
    // The soundboard pad waiting for the document picker's result, -1 when none.
    public int selectedIndex = -1;
    /**
     * Results of this launcher go to SettingsCallbacks with code 0, of the next to code 1 and of
     * the document picker to code 2.
     */
    public ActivityResultLauncher<Intent> filePickerLauncher;
    public ActivityResultLauncher<Intent> folderPickerLauncher;
    public ActivityResultLauncher<Intent> documentPickerLauncher;
    // The older listeners' names for the two backup launchers.
    public ActivityResultLauncher<Intent> backupSaveLauncher;
    /**
     * This name and backupSaveLauncher are plain aliases assigned in onCreate, so launching either
     * one fires the same callback as the picker it points to.
     */
    public ActivityResultLauncher<Intent> backupRestoreLauncher;
    /**
     * The heading above the list; refreshSettings sets it to either "Settings" or the open
     * category's title.
     */
    public TextView titleView;
    /**
     * Reset to the top whenever the category changes, because the rebuilt list would otherwise
     * keep the old scroll offset.
     */
    public ScrollView scrollView;
    /**
     * The vertical container every row is added to; refreshSettings empties and refills it on each
     * rebuild.
     */
    public LinearLayout listView;
    // The open category, -1 for the category list.
    public int category = -1;

    /**
     * Order matters here: launchers are registered, saved state is restored and the views are
     * created before the single refreshSettings call at the end. That call draws the restored
     * category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null result is kept as null; code that uses this path checks it first.
        mgokPath = getIntent().getStringExtra("mgok_path");
        // Launchers must be registered before the activity starts.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsCallbacks(this, 0));
        folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsCallbacks(this, 1));
        documentPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsCallbacks(this, 2));
        // The two backup launcher names point at the same launcher objects as the file and folder
        // pickers, not at separate registrations.
        backupSaveLauncher = filePickerLauncher;
        backupRestoreLauncher = folderPickerLauncher;
        // After a configuration change or process restore, the open category and the pad waiting
        // for a picker result come back, so the screen reopens where it was.
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt("category", -1);
            selectedIndex = savedInstanceState.getInt("selected_pad", -1);
        }
        // Edited scoring rules files are loaded whenever Settings opens.
        MivoTroUtil.syncRulesFile(this, false);

        // The title sits above a scroll view that takes the remaining height.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(22.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // toPx turns 16 density-independent units into pixels; the title uses that on three sides
        // and half of it below.
        int pad = UiHelper.toPx(this, 16);
        titleView.setPadding(pad, pad, pad, pad / 2);
        // A long press on the title opens the diagnostics screen.
        titleView.setOnLongClickListener(new DiagnosticLongClickListener(this, 2));
        root.addView(titleView);
        scrollView = new ScrollView(this);
        listView = new LinearLayout(this);
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setPadding(pad, 0, pad, pad);
        scrollView.addView(listView);
        // Width -1 and height 0 with weight 1 make the scroll view match the parent's width and
        // fill all height left under the title.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
        // Draws the category list, or the restored category when category is 0 or more.
        refreshSettings();
    }

    /**
     * Writes both values under the same keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("category", category);
        outState.putInt("selected_pad", selectedIndex);
    }

    /**
     * With a category open, Back returns to the list and does not reach the superclass, so the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        // Back leaves an open category first, then the screen.
        if (category >= 0) {
            category = -1;
            refreshSettings();
            // Rebuilding changes the list's contents, so the scroll position is reset explicitly.
            scrollView.scrollTo(0, 0);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Every request code handled here rebuilds the rows afterwards, so switches and summaries show
     * the new permission state; unknown codes return before the rebuild.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied, and any single denied entry makes the whole
        // request denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // The &= keeps granted false once any entry differs from PERMISSION_GRANTED.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        switch (requestCode) {
            // Only a full grant applies the Bluetooth setting; a denial shows a toast and leaves
            // the setting as stored.
            case 7301:
                // Bluetooth connect and advertise, asked by the Bluetooth remote switch and Pair a Remote.
                if (granted) {
                    RelayBridge.applyBluetoothSetting(this);
                } else {
                    Toast.makeText(this, "The Bluetooth remote needs the Bluetooth permission", Toast.LENGTH_LONG).show();
                }
                break;
            // A grant needs no extra step here; only a denial gets a toast before the rebuild.
            case 1203:
                if (!granted) {
                    Toast.makeText(this, "Camera mode needs the camera permission", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // Test Microphone asks before it starts; the test starts on the next Start.
                Toast.makeText(this, granted ? "Microphone allowed. Press Start again." : "Test Microphone needs the microphone permission", Toast.LENGTH_LONG).show();
                break;
            default:
                // Returning skips refreshSettings for request codes this screen did not ask for.
                return;
        }
        refreshSettings();
    }

    /** The older listeners' name for refreshSettings. */
    public void buildSettings() {
        refreshSettings();
    }

    /** The older listeners' name for refreshSettings. */
    public void u() {
        refreshSettings();
    }

    /** Builds the rows of the open category (or the category list) from the stored values. */
    public void refreshSettings() {
        // Returning early covers a call before onCreate has built the list and calls made while
        // the activity is finishing.
        if (listView == null || isFinishing()) {
            return;
        }
        // The row holding the focus keeps it after the rebuild (remote control use).
        int focusedRow = -1;
        // Walks up from the focused view until its parent is listView, which gives the row index
        // even when focus sits on a view nested inside a row.
        View focused = getCurrentFocus();
        while (focused != null) {
            ViewParent parent = focused.getParent();
            if (parent == listView) {
                focusedRow = listView.indexOfChild(focused);
                break;
            }
            // A parent that is not a View, such as the window's root, ends the walk with no row
            // found.
            focused = parent instanceof View ? (View) parent : null;
        }
        // Every row is removed and recreated, so no row view or listener survives a rebuild.
        listView.removeAllViews();
        if (category < 0) {
            titleView.setText("Settings");
            // The list level starts with Close, so row 0 there is Close and the categories follow
            // at rows 1 to 11.
            addRow("Close", null, "Back to the menu", new SettingsActionListener(this, 0));
            for (int i = 0; i < CATEGORY_TITLES.length; i++) {
                // RowAction with OPEN_CATEGORY and arg i opens category i; the same kind with arg
                // -1 is the Back row below.
                addRow(CATEGORY_TITLES[i], null, CATEGORY_SUMMARIES[i], new RowAction(this, RowAction.OPEN_CATEGORY, i, null, null));
            }
        } else {
            titleView.setText(CATEGORY_TITLES[category]);
            // Row 0 of a category is always Back, so the category's own rows begin at index 1.
            addRow("Back", null, "All settings", new RowAction(this, RowAction.OPEN_CATEGORY, -1, null, null));
            addCategoryRows(category);
        }
        // The index is only reused while it still exists; for example focus on row 14 before
        // switching to a category with 6 rows is dropped.
        if (focusedRow >= 0 && focusedRow < listView.getChildCount()) {
            listView.getChildAt(focusedRow).requestFocus();
        }
    }

    /**
     * The cases match indexes of CATEGORY_TITLES; index 10 and any other value reach the default
     * branch with the version and update rows.
     */
    public void addCategoryRows(int which) {
        // Mode 0 is private mode; all seven files are opened on every call, even when the chosen
        // case reads none of them.
        SharedPreferences lyric = getSharedPreferences("lyric_settings", 0);
        SharedPreferences behavior = getSharedPreferences("behavior_settings", 0);
        SharedPreferences remote = getSharedPreferences("remote_settings", 0);
        SharedPreferences score = getSharedPreferences("score_settings", 0);
        SharedPreferences bgv = getSharedPreferences("bgv_settings", 0);
        SharedPreferences audio = getSharedPreferences("audio_settings", 0);
        SharedPreferences mic = getSharedPreferences("mic_settings", 0);
        switch (which) {
            // Each SettingsActionListener code names one action for that listener; backup and
            // restore go through RowAction instead, which first asks where to save or read.
            case 0:
                addRow("Download Prebuilt Contents", null, "Downloads soundfonts, sample songs and videos. You choose what to download and where to save it.", new SettingsActionListener(this, 1));
                addRow("Export Song List in Excel", null, "All database songs and user songs to an Excel 97-2003 (.xls) file and a CSV file.", new SettingsActionListener(this, 12));
                addRow("Refresh User Contents", null, "Scans all storage again for new or changed files in your MivoTro folder.", new SettingsActionListener(this, 21));
                addRow("Backup Configuration", null, "Saves your settings, lyrics, audio and favorites to a .shub file.", new RowAction(this, RowAction.BACKUP, 0, null, null));
                addRow("Restore Configuration", null, "Imports your settings and favorites from a .shub file.", new RowAction(this, RowAction.RESTORE, 0, null, null));
                break;
            case 1: {
                boolean serverOn = AppUtils.isRemoteEnabled(this);
                int port = AppUtils.getRemotePort(this);
                addSwitch("Enable Remote Server", serverOn ? "ws://" + RemoteBroadcastServer.getLocalIp() + ":" + port : "Off",
                        serverOn, new SettingToggleListener(this, 14));
                addRow("Server Port", String.valueOf(port), "The port number of the remote server.", new RowAction(this, RowAction.PORT, 0, null, null));
                // The switch's summary is the current value of RelayBridge.status, read only when
                // the rows are rebuilt.
                addSwitch("Enable Bluetooth Remote Broadcasting", RelayBridge.status,
                        remote.getBoolean("remote_bluetooth_enabled", false), new SettingToggleListener(this, 1));
                addRow("Pair a Remote", null, "Makes this device discoverable for 2 minutes. Then pair it from the SmartLink app.", new SettingsActionListener(this, 9));
                addSwitch("Live Number Pressing", "Numbers pressed on the SmartLink or iOS remote appear as you type them.",
                        AppUtils.isLiveDigitsEnabled(this), new SettingToggleListener(this, 17));
                addSwitch("Show Remote QR Code", "Song entry screen, landscape, while a remote is enabled.",
                        remote.getBoolean("remote_show_qr", true), new SettingToggleListener(this, 19));
                addSwitch("Show Remote Text", "Song entry screen, landscape, while a remote is enabled.",
                        remote.getBoolean("remote_alt_text", true), new SettingToggleListener(this, 20));
                addRow("Reset Remote Controls", null, "Every control goes back to its default keys.", new SettingsActionListener(this, 10));
                break;
            }
            case 2:
                addSwitch("Landscape Selection Dialog", "ON is better for touchscreens. OFF is better for remote control.",
                        behavior.getBoolean("show_dialog_landscape", true), new SettingToggleListener(this, 2));
                addSwitch("Hide Player Buttons (Landscape)", "Hides the Search and Arrow buttons in the player.",
                        behavior.getBoolean("hide_controls_landscape", false), new SettingToggleListener(this, 4));
                addSwitch("Disable virtual keyboard popping while typing in Search", "The on-screen keyboard does not open in Song Search.",
                        behavior.getBoolean("disable_search_keyboard", true), new SettingToggleListener(this, 5));
                addSwitch("Disable Menu Animation", null, behavior.getBoolean("disable_menu_animation", false), new SettingToggleListener(this, 3));
                addSwitch("Picture-in-Picture", null, behavior.getBoolean("pip_enabled", false), new SettingToggleListener(this, 6));
                break;
            case 3: {
                // The stored score mode is shown through MiscUtils.indexOfValue, which turns the
                // mode value into an index into MODE_NAMES.
                int mode = SettingsHelper.getScoreModeValue(this);
                addRow("Score Mode", MiscUtils.MODE_NAMES[MiscUtils.indexOfValue(mode)], "MIC scores your actual singing through the microphone.", new SettingsActionListener(this, 11));
                // Code 3 is MIC, which picks from the difficulties of the scoring rules.
                if (mode == 3) {
                    String[] names = SettingsHelper.difficultyNames(this);
                    // The stored difficulty is 1-based, so 1 shows the first rule name, and the
                    // result is clamped to the names array.
                    int index = PitchSettings.clamp(PitchSettings.getDifficulty(this) - 1, 0, names.length - 1);
                    // With no difficulty names the value line is an empty string, and names is
                    // never indexed.
                    addRow("Scoring Difficulty", names.length > 0 ? names[index] : "", "The difficulty levels of the scoring rules.", new SettingsActionListener(this, 13));
                } else {
                    // Outside MIC mode the stored value is shifted down by one, so 1 shows EASY, 2
                    // MEDIUM and 3 HARD.
                    addRow("Scoring Difficulty", new String[]{"EASY", "MEDIUM", "HARD"}[CameraFacingResolver.cameraIndexOf(this) - 1], null, new SettingsActionListener(this, 14));
                }
                // The sound level is clamped to 0 to 3 before it indexes the four labels.
                addRow("Fanfare Sound", new String[]{"OFF", "Low", "Mid", "High"}[PitchSettings.clamp(CameraFacingResolver.getSoundLevel(this), 0, 3)],
                        "You can use your own fanfare sounds (help topic 4).", new SettingsActionListener(this, 15));
                // Only the value 1 means points; every other stored value shows the percent style.
                addRow("Score Style (MIC)", PitchSettings.getScoreStyle(this) == 1 ? "Score Mode (points)" : "Percent (50 to 100)", null, new SettingsActionListener(this, 16));
                addRow("Live Pitch Guide", PitchSettings.isGuideEnabled(this) ? "ON" : "OFF", "Shows the melody and your pitch while you sing. Hidden when Scoring is OFF.", new SettingsActionListener(this, 17));
                addRow("Pitch Detection", null, "Voice range, low notes, accuracy, noise, correction and timing.", new SettingsActionListener(this, 18));
                addRow("Guided Microphone Calibration", null, "Quick (15 seconds), Full (30 seconds) or Complete (about 4 minutes). It sets Pitch Detection for you.", new SettingsClickListener2(this, 21));
                // The value line follows the applied flag of the loaded rules, not whether a rules
                // file exists.
                addRow("Scoring Rules File", MivoTroUtil.loadRules(this).applied ? "Custom rules" : "Built-in rules", "Export, edit and sync the rules in the scoring folder.", new SettingsActionListener(this, 20));
                addRow("Difficulty and Points", null, "How each difficulty judges pitch, and the points for each Score Style.", new SettingsActionListener(this, 22));
                addSwitch("Score MTV Songs", null, score.getBoolean("score_allow_mtv", false), new SettingToggleListener(this, 7));
                addSwitch("Score MP3 Songs", null, score.getBoolean("score_allow_mp3", false), new SettingToggleListener(this, 8));
                break;
            }
            case 4: {
                // The stored background type is clamped to 0 to 2 so it can index the three mode
                // names.
                int type = PitchSettings.clamp(CameraFacingResolver.getBackgroundType(this), 0, 2);
                addRow("BGV Mode", new String[]{"Videos", "Photos", "Camera"}[type], "Camera mode asks for the camera permission.", new SettingsActionListener(this, 23));
                addRow("MTV Video Size", sizeName(SettingsHelper.getMtvVideoSize(this)), null, new SettingsActionListener(this, 24));
                // Orientation value 2 is landscape in the platform configuration.
                boolean landscape = getResources().getConfiguration().orientation == 2;
                // Video mode reads the orientation-specific size index; photo and camera modes
                // read the other size index, which does not depend on orientation.
                addRow("Background Size", sizeName(type == 0 ? SettingsHelper.getBackgroundSizeIndex(this, landscape) : SettingsHelper.getBackgroundSizeIndexAlt(this)), null, new SettingsActionListener(this, 25));
                addSwitch("Continuous Video", "ON keeps the background video playing from one song to the next.",
                        bgv.getBoolean("bgv_continuous_video", false), new SettingToggleListener(this, 9));
                int camera = CameraFacingResolver.getCameraIndex(this);
                // A camera index outside 0 to 2 is shown as Back Camera.
                addRow("Camera Source", new String[]{"Back Camera", "Front Camera", "USB / External Camera (Android TV)"}[camera < 0 || camera > 2 ? 0 : camera], null, new SettingsActionListener(this, 26));
                addRow("Photo Animation", choice(new String[]{"None", "Fade", "Slide", "Zoom"}, bgv.getInt("bgv_photo_animation", 1)), null, new SettingsActionListener(this, 27));
                addRow("Photo Interval", SettingsHelper.getPhotoInterval(this) + "s", "How many seconds each photo is shown.", new SettingsActionListener(this, 28));
                String custom = bgv.getString("bgv_custom_path", null);
                // The custom folder is shown only when the use-custom flag is set and a path is
                // stored; otherwise the automatic folder is named.
                addRow("BGV Directory", bgv.getBoolean("bgv_use_custom", false) && custom != null ? custom : "Automatic (MivoTro/bgv)",
                        "Use the automatic folder or choose your own folder.", new RowAction(this, RowAction.BGV_DIR, 0, null, null));
                break;
            }
            case 5:
                // These four rows open their dialogs through RowAction, which reads the same
                // preferences again when clicked.
                addRow("Lyric Alignment", choice(ALIGNMENT_NAMES, lyric.getInt("lyric_alignment", 0)), null, new RowAction(this, RowAction.ALIGNMENT, 0, null, null));
                addRow("Lyric Animation", choice(ANIMATION_NAMES, lyric.getInt("lyric_animation", 0)), null, new RowAction(this, RowAction.ANIMATION, 0, null, null));
                addRow("Countdown Style", choice(COUNTDOWN_NAMES, lyric.getInt("countdown_style", 0)), "Custom Image uses your countdown pictures in the assets folder.", new RowAction(this, RowAction.COUNTDOWN, 0, null, null));
                // Locale.US keeps the decimal point as a dot whatever the device language; one
                // decimal place is shown, for example 1.25 becomes 1.3.
                addRow("Countdown Image Size", String.format(Locale.US, "Portrait %.1f, landscape %.1f", LyricSettings.getCountdownImageSizePortrait(this), LyricSettings.getCountdownImageSizeLandscape(this)), null, new SettingsClickListener(this, 14));
                // colorName shows only the RGB part, so the stored alpha never appears.
                addRow("Highlight Color", colorName(lyric.getInt("lyric_highlight_color", LyricSettings.defaultColor)), "The color of the lyrics as they are sung.", new SettingsClickListener(this, 15));
                addSwitch("Random Lyric Color", "A different color for each song.", lyric.getBoolean("lyric_use_random_color", false), new SettingToggleListener(this, 10));
                addRow("Outline Thickness", String.format(Locale.US, "%.1f", lyric.getFloat("lyric_outline_thickness", 6.0f)), null, new SettingsClickListener(this, 16));
                addRow("Lyric Font Size", String.format(Locale.US, "Portrait %.0f, landscape %.0f", LyricSettings.getLyricFontSizePortrait(this), LyricSettings.getLyricFontSizeLandscape(this)), null, new SettingsClickListener(this, 17));
                addSwitch("Lyric Shadow", "A drop shadow makes the lyrics easier to read.", lyric.getBoolean("lyric_show_shadow", true), new SettingToggleListener(this, 11));
                // The display default is font id 13 (Radio Canada in FONT_NAMES); the RowAction
                // arg 18 is the SettingsCallbacks code that stores the pick, not a font id.
                addRow("Lyric Font", fontName(lyric, "lyric_", 13), "Choose a font, including your own .ttf file.", new RowAction(this, RowAction.FONT, 18, "Lyric Font", null));
                addSwitch("4 Line Display (Portrait)", null, lyric.getBoolean("lyric_four_line_portrait", true), new SettingToggleListener(this, 12));
                addSwitch("Randomize Intro Title Style", "Random colors and fonts for the song intro title.", lyric.getBoolean("lyric_randomize_intro_style", false), new SettingToggleListener(this, 13));
                // The intro and interlude font rows display default id 0 and pass callback codes
                // 0, 10 and 11 to the font picker.
                addRow("Intro Title Font", fontName(lyric, "intro_title_", 0), null, new RowAction(this, RowAction.FONT, 0, "Intro Title Font", null));
                addRow("Intro Singer Font", fontName(lyric, "intro_singer_", 0), null, new RowAction(this, RowAction.FONT, 10, "Intro Singer Font", null));
                break;
            case 6:
                addRow("Interlude Banner", choice(LyricPrefs.bannerModeNames, LyricPrefs.getInterludeBannerMode(this)),
                        "For Image, put interlude.gif, .png or .jpg in the assets folder of MivoTro.", new RowAction(this, RowAction.BANNER, 0, null, null));
                addRow("Interlude Image Size", String.format(Locale.US, "Portrait %.1f, landscape %.1f", LyricPrefs.getInterludeImageSizePortrait(this), LyricPrefs.getInterludeImageSizeLandscape(this)),
                        null, new RowAction(this, RowAction.INTERLUDE_SIZE, 0, null, null));
                addRow("Interlude Font", fontName(lyric, "interlude_", 0), null, new RowAction(this, RowAction.FONT, 11, "Interlude Font", null));
                addRow("Keypad Theme", choice(KEYPAD_THEMES, behavior.getInt("keypad_theme", 0)), "The look of the song number keypad.", new RowAction(this, RowAction.KEYPAD, 0, null, null));
                addRow("Select a Song Text", LyricSettings.getSelectSongText(this), null, new SettingsClickListener(this, 20));
                addRow("Select a Song Color", colorName(LyricSettings.getSelectSongColor(this)), null, new SettingsClickListener(this, 21));
                addRow("Select a Song Font", fontName(lyric, "select_song_", 0), null, new RowAction(this, RowAction.FONT, 21, "Select a Song Font", null));
                // These keys use the short p and l endings, and the defaults 40 and 60 match the
                // ones showSizes uses for SIZE rows.
                addRow("Select a Song Size", String.format(Locale.US, "Portrait %.0f, landscape %.0f", lyric.getFloat("select_song_size_p", 40.0f), lyric.getFloat("select_song_size_l", 60.0f)),
                        null, new RowAction(this, RowAction.SIZE, 13, "Select a Song Size", null));
                String bottomText = LyricSettings.getCustomBottomText(this);
                // A null or empty stored text is shown as "(none)".
                addRow("Custom Bottom Text", bottomText == null || bottomText.isEmpty() ? "(none)" : bottomText, "Extra text at the bottom of the song entry overlay.", new SettingsClickListener(this, 23));
                addRow("Custom Bottom Color", colorName(LyricSettings.getCustomBottomColor(this)), null, new SettingsClickListener(this, 24));
                addRow("Custom Bottom Font", fontName(lyric, "custom_bottom_", 0), null, new SettingsClickListener2(this, 1));
                addRow("Custom Bottom Style", choice(LyricPrefs.styleNames, lyric.getInt("custom_bottom_style", 0)), null, new SettingsClickListener2(this, 0));
                addRow("Custom Bottom Size", String.format(Locale.US, "Portrait %.0f, landscape %.0f", lyric.getFloat("custom_bottom_size_p", 40.0f), lyric.getFloat("custom_bottom_size_l", 60.0f)),
                        null, new RowAction(this, RowAction.SIZE, 15, "Custom Bottom Size", null));
                break;
            case 7: {
                // Only the file name of the stored soundfont path is shown; no stored path shows
                // Automatic.
                String sf2 = getSharedPreferences("mivotro_settings", 0).getString("selected_sf2_path", null);
                addRow("Soundfont (.sf2)", sf2 != null ? new File(sf2).getName() : "Automatic", "Chooses the active soundfont from MivoTro/sound.", new SettingsClickListener2(this, 2));
                addRow("Rescan Storage", null, "Looks for new .sf2 files in MivoTro/sound.", new SettingsClickListener2(this, 3));
                addRow("MP3 Master Volume", AudioSettings.getMp3MasterVolume(this) + "%", null, new SettingsClickListener2(this, 6));
                addSwitch("Vocal Mode", "ON plays MP3 and MIDI together (CHORUS songs). OFF plays only the MP3 (MULTIPLEX songs).",
                        AudioSettings.isExperimentalChorusMp3Enabled(this), new SettingToggleListener(this, 16));
                addRow("Number Typing Sound", choice(new String[]{"Off", "Low", "Mid", "High"}, AudioSettings.getTypingSoundVolume(this)), null, new SettingsClickListener2(this, 7));
                addRow("Digit Sound", choice(new String[]{"System (Built-in)", "Custom (MivoTro > assets)"}, audio.getInt("fanfare_digit_sound_source", 0)),
                        "For Custom, put num_0.mp3 to num_9.mp3 in MivoTro/assets.", new SettingsClickListener2(this, 8));
                addRow("MIDI Master Volume", AudioSettings.getMasterVolume(this) + "%", null, new SettingsClickListener2(this, 9));
                addSwitch("MIDI Volume Equalization", "Weak and loud MIDI songs play at about the same volume, from the next song.",
                        audio.getBoolean("midi_volume_equalization", true), new SettingToggleListener(this, 18));
                // Reverb and chorus share these five labels, and the stored level indexes them
                // through choice.
                String[] levels = {"Off", "Low", "Medium", "High", "Default"};
                addRow("MIDI Reverb", choice(levels, AudioSettings.getMidiReverb(this)), null, new SettingsClickListener2(this, 10));
                addRow("MIDI Chorus", choice(levels, AudioSettings.getMidiChorus(this)), null, new SettingsClickListener2(this, 11));
                // The equalizer's value line is a preset name when the stored gains match one
                // exactly, and Manual otherwise.
                addRow("Equalizer", eqSummary(AudioSettings.getEqGains(this)), "10-band equalizer for the MIDI sound.", new SettingsClickListener2(this, 12));
                addRow("Polyphony", AudioSettings.getMidiPolyphony(this) + " voices", "If the sound crackles, try a lower value.", new SettingsClickListener2(this, 13));
                addRow("Default Melody Channel", "Channel " + audio.getInt("melody_channel", 1), null, new SettingsClickListener2(this, 14));
                break;
            }
            case 8:
                // Pads are 0-based in storage and keys but shown 1-based, so pad 0 is the row "Pad
                // 1".
                for (int pad = 0; pad < 13; pad++) {
                    String label = AppUtils.getPadLabel(this, pad);
                    // The pad's sound name is read through the application context from
                    // soundboard_settings; a missing name shows "No sound".
                    String name = getApplicationContext().getSharedPreferences("soundboard_settings", 0).getString("pad_name_" + pad, null);
                    // Each pad row gets a DialogClickListener built with its pad index and code 1.
                    addRow("Pad " + (pad + 1), label.isEmpty() ? "-" : label, name != null ? name : "No sound", new DialogClickListener(pad, 1, this));
                }
                addRow("Soundboard Volume", AppUtils.getVolume(this) + "%", null, new SettingsClickListener2(this, 5));
                addSwitch("No Overlap", "A pad stops the sound that is still playing.", AppUtils.isNoOverlap(this), new SettingToggleListener(this, 15));
                addRow("Cheers, Applause and Boo", null, "Built-in sounds, or your own files in the assets folder.", new SettingsClickListener2(this, 4));
                break;
            case 9:
                addRow("Microphone Stream", choice(new String[]{"Disabled", "Enabled with Standby", "Enabled Full"}, AppUtils.getMicMode(this)), null, new SettingsClickListener2(this, 15));
                addRow("Mic Master Volume", mic.getInt("mic_master_volume", 100) + "%", null, new SettingsClickListener2(this, 16));
                addRow("Mic Echo", mic.getInt("echo_level", 50) + "%", null, new SettingsClickListener2(this, 17));
                addRow("Mic Reverb", mic.getInt("reverb_level", 20) + "%", null, new SettingsClickListener2(this, 18));
                addRow("Mic Delay", mic.getInt("delay_level", 0) + "%", null, new SettingsClickListener2(this, 19));
                addRow("Mic Clarity", mic.getInt("clarity_level", 20) + "%", null, new SettingsClickListener2(this, 20));
                String inputKey = MivoTroUtil.getMicInputKey(this);
                // An empty key means automatic input; a stored key has each '|' replaced by a
                // space for display.
                addRow("Mic Input", inputKey.isEmpty() ? "Automatic (recommended)" : inputKey.replace('|', ' '), "Chooses which microphone to use.", new SettingsClickListener2(this, 22));
                addRow("Mic Capture Engine", MicOptions.CAPTURE_ENGINE_NAMES[MivoTroUtil.getMicCaptureMode(this)], null, new SettingsClickListener2(this, 23));
                addRow("Mic Audio Source", MivoTroUtil.audioSourceName(MivoTroUtil.getMicAudioSource(this)), null, new SettingsClickListener2(this, 24));
                // formatGain builds the displayed text from the stored gain value.
                addRow("Mic Input Gain", MivoTroUtil.formatGain(MivoTroUtil.getMicInputGain(this)), "25% to 1600%.", new SettingsClickListener2(this, 25));
                addRow("External Mixer (scoring only)", MivoTroUtil.isExternalMixerEnabled(this) ? "ON" : "OFF", "Turn on if your microphone goes through an external mixer.", new SettingsActionListener(this, 2));
                addRow("Test Microphone", null, "A live level meter, with optional playback.", new SettingsActionListener(this, 3));
                addRow("Mic Debug Log", MivoTroUtil.isMicDebugEnabled(this) ? "ON" : "OFF", null, new SettingsActionListener(this, 4));
                addRow("View Mic Debug Log", null, "Read, clear or export the log.", new SettingsActionListener(this, 5));
                addRow("Guided Microphone Calibration", null, "Also in Scoring.", new SettingsClickListener2(this, 21));
                break;
            default: {
                String version = "";
                // The app's own package info gives the version name and code for the About row.
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = "Version " + info.versionName + " (build " + info.versionCode + ")";
                } catch (PackageManager.NameNotFoundException e) {
                    // A null version makes addTexts skip the value line, so About then shows only
                    // its title.
                    version = null;
                }
                addRow("App Instructions / Help", null, null, new SettingsActionListener(this, 6));
                addRow("About MivoTro", version, null, new SettingsActionListener(this, 7));
                addRow("Check for App Update", null, null, new SettingsActionListener(this, 8));
                addSwitch("Auto Check Updates on Startup", null, behavior.getBoolean("auto_check_updates", true), new SettingToggleListener(this, 0));
                break;
            }
        }
    }

    /**
     * The index passes through PitchSettings.clamp with bounds 0 and names.length - 1 before the
     * lookup, so out-of-range stored ints still pick an entry.
     */
    public static String choice(String[] names, int index) {
        return names[PitchSettings.clamp(index, 0, names.length - 1)];
    }

    /**
     * Converts a stored size index into its label from SettingsHelper.sizeOptions, with the same
     * clamping as choice.
     */
    public static String sizeName(int index) {
        return choice(SettingsHelper.sizeOptions, index);
    }

    /**
     * The mask drops the top byte, so 0x80FF8800 is shown as #FF8800 and six hex digits always
     * remain, padded with zeros.
     */
    public static String colorName(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /** The font of a lyric_settings prefix: a name of FONT_NAMES, or the custom file's name (lyrics default to 13). */
    public static String fontName(SharedPreferences prefs, String prefix, int defaultId) {
        // The prefix forms both keys, for example "lyric_" reads lyric_font_type and
        // lyric_custom_font_path.
        int id = prefs.getInt(prefix + "font_type", defaultId);
        String path = prefs.getString(prefix + "custom_font_path", null);
        // Id 19 with no stored path falls through to the FONT_NAMES label for Custom.
        if (id == 19 && path != null) {
            return new File(path).getName();
        }
        return choice(FONT_NAMES, id);
    }

    /**
     * Compares the gains against each preset in order and returns the first exact match, so two
     * identical presets would both show the first name.
     */
    public static String eqSummary(float[] gains) {
        for (int i = 0; i < AudioSettings.EQ_PRESETS.length; i++) {
            // Arrays.equals needs the same length and every element equal; a null gains array
            // matches no preset that has gains.
            if (Arrays.equals(AudioSettings.EQ_PRESETS[i].gains, gains)) {
                return PRESET_NAMES[i];
            }
        }
        return "Manual";
    }

    /** An empty clickable, focusable row with the padding and pressed background all rows share. */
    private LinearLayout newRow(int orientation) {
        // Each row is focusable and clickable so remote or keyboard focus can move row by row and
        // a press fires its listener.
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(orientation);
        // Ten units of vertical padding, converted to pixels, separate rows; the sides get none
        // because listView already has side padding.
        row.setPadding(0, UiHelper.toPx(this, 10), 0, UiHelper.toPx(this, 10));
        row.setFocusable(true);
        row.setClickable(true);
        TypedValue background = new TypedValue();
        // The theme's pressed-state background is applied only when the attribute resolves;
        // otherwise the row keeps no background.
        if (getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }
        return row;
    }

    /** A row in the house style: bold title, value in the accent color, dimmed description. */
    public LinearLayout addRow(String title, String value, String description, View.OnClickListener listener) {
        // A vertical row stacks title, value and description, leaving out whichever is null.
        LinearLayout row = newRow(LinearLayout.VERTICAL);
        addTexts(row, title, value, description);
        row.setOnClickListener(listener);
        // Width -1 matches the list and height -2 wraps the content.
        listView.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    /** A row with a switch; a click anywhere on the row toggles it. */
    public LinearLayout addSwitch(String title, String description, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // A horizontal row puts the texts on the left and the switch on the right.
        LinearLayout row = newRow(LinearLayout.HORIZONTAL);
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        addTexts(texts, title, null, description);
        // Zero width with weight 1 lets the texts take all width the switch does not need.
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Switch toggle = new Switch(this);
        // The switch itself cannot take focus, so focus stays on the row and a row press reaches
        // the switch through the row's click listener.
        toggle.setFocusable(false);
        // The listener is set after the stored state, so building the row stores nothing.
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
        row.addView(toggle, new LinearLayout.LayoutParams(-2, -2));
        // The row's click goes to a ClickDispatcher built with code 7 and the switch.
        row.setOnClickListener(new ClickDispatcher(7, toggle));
        listView.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    /**
     * Adds one to three text views to parent in a fixed order; a null value or description adds
     * nothing for that line.
     */
    public void addTexts(LinearLayout parent, String title, String value, String description) {
        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextSize(16.0f);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        parent.addView(titleText);
        if (value != null) {
            TextView valueText = new TextView(this);
            valueText.setText(value);
            valueText.setTextSize(15.0f);
            // The value line is the only text coloured by AppUtils.getContrastingPrimary; the
            // description is faded to 75 percent alpha instead.
            valueText.setTextColor(AppUtils.getContrastingPrimary(this));
            parent.addView(valueText);
        }
        if (description != null) {
            TextView descriptionText = new TextView(this);
            descriptionText.setText(description);
            descriptionText.setTextSize(13.0f);
            descriptionText.setAlpha(0.75f);
            parent.addView(descriptionText);
        }
    }

    /** Red, green and blue sliders with a preview and the palette; Save stores the color for target. */
    public void showColorPicker(String title, int color, ColorTarget target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        // Views are created with the builder's context so they take the dialog's theme.
        Context context = builder.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = UiHelper.toPx(this, 24);
        layout.setPadding(pad, UiHelper.toPx(this, 8), pad, 0);
        LinearLayout previewRow = new LinearLayout(context);
        previewRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView preview = new ImageView(context);
        previewRow.addView(preview, new LinearLayout.LayoutParams(UiHelper.toPx(this, 40), UiHelper.toPx(this, 40)));
        TextView hex = new TextView(context);
        hex.setTextSize(18.0f);
        hex.setPadding(UiHelper.toPx(this, 12), 0, 0, 0);
        previewRow.addView(hex);
        layout.addView(previewRow);
        Slider[] sliders = new Slider[3];
        String[] names = {"Red", "Green", "Blue"};
        // The sliders start from the red, green and blue parts of color; its alpha is not used.
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(context);
            label.setText(names[i]);
            layout.addView(label);
            sliders[i] = new Slider(context);
            // Each slider runs 0 to 255 in steps of 1, one step per channel value.
            sliders[i].setValueFrom(0.0f);
            sliders[i].setValueTo(255.0f);
            sliders[i].setStepSize(1.0f);
            sliders[i].setValue(channels[i]);
            layout.addView(sliders[i]);
        }
        // One updater, built with the three sliders, the preview and the hex text, is shared by
        // every slider change and every palette swatch.
        BackgroundTask3 updater = new BackgroundTask3(sliders[0], sliders[1], sliders[2], preview, hex, 3);
        for (Slider slider : sliders) {
            // Every slider change runs the same updater through a COLOR_UPDATE RowAction, whatever
            // the slider or value.
            slider.addOnChangeListener(new RowAction(this, RowAction.COLOR_UPDATE, 0, updater, null));
        }
        LinearLayout palette = new LinearLayout(context);
        // Each colour in LyricSettings.colorPalette becomes a focusable 36-unit square with a
        // click listener that receives the three sliders, the colour and the updater.
        for (int preset : LyricSettings.colorPalette) {
            View swatch = new View(context);
            swatch.setBackgroundColor(preset);
            swatch.setFocusable(true);
            swatch.setOnClickListener(new ColorSliderClickListener(sliders[0], preset, sliders[1], sliders[2], updater));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiHelper.toPx(this, 36), UiHelper.toPx(this, 36));
            params.setMargins(0, 0, UiHelper.toPx(this, 8), 0);
            palette.addView(swatch, params);
        }
        // The palette scrolls sideways, so a long palette does not widen the dialog.
        HorizontalScrollView paletteScroll = new HorizontalScrollView(context);
        paletteScroll.addView(palette);
        layout.addView(paletteScroll);
        // Run once before showing, so the preview and hex text match the starting colour before
        // any slider moves.
        updater.run();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        builder.setView(scroll);
        // Save hands the three sliders and the target to a DialogClickHandler with code 0; Cancel
        // only closes the dialog.
        builder.setPositiveButton("Save", new DialogClickHandler(this, sliders[0], sliders[1], sliders[2], target, 0));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /** The font list; picking Custom lists the files of the font folder. */
    public void showFontPicker(String title, ColorTarget target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        // Picks go to a SettingsDialogClickListener with code 1, built with this activity, the
        // title and the target.
        builder.setItems(FONT_NAMES, new SettingsDialogClickListener(this, title, target, 1));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Shows the same FONT_NAMES list but routes the pick through RowAction FONT_PICK, which keeps
     * the title for the custom file dialog and the callback that stores the font.
     */
    public void showFontPicker(String title, SettingsCallbacks callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        builder.setItems(FONT_NAMES, new RowAction(this, RowAction.FONT_PICK, 0, title, callback));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * A single-line text field prefilled with current; the hint is shown on the input layout.
     */
    public void showTextInput(String title, String hint, String current, ColorTarget target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        TextInputLayout layout = new TextInputLayout(builder.getContext());
        layout.setHint(hint);
        TextInputEditText input = new TextInputEditText(layout.getContext());
        input.setSingleLine(true);
        input.setText(current);
        layout.addView(input);
        FrameLayout frame = new FrameLayout(builder.getContext());
        int pad = UiHelper.toPx(this, 24);
        frame.setPadding(pad, UiHelper.toPx(this, 8), pad, 0);
        frame.addView(layout);
        builder.setView(frame);
        // Save gives the field and target to a SettingsDialogClickListener with code 0; Cancel
        // stores nothing.
        builder.setPositiveButton("Save", new SettingsDialogClickListener(this, input, target, 0));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /** Text styles of LyricPrefs.styleNames; the pick is stored for the callback's setting. */
    public void showStylePicker(String title, int currentStyle, SettingsCallbacks callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        // currentStyle starts checked; a single-choice list stays open after a pick, so STYLE_PICK
        // dismisses the dialog itself.
        builder.setSingleChoiceItems(LyricPrefs.styleNames, currentStyle, new RowAction(this, RowAction.STYLE_PICK, 0, null, callback));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /** The .sf2 files of every MivoTro/sound folder; the chosen one is saved as the soundfont. */
    public void showSoundfontPicker() {
        // The list is used without a type parameter, and each entry is cast to File below.
        ArrayList files = AppUtils.listUniqueSoundFiles(this);
        // With no soundfonts a toast explains why and no dialog opens.
        if (files.isEmpty()) {
            Toast.makeText(this, "No .sf2 soundfonts found in MivoTro/sound", Toast.LENGTH_LONG).show();
            return;
        }
        // The stored path is compared with each file's absolute path to mark the active soundfont.
        String selected = getSharedPreferences("mivotro_settings", 0).getString("selected_sf2_path", null);
        CharSequence[] names = new CharSequence[files.size()];
        for (int i = 0; i < names.length; i++) {
            File file = (File) files.get(i);
            // The active entry gets a check mark and the others get spaces of about the same
            // width, so names stay roughly aligned.
            names[i] = (file.getAbsolutePath().equals(selected) ? "✓  " : "     ") + file.getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Soundfont (.sf2)");
        // The listener gets the same files list, so the tapped position indexes the matching file.
        builder.setItems(names, new BackupRestoreClickListener(this, files, 0));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Run after a restore succeeds: cached values are cleared and settings reloaded before the
     * dialog, then the rows are rebuilt from the restored preferences.
     */
    public void showRestoreSuccess() {
        // Restored rules and gain are read again instead of the cached ones.
        MivoTroUtil.cachedRules = null;
        // -1 marks the mic gain cache as empty for MivoTroUtil.
        MivoTroUtil.cachedMicGain = -1;
        PitchSettings.loadSettings(this);
        // Applies the restored Bluetooth remote setting right away rather than waiting for the
        // switch to change.
        RelayBridge.applyBluetoothSetting(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Restore Complete");
        builder.setMessage("Configuration restored successfully! Screens opened from now on use the restored settings.");
        builder.setPositiveButton("OK", null);
        builder.show();
        refreshSettings();
    }

    /**
     * Downloads the chosen packs into targetDir, showing the progress. When done, TaskRunnable
     * rescans the library; a failure shows "Download Failed".
     */
    public void downloadPrebuilt(PrebuiltManifest manifest, File targetDir) {
        // The progress layout provides the status text, progress bar and byte count that
        // DownloadState keeps for the download work.
        View view = getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
        // The client's executor runs the download, and the Cancel button gets the same client.
        UpdateClient client = new UpdateClient(0);
        DownloadState state = new DownloadState();
        // DownloadState gathers the activity, target folder, views and dialog so the download work
        // can reach them in one object.
        state.activity = this;
        state.targetDir = targetDir;
        state.titleView = (TextView) view.findViewById(R.id.tv_download_status);
        state.progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        state.statusView = (TextView) view.findViewById(R.id.tv_download_bytes);
        state.titleView.setText("Connecting...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Downloading Prebuilt Contents").setView(view);
        // A non-cancelable dialog cannot be closed with Back or an outside tap, so the Cancel
        // button is the only way out before the download ends.
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new CancelButtonListener(6, client));
        // The dialog is shown and stored in state before the work is submitted, so the work always
        // finds state.dialog set.
        state.dialog = builder.show();
        // The target folder is created when it is not already a directory.
        if (!targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        // The manifest address comes from the system property mivotro.update.url when set, else
        // from PREBUILT_MANIFEST_URL.
        client.executor.execute(new ActionRunnable2(client, state, System.getProperty("mivotro.update.url", PREBUILT_MANIFEST_URL), manifest, targetDir, 4));
    }

    /**
     * Rows and dialogs of this screen that no settings listener covers; kind picks the job.
     */
    public static final class RowAction implements View.OnClickListener, DialogInterface.OnClickListener, Slider.OnChangeListener {
        /**
         * Row clicks handled by the View onClick: OPEN_CATEGORY, BACKUP, RESTORE, PORT, ALIGNMENT,
         * ANIMATION, COUNTDOWN, BANNER, KEYPAD, BGV_DIR, FONT, SIZE and INTERLUDE_SIZE.
         */
        public static final int OPEN_CATEGORY = 0;
        public static final int BACKUP = 1;
        public static final int RESTORE = 2;
        public static final int PORT = 3;
        /**
         * Dialog clicks handled by the DialogInterface onClick are PORT_SAVE, BGV_DIR_PICK,
         * FONT_PICK, FONT_FILE, SIZE_SAVE, INTERLUDE_SIZE_SAVE and STYLE_PICK; a kind reaching the
         * other method's default does nothing.
         */
        public static final int PORT_SAVE = 4;
        public static final int ALIGNMENT = 5;
        public static final int ANIMATION = 6;
        public static final int COUNTDOWN = 7;
        public static final int BANNER = 8;
        public static final int KEYPAD = 9;
        public static final int BGV_DIR = 10;
        public static final int BGV_DIR_PICK = 11;
        public static final int FONT = 12;
        public static final int FONT_PICK = 13;
        public static final int FONT_FILE = 14;
        public static final int SIZE = 15;
        public static final int SIZE_SAVE = 16;
        public static final int INTERLUDE_SIZE = 17;
        public static final int INTERLUDE_SIZE_SAVE = 18;
        public static final int STYLE_PICK = 19;
        /**
         * The only kind meant for the slider listener; onValueChange does not check kind.
         */
        public static final int COLOR_UPDATE = 20;

        public final SettingsActivity activity;
        public final int kind;
        /**
         * For OPEN_CATEGORY the target category, for FONT and SIZE the SettingsCallbacks code,
         * otherwise unused.
         */
        public final int arg;
        /**
         * Per kind: the port EditText, a title, a File array, the portrait slider or the colour
         * updater Runnable.
         */
        public final Object first;
        /**
         * Per kind: the SettingsCallbacks that stores a font or style, or the landscape slider.
         */
        public final Object second;

        public RowAction(SettingsActivity activity, int kind, int arg, Object first, Object second) {
            this.activity = activity;
            this.kind = kind;
            this.arg = arg;
            this.first = first;
            this.second = second;
        }

        @Override
        public final void onClick(View view) {
            SettingsActivity act = activity;
            switch (kind) {
                case OPEN_CATEGORY:
                    // An arg of -1 goes back to the category list.
                    act.category = arg;
                    act.refreshSettings();
                    act.scrollView.scrollTo(0, 0);
                    // Focus moves to the first row, Close or Back, so remote navigation starts at
                    // the top of the new list.
                    if (act.listView.getChildCount() > 0) {
                        act.listView.getChildAt(0).requestFocus();
                    }
                    return;
                case BACKUP:
                    // The picked position, 0 for the app folder and 1 for the system picker, goes
                    // to SettingsClickListener3 with code 13; restore uses code 14.
                    new AlertDialog.Builder(act).setTitle("Backup Configuration")
                            .setItems(new CharSequence[]{"Save to MivoTro Folder (Automatic)", "Export File (System Storage Picker)"}, new SettingsClickListener3(act, 13))
                            .show();
                    return;
                case RESTORE:
                    new AlertDialog.Builder(act).setTitle("Restore Configuration")
                            .setItems(new CharSequence[]{"Pick from MivoTro Folder", "Import File (System Storage Picker)"}, new SettingsClickListener3(act, 14))
                            .show();
                    return;
                case PORT: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle("Server Port");
                    EditText input = new EditText(builder.getContext());
                    // A number input type brings up a numeric keyboard; the value is checked again
                    // in PORT_SAVE.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setSingleLine(true);
                    input.setText(String.valueOf(AppUtils.getRemotePort(act)));
                    FrameLayout frame = new FrameLayout(builder.getContext());
                    int pad = UiHelper.toPx(act, 24);
                    frame.setPadding(pad, UiHelper.toPx(act, 8), pad, 0);
                    frame.addView(input);
                    builder.setView(frame);
                    // The EditText travels as first, so PORT_SAVE reads what was typed when Save
                    // is pressed.
                    builder.setPositiveButton("Save", new RowAction(act, PORT_SAVE, 0, input, null));
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return;
                }
                case ALIGNMENT:
                    // The last argument is the SettingsClickListener3 code that stores the pick:
                    // 21 alignment, 18 animation, 5 countdown, 3 banner and 25 keypad.
                    showChoice("Lyric Alignment", ALIGNMENT_NAMES, act.getSharedPreferences("lyric_settings", 0).getInt("lyric_alignment", 0), 21);
                    return;
                case ANIMATION:
                    showChoice("Lyric Animation Style", ANIMATION_NAMES, act.getSharedPreferences("lyric_settings", 0).getInt("lyric_animation", 0), 18);
                    return;
                case COUNTDOWN:
                    showChoice("Countdown Style", COUNTDOWN_NAMES, act.getSharedPreferences("lyric_settings", 0).getInt("countdown_style", 0), 5);
                    return;
                case BANNER:
                    showChoice("Interlude Banner", LyricPrefs.bannerModeNames, LyricPrefs.getInterludeBannerMode(act), 3);
                    return;
                case KEYPAD:
                    showChoice("Keypad Theme", KEYPAD_THEMES, act.getSharedPreferences("behavior_settings", 0).getInt("keypad_theme", 0), 25);
                    return;
                case BGV_DIR:
                    new AlertDialog.Builder(act).setTitle("BGV Directory")
                            .setItems(new CharSequence[]{"Automatic (MivoTro/bgv)", "Choose Folder..."}, new RowAction(act, BGV_DIR_PICK, 0, null, null))
                            .show();
                    return;
                case FONT:
                    // arg is the code a new SettingsCallbacks uses to store the chosen font; first
                    // is the dialog title.
                    act.showFontPicker((String) first, new SettingsCallbacks(act, arg));
                    return;
                case SIZE:
                    // Whole-number sliders from 10 to 120 with defaults 40 portrait and 60
                    // landscape.
                    showSizes((String) first, arg == 13 ? "select_song_size_" : "custom_bottom_size_", 10.0f, 120.0f, 1.0f, 40.0f, 60.0f, SIZE_SAVE);
                    return;
                case INTERLUDE_SIZE:
                    // Sliders from 0.5 to 3.0 in steps of 0.1 with both defaults 1.0, stored under
                    // the long key endings.
                    showSizes("Interlude Image Size", "interlude_image_size_", 0.5f, 3.0f, 0.1f, 1.0f, 1.0f, INTERLUDE_SIZE_SAVE);
                    return;
                default:
                    return;
            }
        }

        /** A single-choice list with the stored entry checked; SettingsClickListener3 stores the pick. */
        public final void showChoice(String title, String[] names, int checked, int option) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
            // The stored index is clamped to the list, so an out-of-range value still checks an
            // entry.
            builder.setSingleChoiceItems(names, PitchSettings.clamp(checked, 0, names.length - 1), new SettingsClickListener3(activity, option));
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }

        /**
         * Portrait and landscape sliders (dialog_lyric_font_size) for the pair of lyric_settings keys
         * prefix + "p"/"portrait" and "l"/"landscape".
         */
        public final void showSizes(String title, String prefix, float from, float to, float step, float portraitDefault, float landscapeDefault, int saveKind) {
            SettingsActivity act = activity;
            SharedPreferences prefs = act.getSharedPreferences("lyric_settings", 0);
            // SIZE_SAVE dialogs read keys ending in p and l; the interlude dialog reads portrait
            // and landscape, the same keys INTERLUDE_SIZE_SAVE writes.
            boolean shortKeys = saveKind == SIZE_SAVE;
            View view = act.getLayoutInflater().inflate(R.layout.dialog_lyric_font_size, null);
            TextView portraitText = (TextView) view.findViewById(R.id.portrait_value_text);
            Slider portrait = (Slider) view.findViewById(R.id.portrait_slider);
            TextView landscapeText = (TextView) view.findViewById(R.id.landscape_value_text);
            Slider landscape = (Slider) view.findViewById(R.id.landscape_slider);
            // Format code 12 is used for fractional steps and 13 for whole steps;
            // SliderChangeListener gets the code with the text it updates.
            int format = step < 1.0f ? 12 : 13;
            Slider[] sliders = {portrait, landscape};
            TextView[] texts = {portraitText, landscapeText};
            // The two stored values, or the given defaults, seed the portrait and landscape
            // sliders in the same order as sliders and texts.
            float[] values = {prefs.getFloat(prefix + (shortKeys ? "p" : "portrait"), portraitDefault),
                    prefs.getFloat(prefix + (shortKeys ? "l" : "landscape"), landscapeDefault)};
            for (int i = 0; i < 2; i++) {
                sliders[i].setValueFrom(from);
                sliders[i].setValueTo(to);
                sliders[i].setStepSize(step);
                // A stored value is put on the slider's grid, inside its range.
                float value = Math.max(from, Math.min(to, from + Math.round((values[i] - from) / step) * step));
                sliders[i].setValue(value);
                SliderChangeListener listener = new SliderChangeListener(format, texts[i]);
                // Called once by hand so the value text is filled before the user moves the
                // slider.
                listener.onValueChange(sliders[i], value, false);
                sliders[i].addOnChangeListener(listener);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle(title).setView(view);
            // The Save RowAction carries both sliders and this dialog's arg, so the save reads the
            // slider values at the moment of the click.
            builder.setPositiveButton("Save", new RowAction(act, saveKind, arg, portrait, landscape));
            builder.setNegativeButton("Cancel", null);
            if (saveKind == INTERLUDE_SIZE_SAVE) {
                // Only the interlude dialog gets Reset, handled by SettingsClickListener3 with
                // code 1.
                builder.setNeutralButton("Reset", new SettingsClickListener3(act, 1));
            }
            builder.show();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            SettingsActivity act = activity;
            switch (kind) {
                case PORT_SAVE: {
                    int port;
                    try {
                        // Surrounding spaces are trimmed first; text that is empty or not a number
                        // becomes -1 and fails the range check.
                        port = Integer.parseInt(((EditText) first).getText().toString().trim());
                    } catch (NumberFormatException e) {
                        port = -1;
                    }
                    // Ports below 1024 or above 65535 are refused, for example 80 gets the toast
                    // and nothing is stored; the dialog still closes, as button clicks close an
                    // AlertDialog.
                    if (port < 1024 || port > 65535) {
                        Toast.makeText(act, "Enter a port from 1024 to 65535", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The port is stored before any server restart, so later reads see the new
                    // value.
                    act.getSharedPreferences("remote_settings", 0).edit().putInt("remote_port", port).apply();
                    // getInstance stops a server on another port; the new one starts when enabled.
                    if (AppUtils.isRemoteEnabled(act)) {
                        RemoteBroadcastServer.getInstance(port).scheduleStart();
                    }
                    act.refreshSettings();
                    return;
                }
                case BGV_DIR_PICK:
                    // Position 0 is the automatic folder: only the use-custom flag is cleared and
                    // the stored custom path stays.
                    if (which == 0) {
                        act.getSharedPreferences("bgv_settings", 0).edit().putBoolean("bgv_use_custom", false).apply();
                        act.refreshSettings();
                    } else {
                        // Any action without its own case opens the BGV folder picker.
                        new SettingsActionListener(act, -1).onClick(null);
                    }
                    return;
                case FONT_PICK: {
                    SettingsCallbacks callback = (SettingsCallbacks) second;
                    // Positions 0 to 18 are built-in fonts, passed straight on with no file path.
                    if (which != 19) {
                        callback.onFontSelected(which, null);
                        act.refreshSettings();
                        return;
                    }
                    // Without the data folder path there is no font folder to list, so the pick
                    // ends with no message.
                    if (act.mgokPath == null) {
                        return;
                    }
                    File folder = new File(act.mgokPath, "font");
                    // A missing font folder is created so the user has a place to put font files.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // FileTypeFilter with code 0 picks the files listed; a null result, such as an
                    // unreadable folder, is treated like an empty folder.
                    File[] files = folder.listFiles(new FileTypeFilter(0));
                    if (files == null || files.length == 0) {
                        Toast.makeText(act, "No .ttf/.otf files found in " + folder.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Names are built in the same order as files, so the picked position indexes
                    // the same File in FONT_FILE.
                    String[] names = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        names[i] = files[i].getName();
                    }
                    // The File array and the callback travel to the next dialog as first and
                    // second.
                    new AlertDialog.Builder(act).setTitle("Select Custom Font (" + first + ")")
                            .setItems(names, new RowAction(act, FONT_FILE, 0, files, callback))
                            .show();
                    return;
                }
                case FONT_FILE:
                    ((SettingsCallbacks) second).onFontSelected(19, ((File[]) first)[which].getAbsolutePath());
                    act.refreshSettings();
                    return;
                case SIZE_SAVE:
                    // A new SettingsCallbacks with arg as its code receives the portrait and
                    // landscape values, in that order.
                    new SettingsCallbacks(act, arg).onSizeChanged(((Slider) first).getValue(), ((Slider) second).getValue());
                    act.refreshSettings();
                    return;
                case INTERLUDE_SIZE_SAVE:
                    // Both values are written in one edit; apply saves them in the background.
                    act.getSharedPreferences("lyric_settings", 0).edit()
                            .putFloat("interlude_image_size_portrait", ((Slider) first).getValue())
                            .putFloat("interlude_image_size_landscape", ((Slider) second).getValue()).apply();
                    act.refreshSettings();
                    return;
                case STYLE_PICK:
                    // Only the custom bottom text has a style picker.
                    act.getSharedPreferences("lyric_settings", 0).edit().putInt("custom_bottom_style", which).apply();
                    dialog.dismiss();
                    act.refreshSettings();
                    return;
                default:
                    return;
            }
        }

        @Override
        public final void onValueChange(Slider slider, float value, boolean fromUser) {
            // COLOR_UPDATE: redraws the color preview.
            ((Runnable) first).run();
        }
    }
}
