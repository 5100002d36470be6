/*
 * Score overlay that stays hidden until showScore makes it visible, animates a number from 0
 * toward the target, and draws it over several particle effects. showScore sets the count-up state
 * and dismiss sets idle. The message is drawn only in the reveal or idle-score states, and only a
 * touch in idle-score dismisses the overlay. onDraw advances every effect list by one step per
 * frame and keeps requesting frames while any effect is still live. dismiss hides the view and
 * releases the player; when asked, it also saves a ScoreRecord through the activity behind the
 * listener and then plays the next queued song or shows the library.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mivotro.android.PlayerActivity;
import com.mivotro.android.PlayerActivityATV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class ScoreScreenView extends View {
    public static final int NO_SCORE = 0;

    /**
     * State values. This class assigns only STATE_IDLE and STATE_COUNTUP, while onDraw and
     * onTouchEvent also test STATE_REVEAL and STATE_IDLE_SCORE.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_COUNTUP = 2;
    private static final int STATE_REVEAL = 3;
    private static final int STATE_IDLE_SCORE = 4;

    /**
     * Raw lists cast per element in onDraw: confetti to ConfettiRain, particles to BurstParticle,
     * bubbles to FloatingParticle and thumbs to ConfettiParticle. Each list must hold only that
     * type.
     */
    public final ArrayList confetti;
    /**
     * Built in onSizeChanged and null before the first nonzero size; until then setShader(null)
     * leaves the score drawn in plain white.
     */
    public LinearGradient gradient;
    public int state;
    public int score;
    /**
     * The value actually drawn. showScore resets it to 0 while score keeps the target.
     */
    public int displayedScore;
    public String message;
    public int messageColor;
    public MediaPlayer mediaPlayer;
    public final TextPaint scorePaint;
    public final TextPaint scoreStrokePaint;
    public final TextPaint messagePaint;
    public final TextPaint messageStrokePaint;
    public ScoreListener listener;
    /**
     * Horizontal shift applied only to the score's center X; stars and the message stay centered
     * on the view width.
     */
    public float scrollOffset;
    /**
     * Number of stars drawn in a row above the score; 0 draws none.
     */
    public int starCount;

    public final ArrayList particles;
    public final ArrayList thumbs;
    public final ArrayList bubbles;
    public final Random random;
    /**
     * Handler on the main looper. dismiss clears everything pending on it.
     */
    public final Handler mainHandler;
    public final TextPaint thumbPaint;

    public ScoreScreenView(Context context) {
        super(context);
        this.state = STATE_IDLE;
        this.score = 0;
        this.displayedScore = 0;
        this.message = "";
        this.messageColor = Color.WHITE;
        this.scorePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.scoreStrokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.messagePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.messageStrokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        final Paint overlayPaint = new Paint();
        this.scrollOffset = 0f;
        this.starCount = 0;
        this.confetti = new ArrayList();
        this.particles = new ArrayList();
        this.thumbs = new ArrayList();
        this.bubbles = new ArrayList();
        this.random = new Random();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.thumbPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // Starts hidden. showScore makes it visible and dismiss hides it again.
        this.setVisibility(GONE);

        overlayPaint.setColor(Color.parseColor("#CC000000"));
        // Center alignment lets onDraw pass the horizontal center directly as the x coordinate.
        this.scorePaint.setTextAlign(Paint.Align.CENTER);
        this.scoreStrokePaint.setTextAlign(Paint.Align.CENTER);
        // Stroke paints are drawn first and the fill paints over them, producing outlined text.
        this.scoreStrokePaint.setStyle(Paint.Style.STROKE);
        this.messagePaint.setTextAlign(Paint.Align.CENTER);
        this.messageStrokePaint.setTextAlign(Paint.Align.CENTER);
        this.messageStrokePaint.setStyle(Paint.Style.STROKE);
        this.thumbPaint.setTextAlign(Paint.Align.CENTER);

        Context ctx = this.getContext();
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, the same test onDraw and
        // onSizeChanged make.
        boolean isLandscape = ctx.getResources().getConfiguration().orientation == 2;
        // Landscape gets a 150 sp score and a 46 sp message, portrait 100 and 29. Sizes are fixed
        // here, so a later rotation does not change them.
        float scoreSize = DisplayUtils.spToPixels(ctx, (float) (isLandscape ? 150 : 100));
        float messageSize = DisplayUtils.spToPixels(ctx, (float) (isLandscape ? 46 : 29));
        this.scorePaint.setTextSize(scoreSize);
        this.scorePaint.setColor(Color.WHITE);
        this.scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.scoreStrokePaint.setTextSize(scoreSize);
        this.scoreStrokePaint.setColor(Color.BLACK);
        this.scoreStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctx, DisplayUtils.getScale(ctx) * 8f));
        this.scoreStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.scoreStrokePaint.setShadowLayer(ConversionUtils.dpToPixels(ctx, 12f, ctx), ConversionUtils.dpToPixels(ctx, 4f, ctx), ConversionUtils.dpToPixels(ctx, 6f, ctx), Color.parseColor("#80000000"));
        this.messagePaint.setTextSize(messageSize);
        this.messageStrokePaint.setTextSize(messageSize);
        this.messageStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctx, DisplayUtils.getScale(ctx) * 4f));
        this.messageStrokePaint.setColor(Color.BLACK);
        this.messageStrokePaint.setShadowLayer(DisplayUtils.dpToPx(ctx, DisplayUtils.getScale(ctx) * 4f), ConversionUtils.dpToPixels(ctx, 2f, ctx), ConversionUtils.dpToPixels(ctx, 2f, ctx), Color.parseColor("#80000000"));

        // If loading fails, both score paints keep the DEFAULT_BOLD typeface set above and only an
        // error is logged.
        try {
            Typeface digitalTypeface = Typeface.createFromAsset(ctx.getAssets(), "scorenumber.ttf");
            this.scorePaint.setTypeface(digitalTypeface);
            this.scoreStrokePaint.setTypeface(digitalTypeface);
        } catch (Exception e) {
            Log.e("ScoreScreenView", "Could not load scorenumber.ttf", e);
        }

        // Falls back to the bold default when the asset cannot be loaded
        Typeface comicTypeface = Typeface.DEFAULT_BOLD;
        try {
            comicTypeface = Typeface.createFromAsset(ctx.getAssets(), "scoregreet.ttf");
        } catch (Exception e) {
            Log.e("ScoreScreenView", "Could not load scoregreet.ttf", e);
        }
        this.messagePaint.setTypeface(comicTypeface);
        this.messageStrokePaint.setTypeface(comicTypeface);

    }

    /**
     * Draws a five-pointed star as a closed 10-vertex path that alternates outer and inner points.
     * The radius argument is halved for the outer points, and the inner ones are that divided by
     * 2.5. For example, radius 40 puts the tips 20 and the inner corners 8 from the center.
     */
    public static void drawStar(final Canvas canvas, final float centerX, final float centerY, final float radius, final Paint paint) {
        final Path path = new Path();
        float outerRadius = radius / 2f;
        float innerRadius = outerRadius / 2.5f;
        for (int i = 0; i < 10; ++i) {
            float dist = (i % 2 == 0) ? outerRadius : innerRadius;
            // Each step is pi/5, or 36 degrees. Using sin for x and negative cos for y puts i = 0
            // straight up, because screen y grows downward.
            double angle = i * (Math.PI / 5.0);
            float px = (float) (centerX + dist * Math.sin(angle));
            float py = (float) (centerY - dist * Math.cos(angle));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Picks the message and color, clears every effect list and the star count, shows the view and
     * animates from 0 to the score over 1500 ms with ease-in-out. Effects from an earlier run are
     * cleared, not finished.
     */
    public void showScore(final int targetScore) {
        score = targetScore;
        displayedScore = 0;
        // Reading the field makes sure ScoreCalculator is initialized
        final Random sharedRandom = ScoreCalculator.random;
        // Message bands are up to 60, 61–74, 75–80, 81–90, 91–99 and exactly 100; above 100 the
        // message is empty. For example, 85 gives the good-voice message, and negative scores fall
        // into the first band.
        message = targetScore <= 60 ? "\ud83d\ude22 Please try again!"
                : targetScore <= 74 ? "\ud83d\udcaa Practice makes perfect!"
                : targetScore <= 80 ? "\ud83d\udcc8 Needs more improvement!"
                : targetScore <= 90 ? "\ud83d\udc4d Good voice!"
                : targetScore <= 99 ? "\ud83c\udfa4 Great singer!"
                : targetScore == 100 ? "\u2b50 You are a super star!" : "";
        // Color bands differ from message bands: 61–80 share orange, and anything above 99,
        // including over 100, is gold. For example, 75 gives orange and 95 gives green.
        messageColor = targetScore <= 60 ? Color.RED
                : targetScore <= 80 ? Color.rgb(255, 165, 0)
                : targetScore <= 90 ? Color.YELLOW
                : targetScore <= 99 ? Color.GREEN : Color.parseColor("#FFD700");
        state = STATE_COUNTUP;
        starCount = 0;
        confetti.clear();
        particles.clear();
        thumbs.clear();
        bubbles.clear();
        scrollOffset = 0f;
        setVisibility(VISIBLE);
        // A target of 0 animates 0 to 0, and a negative target counts down.
        final ValueAnimator animator = ValueAnimator.ofInt(0, score);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ScoreAnimationListener(this, 0));
        animator.addListener(new CompositeAnimatorListener(10, this));
        animator.start();
    }

    /**
     * Hides the overlay and releases any player. It returns at once if not visible, so a second
     * call neither saves a record twice nor touches a released player. With callListener set, the
     * listener must be an EventDispatcher: kind 7 means PlayerActivity, and any other type is
     * cast to PlayerActivityATV.
     */
    public void dismiss(boolean callListener) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Passing null removes every callback and message posted to this handler, so nothing
        // delayed through it runs on a hidden overlay.
        mainHandler.removeCallbacksAndMessages(null);
        // Nulling after release lets a later dismiss skip this block instead of touching a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setVisibility(GONE);
        // Returning to idle also stops onTouchEvent from dismissing again, since it requires the
        // idle-score state.
        state = STATE_IDLE;
        if (callListener && listener != null) {
            // score is not reset here, so getScore still returns the last value after dismissal.
            final int finalScore = score;
            final EventDispatcher callback = (EventDispatcher) listener;
            switch (callback.kind) {
                case 7: {
                    final PlayerActivity activity = (PlayerActivity) callback.target;
                    final CacheEntryMetadata entry = activity.pendingSong;
                    // Uses the current song's code and falls back to the activity's songCode.
                    final String songId = String.valueOf(entry != null ? entry.request.code : activity.songCode);
                    final String title;
                    // A null or empty stored title falls back to the pending song's request title,
                    // then to the empty string.
                    if (activity.lastSongTitle != null && !activity.lastSongTitle.isEmpty()) {
                        title = activity.lastSongTitle;
                    } else {
                        title = activity.pendingSong != null ? activity.pendingSong.request.title : "";
                    }
                    final String artist;
                    if (activity.lastSongArtist != null && !activity.lastSongArtist.isEmpty()) {
                        artist = activity.lastSongArtist;
                    } else {
                        // A null or empty stored artist falls back to the pending song's url
                        // field, then to the empty string.
                        artist = activity.pendingSong != null ? activity.pendingSong.url : "";
                    }
                    // The timestamp is the device's current local time, formatted as
                    // year-month-day hour:minute with US locale digits.
                    DisplayUtils.saveScoreRecord(activity,
                            new ScoreRecord(songId, title, artist, finalScore,
                                    RecordFields.nameOf(UserPreferences.getSingerName(activity)),
                                    RecordFields.idOf(UserPreferences.getSingerId(activity)),
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
                    final EventQueue queue = activity.songQueue;
                    // A non-empty queue plays the next song and skips the library. Otherwise, if a
                    // library view exists, playback stops, the controls hide and the song library
                    // is shown.
                    if (queue != null && !queue.isEmpty()) {
                        activity.playNextQueued();
                        break;
                    }
                    if (activity.libraryView != null) {
                        activity.stopPlayback();
                        activity.setControlsVisible(false);
                        activity.libraryView.setLibrary(activity.songLibrary);
                        activity.libraryView.show();
                    }
                    break;
                }
                // Mirrors the phone branch using PlayerActivityATV's fields; the library step is a
                // single resetToLibrary call.
                default: {
                    final PlayerActivityATV activity = (PlayerActivityATV) callback.target;
                    final CacheEntryMetadata entry = activity.currentSong;
                    final String songId = String.valueOf(entry != null ? entry.request.code : activity.selectedSongCode);
                    final String title;
                    if (activity.currentTitle != null && !activity.currentTitle.isEmpty()) {
                        title = activity.currentTitle;
                    } else {
                        title = activity.currentSong != null ? activity.currentSong.request.title : "";
                    }
                    final String artist;
                    if (activity.currentArtist != null && !activity.currentArtist.isEmpty()) {
                        artist = activity.currentArtist;
                    } else {
                        artist = activity.currentSong != null ? activity.currentSong.url : "";
                    }
                    DisplayUtils.saveScoreRecord(activity,
                            new ScoreRecord(songId, title, artist, finalScore,
                                    RecordFields.nameOf(UserPreferences.getSingerName(activity)),
                                    RecordFields.idOf(UserPreferences.getSingerId(activity)),
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
                    final EventQueue queue = activity.songQueue;
                    if (queue != null && !queue.isEmpty()) {
                        activity.playNextInQueue();
                        break;
                    }
                    if (activity.libraryView != null) {
                        activity.resetToLibrary();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws, in order, confetti, burst particles, bubbles, thumbs, stars, the score and the
     * message. It requests another frame only if some effect is still live. Effects move a fixed
     * step per frame, so their speed follows the frame rate.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != VISIBLE) {
            return;
        }
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float centerX = (float) getWidth() / 2.0f + scrollOffset;
        // Portrait places the score baseline at 28% of the height, and landscape centers it.
        float centerY = isLandscape ? (float) getHeight() / 2.0f : (float) getHeight() * 0.28f;
        boolean needsInvalidate = false;

        if (!confetti.isEmpty()) {
            // A confetti piece keeps frames coming while its y is above the bottom edge; onDraw
            // never removes pieces from the list.
            for (final Object obj : confetti) {
                final ConfettiRain c = (ConfettiRain) obj;
                c.x += c.velocityX;
                c.y += c.velocityY;
                c.rotation += c.rotationSpeed;
                final Paint paint = new Paint();
                paint.setColor(c.color);
                canvas.save();
                canvas.translate(c.x, c.y);
                canvas.rotate(c.rotation);
                float half = c.size / 2f;
                canvas.drawRect(-half, -half, half, half, paint);
                canvas.restore();
                if (c.y < getHeight()) {
                    needsInvalidate = true;
                }
            }
        }

        if (!particles.isEmpty()) {
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            for (final Object obj : particles) {
                final BurstParticle bp = (BurstParticle) obj;
                // Particles start moving and fading once their start time is reached
                if (System.currentTimeMillis() >= bp.startTime) {
                    bp.x += bp.velocityX;
                    bp.y += bp.velocityY;
                    // Velocity decays 3% per frame and alpha drops 2 per frame, clamped at 0. For
                    // example, alpha 255 reaches 0 on the 128th moving frame.
                    bp.velocityX *= 0.97f;
                    bp.velocityY *= 0.97f;
                    bp.alpha -= 2;
                    if (bp.alpha < 0) {
                        bp.alpha = 0;
                    }
                }
                if (bp.alpha > 0) {
                    p.setColor(bp.color);
                    p.setAlpha(bp.alpha);
                    drawStar(canvas, bp.x, bp.y, bp.radius, p);
                    needsInvalidate = true;
                }
            }
        }

        if (!bubbles.isEmpty()) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (final Object obj : bubbles) {
                final FloatingParticle b = (FloatingParticle) obj;
                final long startTime = b.startTime;
                // After startTime a bubble moves by velocityY and shifts x by 0.8·sin(phase) each
                // frame, so the shifts add up to a side-to-side wander.
                if (System.currentTimeMillis() >= startTime) {
                    b.y += b.velocityY;
                    b.phase += b.phaseSpeed;
                    b.x = (float) Math.sin(b.phase) * 0.8f + b.x;
                }
                // Draws a translucent string curving with the sway from the bubble's bottom, a
                // knot dot, the filled oval, then a smaller white highlight toward the upper left.
                if (System.currentTimeMillis() >= startTime) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(160, 255, 255, 255));
                    paint.setStrokeWidth(3.0f);
                    b.path.reset();
                    b.path.moveTo(b.x, b.y + (b.height / 2f));
                    float sway = (float) Math.sin(b.phase) * 10f;
                    b.path.quadTo(b.x + sway, b.y + (b.height / 2f) + 20f, b.x - (sway / 2f), b.y + (b.height / 2f) + 45f);
                    canvas.drawPath(b.path, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(b.color);
                    canvas.drawCircle(b.x, b.y + (b.height / 2f) + 2.0f, 4.0f, paint);
                    float half = b.width / 2f;
                    canvas.drawOval(b.x - half, b.y - b.height / 2f, b.x + half, b.y + b.height / 2f, paint);
                    paint.setColor(Color.argb(120, 255, 255, 255));
                    float hlX = b.x - b.width * 0.28f;
                    float hlY = b.y - b.height * 0.3f;
                    canvas.drawOval(hlX, hlY, hlX + b.width * 0.26f, hlY + b.height * 0.22f, paint);
                }
                // Keeps redrawing until y plus height drops to -100 or below, well past the top
                // edge. Bubbles still waiting for startTime count too, so frames continue while
                // they wait.
                if (b.y + b.height > -100.0f) {
                    needsInvalidate = true;
                }
            }
        }

        if (!thumbs.isEmpty()) {
            // Set every frame because thumbPaint is used only here and its size is never set
            // elsewhere.
            float textSize = DisplayUtils.spToPixels(this.getContext(), 60.0f);
            this.thumbPaint.setTextSize(textSize);
            for (final Object obj : thumbs) {
                final ConfettiParticle t = (ConfettiParticle) obj;
                if (System.currentTimeMillis() >= t.startTime) {
                    // After startTime a thumb grows by 0.08 per frame while below 1.2 and loses 5
                    // alpha per frame. For example, alpha 255 reaches 0 after 51 frames.
                    if (t.scale < 1.2f) {
                        t.scale += 0.08f;
                    }
                    t.alpha -= 5;
                    if (t.alpha < 0) {
                        t.alpha = 0;
                    }
                }
                thumbPaint.setAlpha(t.alpha);
                canvas.save();
                canvas.translate(t.x, t.y);
                canvas.scale(t.scale, t.scale);
                canvas.drawText("👍", 0.0f, 0.0f, thumbPaint);
                canvas.restore();
                if (t.alpha > 0) {
                    needsInvalidate = true;
                }
            }
        }

        if (starCount > 0) {
            // The star row sits 60 dp above the top half of the score text, with 50 dp spacing
            // centered on the width. For example, 3 stars start at width/2 minus 50 dp, so the
            // middle one is centered.
            float starCenterY = centerY - scorePaint.getTextSize() / 2f - DisplayUtils.dpToPixels(getContext(), 60f);
            float starRadius = DisplayUtils.dpToPixels(getContext(), 40f);
            float starSpacing = DisplayUtils.dpToPixels(getContext(), 50f);
            float starStartX = getWidth() / 2.0f - (starCount - 1) * starSpacing / 2.0f;
            final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.parseColor("#FFEB3B"));
            p.setStyle(Paint.Style.FILL);
            for (int i = 0; i < starCount; ++i) {
                drawStar(canvas, starStartX + i * starSpacing, starCenterY, starRadius, p);
            }
        }

        // The gradient goes only on the fill paint; the stroke paint underneath supplies the black
        // outline and shadow.
        scorePaint.setShader(gradient);
        final String scoreText = ConversionUtils.appendIntAndString(new StringBuilder(), displayedScore, "");
        canvas.drawText(scoreText, centerX, centerY, scoreStrokePaint);
        canvas.drawText(scoreText, centerX, centerY, scorePaint);

        // The message is centered on the width, ignoring scrollOffset, and placed 40 dp below half
        // the score text size under the baseline.
        if (state == STATE_REVEAL || state == STATE_IDLE_SCORE) {
            messagePaint.setColor(messageColor);
            float msgY = centerY + scorePaint.getTextSize() / 2f + DisplayUtils.dpToPixels(getContext(), 40f);
            canvas.drawText(message, getWidth() / 2.0f, msgY, messageStrokePaint);
            canvas.drawText(message, getWidth() / 2.0f, msgY, messagePaint);
        }

        // Once every effect has finished, no new frame is requested and the last frame stays until
        // something else invalidates the view.
        if (needsInvalidate) {
            invalidate();
        }

    }

    /**
     * Rebuilds the vertical gold gradient using the same centerY rule as onDraw, and skips zero
     * sizes. It runs from textSize/0.8 above the baseline to textSize/4 below it. For example,
     * text 300 px at centerY 500 spans y 125 to 575.
     */
    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            float centerY = isLandscape ? (float) h / 2.0f : (float) h * 0.28f;
            float textSize = scorePaint.getTextSize();
            gradient = new LinearGradient(0.0f, centerY - textSize / 0.8f, 0.0f, centerY + textSize / 4.0f,
                    new int[]{Color.parseColor("#FFF9C4"), Color.parseColor("#FFD700"), Color.parseColor("#FFB300"), Color.parseColor("#FFD700"), Color.parseColor("#B8860B")},
                    new float[]{0.0f, 0.4f, 0.5f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);

        }
    }

    /**
     * Consumes every touch while visible, so the overlay receives the full gesture. Only a press
     * in the idle-score state clicks and dismisses with the listener.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && state == STATE_IDLE_SCORE) {
            // Reports the click through View.performClick, which runs any click listener and sends
            // the accessibility click event.
            super.performClick();
            dismiss(true);
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    public void setListener(final ScoreListener listener) {
        this.listener = listener;
    }

    public int getScore() {
        return score;
    }

}
