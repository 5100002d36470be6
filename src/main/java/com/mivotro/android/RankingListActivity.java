/*
 * Shows up to 50 ranking entries in a vertical list, or an empty-state text in its place when
 * there are none. onCreate hides the system bars, binds the views and attaches a
 * RankingClickListener to each of the two optional buttons. It then calls loadRankings, which
 * refills the shared rankings list, switches view visibility and installs a new RankingAdapter.
 */
package com.mivotro.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.DisplayUtils;
import unnamed.RankingAdapter;
import unnamed.RankingClickListener;
import unnamed.RankingEntry;

public class RankingListActivity extends BaseActivity2 {

	public static final int NO_FLAGS = 0;

	public RecyclerView rankingList;
    /**
     * The adapter is built over this same list instance, so loadRankings clears and refills it in
     * place rather than replacing it.
     */
    public final ArrayList rankings = new ArrayList();
	public View shareButton;
	public TextView emptyText;
	public MaterialButton clearButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		View decorView = getWindow().getDecorView();
		// The compat controller picks the API 30, 26 or older implementation itself.
		WindowInsetsControllerCompat initializer = WindowCompat.getInsetsController(window, decorView);
		initializer.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		initializer.hide(7); // system bars

		setContentView(com.mivotro.android.R.layout.activity_ranking_list);

		rankingList = findViewById(com.mivotro.android.R.id.ranking_list);
		emptyText = findViewById(com.mivotro.android.R.id.txt_empty_rankings);
		shareButton = findViewById(com.mivotro.android.R.id.btn_share_rankings);
		clearButton = findViewById(com.mivotro.android.R.id.btn_clear_rankings);

		rankingList.setLayoutManager(new LinearLayoutManager(this));

		// Both buttons are null-checked before use. Each gets a RankingClickListener bound to this
		// activity, with a different int selector, 0 or 1.
		if (shareButton != null) {
			shareButton.setOnClickListener(new RankingClickListener(this, 0));
		}

		if (clearButton != null) {
			clearButton.setOnClickListener(new RankingClickListener(this, 1));
		}

		// Runs last so that every view it toggles is already bound.
		loadRankings();
	}

	/**
	 * Reads the full list from DisplayUtils.getRankings on each call, keeps at most its first 50
	 * entries, and sets visibility from the trimmed result.
	 */
	public final void loadRankings() {
        ArrayList allRankings = DisplayUtils.getRankings(this);
        rankings.clear();
        // For example, 73 stored entries give 50 rows, and 12 entries give all 12.
        for (int i = 0; i < Math.min(allRankings.size(), 50); i++) {
            rankings.add((unnamed.RankingEntry) allRankings.get(i));
        }

        // With no entries, only the empty text is shown, and the list and both buttons are hidden.
        // Otherwise the reverse applies.
        if (rankings.isEmpty()) {
            if (emptyText != null) emptyText.setVisibility(View.VISIBLE);
            if (rankingList != null) rankingList.setVisibility(View.GONE);
            if (shareButton != null) shareButton.setVisibility(View.GONE);
            if (clearButton != null) clearButton.setVisibility(View.GONE);
        } else {
            if (emptyText != null) emptyText.setVisibility(View.GONE);
            if (rankingList != null) rankingList.setVisibility(View.VISIBLE);
            if (shareButton != null) shareButton.setVisibility(View.VISIBLE);
            if (clearButton != null) clearButton.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is attached on every load, so the list redraws from the refilled
        // rankings.
        RankingAdapter adapter = new RankingAdapter(rankings);
        rankingList.setAdapter(adapter);
    }
}
