package com.mivotro.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import unnamed.AppContext;
import unnamed.Controller;
import unnamed.InsetsControllerApi20;
import unnamed.InsetsControllerApi26;
import unnamed.InsetsControllerApi30;
import unnamed.LayoutConfig;
import unnamed.SwitchToggleListener;

public class HelpActivity extends AppContext {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window and bar behaviour are set up before setContentView.
        Window window = getWindow();
        View rootView = getWindow().getDecorView();
        Controller statusBar = new Controller(rootView);

        LayoutConfig configManager;
        // getInsetsController exists only from API 30; older versions take the Window-based
        // controllers.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerApi30 configManagerApi30 =
                    new InsetsControllerApi30(window.getInsetsController(), statusBar);
            configManagerApi30.window = window;
            configManager = configManagerApi30;
        } else if (Build.VERSION.SDK_INT >= 26) {
            configManager = new InsetsControllerApi26(window, statusBar);
        } else {
            configManager = new InsetsControllerApi20(window, statusBar);
        }

        configManager.applySystemBarsBehavior();

        configManager.hide(7);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up-navigation listener is attached only when an action bar was installed from the
        // toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new SwitchToggleListener(9, this));
        }
    }
}
