/*
 * Shows the help layout with the system bars hidden, so that a swipe brings them back only
 * briefly. A toolbar with an up arrow handles navigation.
 */
package com.mivotro.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import unnamed.SwitchToggleListener;

public class HelpActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View rootView = getWindow().getDecorView();

        // The compat controller picks the API 30, 26 or older implementation itself.
        WindowInsetsControllerCompat configManager = WindowCompat.getInsetsController(window, rootView);

        // With this behaviour, swiped-in bars show over the content for a short time and then hide
        // again by themselves.
        configManager.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        configManager.hide(7);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The navigation listener is attached only when the toolbar became the support action
            // bar.
            toolbar.setNavigationOnClickListener(new SwitchToggleListener(9, this));
        }
    }
}
