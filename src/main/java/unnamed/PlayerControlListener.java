/*
 * Handles player callbacks, time-bar scrubbing, view clicks and popup dismissal for one
 * PlayerControlView. Each of these becomes either a refresh of that view or a call on its player.
 * Of the player callbacks, only c does any work. Scrubbing updates the position text and the
 * scrubbing flag, and seeks only when scrubbing ends. Clicks cast the player to ie and z60 and act
 * only when b holds for the matching code.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.media3.ui.PlayerControlView;

import java.util.List;

/**
 * Forwards player events, time bar scrubbing, button clicks and popup dismissal to a
 * {@link PlayerControlView}.
 */
public final class PlayerControlListener implements d31, rs1, View.OnClickListener, PopupWindow.OnDismissListener {
    public final PlayerControlView view;

    public PlayerControlListener(PlayerControlView view) {
        this.view = view;
    }

    @Override public final void a(int repeatMode) {}
    @Override public final void A(boolean shuffleModeEnabled) {}
    @Override public final void B() {}
    @Override public final void E(boolean isPlaying) {}
    @Override public final void F(List cues) {}
    @Override public final void G(int playWhenReadyChangeReason, boolean playWhenReady) {}
    @Override public final void H(int playbackSuppressionReason, boolean isSuppressed) {}
    @Override public final void J(gw1 trackGroups) {}
    @Override public final void M(PlaybackSpeed playbackSpeed) {}
    @Override public final void N(boolean isLoading) {}
    @Override public final void O(ValueWrapper playlistMetadata) {}
    @Override public final void b(dv0 trackSelectionParameters) {}
    @Override public final void d(d00 cueGroup) {}
    @Override public final void e(int timelineChangeReason) {}
    @Override public final void f(int oldMediaItemIndex, e31 oldPosition, e31 newPosition) {}
    @Override public final void g(int playbackState) {}
    @Override public final void i(ks0 mediaItem, int mediaItemTransitionReason) {}
    @Override public final void j(qs0 error) {}
    @Override public final void n() {}
    @Override public final void o(boolean loadingChangeReason) {}
    @Override public final void q(o02 videoSize) {}
    @Override public final void r(g60 playbackException) {}
    @Override public final void s(int positionDiscontinuityReason, int resumeProgressMs) {}
    @Override public final void t(cw1 deviceInfo) {}
    @Override public final void u(int currentLoopCount) {}
    @Override public final void v(st metadata) {}
    @Override public final void w() {}
    @Override public final void z(g60 playbackException) {}

    @Override
    public final void c(c31 events) {
        // Each check is independent, so one batch of events can trigger several refreshes. Code 13
        // appears in every list, so that code alone refreshes all eight parts.
        if (events.a(4, 5, 13)) {
            view.updatePlayPauseButton();
        }
        if (events.a(4, 5, 7, 13)) {
            view.updateProgress();
        }
        if (events.a(8, 13)) {
            view.updateRepeatModeButton();
        }
        if (events.a(9, 13)) {
            view.updateShuffleButton();
        }
        if (events.a(8, 9, 11, 0, 16, 17, 13)) {
            view.updateNavigation();
        }
        if (events.a(11, 0, 13)) {
            view.updateTimeline();
        }
        if (events.a(12, 13)) {
            view.updatePlaybackSpeedList();
        }
        if (events.a(2, 13)) {
            view.updateTrackLists();
        }
    }

    // ---- scrubbing ----
    @Override
    public final void h(long position) {
        // Only the position text moves while scrubbing; the player is not moved until l runs.
        TextView tv = view.positionView;
        if (tv != null) {
            tv.setText(ConstantsHolder.formatTime(view.formatBuilder, view.formatter, position));
        }
    }

    @Override
    public final void k(long position) {
        // The flag stays set until l clears it, whether the scrub ends normally or is canceled.
        view.scrubbing = true;
        TextView tv = view.positionView;
        if (tv != null) {
            tv.setText(ConstantsHolder.formatTime(view.formatBuilder, view.formatter, position));
        }
        view.controlViewLayoutManager.g();
    }

    @Override
    public final void l(long position, boolean canceled) {
        view.scrubbing = false;
        // A canceled scrub skips the seek, but still clears scrubbing and calls h on the layout
        // manager.
        if (!canceled) {
            PlayerBase current = view.player;
            if (current != null) {
                // With a multi-window bar, the position spans all windows. Each window's duration,
                // converted from µs to ms, is subtracted until the position fits, and past the end
                // it is clamped to the last window's end. Example: windows of 30000 and 20000 ms
                // with a position of 45000 go to window 1 at 15000. A position of 60000 ends at
                // window 1, 20000.
                if (view.multiWindowTimeBar) {
                    ie player = (ie) current;
                    if (player.b(17) && player.b(10)) {
                        jt1 timeline = ((z60) player).w();
                        int windowCount = timeline.p();
                        int windowIndex = 0;
                        while (true) {
                            long windowDurationMs = ConstantsHolder.usToMs(timeline.n(windowIndex, view.window, 0L).n);
                            if (position >= windowDurationMs) {
                                if (windowIndex != windowCount - 1) {
                                    position -= windowDurationMs;
                                    windowIndex++;
                                    continue;
                                }
                                position = windowDurationMs;
                            }
                            player.g(windowIndex, position, false);
                            break;
                        }
                    }
                } else {
                    // With a single-window bar, the position applies within the window index
                    // returned by s().
                    ie player = (ie) current;
                    if (player.b(5)) {
                        player.g(((z60) player).s(), position, false);
                    }
                }
                view.updateProgress();
            }
        }
        view.controlViewLayoutManager.h();
    }

