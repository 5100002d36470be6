/*
 * Builds the main menu screen: it hides the system bars, wires seven feature cards and the header
 * buttons to shared click and focus listeners, and in portrait on a scaled display resizes those
 * views from fixed dp values. It shows a disclaimer unless the user opted out, and checks for
 * updates on a fresh launch when that setting is on. A shared main-thread Handler posts the ticker
 * runnable in onStart and removes it in onStop and onDestroy, so it is only queued while the
 * screen is started. runIfActivated runs an action at once when the license is active, and
 * otherwise routes it through a non-cancelable activation dialog.
 */
package com.mivotro.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.mivotro.android.ui.ActivationDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BaseActivity2;
import unnamed.BitmapTarget;
import unnamed.CancelButtonListener;
import unnamed.ConfirmButtonListener;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.FocusDispatcher;
import unnamed.LicenseManager;
import unnamed.MenuItemClickListener;
import unnamed.ActivatedAction;
import unnamed.UpdateClient;

public class MenuActivity extends BaseActivity2 {
    /**
     * Read from the "mgok_path" intent extra in onCreate; it stays null when the launching intent
     * lacks that extra.
     */
    public String mivotroPath;
    public TextView dateTimeText;
    public ImageView wifiIcon;
    public ConnectivityManager connectivityManager;

    /**
     * Built with the device default locale, so day and month names follow the system language.
     */
    public final SimpleDateFormat dateFormat =
            new SimpleDateFormat("EEE, MMM d | hh:mm a", Locale.getDefault());
    public final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onStart and removed in onStop and onDestroy, so no pending post of it outlives the
     * visible lifecycle.
     */
    public final BitmapTarget clockTicker = new BitmapTarget(17, this);

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so back leaves the app rather than returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();

        // The compat controller picks the API 30, 26 or older implementation itself.
        WindowInsetsControllerCompat initializer = WindowCompat.getInsetsController(window, decorView);

