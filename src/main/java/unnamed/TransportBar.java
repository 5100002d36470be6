package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivotro.android.R;

/**
 * The portrait player's transport bar: shows whether the song plays, and tells its listener when
 * playback goes idle, when the bar is shown or hidden and when its size changes, so the overlay
 * above it can follow.
 */
public final class TransportBar extends LinearLayout {
    public final ImageView stateIcon;
    public TransportListener listener;
    public boolean playing;

    public TransportBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(150, 4, 8, 18));
        stateIcon = new ImageView(context);
        stateIcon.setImageResource(R.drawable.ic_play);
        int size = (int) DisplayUtils.dpToPx(context, 40f);
        addView(stateIcon, new LayoutParams(size, size));
    }

    public void setOnControlListener(TransportListener l) {
        listener = l;
    }

    public void setPlaying(boolean isPlaying) {
        playing = isPlaying;
        stateIcon.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        if (!isPlaying && listener != null) {
            listener.onIdle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        stateIcon.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onUpdate();
        }
    }
}
