/*
 * Acts as a startup gate: it obtains storage, camera and microphone permissions, then shows a
 * disclaimer unless the behavior_settings flag skip_disclaimer is set, then starts a background
 * storage scan. On Android 11 and later, onCreate first sends the user to the All files access
 * settings screen. If neither settings intent opens, it falls back to runtime requests. Results
 * return through onActivityResult, onRequestPermissionsResult or onRestart, and each of these
 * calls checkDisclaimer once hasRequiredPermissions holds. checkDisclaimer either calls
 * scanStorage directly or shows a non-cancelable dialog whose OK listener receives a SplashTask.
 */
package com.mivotro.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.CancelButtonListener;
import unnamed.FocusDispatcher;
import unnamed.PermissionRequests;
import unnamed.SettingsDialogClickListener;
import unnamed.SplashButtonListener;
import unnamed.SplashTask;

public class SplashActivity extends BaseActivity2 {

	public static final int NO_FLAGS = 0;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 returns here from the All files access settings screen. If storage is
		// granted but camera or microphone are missing, those are requested; otherwise the status
		// text says so and nothing else proceeds.
		if (requestCode == 1001) {
			if (hasRequiredPermissions()) {
				if (!disclaimerChecked) {
					checkDisclaimer();
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
				PermissionRequests.requestPermissionsSkippingNotifications(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 1001);
			} else {
				statusText.setText("Storage permission is required.");
			}
		}
	}

	/**
	 * Handler bound to the main looper, for posting work to the UI thread.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final DecelerateInterpolator interpolator = new DecelerateInterpolator();

	/**
	 * Set by each call to checkDisclaimer. Only onActivityResult reads it, to avoid a repeat call.
	 */
	private boolean disclaimerChecked;
	