        // With this behavior, hidden bars come back only briefly when the user swipes from a
        // screen edge, then hide again.
        initializer.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        initializer.hide(7);

        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_menu);

        mivotroPath = getIntent().getStringExtra("mgok_path");
        if (mivotroPath == null)
            mivotroPath = getIntent().getStringExtra("mgok_path");

        dateTimeText = findViewById(R.id.txt_date_time);
        wifiIcon = findViewById(R.id.img_wifi);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        View enterKaraoke = findViewById(R.id.card_enter_karaoke);
        View mediaPlayer = findViewById(R.id.card_media);
        View score = findViewById(R.id.card_score);
        View songSearch = findViewById(R.id.card_song_search);
        View artistSearch = findViewById(R.id.card_artist_search);
        View newSongs = findViewById(R.id.card_new_song);
        View favoriteSongs = findViewById(R.id.card_favorite_songs);

        // attachFocusListener gives each card its own FocusDispatcher; a view keeps only one focus
        // listener, so a later call on the same view replaces this one.
        attachFocusListener(enterKaraoke);
        attachFocusListener(mediaPlayer);
        attachFocusListener(score);
        attachFocusListener(songSearch);
        attachFocusListener(artistSearch);
        attachFocusListener(newSongs);
        attachFocusListener(favoriteSongs);

        View btnSettings = findViewById(R.id.btn_settings_header);
        attachFocusListener(btnSettings);

        View btnServer = findViewById(R.id.btn_help_header);
        // The help header and wifi icon may be absent from the layout, so they are wired only when
        // found; the cards and the settings button are assumed present.
        if (btnServer != null) {
            attachFocusListener(btnServer);
        }

        if (wifiIcon != null) {
            attachFocusListener(wifiIcon);
        }

        // Every card gets its own MenuItemClickListener instance that differs only by the integer
        // passed (0 to 8); index 4 is wired only when the help button exists.
        enterKaraoke.setOnClickListener(new MenuItemClickListener(this, 0));
        mediaPlayer.setOnClickListener(new MenuItemClickListener(this, 1));
        songSearch.setOnClickListener(new MenuItemClickListener(this, 2));
        btnSettings.setOnClickListener(new MenuItemClickListener(this, 3));
        if (btnServer != null) {
            btnServer.setOnClickListener(new MenuItemClickListener(this, 4));
        }
        score.setOnClickListener(new MenuItemClickListener(this, 5));
        artistSearch.setOnClickListener(new MenuItemClickListener(this, 6));
        newSongs.setOnClickListener(new MenuItemClickListener(this, 7));
        favoriteSongs.setOnClickListener(new MenuItemClickListener(this, 8));

        int isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;

        // The resizing below runs only in portrait and only when DisplayUtils reports a scale
        // other than 1.0; otherwise the layout keeps its XML sizes.
        if (isLandscape == 0 && DisplayUtils.getScale(this) != 1.0f) {
            Object contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

            // Root padding is applied to the layout's root view, whose 16dp padding this scales.
            if (contentView instanceof ViewGroup) {
                ViewGroup layout = (ViewGroup) contentView;
                // Example: with a scale of 1.5 the 16 dp base becomes 24 dp before dpToPx converts
                // it to pixels.
                int pad = (int) DisplayUtils.dpToPx(this, 16.0f * DisplayUtils.getScale(this));
                layout.setPadding(pad, pad, pad, pad);
            }

            View scaledBtn = findViewById(R.id.btn_settings_header);
            if (scaledBtn != null) {
                ViewGroup.LayoutParams lp = scaledBtn.getLayoutParams();
                lp.width = (int) DisplayUtils.dpToPx(this, 48.0f * DisplayUtils.getScale(this));
                lp.height = (int) DisplayUtils.dpToPx(this, 48.0f * DisplayUtils.getScale(this));
                scaledBtn.setLayoutParams(lp);
                
                int pad = (int) DisplayUtils.dpToPx(this, 8.0f * DisplayUtils.getScale(this));
                scaledBtn.setPadding(pad, pad, pad, pad);
            }

            View scaledBtnHelp = findViewById(R.id.btn_help_header);
            if (scaledBtnHelp != null) {
                ViewGroup.LayoutParams lp = scaledBtnHelp.getLayoutParams();
                lp.width = (int) DisplayUtils.dpToPx(this, 48.0f * DisplayUtils.getScale(this));
                lp.height = (int) DisplayUtils.dpToPx(this, 48.0f * DisplayUtils.getScale(this));
                scaledBtnHelp.setLayoutParams(lp);
                
                int pad = (int) DisplayUtils.dpToPx(this, 10.0f * DisplayUtils.getScale(this));
                scaledBtnHelp.setPadding(pad, pad, pad, pad);
            }

            View scaledWifi = findViewById(R.id.img_wifi);
            if (scaledWifi != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scaledWifi.getLayoutParams();
                lp.width = (int) DisplayUtils.dpToPx(this, 28.0f * DisplayUtils.getScale(this));
                lp.height = (int) DisplayUtils.dpToPx(this, 28.0f * DisplayUtils.getScale(this));
                scaledWifi.setLayoutParams(lp);
            }

            TextView scaledDate = findViewById(R.id.txt_date_time);
            if (scaledDate != null) {
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so spToPx must already return pixels; this
                // text size is not multiplied by the display scale.
                scaledDate.setTextSize(0, DisplayUtils.spToPx(this, 20.0f));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scaledDate.getLayoutParams();
                lp.setMarginEnd((int) DisplayUtils.dpToPx(this, 12.0f * DisplayUtils.getScale(this)));
                scaledDate.setLayoutParams(lp);
            }

            // This block only runs when isLandscape is 0, so every ternary here takes its
            // right-hand value: for example cardMargin is 8 and the enter card image is 213 by
            // 203.
            float cardMargin = (isLandscape != 0) ? 4.0f : 8.0f;
            setViewMargins(cardMargin, R.id.card_enter_karaoke);
            setImageLayout(R.id.img_enter_karaoke, (isLandscape != 0) ? 220.0f : 213.0f, (isLandscape != 0) ? 150.0f : 203.0f, 24.0f, 0.0f);
            setTextLayout((isLandscape != 0) ? 32.0f : 30.0f, (isLandscape != 0) ? 16.0f : 24.0f, R.id.txt_enter_karaoke);

            setViewMargins(cardMargin, R.id.card_media);
            setImageLayout(R.id.img_media, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_media);

            setViewMargins(cardMargin, R.id.card_score);
            setImageLayout(R.id.img_score, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_score);

            setViewMargins(cardMargin, R.id.card_song_search);
            setImageLayout(R.id.img_song_search, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_song_search);

            setViewMargins(cardMargin, R.id.card_artist_search);
            setImageLayout(R.id.img_artist_search, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_artist_search);

            setViewMargins(cardMargin, R.id.card_new_song);
            setImageLayout(R.id.img_new_song, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_new_song);

            setViewMargins(cardMargin, R.id.card_favorite_songs);
            setImageLayout(R.id.img_favorite_songs, (isLandscape != 0) ? 75.0f : 110.0f, (isLandscape != 0) ? 55.0f : 85.0f, (isLandscape != 0) ? 12.0f : 16.0f, (isLandscape != 0) ? 12.0f : 16.0f);
            setTextLayout((isLandscape != 0) ? 16.0f : 17.0f, (isLandscape != 0) ? 8.0f : 16.0f, R.id.txt_favorite_songs);
        }

        // Set initial focus
        enterKaraoke.requestFocus();

        // Reads the opt-out flag with a default of false, so the disclaimer shows on first launch
        // until the preference is set to true.
        if (!getSharedPreferences("behavior_settings", MODE_PRIVATE)
                .getBoolean("skip_disclaimer", false)) {
            showDisclaimer(false);
        }

        // Requiring a null savedInstanceState keeps a recreated activity, such as after rotation,
        // from checking again; the preference defaults to true.
        if (savedInstanceState == null && getSharedPreferences("behavior_settings", MODE_PRIVATE)
                .getBoolean("auto_check_updates", true)) {
            new UpdateClient(0).checkForUpdates(this, true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(clockTicker);
    }

    @Override
    public final void onStart() {
        super.onStart();
        handler.post(clockTicker);
    }

    @Override
    public final void onStop() {
        super.onStop();
        handler.removeCallbacks(clockTicker);
    }

    /**
     * When activated, the action runs synchronously on the caller's thread. Otherwise it is handed
     * to the dialog's EventDispatcher listener and does not run here.
     */
    public final void runIfActivated(ActivatedAction action) {
        LicenseManager licenseManager = LicenseManager.getInstance(this);
        if (licenseManager.isActivated()) {
            action.run();
        } else {
            ActivationDialogFragment dialog = new ActivationDialogFragment();
            dialog.listener = new EventDispatcher(5, action);
            // The flag is set before the transaction commits, so it applies when the dialog
            // first shows.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "ActivationDialog");
        }
    }

    /**
     * Scales dp by the display scale, converts it and applies it to all four sides; for example 8
     * dp at scale 1.25 becomes 10 dp before conversion. A missing view is skipped, and the cast
     * requires parent params that support margins.
     */
    public final void setViewMargins(float dp, int id) {
        View view = findViewById(id);
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int marginPx = (int) DisplayUtils.dpToPx(this, dp * DisplayUtils.getScale(this));
        lp.setMargins(marginPx, marginPx, marginPx, marginPx);
        view.setLayoutParams(lp);
    }

    /**
     * Width, height, start margin and top margin each get the same display scale before dp
     * conversion; the end and bottom margins are left unchanged.
     */
    public final void setImageLayout(int id, float w, float h, float mStart, float mTop) {
        View view = findViewById(id);
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.width = (int) DisplayUtils.dpToPx(this, w * DisplayUtils.getScale(this));
        lp.height = (int) DisplayUtils.dpToPx(this, h * DisplayUtils.getScale(this));
        lp.setMarginStart((int) DisplayUtils.dpToPx(this, mStart * DisplayUtils.getScale(this)));
        lp.topMargin = (int) DisplayUtils.dpToPx(this, mTop * DisplayUtils.getScale(this));
        view.setLayoutParams(lp);
    }

    /**
     * The text size passes only through spToPx, but the margin is also multiplied by the display
     * scale, so the two grow differently when the scale changes.
     */
    public final void setTextLayout(float size, float margin, int id) {
        TextView view = findViewById(id);
        if (view == null) return;
        view.setTextSize(0, DisplayUtils.spToPx(this, size));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int marginPx = (int) DisplayUtils.dpToPx(this, margin * DisplayUtils.getScale(this));
        lp.setMargins(marginPx, marginPx, marginPx, marginPx);
        view.setLayoutParams(lp);
    }

    public final void attachFocusListener(View view) {
        view.setOnFocusChangeListener(new FocusDispatcher(2, this));
    }

    /**
     * With forceShow the "don't show again" box is hidden and the dialog can't be cancelled, so
     * the OK button is its only way out. onCreate calls this with false, which leaves the box
     * visible and back or outside taps allowed.
     */
    public final void showDisclaimer(boolean forceShow) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_disclaimer, null);
        CheckBox dontShowAgain = dialogView.findViewById(R.id.cb_dont_show_again);

        if (forceShow) {
            dontShowAgain.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Disclaimer")
                .setView(dialogView);

        builder.setCancelable(!forceShow);

        builder.setOnCancelListener(new CancelButtonListener(1, this));
        // The listener receives forceShow and the checkbox, so the checkbox state can be read when
        // OK is pressed.
        builder.setPositiveButton("OK", new ConfirmButtonListener(this, forceShow, dontShowAgain));

        builder.show();
    }
}
