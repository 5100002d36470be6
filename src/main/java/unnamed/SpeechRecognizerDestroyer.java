package unnamed;

import android.speech.SpeechRecognizer;

/**
 * Destroys a speech recognizer. Every kind calls destroy and ignores any exception it throws, so a
 * failed release never reaches the thread running this task.
 */
public final class SpeechRecognizerDestroyer implements Runnable {
    public final int kind;
    public final SpeechRecognizer recognizer;

    public SpeechRecognizerDestroyer(SpeechRecognizer speechRecognizer, int kind) {
        this.kind = kind;
        this.recognizer = speechRecognizer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    this.recognizer.destroy();
                } catch (Exception unused) {
                }
                return;
            case 1:
                {
                    // Kind 1 also reads KeypadPanel.textDim but does nothing with the value.
                    int textDim = KeypadPanel.textDim;
                    try {
                        this.recognizer.destroy();
                    } catch (Exception unused) {
                    }
                    return;
                }
            default:
                try {
                    this.recognizer.destroy();
                } catch (Exception unused) {
                }
                return;
        }
    }
}
