/*
 * Dispatches a click on one KeypadPanel button, using the action code fixed at construction. Most
 * codes forward to the PlayerActivity reached through the panel's listener and do nothing when no
 * listener is set. The rest change the panel itself (expanding, tabs, soundboard, volume,
 * keyboard) or global settings in AppUtils and MusicEngine. Song-entry codes depend on whether the
 * activity's library panel is showing: if it is, they act on that panel's selection or send it key
 * events; if not, they edit or submit the typed numpadBuffer.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.util.Iterator;

public final class ControlClickListener2 implements android.view.View.OnClickListener {

    // Selects which panel button this listener handles.
    public final int action;
    /**
     * The panel whose controls this listener drives. Its listener field, when set, must be a
     * PitchSourceAdapter, because every forwarding case casts it.
     */
    public final KeypadPanel holder;

    public ControlClickListener2(KeypadPanel holder, int i) {
        this.action = i;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                KeypadPanel this0 = holder;
                // Flips the state through setExpanded rather than writing the field, so the panel
                // can update along with it.
                this0.setExpanded(!this0.expanded);
                return;
            case 1:
                PanelListener panelListener = holder.listener;
                if (panelListener != null) {
                    // A listener of any other type would throw ClassCastException at this cast.
                    PitchSourceAdapter adapter = (PitchSourceAdapter) panelListener;
                    adapter.activity.adjustKey(-1);
                    return;
                }
                return;
            case 2:
                PanelListener panelListener2 = holder.listener;
                if (panelListener2 != null) {
                    PitchSourceAdapter adapter2 = (PitchSourceAdapter) panelListener2;
                    adapter2.activity.cycleVideoSource();
                    return;
                }
                return;
            case 3:
                KeypadPanel this02 = holder;
                // Opening is refused when there is no soundboard page or while the equalizer is
                // open, so the two overlays never show together.
                if (this02.soundboardPage == null || this02.equalizerOpen) {
                    return;
                }
                this02.soundboardOpen = true;
                this02.refreshSoundboardLabels();
                // 8 is View.GONE and 0 is View.VISIBLE: the tab row and content are hidden while
                // the soundboard page is shown.
                this02.tabRow.setVisibility(8);
                this02.contentHolder.setVisibility(8);
                this02.soundboardPage.setVisibility(0);
                Context context = this02.getContext();
                String[] strArr = MusicEngine.tags;
                Context appContext = context.getApplicationContext();
                // Resources are taken from the application context only on the first open and kept
                // for later ones. The initialized flag is set before the init task is queued.
                if (MusicEngine.resources == null) {
                    MusicEngine.resources = appContext.getResources();
                }
                MusicEngine.initialized = true;
                // The init work runs on the engine's executor, off the click thread.
                MusicEngine.executor.execute(new MusicInitTask(appContext, 3));
                if (this02.cheersKey != null) {
                    // In touch mode focus is left alone; otherwise the cheers key takes focus so
                    // the page can be used with keys at once.
                    if (!this02.isInTouchMode()) {
                        this02.cheersKey.requestFocus();
                    }
                    // Posted, so PanelRunnable 11 runs only after this click handler has returned.
                    this02.post(new PanelRunnable(this02, 11));
                    return;
                }
                return;
            case 4:
                PanelListener panelListener3 = holder.listener;
                if (panelListener3 != null) {
                    PitchSourceAdapter adapter3 = (PitchSourceAdapter) panelListener3;
                    adapter3.activity.toggleRecording();
                    return;
                }
                return;
            case 5:
                PanelListener panelListener4 = holder.listener;
                if (panelListener4 != null) {
                    PlayerActivity playerActivity = ((PitchSourceAdapter) panelListener4).activity;
                    LibraryPanel libraryPanel = playerActivity.numpadPanel;
                    // With the library panel showing, this key picks its highlighted song through
                    // the panel's own listener. Nothing happens if no song is selected or no
                    // listener is set.
                    if (libraryPanel != null && libraryPanel.isShowing()) {
                        LibraryPanel libraryPanel2 = playerActivity.numpadPanel;
                        SongEntry songEntry = libraryPanel2.selectedItem;
                        SongSelectionListener songSelectionListener;
                        if (songEntry != null && (songSelectionListener = libraryPanel2.listener) != null) {
                            songSelectionListener.onSongSelected(songEntry);
                        }
                    } else {
                        // When the library panel is hidden, the activity submits the typed song
                        // code instead.
                        playerActivity.submitSongCode();
                    }
                    return;
                }
                return;
            case 6:
                PanelListener panelListener5 = holder.listener;
                if (panelListener5 != null) {
                    PlayerActivity playerActivity2 = ((PitchSourceAdapter) panelListener5).activity;
                    LibraryPanel libraryPanel3 = playerActivity2.numpadPanel;
                    if (libraryPanel3 == null || !libraryPanel3.isShowing()) {
                        // Backspace on the typed code: "123" becomes "12" and the hint is
                        // refreshed, and an empty buffer is left alone.
                        if (!playerActivity2.numpadBuffer.isEmpty()) {
                            String str = playerActivity2.numpadBuffer;
                            playerActivity2.numpadBuffer = str.substring(0, str.length() - 1);
                            playerActivity2.updateSearchHint();
                            return;
                        }
                        return;
                    }
                    LibraryPanel libraryPanel4 = playerActivity2.numpadPanel;
                    // Actions 0 and 1 are key down and key up; sending both lets the library panel
                    // handle a full DEL press as if it were typed.
                    KeyEvent keyEvent = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
                    KeyEvent keyEvent2 = new KeyEvent(1, KeyEvent.KEYCODE_DEL);
                    libraryPanel4.dispatchKeyEvent(keyEvent);
                    libraryPanel4.dispatchKeyEvent(keyEvent2);
                    return;
                }
                return;
            case 7:
                PanelListener panelListener6 = holder.listener;
                if (panelListener6 != null) {
                    PlayerActivity playerActivity3 = ((PitchSourceAdapter) panelListener6).activity;
                    LibraryPanel libraryPanel5 = playerActivity3.numpadPanel;
                    if (libraryPanel5 == null || !libraryPanel5.isShowing()) {
                        // Needs a loaded library and at least one typed character.
                        if (playerActivity3.library == null || playerActivity3.numpadBuffer.isEmpty()) {
                            return;
                        }
                        // -1 means no number. Text that fails to parse, including digits beyond
                        // int range, leaves it at -1 and the key does nothing, and a typed "-1" is
                        // treated the same way.
                        int i2 = -1;
                        try {
                            i2 = Integer.parseInt(playerActivity3.numpadBuffer);
                        } catch (Exception unused) {
                        }
                        if (i2 != -1) {
                            // Linear search by song id in which the first matching entry wins; for
                            // example buffer "42" finds the entry whose info.id is 42.
                            Iterator<SongEntry> it = playerActivity3.library.source.iterator();
                            SongEntry songEntry2;
                            while (true) {
                                if (it.hasNext()) {
                                    songEntry2 = it.next();
                                    if (songEntry2.info.id == i2) {
                                        break;
                                    }
                                } else {
                                    songEntry2 = null;
                                    break;
                                }
                            }
                            if (songEntry2 != null) {
                                // A match cancels the pending hide of the search bar, clears the
                                // typed code and the search query, then queues the song. With no
                                // match the buffer stays as typed.
                                Handler handler = playerActivity3.uiHandler;
                                handler.removeCallbacks(playerActivity3.hideSearchRunnable);
                                playerActivity3.numpadBuffer = "";
                                SearchBar searchBar = playerActivity3.searchBar;
                                if (searchBar != null) {
                                    searchBar.setQuery("", "", "");
                                }
                                playerActivity3.appendToQueue(songEntry2);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    LibraryPanel libraryPanel6 = playerActivity3.numpadPanel;
                    // With the library panel showing, this behaves like action 5: the panel's
                    // selected song goes to its listener.
                    SongEntry songEntry3 = libraryPanel6.selectedItem;
                    SongSelectionListener songSelectionListener2;
                    if (songEntry3 != null && (songSelectionListener2 = libraryPanel6.listener) != null) {
                        songSelectionListener2.onSongSelected(songEntry3);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                PanelListener panelListener7 = holder.listener;
                if (panelListener7 != null) {
                    PitchSourceAdapter adapter4 = (PitchSourceAdapter) panelListener7;
                    adapter4.activity.adjustKey(1);
                    return;
                }
                return;
            case 9:
                PanelListener panelListener8 = holder.listener;
                if (panelListener8 != null) {
                    PitchSourceAdapter adapter5 = (PitchSourceAdapter) panelListener8;
                    adapter5.activity.adjustTempo(-1);
                    return;
                }
                return;
            case 10:
                PanelListener panelListener9 = holder.listener;
                if (panelListener9 != null) {
                    PitchSourceAdapter adapter6 = (PitchSourceAdapter) panelListener9;
                    adapter6.activity.adjustTempo(1);
                    return;
                }
                return;
            case 11:
                PanelListener panelListener10 = holder.listener;
                if (panelListener10 != null) {
                    PitchSourceAdapter adapter7 = (PitchSourceAdapter) panelListener10;
                    adapter7.activity.cycleMelodyLevel();
                    return;
                }
                return;
            case 12:
                PanelListener panelListener11 = holder.listener;
                if (panelListener11 != null) {
                    PitchSourceAdapter adapter8 = (PitchSourceAdapter) panelListener11;
                    PlayerActivity playerActivity4 = adapter8.activity;
                    // Loads the waiting song from the activity's database path, and does nothing
                    // when no song is pending.
                    SongEntry songEntry4 = playerActivity4.pendingSong;
                    if (songEntry4 != null) {
                        String str2 = playerActivity4.databasePath;
                        playerActivity4.loadSong(songEntry4.info.id, str2);
                    }
                    return;
                }
                return;
            case 13:
                PanelListener panelListener12 = holder.listener;
                if (panelListener12 != null) {
                    PitchSourceAdapter adapter9 = (PitchSourceAdapter) panelListener12;
                    int i3 = adapter9.index;
                    // Both branches call skipTrack(-1), so the adapter index does not change the
                    // result.
                    switch (i3) {
                        case 5:
                            adapter9.activity.skipTrack(-1);
                            return;
                        default:
                            adapter9.activity.skipTrack(-1);
                            return;
                    }
                }
                return;
            case 14:
                // Actions 14 to 16 follow the same pattern as 13: play or pause, next track and
                // the library browser, each the same for any adapter index.
                PanelListener panelListener13 = holder.listener;
                if (panelListener13 != null) {
                    PitchSourceAdapter adapter10 = (PitchSourceAdapter) panelListener13;
                    int i4 = adapter10.index;
                    switch (i4) {
                        case 5:
                            adapter10.activity.togglePlayPause();
                            return;
                        default:
                            adapter10.activity.togglePlayPause();
                            return;
                    }
                }
                return;
            case 15:
                PanelListener panelListener14 = holder.listener;
                if (panelListener14 != null) {
                    PitchSourceAdapter adapter11 = (PitchSourceAdapter) panelListener14;
                    int i5 = adapter11.index;
                    switch (i5) {
                        case 5:
                            adapter11.activity.skipTrack(1);
                            return;
                        default:
                            adapter11.activity.skipTrack(1);
                            return;
                    }
                }
                return;
            case 16:
                PanelListener panelListener15 = holder.listener;
                if (panelListener15 != null) {
                    PitchSourceAdapter adapter12 = (PitchSourceAdapter) panelListener15;
                    int i6 = adapter12.index;
                    switch (i6) {
                        case 5:
                            adapter12.activity.showLibraryBrowser();
                            return;
                        default:
                            adapter12.activity.showLibraryBrowser();
                            return;
                    }
                }
                return;
            case 17:
                // Actions 17 to 20 select tabs 0 to 3 in order.
                holder.setActiveTab(0);
                return;
            case 18:
                holder.setActiveTab(1);
                return;
            case 19:
                holder.setActiveTab(2);
                return;
            case 20:
                holder.setActiveTab(3);
                return;
            case 21:
                // Closes the soundboard that action 3 opens.
                holder.closeSoundboard();
                return;
            case 22:
                // Actions 22 and 23 step the volume down and up by 10.
                holder.adjustVolume(-10);
                return;
            case 23:
                holder.adjustVolume(10);
                return;
            case 24:
                KeypadPanel this03 = holder;
                Context applicationContext = this03.getContext().getApplicationContext();
                // Flips the stored no-overlap setting through the application context, then
                // refreshes the panel label so it shows the new value.
                AppUtils.setNoOverlap(applicationContext, !AppUtils.isNoOverlap(applicationContext));
                this03.refreshNoOverlapLabel();
                return;
            case 25:
                // Actions 25 to 27 set engine modes 0, 1 and 2.
                MusicEngine.setMode(holder.getContext(), 0);
                return;
            case 26:
                MusicEngine.setMode(holder.getContext(), 1);
                return;
            case 27:
                MusicEngine.setMode(holder.getContext(), 2);
                return;
            case 28:
                KeypadPanel.showKeyboardAndFocus(holder);
                return;
            default:
                // Any code not listed above, including 29 and negative values, toggles T9 entry
                // from the menu.
                KeypadPanel.toggleT9FromMenu(holder);
                return;
        }
    }
}
