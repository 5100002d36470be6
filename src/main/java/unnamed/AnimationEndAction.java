package unnamed;

import android.view.View;

/**
 * End of a photo transition in SlideshowView: the photo that was shown is hidden, its bitmap freed
 * and the property its animation changed (0 fade: alpha, 1 slide: position, 2 zoom: scale and
 * alpha) put back, so the view can take the next photo.
 */
public final class AnimationEndAction implements Runnable {
    public final SlideshowView slideshow;
    public final View view;
    public final int kind;

    public AnimationEndAction(SlideshowView slideshow, View view, int kind) {
        this.slideshow = slideshow;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A view that became current again during the animation is left alone.
        if (slideshow.imageViews != null && slideshow.imageViews[slideshow.currentIndex] == view) return;
        view.setVisibility(View.GONE);
        SlideshowView.recycleImage(view);
        switch (kind) {
            case 0:
                view.setAlpha(1.0f);
                return;
            case 1:
                view.setTranslationX(0f);
                return;
            default:
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
                return;
        }
    }
}
