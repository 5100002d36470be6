package unnamed;

import android.media.audiofx.Visualizer;

import com.mivotro.android.ui.SpectrumView;

/**
 * Hands each FFT capture of the visualizer to the spectrum view and has it redrawn.
 */
public final class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {
    public final SpectrumView view;

    public WaveformCaptureListener(SpectrumView view) {
        this.view = view;
    }

    @Override
    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public final void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // A copy, since the visualizer reuses its buffer for the next capture.
        view.waveform = fft.clone();
        view.postInvalidate();
    }
}
