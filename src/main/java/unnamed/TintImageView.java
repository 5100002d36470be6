/*
 * An ImageView that keeps its background tint and image tint in step with the view by passing
 * setters and state changes to two helpers: BackgroundTintHelper for the background and
 * ImageTintHelper for the image. Both helpers are assigned only after the super constructor
 * returns. ImageView's constructor can call overridden setters such as setImageDrawable before
 * then, so each override checks its helper for null. The imageLevelSet flag decides whether a new
 * drawable keeps its own level.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintImageView extends ImageView {
    public final BackgroundTintHelper backgroundHelper;
    public final ImageTintHelper imageHelper;
    /**
     * Starts false and becomes true only through setImageLevel; nothing resets it.
     */
    public boolean imageLevelSet = false;

    public TintImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        // Code in an argument expression is the only code that can run before super(), which is
        // why prepareContext is used here.
        super(prepareContext(paramContext), paramAttributeSet, paramInt);
        ViewResourceHelper.checkResources(this, getContext());
        backgroundHelper = new BackgroundTintHelper(this);
        // Attributes are read only after each helper exists, because loading them may apply tints
        // to this view.
        backgroundHelper.loadFromAttributes(paramAttributeSet, paramInt);
        imageHelper = new ImageTintHelper(this);
        imageHelper.loadFromAttributes(paramAttributeSet, paramInt);
    }

    // Runs the context check before the view is constructed and passes the context on unchanged
    private static Context prepareContext(Context context) {
        // The return value of wrapContext is ignored, and the caller's context is passed on as
        // given.
        ThemeContextWrapperHelper.wrapContext(context);
        return context;
    }


    /**
     * Tints are applied again on each state change so that state-dependent ColorStateList colours
     * follow pressed, focused and similar states.
     */
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applyTint();
        }
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            imageTintHelper.applyImageTint();
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getTintMode();
        }
        return null;
    }

    public ColorStateList getSupportImageTintList() {
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            // A null tintInfo means no image tint has been set, so the getter returns null.
            ImageTintInfo tintInfo = (ImageTintInfo) imageTintHelper.tintInfo;
            if (tintInfo != null) {
                return (ColorStateList) tintInfo.tintList;
            }
        }
        return null;
    }

    public PorterDuff.Mode getSupportImageTintMode() {
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            ImageTintInfo tintInfo = (ImageTintInfo) imageTintHelper.tintInfo;
            if (tintInfo != null) {
                return (PorterDuff.Mode) tintInfo.tintMode;
            }
        }
        return null;
    }

    public final boolean hasOverlappingRendering() {
        // Reports no overlapping rendering whenever the background is a RippleDrawable; otherwise
        // ImageView decides.
        return !(((ImageView) this.imageHelper.view).getBackground() instanceof RippleDrawable) && super.hasOverlappingRendering();
    }

    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            // The helper is told after super has stored the new background, so it works on the
            // drawable just set.
            backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            // The resource id is passed on so the background helper can track which resource was
            // applied.
            backgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            imageTintHelper.applyImageTint();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        ImageTintHelper imageTintHelper = imageHelper;
        // The incoming drawable's level is saved before super replaces the image and is restored
        // after tinting. For example, a drawable at level 5000 keeps level 5000. Once
        // setImageLevel has been called, this save and restore is skipped so the explicit level is
        // kept.
        if (imageTintHelper != null && drawable != null && !imageLevelSet) {
            imageTintHelper.level = drawable.getLevel();
        }
        super.setImageDrawable(drawable);
        if (imageTintHelper != null) {
            imageTintHelper.applyImageTint();
            if (!imageLevelSet) {
                ImageView imageView = (ImageView) imageTintHelper.view;
                if (imageView.getDrawable() != null) {
                    imageView.getDrawable().setLevel(imageTintHelper.level);
                }
            }
        }
    }

    public void setImageLevel(int level) {
        super.setImageLevel(level);
        imageLevelSet = true;
    }

    public void setImageResource(int resId) {
        ImageTintHelper helper = imageHelper;
        if (helper != null) {
            // super.setImageResource is never called here, so the resource is loaded only through
            // the helper; while the helper is null the call does nothing.
            helper.setImageResource(resId);
        }
    }

    public void setImageURI(Uri uri) {
        // Tint is reapplied because a drawable loaded from a URI arrives without the current image
        // tint.
        super.setImageURI(uri);
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            imageTintHelper.applyImageTint();
        }
    }

    public void setSupportBackgroundTintList(ColorStateList tintList) {
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            // The tint setters here and below only forward to their helper and do nothing while it
            // is null.
            backgroundTintHelper.setTintList(tintList);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        BackgroundTintHelper backgroundTintHelper = backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setTintMode(tintMode);
        }
    }

    public void setSupportImageTintList(ColorStateList tintList) {
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            imageTintHelper.setTintList(tintList);
        }
    }

    public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
        ImageTintHelper imageTintHelper = imageHelper;
        if (imageTintHelper != null) {
            imageTintHelper.setTintMode(tintMode);
        }
    }
}
