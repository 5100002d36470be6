/*
 * Turns taps on the settings screen into one of many actions. The integer given at construction
 * selects the action, and the tapped view is never read. Each case does one of three things: flips
 * a stored flag and asks the activity to redraw its rows, builds a dialog from the current
 * settings, or starts another screen or system intent. A dialog's choices and buttons are handled
 * later by other listener classes, each given its own integer code, so onClick only opens the
 * dialog. State shared with other code includes the "mic_settings", "score_settings" and
 * "bgv_settings" preference files, the static externalMixer copy and the static
 * SettingsViews.choiceBindings list.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.slider.Slider;
import com.mivotro.android.HelpActivity;
import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One class serves many buttons; an instance holds no state of its own beyond the action code and
 * the host activity, so creating several instances costs little.
 */
public final class SettingsActionListener implements View.OnClickListener {
    /**
     * Selects the case in onClick. Values 0 to 28 each have their own case, and any other value
     * falls to default, which opens the storage folder picker.
     */
    public final int action;
    /**
     * Host screen. Each case uses it as the dialog context and for its preferences, inflater and
     * refreshSettings.
     */
    public final SettingsActivity activity;

    public SettingsActionListener(SettingsActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                String[] strArr = SettingsActivity.FONT_NAMES;
                // Closes the settings screen and returns to whatever screen opened it.
                this.activity.finish();
                return;
            case 1:
                String[] strArr2 = SettingsActivity.FONT_NAMES;
                SettingsActivity settingsActivity = this.activity;
                // Builds the prebuilt content dialog from a layout. Its disclaimer and agree
                // checkbox decide whether OK can be pressed.
                View inflate = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_download_prebuilt, null);
                TextView textView = (TextView) inflate.findViewById(R.id.tv_disclaimer_content);
                if (textView != null) {
                    String string = settingsActivity.getString(R.string.dialog_prebuilt_disclaimer);
                    // On API 24 and above the non-deprecated HtmlCompat call is used with flag 0,
                    // which selects legacy HTML mode. Older releases fall back to the one-argument
                    // Html.fromHtml.
                    textView.setText(Build.VERSION.SDK_INT >= 24 ? HtmlCompat.fromHtml(string, 0) : Html.fromHtml(string));
                }
                CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.cb_agree);
                AlertDialog.Builder cancelable = new AlertDialog.Builder(settingsActivity).setTitle("Download Prebuilt Content").setView(inflate);
                // With cancelable off, Back and taps outside the dialog do nothing, so the user
                // must press Cancel or OK.
                cancelable.setCancelable(false);
                cancelable.setNegativeButton("Cancel", null);
                cancelable.setPositiveButton("OK", new SettingsClickListener3(settingsActivity, 27));
                AlertDialog create = cancelable.create();
                create.show();
                // AlertDialog only creates its buttons during show(), so getButton is called after
                // show(); called before it, there would be no button to disable.
                View positiveButton = create.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // OK starts disabled. The button is passed to the checkbox listener, which is
                    // the only code here that can touch it again.
                    positiveButton.setEnabled(false);
                    checkBox.setOnCheckedChangeListener(new EnableOnCheckListener(2, positiveButton));
                    return;
                }
                // When no positive button is found, no listener is attached, and the checkbox has
                // no effect on the dialog.
                return;
            case 2:
                SettingsActivity settingsActivity2 = this.activity;
                String[] strArr3 = SettingsActivity.FONT_NAMES;
                settingsActivity2.getClass();
                // Reads the current state and stores its inverse. If the mixer is off, z is true
                // and true is written under "mic_external_mixer".
                boolean z = !MivoTroUtil.isExternalMixerEnabled(settingsActivity2);
                settingsActivity2.getSharedPreferences("mic_settings", 0).edit().putBoolean("mic_external_mixer", z).apply();
                // The static copy is updated together with the preference, so code that reads
                // MivoTroUtil.externalMixer sees the change without reloading preferences.
                MivoTroUtil.externalMixer = z;
                // Redraws the settings rows so the toggle shows the value just written.
                settingsActivity2.refreshSettings();
                return;
            case 3:
                String[] strArr4 = SettingsActivity.FONT_NAMES;
                SettingsActivity settingsActivityMic = this.activity;
                settingsActivityMic.getClass();
                // Builds the microphone test dialog in code. The monitor object holds every view
                // it later updates, so those views are stored in its fields rather than in locals.
                MicLevelMonitor monitor = new MicLevelMonitor(settingsActivityMic);
                AlertDialog.Builder micBuilder = new AlertDialog.Builder(monitor.activity);
                micBuilder.setTitle("Test Microphone");
                // The context is taken from the builder, so the views built next use the dialog's
                // theme rather than the activity's.
                monitor.context = micBuilder.getContext();
                LinearLayout micLayout = new LinearLayout(monitor.context);
                // Orientation 1 is LinearLayout.VERTICAL, so the rows stack top to bottom.
                micLayout.setOrientation(1);
                micLayout.setPadding(monitor.dp(24), monitor.dp(8), monitor.dp(24), monitor.dp(4));
                monitor.deviceText = monitor.createLabel(14, false);
                monitor.statusText = monitor.createLabel(16, true);
                (monitor.levelBar = new ProgressBar(monitor.context, null, android.R.attr.progressBarStyleHorizontal)).setMax(100);
                (monitor.levelText = monitor.createLabel(14, false)).setTypeface(Typeface.MONOSPACE);
                monitor.hintText = monitor.createLabel(15, true);
                (monitor.toggleButton = new Button(monitor.context)).setOnClickListener(new MicMonitorClickListener(0, monitor));
                CheckBox playbackBox = new CheckBox(monitor.context);
                playbackBox.setText("Hear the microphone through the speakers");
                // The playback checkbox is wired to a listener that receives the monitor, so
                // checking the box can act on the same test session.
                playbackBox.setOnCheckedChangeListener(new MicPlaybackListener(monitor));
                TextView feedbackNote = monitor.createLabel(13, false);
                feedbackNote.setText("Playback can cause feedback. Start with the TV volume low.");
                micLayout.addView(monitor.deviceText);
                micLayout.addView(monitor.statusText);
                // Width -1 is MATCH_PARENT, so the bar spans the dialog; its height is fixed at 14
                // dp.
                micLayout.addView(monitor.levelBar, new LinearLayout.LayoutParams(-1, monitor.dp(14)));
                micLayout.addView(monitor.levelText);
                micLayout.addView(monitor.hintText);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the button is full width and
                // only as tall as its text.
                micLayout.addView(monitor.toggleButton, new LinearLayout.LayoutParams(-1, -2));
                micLayout.addView(playbackBox);
                micLayout.addView(feedbackNote);
                // The ScrollView keeps every row reachable on short screens.
                ScrollView micScroll = new ScrollView(monitor.context);
                micScroll.addView(micLayout);
                micBuilder.setView(micScroll);
                micBuilder.setNegativeButton("Close", null);
                // show() returns the dialog, and its dismiss listener receives the monitor, so
                // closing the dialog can act on the same monitor the updater uses.
                micBuilder.show().setOnDismissListener(new DismissDispatcher(0, monitor));
                // Gives the toggle button focus, so key or remote navigation starts on it.
                monitor.toggleButton.requestFocus();
                // post only queues the updater on the handler's thread. The refreshUi call on the
                // next line therefore runs first, and the dialog opens with its labels already
                // filled.
                monitor.handler.post(monitor.updater);
                monitor.refreshUi();
                return;
            case 4:
                SettingsActivity settingsActivity3 = this.activity;
                String[] strArr5 = SettingsActivity.FONT_NAMES;
                settingsActivity3.getClass();
                // Flips the debug flag under "mic_debug" in "mic_settings". A line is logged only
                // when the flag turns on; nothing is logged when it turns off.
                boolean z2 = !MivoTroUtil.isMicDebugEnabled(settingsActivity3);
                settingsActivity3.getSharedPreferences("mic_settings", 0).edit().putBoolean("mic_debug", z2).apply();
                if (z2) {
                    Logger.log(settingsActivity3, "debug log turned on");
                }
                settingsActivity3.refreshSettings();
                return;
            case 5:
                String[] strArr6 = SettingsActivity.FONT_NAMES;
                SettingsActivity settingsActivity4 = this.activity;
                settingsActivity4.getClass();
                String readLog = Logger.readLog(settingsActivity4, 12000);
                // An empty log is replaced with instructions, so the dialog never opens blank.
                if (readLog.length() == 0) {
                    readLog = "(empty)\n\nTurn on Mic Debug Log, then start the microphone in the player or run Test Microphone.";
                }
                AlertDialog.Builder logBuilder = new AlertDialog.Builder(settingsActivity4);
                logBuilder.setTitle("Mic Debug Log");
                Context logContext = logBuilder.getContext();
                TextView textView2 = new TextView(logContext);
                textView2.setTypeface(Typeface.MONOSPACE);
                textView2.setTextSize(12.0f);
                textView2.setText(readLog);
                // Padding is converted from dp with UiHelper.toPx, 24 at the sides and 8 at top
                // and bottom, matching the other dialogs built in code here.
                textView2.setPadding(UiHelper.toPx(settingsActivity4, 24), UiHelper.toPx(settingsActivity4, 8), UiHelper.toPx(settingsActivity4, 24), UiHelper.toPx(settingsActivity4, 8));
                textView2.setFocusable(true);
                ScrollView scrollView = new ScrollView(logContext);
                scrollView.addView(textView2);
                logBuilder.setView(scrollView);
                logBuilder.setPositiveButton("Close", null);
                // Clear and Export share one listener class with different codes, 1 and 0. Close
                // has no listener and only dismisses the dialog.
                logBuilder.setNeutralButton("Clear", new LogDialogClickListener(settingsActivity4, 1));
                logBuilder.setNegativeButton("Export", new LogDialogClickListener(settingsActivity4, 0));
                logBuilder.show();
                return;
            case 6:
                String[] strArr7 = SettingsActivity.FONT_NAMES;
                // Opens the help screen on top of settings; settings itself stays open.
                this.activity.startActivity(new Intent(this.activity, HelpActivity.class));
                return;
            case 7:
                SettingsActivity settingsActivity5 = this.activity;
                String[] strArr8 = SettingsActivity.FONT_NAMES;
                settingsActivity5.getClass();
                // A static about dialog; nothing in it is read from settings.
                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(settingsActivity5).setTitle("MivoTro Karaoke");
                aboutBuilder.setMessage("A modern karaoke player for Android.\n\nDeveloper:\n- Developer One\n- Developer Two\n- Developer Three\n- Developer Four\n\nTesters:\n- Tester One\n- Tester Two\n- Tester Three\n- Tester Four\n- Tester Five\n- Tester Six\n- Tester Seven\n- Tester Eight\n- Tester Nine\n\nIf you like this app, feel free to message us and give a donation to support the developers and to improve our service!");
                aboutBuilder.setPositiveButton("OK", null);
                aboutBuilder.show();
                return;
            case 8:
                SettingsActivity settingsActivity6 = this.activity;
                String[] strArr9 = SettingsActivity.FONT_NAMES;
                settingsActivity6.getClass();
                // Starts an update check through a new UpdateClient with the settings screen as
                // its context.
                new UpdateClient(0).checkForUpdates(settingsActivity6, false);
                return;
            case 9:
                SettingsActivity settingsActivity7 = this.activity;
                String[] strArr10 = SettingsActivity.FONT_NAMES;
                settingsActivity7.getClass();
                try {
                    // With Bluetooth permission granted, asks the system to make the device
                    // discoverable; DISCOVERABLE_DURATION is in seconds, so 120 means two minutes.
                    if (RelayBridge.hasBluetoothPermissions(settingsActivity7)) {
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
                        intent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 120);
                        settingsActivity7.startActivity(intent);
                        return;
                    }
                    // Without permission, it requests BLUETOOTH_CONNECT and BLUETOOTH_ADVERTISE.
                    // The answer is delivered to the activity's onRequestPermissionsResult under
                    // request code 7301. Nothing here retries after a grant.
                    ActivityCompat.requestPermissions(settingsActivity7, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"}, 7301);
                    return;
                } catch (Exception unused) {
                    try {
                        settingsActivity7.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
            case 10:
                SettingsActivity settingsActivity8 = this.activity;
                String[] strArr11 = SettingsActivity.FONT_NAMES;
                settingsActivity8.getClass();
                // Only asks for confirmation; the reset runs in the Reset button's listener (code
                // 2), and Cancel changes nothing.
                AlertDialog.Builder resetBuilder = new AlertDialog.Builder(settingsActivity8).setTitle("Reset all controls?");
                resetBuilder.setMessage("Every control goes back to its default keys.");
                resetBuilder.setPositiveButton("Reset", new SettingsClickListener3(settingsActivity8, 2));
                resetBuilder.setNegativeButton("Cancel", null);
                resetBuilder.show();
                return;
            case 11:
                SettingsActivity settingsActivity9 = this.activity;
                String[] strArr12 = SettingsActivity.FONT_NAMES;
                settingsActivity9.getClass();
                String[] strArr13 = MiscUtils.MODE_NAMES;
                // The stored score mode value is mapped to its position in MODE_NAMES, so the list
                // opens with the current mode checked.
                int indexOfValue = MiscUtils.indexOfValue(SettingsHelper.getScoreModeValue(settingsActivity9));
                SettingsClickListener3 settingsClickListener3 = new SettingsClickListener3(settingsActivity9, 4);
                AlertDialog.Builder createTitledDialog = Utils.createTitledBuilder(settingsActivity9, "Select Score Mode");
                createTitledDialog.setSingleChoiceItems(strArr13, indexOfValue, settingsClickListener3);
                createTitledDialog.show();
                return;
            case 12:
                SettingsActivity settingsActivity10 = this.activity;
                String[] strArr14 = SettingsActivity.FONT_NAMES;
                settingsActivity10.getClass();
                // The three labels are plain text; the listener with code 19 decides what to
                // export from the tapped position.
                CharSequence[] exportChoices = {"Songs in the Prebuilt/IDX", "User Songs", "Both"};
                AlertDialog.Builder exportBuilder = Utils.createTitledBuilder(settingsActivity10, "Export Song List");
                exportBuilder.setItems(exportChoices, new SettingsClickListener3(settingsActivity10, 19));
                exportBuilder.show();
                return;
            case 13:
                SettingsActivity settingsActivity11 = this.activity;
                String[] strArr15 = SettingsActivity.FONT_NAMES;
                settingsActivity11.getClass();
                String[] difficultyNames = SettingsHelper.difficultyNames(settingsActivity11);
                // The stored difficulty counts from 1 and the list counts from 0, so one is
                // subtracted and the result is clamped. With three names, a stored 5 gives min(2,
                // 4) = 2, and a stored 0 gives max(0, -1) = 0.
                int max = Math.max(0, Math.min(difficultyNames.length - 1, PitchSettings.getDifficulty(settingsActivity11) - 1));
                SettingsClickListener3 settingsClickListener32 = new SettingsClickListener3(settingsActivity11, 10);
                AlertDialog.Builder createTitledDialog2 = Utils.createTitledBuilder(settingsActivity11, "Scoring Difficulty");
                createTitledDialog2.setSingleChoiceItems(difficultyNames, max, settingsClickListener32);
                createTitledDialog2.show();
                return;
            case 14:
                SettingsActivity settingsActivity12 = this.activity;
                String[] strArr16 = SettingsActivity.FONT_NAMES;
                settingsActivity12.getClass();
                // A plain item list with no checked row; the tapped position goes to the listener
                // with code 9.
                String[] difficultyLevels = {"EASY", "MEDIUM", "HARD"};
                AlertDialog.Builder difficultyBuilder = Utils.createTitledBuilder(settingsActivity12, "Scoring Difficulty");
                difficultyBuilder.setItems(difficultyLevels, new SettingsClickListener3(settingsActivity12, 9));
                difficultyBuilder.show();
                return;
            case 15:
                SettingsActivity settingsActivity13 = this.activity;
                String[] strArr17 = SettingsActivity.FONT_NAMES;
                settingsActivity13.getClass();
                String[] strArr18 = {"OFF", "Low", "Mid", "High"};
                // The stored sound level is used directly as the checked row among four entries,
                // so level 0 checks "OFF".
                int fanfareVolume = CameraFacingResolver.getSoundLevel(settingsActivity13);
                SettingsClickListener3 settingsClickListener33 = new SettingsClickListener3(settingsActivity13, 8);
                AlertDialog.Builder createTitledDialog3 = Utils.createTitledBuilder(settingsActivity13, "Fanfare Sound Volume");
                createTitledDialog3.setSingleChoiceItems(strArr18, fanfareVolume, settingsClickListener33);
                createTitledDialog3.show();
                return;
            case 16:
                SettingsActivity settingsActivity14 = this.activity;
                String[] strArr19 = SettingsActivity.FONT_NAMES;
                settingsActivity14.getClass();
                String[] strArr20 = {"Percent (50 to 100)", "Score Mode (points)"};
                int scoreStyle = PitchSettings.getScoreStyle(settingsActivity14);
                // Only style 1 checks the second row; any other stored value, including unknown
                // ones, checks the first.
                int i = scoreStyle == 1 ? 1 : 0;
                SettingsClickListener3 settingsClickListener34 = new SettingsClickListener3(settingsActivity14, 6);
                AlertDialog.Builder createTitledDialog4 = Utils.createTitledBuilder(settingsActivity14, "Score Style");
                createTitledDialog4.setSingleChoiceItems(strArr20, i, settingsClickListener34);
                createTitledDialog4.show();
                return;
            case 17:
                SettingsActivity settingsActivity15 = this.activity;
                String[] strArr21 = SettingsActivity.FONT_NAMES;
                settingsActivity15.getClass();
                // Writes the inverse of the current guide flag and then redraws the rows.
                SettingsHelper.setGuideEnabled(settingsActivity15, !PitchSettings.isGuideEnabled(settingsActivity15));
                settingsActivity15.refreshSettings();
                return;
            case 18:
                SettingsActivity settingsActivity16 = this.activity;
                String[] strArr22 = SettingsActivity.FONT_NAMES;
                settingsActivity16.getClass();
                // One SettingsListener1 instance is passed to both the Defaults button and the
                // dismiss listener, so both act through the same callback object.
                SettingsListener1 settingsListener1 = new SettingsListener1(settingsActivity16, 1);
                ArrayList arrayList = SettingsViews.choiceBindings;
                AlertDialog.Builder pitchBuilder = new AlertDialog.Builder(settingsActivity16);
                pitchBuilder.setTitle("Pitch Detection");
                Context context = pitchBuilder.getContext();
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                int px = UiHelper.toPx(settingsActivity16, 24);
                linearLayout.setPadding(px, UiHelper.toPx(settingsActivity16, 4), px, UiHelper.toPx(settingsActivity16, 4));
                // The shared static list is emptied before any row is created, so entries left by
                // an earlier dialog do not remain beside this one's rows.
                SettingsViews.choiceBindings.clear();
                TextView textView3 = new TextView(context);
                textView3.setText("Tip: Guided Microphone Calibration sets these for you. Complete calibration measures your lowest and highest notes and sets every row below.");
                textView3.setTextSize(14.0f);
                // The tip's 4 dp bottom padding is computed from the display density and rounded,
                // for example 4 × 2.75 = 11 px.
                textView3.setPadding(0, 0, 0, Math.round(context.getResources().getDisplayMetrics().density * 4.0f));
                linearLayout.addView(textView3);
                linearLayout.addView(SettingsViews.createSectionHeader(context, "RANGE"));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Voice range", "Where MivoTro looks for your voice. A narrower range avoids octave mistakes. Custom uses the two notes below.", "pitch_voice_range", PitchSettings.voiceRangeLabels));
                // Each slider row receives its preference key, minimum, maximum, step, current
                // value and a unit suffix; "note" is passed where the other rows pass a unit.
                linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, "Lowest note (custom range)", "Moving it switches Voice range to Custom. Leave room below your lowest sung note.", "pitch_custom_low_note", 30, 79, 1, PitchSettings.customLowNote(settingsActivity16), "note"));
                linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, "Highest note (custom range)", "Moving it switches Voice range to Custom.", "pitch_custom_high_note", 42, 91, 1, PitchSettings.customHighNote(settingsActivity16), "note"));
                linearLayout.addView(SettingsViews.createSectionHeader(context, "LOW NOTES"));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Low-note precision", "A longer listening window reads low notes reliably. It adds about 11 or 21 ms of delay; the timing offset follows by itself.", "pitch_window", PitchSettings.windowLabels));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Low-note sensitivity", "Low notes are often quieter. Clear low notes may be this much quieter than the microphone sensitivity and still count.", "pitch_low_boost", PitchSettings.lowBoostLabels));
                linearLayout.addView(SettingsViews.createSectionHeader(context, "ACCURACY"));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Pitch certainty", "How sure MivoTro must be before it draws a pitch.", "pitch_certainty", PitchSettings.certaintyLabels));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Octave check", "Catches readings that jump one octave up or down, a common problem with low and breathy voices.", "pitch_octave_check", PitchSettings.octaveCheckLabels));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Smoothing", "How much MivoTro steadies the pitch line. Steady hides vibrato; Fast follows quick runs.", "pitch_smoothing", PitchSettings.smoothingLabels));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Octave scoring", "Any octave lets a low voice sing a high melody (recommended).", "pitch_strict_octave", new String[]{"Any octave counts (recommended)", "Written octave, give or take one"}));
                linearLayout.addView(SettingsViews.createSectionHeader(context, "NOISE"));
                // The noise gate slider covers -70 to -30 dBFS in steps of 1.
                linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, "Microphone sensitivity", "Sounds quieter than this are ignored. Lower it for a quiet microphone; raise it if room noise makes the line jump.", "pitch_gate_db", -70, -30, 1, PitchSettings.getGateDb(settingsActivity16), " dBFS"));
                linearLayout.addView(SettingsViews.createChoiceRow(settingsActivity16, context, "Rumble and hum filter", "Removes stage rumble, and mains hum from a mixer, cable or splitter. The Philippines and the Americas use 60 Hz; Europe and most of Asia 50 Hz.", "pitch_filter", PitchSettings.filterLabels));
                linearLayout.addView(SettingsViews.createSectionHeader(context, "CORRECTION AND TIMING"));
                // The overall correction slider covers -300 to 300 cents, which is three semitones
                // either way.
                linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, "Pitch correction", "Added to every pitch heard. The calibration measures it.", "pitch_trim_cents", -300, 300, 1, PitchSettings.getTrimCents(settingsActivity16), " cents"));
                // Adds one row for each of the four registers. The label comes from registerLabels
                // and the key from registerPrefKeys at the same index. Only the first row carries
                // the explanation; the others pass null.
                for (int i2 = 0; i2 < 4; i2++) {
                    String str = "Correction at " + PitchSettings.registerLabels[i2];
                    String[] registerPrefKeys = PitchSettings.registerPrefKeys;
                    // The stored value is read from "score_settings", defaults to 0 and is clamped
                    // to -100..100, so a stored 150 opens the slider at 100 instead of outside its
                    // range.
                    linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, str, i2 == 0 ? "Extra correction by register, blended between the four notes. Complete calibration measures it." : null, registerPrefKeys[i2], -100, 100, 1, PitchSettings.clamp(settingsActivity16.getSharedPreferences("score_settings", 0).getInt(registerPrefKeys[i2], 0), -100, 100), " cents"));
                }
                // The timing offset slider moves in 5 ms steps from 0 to 500.
                linearLayout.addView(SettingsViews.createSliderRow(settingsActivity16, context, "Timing offset", "The speaker plus microphone delay, including the detector's own delay. Raise it if you sing on time but your line shows late.", "pitch_offset_ms", 0, 500, 5, PitchSettings.getOffsetMs(settingsActivity16), " ms"));
                ScrollView scrollView2 = new ScrollView(context);
                scrollView2.addView(linearLayout);
                pitchBuilder.setView(scrollView2);
                pitchBuilder.setPositiveButton("Done", null);
                // Defaults is a neutral button, and its listener receives the same callback object
                // used on dismiss.
                pitchBuilder.setNeutralButton("Defaults", new ScoringRulesListener(settingsActivity16, settingsListener1, 3));
                // The dismiss listener runs however the dialog closes, whether through Done, Back
                // or an outside tap.
                pitchBuilder.show().setOnDismissListener(new PitchDismissListener(settingsActivity16, settingsListener1));
                return;
            case 19:
                SettingsActivity settingsActivity17 = this.activity;
                String[] strArr23 = SettingsActivity.FONT_NAMES;
                settingsActivity17.getClass();
                // Exports at once, without asking which list.
                SettingsHelper.exportSongList(settingsActivity17);
                return;
            case 20:
                SettingsActivity settingsActivity18 = this.activity;
                String[] strArr24 = SettingsActivity.FONT_NAMES;
                settingsActivity18.getClass();
                SettingsListener1 settingsListener12 = new SettingsListener1(settingsActivity18, 6);
                ArrayList arrayList2 = SettingsViews.choiceBindings;
                // Builds a text summary. It states whether custom or default rules were loaded,
                // how many difficulties the loaded list holds, and the absolute folder path where
                // the rule files live.
                File scoringFolder = MivoTroUtil.getScoringFolder(settingsActivity18);
                NoteCatalog loadRules = MivoTroUtil.loadRules(settingsActivity18);
                StringBuilder sb = new StringBuilder();
                sb.append(loadRules.applied ? "In use: your custom rules (" : "In use: the default rules (");
                // The count is the size of the loaded rules list, so it matches whichever rule set
                // is in use.
                sb.append(((List) loadRules.value).size());
                sb.append(" difficulties).\n\nFolder:\n");
                sb.append(scoringFolder.getAbsolutePath());
                sb.append("\n\nExport writes scoring_rules.json, scoring_rules.csv and HOW_TO_CUSTOMIZE.txt there. Edit one of the two rule files on a PC or with a file manager, then press Sync now. MivoTro also syncs when Settings opens and when a song starts.");
                AlertDialog.Builder rulesBuilder = new AlertDialog.Builder(settingsActivity18);
                rulesBuilder.setTitle("Scoring Rules File");
                rulesBuilder.setMessage(sb.toString());
                // Sync now and More both use ScoringRulesListener with codes 5 and 4 and share
                // settingsListener12. Export uses the log dialog's listener class with code 2.
                rulesBuilder.setPositiveButton("Sync now", new ScoringRulesListener(settingsActivity18, settingsListener12, 5));
                rulesBuilder.setNeutralButton("Export", new LogDialogClickListener(settingsActivity18, 2));
                rulesBuilder.setNegativeButton("More", new ScoringRulesListener(settingsActivity18, settingsListener12, 4));
                rulesBuilder.show();
                return;
            case 21:
                SettingsActivity settingsActivity19 = this.activity;
                String[] strArr25 = SettingsActivity.FONT_NAMES;
                settingsActivity19.getClass();
                // If no storage location is found, only a "not found" toast is shown and nothing
                // is rescanned.
                ArrayList volumes = AssetDirectories.findAll(settingsActivity19);
                if (!volumes.isEmpty()) {
                    // The first pass collects the codes of every song listed in index files on all
                    // volumes.
                    HashSet hashSet = new HashSet();
                    Iterator it = volumes.iterator();
                    while (it.hasNext()) {
                        File directory = ((AssetDirectory) it.next()).getContentDir();
                        if (directory.exists() && directory.isDirectory()) {
                            // Only entries that exist and are directories are listed. listFiles
                            // returns null on an I/O error, and such a volume is skipped.
                            File[] listFiles = directory.listFiles(new FileFilterByType(3));
                            if (listFiles != null) {
                                int length = listFiles.length;
                                for (int i3 = 0; i3 < length; i3++) {
                                    File file = listFiles[i3];
                                    try {
                                        // An index file that fails to open or parse is logged and
                                        // skipped; codes already collected from other files are
                                        // kept.
                                        IdxParser open = IdxParser.open(file.getAbsolutePath());
                                        hashSet.size();
                                        Iterator it2 = open.entries.iterator();
                                        while (it2.hasNext()) {
                                            // The HashSet drops codes repeated across files or
                                            // volumes, so each code is stored once.
                                            hashSet.add(((SongInfo) it2.next()).code);
                                        }
                                        hashSet.size();
                                        file.getName();
                                    } catch (Exception e) {
                                        Log.e("SettingsActivity", "Failed to pre-scan " + file.getName(), e);
                                    }
                                }
                            }
                        }
                    }
                    // The second pass starts only after every volume's index files have been read,
                    // so each user content scan sees codes from all volumes, not only from earlier
                    // ones.
                    Iterator it3 = volumes.iterator();
                    while (it3.hasNext()) {
                        UserContentManager.scanUserContent(settingsActivity19, (AssetDirectory) it3.next(), hashSet);
                    }
                    // The library is rebuilt after all user content scans have finished. Then a
                    // toast is shown and the rows are refreshed.
                    SongLibraryLoader.buildLibrary(settingsActivity19, volumes);
                    Toast.makeText(settingsActivity19, "User content refreshed across all storage", 0).show();
                    settingsActivity19.refreshSettings();
                    return;
                }
                Toast.makeText(settingsActivity19, "MivoTro folder not found", 0).show();
                return;
            case 22:
                SettingsActivity settingsActivity20 = this.activity;
                String[] strArr26 = SettingsActivity.FONT_NAMES;
                settingsActivity20.getClass();
                ArrayList arrayList3 = SettingsViews.choiceBindings;
                // Builds a read-only summary of the loaded scoring rules as two tables and
                // captions; it has only a Close button.
                AlertDialog.Builder pointsBuilder = new AlertDialog.Builder(settingsActivity20);
                pointsBuilder.setTitle("Difficulty and Points");
                Context context2 = pointsBuilder.getContext();
                LinearLayout linearLayout2 = new LinearLayout(context2);
                linearLayout2.setOrientation(1);
                int px2 = UiHelper.toPx(settingsActivity20, 24);
                linearLayout2.setPadding(px2, UiHelper.toPx(settingsActivity20, 8), px2, UiHelper.toPx(settingsActivity20, 4));
                String[] strArr27 = PitchSettings.voiceRangeLabels;
                // size is the number of difficulties in the loaded rules and sets how many rows
                // each table gets.
                int size = ((List) MivoTroUtil.loadRules(settingsActivity20).value).size();
                linearLayout2.addView(SettingsViews.createCaption(context2, "Pitch judging. You are on pitch inside the tolerance (100 cents = one semitone); the note bars are drawn exactly that thick. The octave does not matter unless set in Pitch Detection."));
                // Each table has one header row plus one row per difficulty; for example, 3
                // difficulties give 4 rows.
                int i4 = size + 1;
                String[][] strArr28 = new String[i4][];
                strArr28[0] = new String[]{"", "Tolerance", "Timing", "To clear", "Grid"};
                for (int i5 = 1; i5 <= size; i5++) {
                    // Rows are filled from index 1, matching the 1-based index passed to
                    // getEntryAt; row 0 is the header.
                    NoteEntry entryAt = PitchSettings.getEntryAt(i5);
                    // The clear share is stored as a fraction and shown as a rounded percent:
                    // 0.655 × 100 = 65.5, which Math.round turns into 66, shown as "66%".
                    strArr28[i5] = new String[]{entryAt.name, MiscUtils.appendIntAndString(new StringBuilder("±"), entryAt.toleranceCents, " c"), MiscUtils.appendIntAndString(new StringBuilder("±"), entryAt.timingMs, " ms"), Math.round(entryAt.clearFraction * 100.0f) + "%", MiscUtils.appendIntAndString(new StringBuilder(), entryAt.gridCents, " c")};
                }
                linearLayout2.addView(SettingsViews.createTable(context2, strArr28));
                linearLayout2.addView(SettingsViews.createCaption(context2, "MIC with Score Style (points). You start with the start points; every note adds or takes points by its verdict. Misses never take you below the floor."));
                String[][] strArr29 = new String[i4][];
                strArr29[0] = new String[]{"", "Start", "Floor", "PERF", "EXC", "GREAT", "GOOD", "MISS"};
                for (int i6 = 1; i6 <= size; i6++) {
                    NoteEntry entryAt2 = PitchSettings.getEntryAt(i6);
                    // verdictPoints indexes 1 to 5 fill the PERF, EXC, GREAT, GOOD and MISS
                    // columns in that order; index 0 is not shown.
                    strArr29[i6] = new String[]{entryAt2.name, String.valueOf(entryAt2.startPoints), String.valueOf(entryAt2.floorPoints), SettingsViews.formatSigned(entryAt2.verdictPoints[1]), SettingsViews.formatSigned(entryAt2.verdictPoints[2]), SettingsViews.formatSigned(entryAt2.verdictPoints[3]), SettingsViews.formatSigned(entryAt2.verdictPoints[4]), SettingsViews.formatSigned(entryAt2.verdictPoints[5])};
                }
                linearLayout2.addView(SettingsViews.createTable(context2, strArr29));
                // The rules are loaded a second time, and their extra field is read as the verdict
                // thresholds quoted in the last caption.
                VerdictThresholds verdictThresholds = (VerdictThresholds) MivoTroUtil.loadRules(settingsActivity20).extra;
                linearLayout2.addView(SettingsViews.createCaption(context2, "Verdicts. PERFECT: " + verdictThresholds.perfectOnPitchPercent + "% of the note on pitch, average error within " + verdictThresholds.perfectMaxErrorPercent + "% of the tolerance. EXCELLENT: " + verdictThresholds.excellentOnPitchPercent + "% and " + verdictThresholds.excellentMaxErrorPercent + "%. GREAT: " + verdictThresholds.greatAboveClearPercent + " points above the share to clear. GOOD: cleared. MISS: not cleared.\n\nMIC with Score Style Percent gives 50 to 100 from the same judging. To change any of this, see Scoring Rules File."));
                ScrollView scrollView3 = new ScrollView(context2);
                scrollView3.addView(linearLayout2);
                pointsBuilder.setView(scrollView3);
                pointsBuilder.setPositiveButton("Close", null);
                pointsBuilder.show();
                return;
            case 23:
                SettingsActivity settingsActivity21 = this.activity;
                String[] strArr30 = SettingsActivity.FONT_NAMES;
                settingsActivity21.getClass();
                String[] bgvModes = {"Videos", "Photos", "Camera"};
                AlertDialog.Builder bgvBuilder = Utils.createTitledBuilder(settingsActivity21, "Select BGV Mode");
                // The tapped position among Videos, Photos and Camera is handled by the listener
                // with code 11.
                bgvBuilder.setItems(bgvModes, new SettingsClickListener3(settingsActivity21, 11));
                bgvBuilder.show();
                return;
            case 24:
                SettingsActivity settingsActivity22 = this.activity;
                String[] strArr31 = SettingsActivity.FONT_NAMES;
                settingsActivity22.getClass();
                AlertDialog.Builder mtvSizeBuilder = new AlertDialog.Builder(settingsActivity22).setTitle("MTV Video Size");
                // The current MTV size setting is used directly as the checked row in sizeOptions;
                // Cancel leaves it unchanged.
                mtvSizeBuilder.setSingleChoiceItems(SettingsHelper.sizeOptions, SettingsHelper.getMtvVideoSize(settingsActivity22), new SettingsClickListener3(settingsActivity22, 26));
                mtvSizeBuilder.setNegativeButton("Cancel", null);
                mtvSizeBuilder.show();
                return;
            case 25:
                SettingsActivity settingsActivity23 = this.activity;
                String[] strArr32 = SettingsActivity.FONT_NAMES;
                settingsActivity23.getClass();
                boolean z3 = true;
                AlertDialog.Builder backgroundSizeBuilder = new AlertDialog.Builder(settingsActivity23).setTitle("Background Size");
                // z3 is always true, so the inner ternary only tests for landscape, which is
                // orientation 2. In mode 0 the checked row depends on whether the screen is
                // landscape right now; any other mode uses the alternate index.
                backgroundSizeBuilder.setSingleChoiceItems(SettingsHelper.sizeOptions, SettingsHelper.getBackgroundSizeMode(settingsActivity23) == 0 ? SettingsHelper.getBackgroundSizeIndex(settingsActivity23, settingsActivity23.getResources().getConfiguration().orientation != 2 ? false : z3) : SettingsHelper.getBackgroundSizeIndexAlt(settingsActivity23), new SettingsClickListener3(settingsActivity23, 28));
                backgroundSizeBuilder.setNegativeButton("Cancel", null);
                backgroundSizeBuilder.show();
                return;
            case 26:
                SettingsActivity settingsActivity24 = this.activity;
                String[] strArr33 = SettingsActivity.FONT_NAMES;
                settingsActivity24.getClass();
                String[] strArr34 = {"Back Camera", "Front Camera", "USB / External Camera (Android TV)"};
                int cameraSource = CameraFacingResolver.getCameraIndex(settingsActivity24);
                // A stored camera index outside 0..2 is reset to 0, so the dialog always opens
                // with a valid row checked.
                if (cameraSource < 0 || cameraSource >= 3) {
                    cameraSource = 0;
                }
                SettingsClickListener3 settingsClickListener37 = new SettingsClickListener3(settingsActivity24, 17);
                AlertDialog.Builder createTitledDialog5 = Utils.createTitledBuilder(settingsActivity24, "Camera Source");
                createTitledDialog5.setSingleChoiceItems(strArr34, cameraSource, settingsClickListener37);
                createTitledDialog5.show();
                return;
            case 27:
                SettingsActivity settingsActivity25 = this.activity;
                String[] strArr35 = SettingsActivity.FONT_NAMES;
                settingsActivity25.getClass();
                String[] strArr36 = {"None", "Fade", "Slide", "Zoom"};
                // If no animation style is stored, 1 is used, which checks "Fade".
                int i7 = settingsActivity25.getSharedPreferences("bgv_settings", 0).getInt("bgv_photo_animation", 1);
                SettingsClickListener3 settingsClickListener38 = new SettingsClickListener3(settingsActivity25, 22);
                AlertDialog.Builder createTitledDialog6 = Utils.createTitledBuilder(settingsActivity25, "Photo Animation Style");
                createTitledDialog6.setSingleChoiceItems(strArr36, i7, settingsClickListener38);
                createTitledDialog6.show();
                return;
            case 28:
                SettingsActivity settingsActivity26 = this.activity;
                String[] strArr37 = SettingsActivity.FONT_NAMES;
                View inflate2 = settingsActivity26.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView textView4 = (TextView) inflate2.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) inflate2.findViewById(R.id.volume_slider);
                // The slider runs from 3 to 60 in whole steps. Material's Slider rejects a value
                // outside its range or off its step, so the stored interval must lie in 3..60.
                slider.setValueFrom(3.0f);
                slider.setValueTo(60.0f);
                slider.setStepSize(1.0f);
                int photoInterval = SettingsHelper.getPhotoInterval(settingsActivity26);
                slider.setValue(photoInterval);
                textView4.setText(photoInterval + "s");
                // The label is passed to the change listener; while dragging only the label
                // changes, and nothing is stored.
                slider.addOnChangeListener(new SliderChangeListener(4, textView4));
                AlertDialog.Builder intervalBuilder = new AlertDialog.Builder(settingsActivity26).setTitle("Photo Transition Interval").setView(inflate2);
                // Only Save writes anything, through a listener that reads the slider; Cancel
                // discards the dragged value.
                intervalBuilder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity26, slider, 2));
                intervalBuilder.setNegativeButton("Cancel", null);
                intervalBuilder.show();
                return;
            default:
                SettingsActivity settingsActivity27 = this.activity;
                // The picker starts at the folder resolved from mgokPath if it exists and is a
                // directory. Otherwise it starts at the external storage root, and the chosen
                // folder is returned through SettingsCallbacks code 9.
                File resolveStorageFolder = SettingsHelper.resolveStorageFolder(settingsActivity27, settingsActivity27.mgokPath);
                SettingsCallbacks settingsCallbacks = new SettingsCallbacks(settingsActivity27, 9);
                UiHelper.pickDirectory(settingsActivity27, (resolveStorageFolder == null || !resolveStorageFolder.exists() || !resolveStorageFolder.isDirectory()) ? Environment.getExternalStorageDirectory() : resolveStorageFolder, settingsCallbacks);
                return;
        }
    }
}
