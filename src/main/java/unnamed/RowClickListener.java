/*
 * Click handler for a ranking row that acts on the row's song through the player activity, which
 * it reaches through the adapter's panel listener. Kind 0 selects the song, kind 1 queues it, and
 * any other kind opens its options. Every kind first closes a visible numpad panel and shows the
 * controls again before acting.
 */
package unnamed;

import android.view.View;

import com.mivotro.android.PlayerActivity;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final RankingAdapter holder;
    public final SongEntry payload;

    public RowClickListener(RankingAdapter holder, SongEntry payload, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        final int kind = this.kind;
        final SongEntry payload = this.payload;
        final RankingAdapter holder = this.holder;
        switch (kind) {
            case 0: {
                // With no listener attached the click does nothing; the listener must be a
                // PlayerPanelCallback, or the cast throws.
                final PanelListener listener = ((RankingListAdapter) holder.data).listener;
                if (listener != null) {
                    final PlayerActivity activity = ((PlayerPanelCallback) listener).activity;
                    final NumpadPanel numpadPanel = activity.numpadPanel;
                    if (numpadPanel != null && numpadPanel.isShowing()) {
                        activity.numpadPanel.hide();
                        activity.setControlsVisible(true);
                    }
                    // Only this branch updates interlude visibility, and it does so before
                    // selecting the song.
                    activity.updateInterludeVisibility();
                    activity.selectSong(payload);
                }
                return;
            }
            case 1: {
				final PanelListener listener = ((RankingListAdapter) holder.data).listener;
				if (listener != null) {
					final PlayerActivity activity = ((PlayerPanelCallback) listener).activity;
					final NumpadPanel numpadPanel = activity.numpadPanel;
					if (numpadPanel != null && numpadPanel.isShowing()) {
						activity.numpadPanel.hide();
						activity.setControlsVisible(true);
					}
					activity.queueSong(payload);
				}
				return;
			}
            default: {
				final PanelListener listener2 = ((RankingListAdapter) holder.data).listener;
				if (listener2 != null) {
					final PlayerActivity activity2 = ((PlayerPanelCallback) listener2).activity;
					final NumpadPanel numpadPanel2 = activity2.numpadPanel;
					if (numpadPanel2 != null && numpadPanel2.isShowing()) {
						activity2.numpadPanel.hide();
						activity2.setControlsVisible(true);
					}
					activity2.openSongOptions(payload);
				}
				return;
			}
        }
    }
}