	// UI Components
	public TextView statusText;
	public View actionsLayout;
	public Button settingsButton;
	public Button helpButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Prevent duplicate activities
		if (!isTaskRoot()) {
			// Only a launcher MAIN start that lands on top of an existing task finishes itself
			// here.
			if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
				if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
					finish();
					return;
				}
			}
		}

		Window window = getWindow();
		View decorView = getWindow().getDecorView();
		WindowInsetsControllerCompat initializer = WindowCompat.getInsetsController(window, decorView);
		initializer.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		initializer.hide(7); // system bars

		setContentView(com.mivotro.android.R.layout.activity_splash);

        // Keeps the screen on while the splash screen is displayed.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Initialize UI components
		statusText = findViewById(com.mivotro.android.R.id.statusText);
		actionsLayout = findViewById(com.mivotro.android.R.id.layout_splash_actions);

		settingsButton = findViewById(com.mivotro.android.R.id.btnSettings);
		helpButton = findViewById(com.mivotro.android.R.id.btnHelp);

		settingsButton.setOnClickListener(new SplashButtonListener(this, 0));
		helpButton.setOnClickListener(new SplashButtonListener(this, 1));

		// Focus listeners for the buttons
		settingsButton.setOnFocusChangeListener(new FocusDispatcher(3, this));
		helpButton.setOnFocusChangeListener(new FocusDispatcher(3, this));

		statusText.setText("Scanning for song database...");

		// Permission Check
		if (!hasRequiredPermissions()) {
			ArrayList<String> perms = new ArrayList<>();
			// Storage runtime permissions are requested only before Android 11. On Android 11 and
			// later, storage comes from All files access instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				perms.add("android.permission.READ_EXTERNAL_STORAGE");
				perms.add("android.permission.WRITE_EXTERNAL_STORAGE");
			}
			perms.add("android.permission.CAMERA");
			perms.add("android.permission.RECORD_AUDIO");

			// Android 11+ specific logic
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()) {
					// We need 'All Files Access'
					statusText.setText("Please grant \"All files access\" then return to app.");

					// Tries the per-package settings screen first, then the general one. If both
					// throw, it falls back to a runtime request, adding READ_MEDIA_AUDIO and
					// READ_MEDIA_VIDEO on API 33 and later.
					try {
						Intent it = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
						it.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(it, 1001);
					} catch (Exception e) {
						try {
							Intent it = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
							startActivityForResult(it, 1001);
						} catch (Exception ex) {
							// If intent fails, fallback to request
							if (Build.VERSION.SDK_INT >= 33) {
								perms.add("android.permission.READ_MEDIA_AUDIO");
								perms.add("android.permission.READ_MEDIA_VIDEO");
							}
							PermissionRequests.requestPermissionsSkippingNotifications(this, perms.toArray(new String[0]), 1001);
						}
					}
				} else if (!perms.isEmpty()) {
					ArrayList<String> missing = new ArrayList<>();
					for (String p : perms) {
						// Zero is PERMISSION_GRANTED, so only permissions not yet granted are
						// requested.
						if (ContextCompat.checkSelfPermission(this, p) != 0) {
							missing.add(p);
						}
					}
					if (!missing.isEmpty()) {
						PermissionRequests.requestPermissionsSkippingNotifications(this, missing.toArray(new String[0]), 1001);
					} else if (hasRequiredPermissions()) {
						checkDisclaimer();
					}
				}
			} else if (!perms.isEmpty()) {
				// Before Android 11: request whatever is still missing
				ArrayList<String> missing = new ArrayList<>();
				for (String p : perms) {
					if (ContextCompat.checkSelfPermission(this, p) != 0) {
						missing.add(p);
					}
				}
				if (!missing.isEmpty()) {
					PermissionRequests.requestPermissionsSkippingNotifications(this, missing.toArray(new String[0]), 1001);
				} else if (hasRequiredPermissions()) {
					checkDisclaimer();
				}
			}
		} else {
			checkDisclaimer();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After request 1001, the flow continues only if every required permission is now held.
		if (requestCode == 1001) {
			if (hasRequiredPermissions()) {
				checkDisclaimer();
			} else {
				statusText.setText("Storage and Camera permissions are required.");
			}
		}
	}

    @Override
    public final void onRestart() {
        super.onRestart();
        // If we returned from Settings and have permissions, proceed
        if (hasRequiredPermissions()) {
            checkDisclaimer();
        }
    }

    /**
     * Marks the disclaimer as handled. It scans at once if the user opted out earlier; otherwise
     * it shows a dialog whose checkbox is handed to the OK listener.
     */
    public final void checkDisclaimer() {
        disclaimerChecked = true;
        android.content.SharedPreferences prefs = getSharedPreferences("behavior_settings", MODE_PRIVATE);
        if (prefs.getBoolean("skip_disclaimer", false)) {
            scanStorage();
        } else {
            SplashTask onDismiss = new SplashTask(this, 0);
            View dialogView = getLayoutInflater().inflate(com.mivotro.android.R.layout.dialog_disclaimer, null);
            CheckBox cbDontShowAgain = dialogView.findViewById(com.mivotro.android.R.id.cb_dont_show_again);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setView(dialogView);
            // Not cancelable, so back or an outside tap cannot dismiss the dialog, and OK is the
            // way forward.
            builder.setCancelable(false);
            builder.setOnCancelListener(new CancelButtonListener(5, this));
            builder.setPositiveButton("OK", new SettingsDialogClickListener(this, cbDontShowAgain, onDismiss, 4));
            builder.show();
        }
    }

	/**
	 * Storage is satisfied by All files access on Android 11 and later, or by
	 * READ_EXTERNAL_STORAGE before that. Camera and microphone are required on every version.
	 */
	public final boolean hasRequiredPermissions() {
		boolean storage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			storage = Environment.isExternalStorageManager();
		} else {
			storage = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
		}

		boolean cam = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
		boolean mic = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;

		return storage && cam && mic;
	}

	/**
	 * Hides the action buttons and runs SplashTask with selector 1 on a new thread, so the UI
	 * thread is not blocked.
	 */
	public final void scanStorage() {
		statusText.setText("Scanning storage for MivoTro/idx...");
		actionsLayout.setVisibility(View.GONE);
		new Thread(new SplashTask(this, 1)).start();
	}

}
