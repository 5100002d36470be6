package unnamed;

import android.content.Context;
import android.widget.VideoView;

/**
 * A background video of SlideshowView. Unlike a plain VideoView, which keeps the clip's aspect
 * ratio, it takes the whole space it is given, so the video covers the screen.
 */
public final class SlideshowVideoView extends VideoView {
    public final SlideshowView slideshow;

    public SlideshowVideoView(SlideshowView slideshow, Context context) {
        super(context);
        this.slideshow = slideshow;
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(slideshow.getWidth(), widthMeasureSpec),
                getDefaultSize(slideshow.getHeight(), heightMeasureSpec));
    }
}
