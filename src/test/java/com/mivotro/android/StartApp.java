/*
 * Starts the app once under Robolectric and prints the visible text of each screen. It builds a
 * sample song folder on shadow external storage, grants the storage, camera and microphone
 * permissions, and starts the launcher activity. If a disclaimer is showing, it is printed and
 * accepted. waitForNextActivity then idles the main looper until the splash screen starts another
 * activity, and that intent builds the menu. print and collect walk each view tree depth-first, so
 * texts come out in layout order.
 */
package com.mivotro.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android would, under Robolectric (the host here): the Application, then the
 * launcher activity with its permissions granted, on a sample MivoTro folder made here, and prints
 * what each screen shows. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = SampleFolder.create(new File(Environment.getExternalStorageDirectory(), "MivoTro"));
        System.out.println("Sample folder: " + root);
        // The external dir and the permissions must be in place before setup(), because setup()
        // runs the activity's create, start and resume steps in one go.
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print("Splash", splash);
        // getLatestDialog returns null when no dialog was shown, for example when a stored choice
        // skips the disclaimer, so the cast result is checked for null.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        if (disclaimer != null && disclaimer.isShowing()) {
            print("Disclaimer", disclaimer.getWindow().getDecorView());
            disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The splash screen is printed a second time after the wait so that its status after the
        // scan shows. A null intent means nothing started within 200 rounds of 50 ms, about 10 s,
        // and the run then ends without the menu.
        Intent next = waitForNextActivity(splash);
        print("Scan", splash);
        if (next == null) {
            return;
        }
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        print("Menu", menu);
    }

    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Each round runs every main-looper task that is due, so results posted from
            // background work are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void print(String screen, Activity activity) {
        print(screen, activity.getWindow().getDecorView());
    }

    static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen + " ==" + texts);
    }

    static void collect(View view, StringBuilder texts) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so a screen with no text prints only its header line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
