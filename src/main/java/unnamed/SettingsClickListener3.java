/*
 * Handles a click in one of many settings dialogs, choosing its behavior from the option code
 * fixed at construction and reading which as the clicked item index. Most options store which, or
 * a value derived from it, in a named SharedPreferences file and then call
 * SettingsActivity.refreshSettings so the screen shows the new value; some also dismiss the dialog
 * themselves. Other options reset groups of settings, write or list configuration backups, request
 * camera permission, start a background task or open a follow-up dialog.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SettingsClickListener3 implements DialogInterface.OnClickListener {
	public final SettingsActivity activity;
	/**
	 * Selects the branch in onClick. Any value outside 0–27 falls through to the default branch,
	 * which stores bgv_video_size.
	 */
	public final int option;

	public SettingsClickListener3(SettingsActivity activity, int option) {
		this.option = option;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (this.option) {
			case 0: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = activity;
				int value = which;
				String[] fn = AudioSettings.CHANNEL_MODES;
				// Stores the raw clicked index as typing_sound_volume in the audio_settings file.
				MiscUtils.putIntPref(act, "audio_settings", 0, "typing_sound_volume", value);
				dialog.dismiss();
				act.refreshSettings();
				break;
			}
			case 1: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int[] palette = LyricPrefs.palette;
				// Ignores which: both interlude image sizes are reset to 1.0, because clamping 1.0
				// into [0.5, 3.0] leaves it unchanged.
				float val = Math.max(0.5f, Math.min(3.0f, 1.0f));
				activity.getSharedPreferences("lyric_settings", 0).edit().putFloat("interlude_image_size_portrait", val).apply();
				float val2 = Math.max(0.5f, Math.min(3.0f, 1.0f));
				activity.getSharedPreferences("lyric_settings", 0).edit().putFloat("interlude_image_size_landscape", val2).apply();
				activity.refreshSettings();
				break;
			}
			case 2: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				Context ctx = act.getApplicationContext();
				SharedPreferences.Editor ed = ctx.getSharedPreferences("controls_settings", Context.MODE_PRIVATE).edit();
				RemoteKeyAction[] keys = RemoteKeyAction.values();
				// Removes every map_<actionId> key instead of writing values, which leaves each
				// remote key action with no stored mapping.
				for (RemoteKeyAction key : keys) {
					ed.remove("map_" + key.actionId);
				}
				ed.apply();
				act.refreshSettings();
				break;
			}
			case 3: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				int value = which;
				int[] palette = LyricPrefs.palette;
				MiscUtils.putIntPref(act, "lyric_settings", 0, "interlude_banner_mode", value);
				dialog.dismiss();
				act.refreshSettings();
				// Index 2 is the image banner, so a long toast explains where its image files go.
				if (value == 2) {
					Toast.makeText(act, "Image banner: put interlude.gif / .png / .jpg in MivoTro/assets. Any size works (4:1, such as 1440 x 360 px, fills the banner best)", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 4: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;

				int[] channelOrder = MiscUtils.CHANNEL_ORDER;
				// which indexes MiscUtils.CHANNEL_ORDER rather than being stored directly, so the
				// dialog's item order must match that array; an index past its end throws.
				SettingsHelper.setScoreMode(activity, channelOrder[which]);
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 5: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity mainActivity = this.activity;
				int mode = which;
				int[] palette = LyricPrefs.palette;
				MiscUtils.putIntPref(mainActivity, "lyric_settings", 0, "countdown_style", mode);
				dialog.dismiss();
				mainActivity.refreshSettings();
				break;
			}
			case 6: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity mainActivity = this.activity;
				// Collapses the choice to 0 or 1: index 1 stays 1 and any other index becomes 0.
				int i = (which == 1) ? 1 : 0;
				PitchSettings.putSetting(i, mainActivity, "score_style");
				dialog.dismiss();
				mainActivity.refreshSettings();
				break;
			}
			case 7: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				// A new float array starts as all zeros, so this writes ten zero gains and
				// flattens the equalizer.
				float[] gains = new float[10];
				AudioSettings.setEqGains(activity, gains);
				activity.refreshSettings();
				break;
			}
			case 8: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				SettingsHelper.setFanfareVolume(act, which);
				dialog.dismiss();
				act.refreshSettings();
				break;
			}
			case 9: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				// The stored difficulty is Utils.lookupTableValue(which), not the index itself,
				// and this branch doesn't dismiss the dialog.
				SettingsHelper.setScoreDifficulty(act, Utils.lookupTableValue(which));
				act.refreshSettings();
				break;
			}
			case 10: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				int value = which;
				SettingsHelper.setPitchDifficulty(act, value);
				dialog.dismiss();
				act.refreshSettings();
				break;
			}
			case 11: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				int mode = which;
				CameraFacingResolver.setBackgroundType(act, mode);
				// Mode 2 needs the camera, so permission is requested when it is missing. The
				// outcome returns to the activity under request code 1203, while refreshSettings
				// runs right away either way.
				if (mode == 2) {
					if (ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA}, 1203);
					}
				}
				act.refreshSettings();
				break;
			}
			case 12: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;

				// Stores ten times the index, e.g. item 7 sets a volume of 70.
				AppUtils.setVolume(activity, which * 10);
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 13: {
				String[] fontNames = SettingsActivity.FONT_NAMES;

				SettingsActivity activity = this.activity;
				int i = which;
				if (i == 0) {
					// Quick backup into the backup directory
					final String backupJson = ConfigBackupManager.buildBackupJson(activity);
					File resultFile = null;
					if (backupJson != null) {
						File dir = ConfigBackupManager.getBackupDirectory(activity);
						if (dir != null) {
							String fileName = ConfigBackupManager.createBackupFileName();
							File outputFile = new File(dir, fileName);
							try {
								// try-with-resources closes the stream before resultFile is set,
								// so an error while closing also counts as a failure.
								try (FileOutputStream fos = new FileOutputStream(outputFile)) {
									fos.write(backupJson.getBytes(StandardCharsets.UTF_8));
								}
								resultFile = outputFile;
							} catch (Exception e) {
								Log.e("ConfigBackupManager", "Failed to write backup to file: " + outputFile.getAbsolutePath(), e);
							}
						}
					}
					if (resultFile != null) {
						AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Backup Complete");
						builder.setMessage("Configuration successfully backed up to:\n" + resultFile.getAbsolutePath());
						builder.setPositiveButton("OK", null);
						builder.show();
					} else {
						Toast.makeText(activity, "Failed to save backup file", Toast.LENGTH_SHORT).show();
					}
				} else if (i == 1) {
					// Let the user choose where to save the backup
					Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_TITLE, ConfigBackupManager.createBackupFileName());
					activity.filePickerLauncher.launch(intent);
				}
				break;
			}
			case 14: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int i = which;
				if (i == 0) {
					// Quick restore: collect backup files from the backup directory and the storage volumes
					final String[] PREFERENCE_FILE_NAMES = ConfigBackupManager.PREFERENCE_FILE_NAMES;
					ArrayList<File> backupFiles = new ArrayList<>();
					// seenPaths drops a file already found through another directory, since the
					// same folder can show up more than once in the list built below.
					Set<String> seenPaths = new HashSet<>();
					// Scan order is the backup directory, then each volume's backup folder, then
					// the MivoTro and MivoTro/backup folders under each external dir.
					List<File> dirsToScan = new ArrayList<>();
					File quickDir = ConfigBackupManager.getBackupDirectory(activity);
					if (quickDir != null) dirsToScan.add(quickDir);
					for (AssetDirectory volume : AssetDirectories.findAll(activity)) {
						if (volume.root == null) continue;
						File volumeBackupDir = new File(volume.root, "backup");
						dirsToScan.add(volumeBackupDir);
					}
					List<File> externalDirs = AssetDirectories.storageRoots(activity, (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE));
					for (File volumeRoot : externalDirs) {
						if (volumeRoot == null) continue;
						File externalBackupDir = new File(volumeRoot, "MivoTro/backup");
						dirsToScan.add(externalBackupDir);
						File mivotroDir = new File(volumeRoot, "MivoTro");
						dirsToScan.add(mivotroDir);
					}
					for (File dir : dirsToScan) {
						// Missing or non-directory entries are skipped, and a null result from
						// listFiles, e.g. for an unreadable folder, is treated as empty.
						if (dir == null || !dir.exists() || !dir.isDirectory()) continue;
						File[] files = dir.listFiles(new BackupFileFilter(2));
						if (files == null) continue;
						for (File f : files) {
							if (f.isFile() && seenPaths.add(f.getAbsolutePath())) {
								backupFiles.add(f);
							}
						}
					}
					// The list is sorted before the labels are built, and
					// BackupRestoreClickListener receives this same list, so a clicked item index
					// maps straight back to its File.
					Collections.sort(backupFiles, new FilenameExtComparer(13));
					if (backupFiles.isEmpty()) {
						Toast.makeText(activity, "No .shub backup files found in MivoTro folders", Toast.LENGTH_LONG).show();
						// Returns before any selection dialog is built when nothing was found.
						return;
					}
					CharSequence[] fileNamesArr = new CharSequence[backupFiles.size()];
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					for (int i2 = 0; i2 < backupFiles.size(); i2++) {
						File bf = backupFiles.get(i2);
						// Each label shows the file name and its last-modified time.
						// File.lastModified returns 0 when the time can't be read, which formats
						// as the epoch.
						String dateStr = sdf.format(new Date(bf.lastModified()));
						fileNamesArr[i2] = bf.getName() + "\n(" + dateStr + ")";
					}
					AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Select Backup File");
					builder.setItems(fileNamesArr, new BackupRestoreClickListener(activity, backupFiles, 1));
					builder.show();
				} else if (i == 1) {
					// Let the user pick a backup file
					Intent intentOF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intentOF.addCategory(Intent.CATEGORY_OPENABLE);
					intentOF.setType("*/*");
					// The picked document is delivered to the activity's folderPickerLauncher
					// callback.
					activity.folderPickerLauncher.launch(intentOF);
				}
				break;
			}
			case 15: {
				SettingsActivity activity = this.activity;

				String[] fontNames = SettingsActivity.FONT_NAMES;
				int val = which;
				String[] fn = AudioSettings.CHANNEL_MODES;
				MiscUtils.putIntPref(activity, "audio_settings", 0, "fanfare_digit_sound_source", val);
				SoundPlayer player = SoundPlayer.getInstance(activity);
				// The reload runs while holding the player's monitor, so it doesn't interleave
				// with other code that synchronizes on the same instance.
				synchronized (player) {
					player.reload();
				}
				dialog.dismiss();
				activity.refreshSettings();
				// The toast maps index 0 to System and any other index to Custom, while the stored
				// preference keeps the raw index.
				int s1 = which == 0 ? 0 : 1;
				Toast.makeText(activity, "Digit sound set to " + (s1 == 0 ? "System" : "Custom"), Toast.LENGTH_SHORT).show();
				break;
			}

			case 16: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				int mode = which;
				act.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).edit().putInt("mic_mode", mode).apply();
				act.refreshSettings();
				break;
			}

			case 17: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int i = which;

				CameraFacingResolver.setCameraIndex(activity, i);
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 18: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int style = which;
				int[] palette = LyricPrefs.palette;
				MiscUtils.putIntPref(activity, "lyric_settings", 0, "lyric_animation", style);
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 19: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				// The work goes to a TaskRunnable on a new thread, so this branch neither
				// dismisses the dialog nor refreshes the settings itself.
				Runnable r = new TaskRunnable(which, 4, act);
				new Thread(r).start();
				break;
			}
			case 20: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int mode = which;
				String[] fn = AudioSettings.CHANNEL_MODES;
				// Reverb here and chorus in option 24 are stored as raw indices under separate
				// audio_settings keys.
				activity.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).edit().putInt("midi_reverb", mode).apply();
				activity.refreshSettings();
				break;
			}
			case 21: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;

				int val = which;
				int[] palette = LyricPrefs.palette;
				activity.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).edit().putInt("lyric_alignment", val).apply();
				activity.refreshSettings();
				break;
			}
			case 22: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int mode = which;
				MiscUtils.putIntPref(activity, "bgv_settings", 0, "bgv_photo_animation", mode);
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}

			case 23: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				// Only refreshes the screen; which is ignored.
				activity.refreshSettings();
				break;
			}
			case 24: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int mode = which;
				String[] fn = AudioSettings.CHANNEL_MODES;
				activity.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).edit().putInt("midi_chorus", mode).apply();
				activity.refreshSettings();
				break;
			}
			case 25: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int style = which;
				activity.getSharedPreferences("behavior_settings", Context.MODE_PRIVATE).edit().putInt("keypad_theme", style).apply();
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 26: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				int mode = which;
				activity.getSharedPreferences("bgv_settings", Context.MODE_PRIVATE).edit().putInt("mtv_video_size", mode).apply();
				dialog.dismiss();
				activity.refreshSettings();
				break;
			}
			case 27: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity activity = this.activity;
				View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_download_prebuilt_select, null);
				CheckBox cbBgv = dialogView.findViewById(R.id.cb_bgv);
				CheckBox cbBgphoto = dialogView.findViewById(R.id.cb_bgphoto);
				CheckBox cbSoundfont = dialogView.findViewById(R.id.cb_soundfont);
				CheckBox cbPrebuiltSongs = dialogView.findViewById(R.id.cb_prebuilt_songs);
				TextView tvSongsNote = dialogView.findViewById(R.id.tv_prebuilt_songs_note);
				if (tvSongsNote != null) {
					String noteHtml = activity.getString(R.string.prebuilt_option_songs_note);
					android.text.Spanned noteSpanned;
					// Html.fromHtml with a flags argument exists from API 24 on, so older devices
					// use the single-argument overload.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						noteSpanned = android.text.Html.fromHtml(noteHtml, android.text.Html.FROM_HTML_MODE_LEGACY);
					} else {
						noteSpanned = android.text.Html.fromHtml(noteHtml);
					}
					tvSongsNote.setText(noteSpanned);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle(R.string.prebuilt_select_title);
				builder.setView(dialogView);
				// The dialog can't be cancelled, so it closes only through a button; OK passes the
				// four checkboxes to DialogClickHandler.
				builder.setCancelable(false);
				builder.setNegativeButton("Cancel", null);
				builder.setPositiveButton("OK", new DialogClickHandler(
						activity, cbBgv, cbBgphoto, cbSoundfont, cbPrebuiltSongs, 1
				));
				AlertDialog dialog2 = builder.create();
				dialog2.show();
				// getButton is read after show(), because AlertDialog creates its buttons when it
				// is shown. If the button is still null, the checkbox listeners are never
				// attached.
				Button positiveButton = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
				if (positiveButton == null) break;
				// One listener is shared by all four checkboxes and holds the OK button, so any
				// checkbox change can update that button.
				CompoundButton.OnCheckedChangeListener listener = new PrebuiltCheckedListener(cbBgv, cbBgphoto, cbSoundfont, cbPrebuiltSongs, positiveButton);
				cbBgv.setOnCheckedChangeListener(listener);
				cbBgphoto.setOnCheckedChangeListener(listener);
				cbSoundfont.setOnCheckedChangeListener(listener);
				cbPrebuiltSongs.setOnCheckedChangeListener(listener);
				break;
			}

			default: {
				String[] fontNames = SettingsActivity.FONT_NAMES;
				SettingsActivity act = this.activity;
				int size = which;
				// Every option code not matched above, negative values included, stores which as
				// bgv_video_size.
				act.getSharedPreferences("bgv_settings", Context.MODE_PRIVATE).edit().putInt("bgv_video_size", size).apply();
				dialog.dismiss();
				act.refreshSettings();
				break;
			}
		}
	}
}