    // ---- OnClickListener ----
    @Override
    public final void onClick(View v) {
        PlayerBase player = view.player;
        if (player == null) {
            return;
        }
        q41 layoutManager = view.controlViewLayoutManager;
        // h runs on every click with a player, before dispatch. The popup buttons below then call
        // g.
        layoutManager.h();
        if (view.nextButton == v) {
            ie basePlayer = (ie) player;
            if (basePlayer.b(9)) {
                basePlayer.h();
            }
        } else if (view.previousButton == v) {
            ie basePlayer = (ie) player;
            if (basePlayer.b(7)) {
                basePlayer.j();
            }
        } else if (view.fastForwardButton == v) {
            // Fast-forward is skipped entirely while A() returns 4.
            if (((z60) player).A() != 4) {
                ie basePlayer = (ie) player;
                if (basePlayer.b(12)) {
                    z60 impl = (z60) basePlayer;
                    impl.Y();
                    // Passes impl.v as the offset. Rewind below passes the negated impl.u instead.
                    basePlayer.i(12, impl.v);
                }
            }
        } else if (view.rewindButton == v) {
            ie basePlayer = (ie) player;
            if (basePlayer.b(11)) {
                z60 impl = (z60) basePlayer;
                impl.Y();
                basePlayer.i(11, -impl.u);
            }
        } else if (view.playPauseButton == v) {
            // Whether the click plays or calls O(false) depends on
            // ConstantsHolder.shouldShowPlayButton, not on the button's label.
            if (ConstantsHolder.shouldShowPlayButton(player, view.showPlayButtonIfSuppressed)) {
                ConstantsHolder.handlePlayButtonAction(player);
            } else {
                ie basePlayer = (ie) player;
                if (basePlayer.b(1)) {
                    ((z60) basePlayer).O(false);
                }
            }
        } else if (view.repeatToggleButton == v) {
            if (((ie) player).b(15)) {
                z60 impl = (z60) player;
                impl.Y();
                int repeatMode = impl.E;
                int availableModes = view.repeatToggleModes;
                // Steps through modes 0, 1 and 2 in turn from the current mode. It takes the first
                // mode that is 0 or whose bit is set in repeatToggleModes (1 for mode 1, 2 for
                // mode 2). Example: mode 0 with repeatToggleModes 2 skips 1 and picks 2, and from
                // 2 it wraps to 0. With no bits set, mode 0 stays 0.
                int i = 1;
                while (true) {
                    if (i <= 2) {
                        int availableMode = (repeatMode + i) % 3;
                        boolean available = availableMode == 0
                                || (availableMode == 1 && (availableModes & 1) != 0)
                                || (availableMode == 2 && (availableModes & 2) != 0);
                        if (!available) {
                            i++;
                        } else {
                            repeatMode = availableMode;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                impl.Q(repeatMode);
            }
        } else if (view.shuffleButton == v) {
            if (((ie) player).b(14)) {
                z60 impl = (z60) player;
                impl.Y();
                // Nothing is sent unless F actually changes. When it does, message 12 carries 1 or
                // 0 to handler a, the listeners get event 9 through j, then T runs, then g.
                boolean newShuffle = !impl.F;
                impl.Y();
                if (impl.F != newShuffle) {
                    impl.F = newShuffle;
                    tq1 handler = impl.k.S;
                    sq1 tqMsg = tq1.b();
                    tqMsg.a = handler.a.obtainMessage(12, newShuffle ? 1 : 0, 0);
                    tqMsg.b();
                    s60 eventHelper = new s60(0, newShuffle);
                    a00 listeners = impl.l;
                    listeners.j(9, eventHelper);
                    impl.T();
                    listeners.g();
                }
            }
        } else if (view.settingsButton == v) {
            // Each settings-style button calls g, then shows its own adapter in a popup anchored
            // at that button.
            layoutManager.g();
            view.displaySettingsWindow(view.settingsAdapter, view.settingsButton);
        } else if (view.playbackSpeedButton == v) {
            layoutManager.g();
            view.displaySettingsWindow(view.playbackSpeedAdapter, view.playbackSpeedButton);
        } else if (view.audioTrackButton == v) {
            layoutManager.g();
            view.displaySettingsWindow(view.audioTrackSelectionAdapter, view.audioTrackButton);
        } else if (view.subtitleButton == v) {
            layoutManager.g();
            view.displaySettingsWindow(view.textTrackSelectionAdapter, view.subtitleButton);
        }
    }

    // ---- PopupWindow.OnDismissListener ----
    @Override
    public final void onDismiss() {
        // Dismissal calls h on the layout manager only when needToHideBars is set.
        if (view.needToHideBars) {
            view.controlViewLayoutManager.h();
        }
    }
}
