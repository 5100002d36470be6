/*
 * A full-screen overlay for picking a song by number. Digit keys build an entry of up to six
 * digits, shown zero-padded. refreshTexts looks the entry up in the library and shows the matching
 * title and artist. Enter passes the match to the listener. currentEntry and selectedItem are the
 * shared state. dispatchKeyEvent and clearInput change them, and refreshTexts recomputes the match
 * and display from them. Text, colours, fonts and sizes are re-read from "lyric_settings" on every
 * refreshStyle. A remote-control address QR code and alt text are shown only in landscape when
 * "remote_settings" allow it. setLibrary and setListener must be called before lookups and picks
 * can happen.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Iterator;

public final class LyricSearchView extends FrameLayout {
   public final LinearLayout container;
   public final OutlinedTextView titleView;
   public final OutlinedTextView numberView;
   public final OutlinedTextView subtitleView;
   public final OutlinedTextView nameView;
   public final OutlinedTextView artistView;
   public final OutlinedTextView altTextView;
   public final RemoteHeaderView qrView;
   /**
    * The typed digits, at most six and only digits, so Integer.parseInt in refreshTexts cannot
    * overflow. It is empty when nothing has been typed.
    */
   public String currentEntry = "";
   public SongPickListener listener;
   public SongLibrary library;
   /**
    * The key code of the last consumed ACTION_DOWN, or -1 when there is none. dispatchKeyEvent
    * uses it to consume the matching ACTION_UP as well.
    */
   public int lastKeyCode = -1;
   /**
    * Written only by refreshTexts and clearInput. It is null whenever the current entry matches no
    * song, and Enter then does nothing.
    */
   public SongEntry selectedItem = null;
   public int elapsedTicks = 0;
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Posted by show() and removed by hide() and onDetachedFromWindow(), so it never runs after the
    * view is hidden or detached.
    */
   public final BottomSheetCallback hideRunnable = new BottomSheetCallback(23, this);

   public LyricSearchView(Context context) {
      super(context);
      this.setFocusable(false);
      this.setFocusableInTouchMode(false);
      this.setClipChildren(false);
      this.setClipToPadding(false);
      Context context2 = this.getContext();
      this.setBackgroundColor(0);
      this.container = new LinearLayout(context2);
      // The column stacks its children vertically and centres them horizontally, and the column
      // itself is full width and centred in the frame.
      this.container.setOrientation(1);
      this.container.setGravity(1);
      this.container.setClipChildren(false);
      this.container.setClipToPadding(false);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
      lp.gravity = Gravity.CENTER;
      this.addView(this.container, lp);
      this.titleView = new OutlinedTextView(context2);
      this.titleView.setText(LyricPrefs.getSelectSongText(context2));
      this.titleView.setTextColor(LyricPrefs.getSelectSongColor(context2));
      OutlinedTextView tv = this.titleView;
      SharedPreferences prefs = context2.getSharedPreferences("lyric_settings", 0);
      int type = prefs.getInt("select_song_font_type", 0);
      prefs = context2.getSharedPreferences("lyric_settings", 0);
      String path = prefs.getString("select_song_custom_font_path", null);
      // A null typeface leaves the view on its default font; the value is still stored in
      // customTypeface.
      Typeface tf = LyricPrefs.loadLyricTypeface(type, context2, path);
      tv.customTypeface = tf;
      if (tf != null) {
         tv.setTypeface(tf);
      }
      tv.invalidate();
      this.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(-1, -2);
      this.container.addView(this.titleView, llpTitle);
      this.numberView = new OutlinedTextView(context2);
      // This is a placeholder only. refreshTexts replaces it with the zero-padded entry.
      this.numberView.setText("000000");
      this.numberView.setTextColor(Color.parseColor("#FFB300"));
      this.numberView.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams llpNumber = new LinearLayout.LayoutParams(-1, -2);
      this.container.addView(this.numberView, llpNumber);
      this.subtitleView = new OutlinedTextView(context2);
      this.subtitleView.setText(LyricPrefs.getCustomBottomText(context2));
      this.subtitleView.setTextColor(LyricPrefs.getCustomBottomColor(context2));
      tv = this.subtitleView;
      prefs = context2.getSharedPreferences("lyric_settings", 0);
      type = prefs.getInt("custom_bottom_font_type", 0);
      prefs = context2.getSharedPreferences("lyric_settings", 0);
      path = prefs.getString("custom_bottom_custom_font_path", null);
      tf = LyricPrefs.loadLyricTypeface(type, context2, path);
      tv.customTypeface = tf;
      if (tf != null) {
         tv.setTypeface(tf);
      }
      tv.invalidate();
      this.subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams llpSubtitle = new LinearLayout.LayoutParams(-1, -2);
      this.container.addView(this.subtitleView, llpSubtitle);
      this.nameView = new OutlinedTextView(context2);
      this.nameView.setTextColor(-256);
      this.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams llpName = new LinearLayout.LayoutParams(-1, -2);
      this.container.addView(this.nameView, llpName);
      this.artistView = new OutlinedTextView(context2);
      this.artistView.setTextColor(Color.parseColor("#4CAF50"));
      this.artistView.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams llpArtist = new LinearLayout.LayoutParams(-1, -2);
      this.container.addView(this.artistView, llpArtist);
      // Alt text bottom-left
      this.altTextView = new OutlinedTextView(context2);
      this.altTextView.setTextColor(Color.parseColor("#90CAF9"));
      this.altTextView.setGravity(Gravity.START);
      FrameLayout.LayoutParams altLp = new FrameLayout.LayoutParams(-2, -2);
      altLp.gravity = Gravity.BOTTOM | Gravity.START;
      // The alt text is anchored to the bottom-left corner, outside the centred column, so it does
      // not shift the stacked texts.
      altLp.bottomMargin = (int) MiscUtils.convertUnit(context2, 32.0F, context2);
      altLp.leftMargin = (int) MiscUtils.convertUnit(context2, 32.0F, context2);
      this.addView(this.altTextView, altLp);
      // QR code bottom-right
      this.qrView = new RemoteHeaderView(context2);
      FrameLayout.LayoutParams qrLp = new FrameLayout.LayoutParams(-2, -2);
      qrLp.gravity = Gravity.BOTTOM | Gravity.END;
      qrLp.bottomMargin = (int) MiscUtils.convertUnit(context2, 32.0F, context2);
      qrLp.rightMargin = (int) MiscUtils.convertUnit(context2, 32.0F, context2);
      this.addView(this.qrView, qrLp);
      // This must run after every child view exists, because applyOrientation dereferences them
      // all without null checks.
      this.applyOrientation(this.getResources().getConfiguration().orientation);
      this.refreshStyle();
   }


   /**
    * Sets the visibility of the alt text and the QR view, and returns whether the alt text is
    * shown. Both views need remote control to be on and the screen to be in landscape. Each view
    * also has its own preference, which defaults to true.
    */
   public final boolean updateRemoteViews() {
      if (this.altTextView == null) return false;
      int orientation = getResources().getConfiguration().orientation;
      boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

      Context ctx = getContext();
      // Remote control counts as on if either AppUtils reports it or the Bluetooth preference is
      // set.
      boolean remoteOn = AppUtils.isRemoteEnabled(ctx) ||
        ctx.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
          .getBoolean("remote_bluetooth_enabled", false);
      boolean shouldShow = remoteOn && isLandscape;
      boolean showAlt = shouldShow && ctx.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
          .getBoolean("remote_alt_text", true);
      altTextView.setVisibility(showAlt ? View.VISIBLE : View.GONE);
      if (qrView != null) {
          boolean showQr = shouldShow && ctx.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
              .getBoolean("remote_show_qr", true);
          boolean hasUrl = false;
          if (showQr) {
              String ip = RemoteBroadcastServer.getLocalIpAddress();
              // A loopback address cannot be reached from another device, so in that case no code
              // is built and the QR view stays hidden.
              if (!ip.startsWith("127.")) {
                  String url = MiscUtils.concat3("http://", ip, ":48081/");
                  RemoteHeaderView qr = qrView;
                  if (url == null) {
                      hasUrl = false;
                  } else if (!url.equals(qr.url) || qr.qrBitmap == null) {
                      int targetSize = (int) Assertions.dpToPx(qr.getContext(), 120.0F);
                      Bitmap bitmap = null;
                      // If the URL is empty or encoding throws, bitmap stays null and the QR view
                      // is hidden.
                      buildQr: if (!url.isEmpty()) {
                          QrCode code;
                          try {
                              code = QrCode.encode(url);
                          } catch (Exception e) {
                              break buildQr;
                          }
                          int size = code.size;
                          // four modules of quiet zone on each side
                          int cellsWide = size + 8;
                          // The scale is the largest whole pixel size per module that fits the
                          // target, and it is at least 1. For example, a 25-module code with a 360
                          // px target gives 33 cells, scale 10 and a 330 px square.
                          int scale = Math.max(1, targetSize / cellsWide);
                          int side = cellsWide * scale;
                          int[] pixels = new int[side * side];
                          // The whole square starts white, so the four-module border on each side
                          // stays blank. Only dark modules are painted black afterwards.
                          Arrays.fill(pixels, -1);
                          for (int row = 0; row < size; row++) {
                              for (int col = 0; col < size; col++) {
                                  if (code.modules[row][col]) {
                                      // Each module is shifted by the four-module quiet zone and
                                      // then filled as a scale-by-scale block.
                                      int x = (col + 4) * scale;
                                      int y = (row + 4) * scale;
                                      for (int dy = 0; dy < scale; dy++) {
                                          int offset = (y + dy) * side + x;
                                          for (int dx = 0; dx < scale; dx++) {
                                              pixels[offset + dx] = -16777216;
                                          }
                                      }
                                  }
                              }
                          }
                          bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                          bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
                      }
                      if (bitmap != null) {
                          qr.url = url;
                          qr.qrBitmap = bitmap;
                          ImageView image = qr.imageView;
                          image.setImageBitmap(bitmap);
                          LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) image.getLayoutParams();
                          // The ImageView is sized to the bitmap's exact pixels, so the module
                          // grid is not resampled.
                          imageLp.width = bitmap.getWidth();
                          imageLp.height = bitmap.getHeight();
                          image.setLayoutParams(imageLp);
                          hasUrl = true;
                      } else {
                          hasUrl = false;
                      }
                  } else {
                      // the code for this address is already shown
                      hasUrl = true;
                  }
              }
          }
          qrView.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
      }

      return showAlt;
  }

   /**
    * Re-reads the style, clears the entry and restarts the posted task. Removing the task before
    * posting it keeps at most one copy pending.
    */
   public final void show() {
      this.setVisibility(View.VISIBLE);
      this.refreshStyle();
      this.clearInput();
      this.elapsedTicks = 0;
      this.handler.removeCallbacks(this.hideRunnable);
      this.handler.post(this.hideRunnable);
   }

   /**
    * Hides the view and cancels the pending task, and leaves the typed entry as it is.
    */
   public final void hide() {
      this.setVisibility(View.GONE);
      this.handler.removeCallbacks(this.hideRunnable);
   }

   public final boolean isShowing() {
      return this.getVisibility() == View.VISIBLE;
   }

   /**
    * Re-reads the title and subtitle text, colour, font and style from preferences each time, so
    * settings changed while the view was hidden take effect on the next show(). The view fields
    * are null-checked before use.
    */
   public final void refreshStyle() {
      Context ctx = this.getContext();
      if (this.titleView != null) {
         this.titleView.setText(LyricPrefs.getSelectSongText(ctx));
         this.titleView.setTextColor(LyricPrefs.getSelectSongColor(ctx));
         OutlinedTextView tv = this.titleView;
         SharedPreferences prefs = ctx.getSharedPreferences("lyric_settings", 0);
         int type = prefs.getInt("select_song_font_type", 0);
         prefs = ctx.getSharedPreferences("lyric_settings", 0);
         String path = prefs.getString("select_song_custom_font_path", null);
         Typeface tf = LyricPrefs.loadLyricTypeface(type, ctx, path);
         tv.customTypeface = tf;
         if (tf != null) {
            tv.setTypeface(tf);
         }
         tv.invalidate();
         // textStyle is set before updateStyle() because updateStyle applies the stored value.
         this.titleView.textStyle = ctx.getSharedPreferences("lyric_settings", 0).getInt("select_song_style", 0);
         this.titleView.updateStyle();
      }

      if (this.subtitleView != null) {
         this.subtitleView.setText(LyricPrefs.getCustomBottomText(ctx));
         this.subtitleView.setTextColor(LyricPrefs.getCustomBottomColor(ctx));
         OutlinedTextView tv = this.subtitleView;
         SharedPreferences prefs = ctx.getSharedPreferences("lyric_settings", 0);
         int type = prefs.getInt("custom_bottom_font_type", 0);
         prefs = ctx.getSharedPreferences("lyric_settings", 0);
         String path = prefs.getString("custom_bottom_custom_font_path", null);
         Typeface tf = LyricPrefs.loadLyricTypeface(type, ctx, path);
         tv.customTypeface = tf;
         if (tf != null) {
            tv.setTypeface(tf);
         }
         tv.invalidate();
         this.subtitleView.textStyle = ctx.getSharedPreferences("lyric_settings", 0).getInt("custom_bottom_style", 0);
         this.subtitleView.updateStyle();
      }

      if (this.container != null && this.artistView != null) {
         // This re-applies the preference-driven text sizes, which may have changed along with the
         // fonts.
         this.applyOrientation(this.getResources().getConfiguration().orientation);
      }
      if (this.numberView != null) this.numberView.updateStyle();
      if (this.nameView != null) this.nameView.updateStyle();
      if (this.artistView != null) this.artistView.updateStyle();
      if (this.altTextView != null) this.altTextView.updateStyle();
      // The remote views are refreshed before the texts, and refreshTexts then recomputes the
      // entry display and the selection.
      this.updateRemoteViews();
      this.refreshTexts();
   }

   /**
    * Handles digits, Backspace, Back/Escape and Enter, and passes every other key to the default
    * dispatch.
    */
   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      int code = event.getKeyCode();
      int action = event.getAction();
      boolean isDigit = code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9;
      boolean isEnter = code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER;
      boolean isBackspace = code == KeyEvent.KEYCODE_DEL;
      boolean isBack = code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE;
      if (action == KeyEvent.ACTION_DOWN) {
         // Enter is taken only when something has been typed, so an Enter with an empty entry
         // falls through to the default dispatch.
         if (isDigit || isBackspace || isBack || isEnter && !this.currentEntry.isEmpty()) {
            // Back with nothing typed is left unconsumed, so it can act as a normal back press.
            if (isBack && this.currentEntry.isEmpty()) return false;
            this.lastKeyCode = code;
            if (isDigit) {
               int digit = code - KeyEvent.KEYCODE_0;
               SoundPlayer sp = SoundPlayer.getInstance(this.getContext());
               // A key click plays only if a sound is loaded for that digit and the pool exists.
               // The digit is still appended when no sound plays.
               int soundId = ((SparseIntArray) sp.soundIds).get(digit, -1);
               if (soundId != -1 && (SoundPool) sp.soundPool != null) {
                  // map the configured level to a playback volume
                  int level = VolumeSettings.getLevel((Context) sp.context);
                  float volume;
                  if (level != 0) {
                     // Volume by level: 0 gives silence, 1 gives 0.3, 3 gives 1.0, and any other
                     // level gives 0.6.
                     volume = level != 1 ? level != 3 ? 0.6F : 1.0F : 0.3F;
                  } else {
                     volume = 0.0F;
                  }
                  if (volume > 0.0F) {
                     int streamId = sp.streamId;
                     // The previous click stream is stopped first, so fast typing does not layer
                     // the sounds.
                     if (streamId != 0) {
                        ((SoundPool) sp.soundPool).stop(streamId);
                     }
                     sp.streamId = ((SoundPool) sp.soundPool).play(soundId, volume, volume, 1, 0, 1.0F);
                  }
               }
               this.currentEntry = this.currentEntry + digit;
               if (this.currentEntry.length() > 6) {
                  // Only the last six digits are kept. For example, "123456" followed by 7 becomes
                  // "234567".
                  this.currentEntry = this.currentEntry.substring(this.currentEntry.length() - 6);
               }
               this.refreshTexts();
            } else if (isBackspace) {
               if (this.currentEntry.length() > 0) {
                  this.currentEntry = this.currentEntry.substring(0, this.currentEntry.length() - 1);
                  this.refreshTexts();
               }
            } else if (isEnter && this.selectedItem != null && this.listener != null) {
               this.listener.onSongPicked(this.selectedItem);
            } else if (isBack) {
               this.clearInput();
            }
            return true;
         }
      } else if (action == KeyEvent.ACTION_UP && code == this.lastKeyCode) {
         // Only the release of the key whose press was consumed is swallowed. Other ACTION_UP
         // events go to the default dispatch.
         this.lastKeyCode = -1;
         return true;
      }
      return super.dispatchKeyEvent(event);
   }

   /**
    * Chooses text sizes and bottom paddings for landscape or portrait. The number and name sizes
    * are fixed, while the title and subtitle sizes come from preferences with separate landscape
    * and portrait keys.
    */
   public final void applyOrientation(int orientation) {
      if (container == null) return;
      Context context = getContext();
      boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

      FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
      if (containerLp != null) {
          containerLp.gravity = Gravity.CENTER;
          containerLp.topMargin = 0;
          container.setLayoutParams(containerLp);
      }

      float nomorSize = isLandscape ? 80.0f : 60.0f;
      float namaSize = isLandscape ? 38.0f : 28.0f;
      float altSize = isLandscape ? 28.0f : 20.0f;

      int[] palette = LyricPrefs.PALETTE;
      SharedPreferences prefs = context.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE);
      float selectSizeTitle = isLandscape
              ? prefs.getFloat("select_song_size_l", 60.0F)
              : prefs.getFloat("select_song_size_p", 40.0F);
      float selectSongSizeProp = isLandscape
              ? prefs.getFloat("custom_bottom_size_l", 60.0F)
              : prefs.getFloat("custom_bottom_size_p", 40.0F);

      // The sizes are converted from sp to pixels here and applied in pixel units, so later
      // changes in font scale are only picked up when this runs again.
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, selectSizeTitle));
      numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, nomorSize));
      subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, selectSongSizeProp));
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, namaSize));
      artistView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, namaSize));
      if (altTextView != null) {
           altTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Assertions.spToPx(context, altSize));
           // Remote visibility depends on orientation, so it is recomputed whenever the
           // orientation is applied.
           updateRemoteViews();
      }
      titleView.setPadding(0, 0, 0, (int) MiscUtils.convertUnit(context, isLandscape ? 4 : 2, context));
      numberView.setPadding(0, 0, 0, (int) MiscUtils.convertUnit(context, isLandscape ? 8 : 4, context));
      subtitleView.setPadding(0, 0, 0, (int) MiscUtils.convertUnit(context, isLandscape ? 4 : 2, context));
      nameView.setPadding(0, 0, 0, (int) MiscUtils.convertUnit(context, isLandscape ? 4 : 2, context));
   }

   /**
    * Resets both the typed entry and the selection, then refreshes the display so no stale match
    * remains shown.
    */
   public final void clearInput() {
      this.currentEntry = "";
      this.selectedItem = null;
      this.refreshTexts();
   }

   /**
    * Rebuilds every label from currentEntry and recomputes selectedItem from the library.
    */
   public final void refreshTexts() {
      Context context = getContext();
      titleView.setText(LyricPrefs.getSelectSongText(context));
      String customTextStr = LyricPrefs.getCustomBottomText(context);
      // The custom bottom text appears only while nothing is typed and the text is non-empty.
      if (currentEntry.isEmpty() && customTextStr != null && !customTextStr.isEmpty()) {
          subtitleView.setText(customTextStr);
          subtitleView.setVisibility(View.VISIBLE);
      } else {
          subtitleView.setVisibility(View.GONE);
      }
      String num = currentEntry;
      // The entry is left-padded with zeros to six characters. For example, "42" is shown as
      // "000042".
      while (num.length() < 6) {
         num = "0" + num;
      }
      numberView.setText(num);
      // With no library, or with an empty entry, the name and artist are cleared and the selection
      // is dropped.
      if (library != null && !currentEntry.isEmpty()) {
         int searchNum = -1;
         try {
            // Leading zeros parse away, so "0042" finds song 42. If parsing fails, the value stays
            // at the -1 sentinel and no search is made.
            searchNum = Integer.parseInt(currentEntry);
         } catch (Exception e) {}
         selectedItem = null;
         // This is a linear scan that stops at the first song with an equal number, so duplicate
         // numbers always resolve to the earliest entry.
         if (searchNum != -1) {
            Iterator<SongEntry> it = library.songs.iterator();
            do {
               if (!it.hasNext()) break;
               SongEntry entry = (SongEntry)it.next();
               if (entry.song.number == searchNum) {
                  selectedItem = entry;
                  break;
               }
            } while (true);
         }
         if (selectedItem != null) {
            nameView.setText(selectedItem.song.title);
            artistView.setText(selectedItem.artist);
            nameView.setVisibility(View.VISIBLE);
            artistView.setVisibility(View.VISIBLE);
         } else {
            nameView.setText("");
            artistView.setText("");
            nameView.setVisibility(View.GONE);
            artistView.setVisibility(View.GONE);
         }
      } else {
         nameView.setText("");
         artistView.setText("");
         nameView.setVisibility(View.GONE);
         artistView.setVisibility(View.GONE);
         selectedItem = null;
      }
   }

   /**
    * Sizes are re-applied from the new configuration's orientation, because the resources may not
    * report it yet at this point.
    */
   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.applyOrientation(newConfig.orientation);
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Stops the posted task from running after the view leaves the window.
      this.handler.removeCallbacks(this.hideRunnable);
   }

   public String getCurrentEntry() {
      return this.currentEntry;
   }

   public void setListener(SongPickListener listener) {
      this.listener = listener;
   }

   public void setLibrary(SongLibrary library) {
      this.library = library;
   }
}
