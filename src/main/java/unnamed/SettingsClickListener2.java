/*
 * Handles clicks on settings rows: each instance carries an action code and the host activity, and
 * onClick switches on that code to open one dialog or picker. Most branches read the current value
 * from SharedPreferences or a settings helper and show it as the checked item, slider position or
 * label. The dialog's buttons or list go to a separate listener object built with the activity and
 * its own numeric code; this class itself writes no settings. Recurring patterns are the shared
 * volume slider layout for percentage settings, check-marked item lists for mic options, and
 * hand-built views for the equalizer and input gain.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Several settings rows can share this class and are told apart only by the action code given at
 * construction.
 */
public final class SettingsClickListener2 implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Values 0 to 24 each have their own case. Any other value,
     * negatives included, falls to the default branch, the mic input gain dialog.
     */
    public final int action;
    /**
     * Host activity, used as dialog context and preference source, and passed as owner to every
     * callback object built below.
     */
    public final SettingsActivity activity;

    /**
     * Stores both values as given; nothing opens until a click arrives.
     */
    public SettingsClickListener2(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /** Opens the settings dialog selected by {@code action}. */
    @Override
    public final void onClick(View v) {
        int i = action;
        SettingsActivity settingsActivity = activity;
        // Every case ends in return, so one click opens exactly one dialog or picker.
        switch (i) {
            case 0: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                int[] palette = LyricPrefs.palette;
                // The current style is read from the private "lyric_settings" file under
                // "custom_bottom_style", default 0, and passed as the preselected value. Code 17
                // tells the shared SettingsCallbacks class which setting this is.
                settingsActivity.showStylePicker("Bottom Text Style", settingsActivity.getSharedPreferences("lyric_settings", 0).getInt("custom_bottom_style", 0), new SettingsCallbacks(settingsActivity, 17));
                return;
            }
            case 1: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Uses the same callback class as the style picker but with code 15, and passes no
                // current value.
                settingsActivity.showFontPicker("Custom Bottom Font", new SettingsCallbacks(settingsActivity, 15));
                return;
            }
            case 2: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Opens the soundfont picker straight away, without the toast that action 3 shows.
                settingsActivity.showSoundfontPicker();
                return;
            }
            case 3: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Duration constant 0 is the short toast. The same picker as action 2 opens right
                // after, in this same call.
                Toast.makeText(settingsActivity, "Scanning for soundfonts...", 0).show();
                settingsActivity.showSoundfontPicker();
                return;
            }
            case 4: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Cheers, Applause and Boo");
                builder.setMessage("These three buttons use built-in sounds.\n\nTo use your own, put files named cheers, applause or boo (.mp3, .ogg or .wav) in the assets folder of your MivoTro folder. A file there replaces the built-in sound.");
                // Information only: the OK button has no listener, so tapping it just dismisses
                // and nothing is stored.
                builder.setPositiveButton("OK", null);
                builder.show();
                return;
            }
            case 5: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Eleven labels from 0% to 100%; index level holds level*10, so index 7 is "70%".
                String[] percentLabels = new String[11];
                for (int level = 0; level <= 10; level++) {
                    percentLabels[level] = (level * 10) + "%";
                }
                // Maps the stored volume to the nearest label. For example, 73 gives 7.3, which
                // rounds to 7, so "70%" is checked; 75 gives 7.5, which rounds up to 8, so "80%".
                int checked = Math.round(AppUtils.getVolume(settingsActivity) / 10.0f);
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Soundboard Volume");
                // The tapped index goes to SettingsClickListener3 with code 12; this list has no
                // Cancel button.
                builder.setSingleChoiceItems(percentLabels, checked, new SettingsClickListener3(settingsActivity, 12));
                builder.show();
                return;
            }
            case 6: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Shared slider layout, also inflated by actions 9 and 16 to 20. The label and
                // slider are looked up by id inside this inflated view, not in the activity.
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                int mp3MasterVolume = AudioSettings.getMp3MasterVolume(settingsActivity);
                // The stored percent is written to both slider and label so they agree when the
                // dialog opens. The slider's range comes from the layout, and Material Slider
                // rejects a value outside its range.
                slider.setValue(mp3MasterVolume);
                valueText.setText(mp3MasterVolume + "%");
                // Keeps the percent label in step while dragging; the listener is given only the
                // label, with code 7.
                slider.addOnChangeListener(new SliderChangeListener(7, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("MP3 Master Volume").setView(dialogView);
                // Save hands over the slider itself rather than a number. Cancel has a null
                // listener and only dismisses.
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 3));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 7: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] levels = {"Off", "Low", "Mid", "High"};
                // The stored level is used directly as the checked index into the four labels, so
                // 0 checks "Off" and 3 checks "High".
                int typingSoundVolume = AudioSettings.getTypingSoundVolume(settingsActivity);
                new AlertDialog.Builder(settingsActivity).setTitle("Number Typing Sound Volume").setSingleChoiceItems(levels, typingSoundVolume, new SettingsClickListener3(settingsActivity, 0)).setNegativeButton("Cancel", null).show();
                return;
            }
            case 8: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] channelModes = AudioSettings.CHANNEL_MODES;
                // Reads 0 (built-in) or 1 (custom) from the private "audio_settings" file, default
                // 0, and checks the entry at that index.
                int checked = settingsActivity.getSharedPreferences("audio_settings", 0).getInt("fanfare_digit_sound_source", 0);
                String[] sources = {"System (Built-in)", "Custom (MivoTro > assets)"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Digit Sound Source");
                builder.setSingleChoiceItems(sources, checked, new SettingsClickListener3(settingsActivity, 15));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 9: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                // Same slider pattern as action 6, here for the MIDI master volume, with change
                // code 9 and save code 5.
                int masterVolume = AudioSettings.getMasterVolume(settingsActivity);
                slider.setValue(masterVolume);
                valueText.setText(masterVolume + "%");
                slider.addOnChangeListener(new SliderChangeListener(9, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("MIDI Master Volume").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 5));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 10: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] levels = {"Off", "Low", "Medium", "High", "Default"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "MIDI Reverb");
                // setItems shows a plain list with nothing checked. A tap closes the dialog and
                // passes the index, 0 to 4, to code 20.
                builder.setItems(levels, new SettingsClickListener3(settingsActivity, 20));
                builder.show();
                return;
            }
            case 11: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] levels = {"Off", "Low", "Medium", "High", "Default"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "MIDI Chorus");
                // Same five levels as the reverb list, routed to code 24.
                builder.setItems(levels, new SettingsClickListener3(settingsActivity, 24));
                builder.show();
                return;
            }
            case 12: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // One gain in dB per band. This single array is handed to every band listener, the
                // preset listener and the Save listener, so all of them work on the same values.
                float[] eqGains = AudioSettings.getEqGains(settingsActivity);
                LinearLayout container = new LinearLayout(settingsActivity);
                container.setOrientation(1);
                container.setPadding(32, 24, 32, 32);
                TextInputLayout presetLayout = new TextInputLayout(settingsActivity, null, R.attr.textInputOutlinedStyle);
                presetLayout.setHint("EQ Presets");
                // End icon mode 3 is the dropdown arrow, so the outlined field looks like a menu.
                presetLayout.setEndIconMode(3);
                ViewGroup.MarginLayoutParams presetParams = new LinearLayout.LayoutParams(-1, -2);
                presetParams.setMargins(0, 0, 0, 32);
                presetLayout.setLayoutParams(presetParams);
                MaterialAutoCompleteTextView presetField = new MaterialAutoCompleteTextView(settingsActivity, null);
                // Not focusable and with input type 0, so no keyboard appears; the field changes
                // only by choosing from its list.
                presetField.setFocusable(false);
                presetField.setInputType(0);
                presetField.setOnClickListener(new ClickDispatcher(11, presetField));
                presetLayout.addView(presetField);
                container.addView(presetLayout);
                // Copies the first 13 preset names into the dropdown adapter, so EQ_PRESETS must
                // hold at least 13 entries.
                String[] presetNames = new String[13];
                for (int index = 0; index < 13; index++) {
                    presetNames[index] = (String) AudioSettings.EQ_PRESETS[index].name;
                }
                presetField.setAdapter(new ArrayAdapter<>(settingsActivity, android.R.layout.simple_list_item_1, presetNames));
                // Starts on "Manual" rather than a preset name. Passing false stops this text from
                // filtering the dropdown, so all presets stay listed.
                presetField.setText("Manual", false);
                HorizontalScrollView bandScroll = new HorizontalScrollView(settingsActivity);
                LinearLayout bandRow = new LinearLayout(settingsActivity);
                bandRow.setOrientation(0);
                // Unit 1 is dp: the fader track is 200 dp and each band column 60 dp, converted to
                // pixels for this screen's density.
                int sliderLength = (int) TypedValue.applyDimension(1, 200.0f, settingsActivity.getResources().getDisplayMetrics());
                int columnWidth = (int) TypedValue.applyDimension(1, 60.0f, settingsActivity.getResources().getDisplayMetrics());
                // Kept per band so the preset listener can move every slider and gain label
                // together.
                Slider[] sliders = new Slider[10];
                TextView[] gainTexts = new TextView[10];
                for (int band = 0; band < 10; band++) {
                    float frequency = AudioSettings.EQ_BAND_FREQUENCIES[band];
                    // Bands under 1000 Hz show whole hertz; higher ones are divided by 1000 with
                    // the fraction dropped. For example, 125 gives "125Hz" and 2000 gives "2kHz".
                    String label = frequency < 1000.0f
                            ? MiscUtils.appendIntAndString(new StringBuilder(), (int) frequency, "Hz")
                            : MiscUtils.appendIntAndString(new StringBuilder(), (int) (frequency / 1000.0f), "kHz");
                    LinearLayout column = new LinearLayout(settingsActivity);
                    column.setOrientation(1);
                    column.setGravity(1);
                    column.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, -2));
                    TextView gainText = new TextView(settingsActivity);
                    // Locale.US fixes the decimal separator as a dot, so a gain of -3 shows as
                    // "-3.0" on any device.
                    gainText.setText(String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(eqGains[band])}));
                    gainText.setTextSize(2, 12.0f);
                    gainText.setPadding(0, 0, 0, 8);
                    column.addView(gainText);
                    gainTexts[band] = gainText;
                    FrameLayout sliderFrame = new FrameLayout(settingsActivity);
                    sliderFrame.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, sliderLength));
                    Slider slider = new Slider(settingsActivity, null);
                    // Range -15 to 15 dB in 0.5 steps. Each stored gain must lie in that range and
                    // on a step, since Material Slider refuses values that don't.
                    slider.setValueFrom(-15.0f);
                    slider.setValueTo(15.0f);
                    slider.setStepSize(0.5f);
                    slider.setValue(eqGains[band]);
                    // Rotated so the horizontal slider reads as a vertical fader
                    slider.setRotation(270.0f);
                    sliders[band] = slider;
                    // Rotation doesn't change layout bounds, so the frame above is sized to the
                    // rotated footprint, 60 dp wide by 200 dp tall. The slider is laid out 200 dp
                    // wide and centred (gravity 17). After turning 270 degrees it fills the frame
                    // vertically, with -15 at the bottom.
                    FrameLayout.LayoutParams sliderParams = new FrameLayout.LayoutParams(sliderLength, -2);
                    sliderParams.gravity = 17;
                    slider.setLayoutParams(sliderParams);
                    // Each band's listener gets the shared array, its band index, its own label
                    // and the preset field.
                    slider.addOnChangeListener(new SliderValueListener(eqGains, band, gainText, presetField));
                    sliderFrame.addView(slider);
                    column.addView(sliderFrame);
                    TextView frequencyText = new TextView(settingsActivity);
                    frequencyText.setText(label);
                    frequencyText.setTextSize(2, 10.0f);
                    frequencyText.setGravity(17);
                    frequencyText.setPadding(0, 8, 0, 0);
                    column.addView(frequencyText);
                    bandRow.addView(column);
                }
                bandScroll.addView(bandRow);
                container.addView(bandScroll);
                // Attached after the loop, so the listener receives fully filled slider and label
                // arrays.
                presetField.setOnItemClickListener(new EqPresetItemListener(eqGains, sliders, gainTexts));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("10-Band Equalizer (dB)").setView(container);
                // Save gets the gain array under code 2. The negative button is labelled Reset and
                // goes to SettingsClickListener3 code 7 instead of just cancelling.
                builder.setPositiveButton("Save", new PortSaveListener(settingsActivity, 2, eqGains));
                builder.setNegativeButton("Reset", new SettingsClickListener3(settingsActivity, 7));
                builder.show();
                return;
            }
            case 13: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] voiceCounts = {"512", "256", "192", "128"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Polyphony (Voices)");
                // The tapped index is resolved through voiceCounts, so index 1 means "256". The
                // current value is not marked.
                builder.setItems(voiceCounts, new PortSaveListener(settingsActivity, 3, voiceCounts));
                builder.show();
                return;
            }
            case 14: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // Parallel to the labels: index 0 means channel 1, index 1 means channel 4.
                int[] channels = {1, 4};
                String[] items = new String[]{"Channel 1", "Channel 4"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Default Melody Channel");
                builder.setItems(items, new PortSaveListener(settingsActivity, 1, channels));
                builder.show();
                return;
            }
            case 15: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                String[] items = new String[]{"Disabled", "Enabled with Standby", "Enabled Full"};
                AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Microphone Stream");
                // The three modes go by index, 0 to 2, to code 16; the current mode is not marked.
                builder.setItems(items, new SettingsClickListener3(settingsActivity, 16));
                builder.show();
                return;
            }
            case 16: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                SharedPreferences micPrefs = settingsActivity.getSharedPreferences("mic_settings", 0);
                // Mic settings live in their own private "mic_settings" file; with nothing stored,
                // the master volume shows as 100%.
                int level = micPrefs.getInt("mic_master_volume", 100);
                slider.setValue(level);
                valueText.setText(level + "%");
                slider.addOnChangeListener(new SliderChangeListener(2, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Mic Master Volume").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 0));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 17: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                SharedPreferences micPrefs = settingsActivity.getSharedPreferences("mic_settings", 0);
                // Echo shows 50% when nothing is stored; change code 8 and save code 4 belong to
                // this dialog.
                int level = micPrefs.getInt("echo_level", 50);
                slider.setValue(level);
                valueText.setText(level + "%");
                slider.addOnChangeListener(new SliderChangeListener(8, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Microphone Echo").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 4));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 18: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                SharedPreferences micPrefs = settingsActivity.getSharedPreferences("mic_settings", 0);
                // Reverb shows 20% when nothing is stored; change code 11 and save code 7 belong
                // to this dialog.
                int level = micPrefs.getInt("reverb_level", 20);
                slider.setValue(level);
                valueText.setText(level + "%");
                slider.addOnChangeListener(new SliderChangeListener(11, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Microphone Reverb").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 7));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 19: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                SharedPreferences micPrefs = settingsActivity.getSharedPreferences("mic_settings", 0);
                // Delay shows 0% when nothing is stored; change code 3 and save code 1 belong to
                // this dialog.
                int level = micPrefs.getInt("delay_level", 0);
                slider.setValue(level);
                valueText.setText(level + "%");
                slider.addOnChangeListener(new SliderChangeListener(3, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Microphone Delay").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 1));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 20: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                View dialogView = settingsActivity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
                TextView valueText = (TextView) dialogView.findViewById(R.id.volume_value_text);
                Slider slider = (Slider) dialogView.findViewById(R.id.volume_slider);
                SharedPreferences micPrefs = settingsActivity.getSharedPreferences("mic_settings", 0);
                // Clarity shows 20% when nothing is stored; change code 10 and save code 6 belong
                // to this dialog.
                int level = micPrefs.getInt("clarity_level", 20);
                slider.setValue(level);
                valueText.setText(level + "%");
                slider.addOnChangeListener(new SliderChangeListener(10, valueText));
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Microphone Clarity").setView(dialogView);
                builder.setPositiveButton("Save", new SliderSaveListener2(settingsActivity, slider, 6));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 21: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                // The wizard builds and shows its own dialog; nothing is read here first.
                new MicCalibrationWizard(settingsActivity).show();
                return;
            }
            case 22: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                SettingsListener1 cancelListener = new SettingsListener1(settingsActivity, 0);
                AudioManager audioManager = (AudioManager) settingsActivity.getSystemService("audio");
                ArrayList deviceKeys = new ArrayList();
                ArrayList deviceLabels = new ArrayList();
                // Index 0 is always the automatic choice with the empty key, so both lists stay
                // parallel, with a device at each later index.
                deviceKeys.add("");
                deviceLabels.add("Automatic (recommended)");
                // Flag 1 asks only for input devices. Each key joins the device type and product
                // name with "|", so type t and name n give "t|n".
                for (AudioDeviceInfo audioDeviceInfo : audioManager.getDevices(1)) {
                    deviceKeys.add(audioDeviceInfo.getType() + "|" + audioDeviceInfo.getProductName());
                    deviceLabels.add(MivoTroUtil.describeAudioDevice(audioDeviceInfo));
                }
                String micInputKey = MivoTroUtil.getMicInputKey(settingsActivity);
                // An empty saved key matches the automatic entry at index 0.
                int selected = deviceKeys.indexOf(micInputKey);
                if (selected < 0) {
                    // The saved input is not attached right now; list it anyway so it stays selectable
                    deviceKeys.add(micInputKey);
                    // The key's "|" becomes a space for display, so "t|n" reads "t n (not
                    // connected)".
                    deviceLabels.add(micInputKey.replace('|', ' ') + " (not connected)");
                    selected = deviceKeys.size() - 1;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle("Mic Input");
                String[] labels = (String[]) deviceLabels.toArray(new String[0]);
                // The listener gets deviceKeys, whose order matches the items, so a tapped
                // position resolves to its key.
                MicDialogClickListener clickListener = new MicDialogClickListener(settingsActivity, deviceKeys, cancelListener);
                CharSequence[] items = new CharSequence[labels.length];
                for (int index = 0; index < labels.length; index++) {
                    StringBuilder line = new StringBuilder();
                    // Five spaces pad the unchecked rows so their labels line up roughly with the
                    // "✓  " prefix of the selected row.
                    String prefix = "     ";
                    if (index == selected) {
                        prefix = "✓  ";
                    }
                    line.append(prefix);
                    line.append(labels[index]);
                    items[index] = line.toString();
                }
                builder.setItems(items, clickListener);
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 23: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                SettingsListener1 cancelListener = new SettingsListener1(settingsActivity, 2);
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle("Mic Capture Engine");
                String[] engineNames = MicOptions.CAPTURE_ENGINE_NAMES;
                // The stored mode is compared directly with row indexes 0 to 2, so a mode outside
                // that range leaves every row unchecked.
                int micCaptureMode = MivoTroUtil.getMicCaptureMode(settingsActivity);
                ScoringRulesListener clickListener = new ScoringRulesListener(settingsActivity, cancelListener, 0);
                // Exactly three rows, so CAPTURE_ENGINE_NAMES must hold at least three names.
                CharSequence[] items = new CharSequence[3];
                for (int index = 0; index < 3; index++) {
                    StringBuilder line = new StringBuilder();
                    line.append(index == micCaptureMode ? "✓  " : "     ");
                    line.append(engineNames[index]);
                    items[index] = line.toString();
                }
                builder.setItems(items, clickListener);
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            case 24: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                SettingsListener1 cancelListener = new SettingsListener1(settingsActivity, 4);
                int micAudioSource = MivoTroUtil.getMicAudioSource(settingsActivity);
                // Finds the row whose source code equals the stored one. With no match, the first
                // row stays checked; if codes repeated, the last match would win.
                int selected = 0;
                for (int index = 0; index < 4; index++) {
                    if (MicOptions.AUDIO_SOURCE_CODES[index] == micAudioSource) {
                        selected = index;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle("Mic Audio Source");
                String[] sourceNames = MicOptions.AUDIO_SOURCE_NAMES;
                // Same listener class as the capture engine dialog, told apart by code 1 and given
                // this dialog's own cancel helper.
                ScoringRulesListener clickListener = new ScoringRulesListener(settingsActivity, cancelListener, 1);
                CharSequence[] items = new CharSequence[4];
                for (int index = 0; index < 4; index++) {
                    StringBuilder line = new StringBuilder();
                    line.append(index == selected ? "✓  " : "     ");
                    line.append(sourceNames[index]);
                    items[index] = line.toString();
                }
                builder.setItems(items, clickListener);
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
            default: {
                String[] fontNames = SettingsActivity.FONT_NAMES;
                SettingsListener1 cancelListener = new SettingsListener1(settingsActivity, 5);
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle("Mic Input Gain");
                // Views are built with the builder's context so they take on the dialog's theme.
                Context context = builder.getContext();
                LinearLayout container = new LinearLayout(context);
                container.setOrientation(1);
                // Side padding is 24 dp, top 8 dp and bottom 4 dp, all converted to pixels.
                int dp = UiHelper.toPx(settingsActivity, 24);
                container.setPadding(dp, UiHelper.toPx(settingsActivity, 8), dp, UiHelper.toPx(settingsActivity, 4));
                TextView gainText = new TextView(context);
                gainText.setTextSize(26.0f);
                gainText.setTypeface(Typeface.DEFAULT_BOLD);
                gainText.setGravity(1);
                container.addView(gainText);
                SeekBar seekBar = new SeekBar(context);
                // The 64 positions, 0 to 63, cover gains 25 to 1600 in steps of 25.
                seekBar.setMax(63);
                // Progress steps of 25 starting at a gain of 25
                seekBar.setProgress((MivoTroUtil.getMicInputGain(settingsActivity) - 25) / 25);
                // Arrow keys move one position, which is 25 gain units.
                seekBar.setKeyProgressIncrement(1);
                LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(-1, -2);
                seekBarParams.topMargin = UiHelper.toPx(settingsActivity, 12);
                container.addView(seekBar, seekBarParams);
                // The label shows the snapped gain, not the raw stored one. A stored 110 gives
                // progress (110-25)/25 = 3, which reads back as 3*25+25 = 100; 100 itself gives
                // progress 3 exactly.
                gainText.setText(MivoTroUtil.formatGain((seekBar.getProgress() * 25) + 25));
                // The listener is given the label to refresh while the bar moves.
                seekBar.setOnSeekBarChangeListener(new GainSeekBarListener(gainText));
                LinearLayout buttonRow = new LinearLayout(context);
                buttonRow.setOrientation(0);
                int[] gainSteps = MicOptions.GAIN_STEPS;
                // Seven preset buttons, so GAIN_STEPS must hold at least seven values.
                for (int index = 0; index < 7; index++) {
                    int gainStep = gainSteps[index];
                    Button button = new Button(context);
                    button.setAllCaps(false);
                    StringBuilder label = new StringBuilder();
                    label.append("x");
                    // The labels treat gain as hundredths of a multiplier. Steps under 100 print
                    // as a fraction, so 50 gives "x0.5"; from 100 up, integer division gives whole
                    // numbers, so 200 gives "x2".
                    if (gainStep < 100) {
                        label.append(gainStep / 100.0f);
                    } else {
                        label.append(gainStep / 100);
                    }
                    button.setText(label.toString());
                    // Both minimum widths are cleared so seven buttons fit on one row instead of
                    // each keeping the theme's default minimum.
                    button.setMinWidth(0);
                    button.setMinimumWidth(0);
                    button.setPadding(UiHelper.toPx(settingsActivity, 6), 0, UiHelper.toPx(settingsActivity, 6), 0);
                    // Each button gets its gain step and the seek bar, under code 2.
                    button.setOnClickListener(new GainButtonClickListener(gainStep, 2, seekBar));
                    // Width 0 with weight 1 gives each button an equal share of the row.
                    buttonRow.addView(button, new LinearLayout.LayoutParams(0, -2, 1.0f));
                }
                container.addView(buttonRow);
                TextView hintText = new TextView(context);
                hintText.setTextSize(14.0f);
                hintText.setPadding(0, UiHelper.toPx(settingsActivity, 12), 0, 0);
                hintText.setText("Boosts the captured sound before MivoTro uses it, so it applies to the live sound and to saved recordings. Mic Master Volume then adds to the live sound only. High values raise the noise and can distort. Below 1x lowers a hot signal, for example a line-level feed from an external mixer. Applies at once, also while singing; in the player, the Settings tab changes it.");
                container.addView(hintText);
                // Wrapped in a scroll view so the long hint stays reachable on short screens.
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(container);
                builder.setView(scrollView);
                // Save hands the seek bar, the activity and the cancel helper to
                // MicDialogClickListener, through a different constructor from the one in action
                // 22. Cancel has no listener and only dismisses.
                builder.setPositiveButton("Save", new MicDialogClickListener(seekBar, settingsActivity, cancelListener));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
        }
    }
}
