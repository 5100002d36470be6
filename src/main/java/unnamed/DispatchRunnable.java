/*
 * Runs one of several deferred actions chosen by the integer kind, which lets one Runnable type be
 * posted to another thread. Kind 0 passes a download result string to a DownloadCallback, and kind
 * 1 reports a download failure. Kind 2 finishes camera preview setup once a ProcessCameraProvider
 * future completes. Any other kind shows a decoded bitmap in a two-view slideshow with a
 * configurable transition. Target and payload are cast according to kind, so the creator must pair
 * them correctly or run() throws ClassCastException.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0, 1 and 2 are handled explicitly, and every other value takes
     * the bitmap branch.
     */
    public final int kind;
    /**
     * Object the action works on; its required type depends on kind (DownloadCallback,
     * SlideshowView or BitmapTarget).
     */
    public final Object target;
    /**
     * Data for the action: a String, an Exception, a ProcessCameraProvider future or a Bitmap,
     * again depending on kind.
     */
    public final Object payload;

    /**
     * Target comes first in the argument list and kind second, which is the reverse of the field
     * order.
     */
    public DispatchRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ((DownloadCallback) target).onResult(0, (String) payload, true);
                return;
            }
            case 1: {
                ((DownloadCallback) target).onError(UpdateClient.describeError("Download failed", (Exception) payload));
                return;
            }

            case 2: {
                SlideshowView slideshowView = (SlideshowView) target;
                Future<ProcessCameraProvider> future = (Future<ProcessCameraProvider>) payload;

                try {
                    // get() blocks until the provider is ready; an exception from the future ends
                    // up in the outer catch and is only logged.
                    ProcessCameraProvider cameraProvider = future.get();
                    Preview previewUseCase = new Preview.Builder().build();
                    // The preview renders into the view's cameraPreview surface once a camera is
                    // bound below.
                    previewUseCase.setSurfaceProvider(slideshowView.cameraPreview.getSurfaceProvider());

                    CameraSelector cameraSelector = null;

                    // Get resolved camera facing
                    slideshowView.lastCameraX = CameraFacingResolver.resolveFacing(slideshowView.getContext());

                    // Choose camera based on the resolved facing
                    CameraSelector primarySelector;
                    if (slideshowView.lastCameraX == 2) {
                        // Use external camera
                        CameraSelector externalSelector = null;
                        try {
                            // Building an external-lens selector can throw; a null result just
                            // skips the primary check below.
                            externalSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_EXTERNAL).build();
                        } catch (Exception e) {
                            // Fall back to other selections
                            externalSelector = null;
                        }
                        primarySelector = externalSelector;
                    } else if (slideshowView.lastCameraX == 1) {
                        // Use back camera
                        primarySelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    } else {
                        // Use front camera (default)
                        primarySelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                    }

                    // Try primary selection first
                    if (primarySelector != null) {
                        try {
                            // A camera that is missing or fails to respond leaves cameraSelector
                            // null, so the next fallback is tried.
                            if (cameraProvider.hasCamera(primarySelector)) {
                                cameraSelector = primarySelector;
                            }
                        } catch (Exception e) {
                            // Fall through to alternatives
                        }
                    }

                    // If primary camera not available, try external camera
                    if (cameraSelector == null) {
                        try {
                            // Fallback order: the preferred lens, then any external lens, then
                            // default front, then default back, then the first camera listed. For
                            // example, if the resolved facing is front and the device has only a
                            // back camera, the front and external checks fail and the back camera
                            // is chosen.
                            CameraSelector externalSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_EXTERNAL).build();
                            if (cameraProvider.hasCamera(externalSelector)) {
                                cameraSelector = externalSelector;
                            }
                        } catch (Exception e) {
                            // Fall through
                        }
                    }

                    // If still not found, try the default front camera, then the default back camera
                    if (cameraSelector == null) {
                        try {
                            CameraSelector defaultSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                            if (cameraProvider.hasCamera(defaultSelector)) {
                                cameraSelector = defaultSelector;
                            } else if (cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                                cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                            }
                        } catch (Exception e) {
                            // Continue to last resort
                        }
                    }

                    // Last resort: use first available camera
                    if (cameraSelector == null) {
                        try {
                            // The available camera infos are copied into a list so the first one
                            // can be taken by index.
                            ArrayList availableCameras = new ArrayList();
                            Iterator iterator = cameraProvider.getAvailableCameraInfos().iterator();
                            while (iterator.hasNext()) {
                                availableCameras.add(iterator.next());
                            }
                            if (!availableCameras.isEmpty()) {
                                CameraInfo firstCameraInfo = (CameraInfo) availableCameras.get(0);
                                cameraSelector = firstCameraInfo.getCameraSelector();
                            }
                        } catch (Exception e) {
                            // No camera could be selected
                        }
                    }

                    // Bind to lifecycle if we have a camera
                    if (cameraSelector != null && slideshowView.getContext() instanceof LifecycleOwner) {
                        // Clears earlier bindings on this provider so the new preview replaces
                        // them rather than adding to them.
                        cameraProvider.unbindAll();
                        LifecycleOwner lifecycleOwner = (LifecycleOwner) slideshowView.getContext();
                        cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, previewUseCase);
                    }
                } catch (Exception e) {
                    Log.e("BgvView", "Failed to setup camera", e);
                }
                return;
            }

            default: {
                BitmapTarget bitmapTarget = (BitmapTarget) target;
                Bitmap bitmap = (Bitmap) payload;
                // The slideshow view is reached through the BitmapTarget wrapper.
                SlideshowView slideshowView = (SlideshowView) bitmapTarget.target;

                // A bitmap is shown only in image mode (mediaType 1) with the image views set up;
                // otherwise the else branch recycles it.
                if (slideshowView.mediaType == 1 && slideshowView.imageViews != null && bitmap != null) {
                    int currentIdx = slideshowView.currentIndex;
                    ImageView currentView = slideshowView.imageViews[currentIdx];
                    // The two image views swap roles, so the index toggles 0→1→0. For example,
                    // currentIndex 1 gives nextIdx (1+1)%2 = 0.
                    int nextIdx = (currentIdx + 1) % 2;
                    ImageView nextView = slideshowView.imageViews[nextIdx];

                    nextView.setImageBitmap(bitmap);
                    nextView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Settings are read for each image, so a changed animation setting applies
                    // from the next bitmap; 1 is used when none is stored.
                    SharedPreferences settings = slideshowView.getContext().getSharedPreferences("bgv_settings", 0);
                    int animationType = settings.getInt("bgv_photo_animation", 1);

                    // If the current view is not visible, nothing has been shown yet, so the first
                    // image appears at once without a transition.
                    boolean isFirstLoad = currentView.getVisibility() != View.VISIBLE;
                    if (isFirstLoad) {
                        nextView.setVisibility(View.VISIBLE);
                        nextView.setAlpha(1.0f);
                        nextView.setTranslationX(0f);
                        nextView.setTranslationY(0f);
                        nextView.setScaleX(1.0f);
                        nextView.setScaleY(1.0f);
                    } else {
                        nextView.setVisibility(View.VISIBLE);
                        // Every transform is reset before animating, because a view reused from an
                        // earlier slide or zoom may still hold offsets or scale.
                        nextView.setAlpha(0.0f);
                        nextView.setTranslationX(0f);
                        nextView.setTranslationY(0f);
                        nextView.setScaleX(1.0f);
                        nextView.setScaleY(1.0f);

                        switch(animationType) {
                            case 1:
                                // Fade
                                nextView.animate().alpha(1.0f).setDuration(1000).start();
                                // Both views animate for 1000 ms; AnimationEndAction receives the
                                // outgoing view and code 0 and runs once the fade finishes.
                                currentView.animate().alpha(0.0f).setDuration(1000).withEndAction(new AnimationEndAction(slideshowView, currentView, 0)).start();
                                break;

                            case 2:
                                // Slide
                                nextView.setTranslationX(slideshowView.getWidth());
                                nextView.setAlpha(1.0f);
                                nextView.animate().translationX(0f).setDuration(1000).start();
                                currentView.animate().translationX(-slideshowView.getWidth()).setDuration(1000).withEndAction(new AnimationEndAction(slideshowView, currentView, 1)).start();
                                break;

                            case 3:
                                // Zoom
                                nextView.setScaleX(1.5f);
                                nextView.setScaleY(1.5f);
                                nextView.setAlpha(0.0f);
                                nextView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(1000).start();
                                currentView.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setDuration(1000).withEndAction(new AnimationEndAction(slideshowView, currentView, 2)).start();
                                break;

                            default:
                                // Any other setting swaps instantly: the old view is hidden and
                                // its image is released right away instead of in an end action.
                                nextView.setAlpha(1.0f);
                                currentView.setVisibility(View.GONE);
                                SlideshowView.recycleImage(currentView);
                                break;
                        }
                    }

                    // The index moves forward at once, even while an animation is still running,
                    // so the next bitmap treats this one as current.
                    slideshowView.currentIndex = nextIdx;
                } else if (bitmap != null) {
                    // A bitmap that is not displayed is recycled to free its pixel memory and must
                    // not be used after this call.
                    bitmap.recycle();
                }
                return;
            }
        }
    }
}
