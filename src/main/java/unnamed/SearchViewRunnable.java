/*
 * Kind 1 only calls runSearch; every other kind toggles speech recognition. The SpeechRecognizer
 * is created lazily on the first start, then kept on the view and reused. The listening flag and
 * the mic colour are kept in step: both are set together on start, and endListening clears both on
 * stop, results or error.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Deferred steps of VoiceSearchView. 1: runs the search once typing has paused. 2: starts voice
 * input, or stops it while listening; the best match becomes the query, whose watcher then
 * searches. The mic turns pink while listening.
 */
public final class SearchViewRunnable implements Runnable {
    public final VoiceSearchView view;
    public final int kind;

    public SearchViewRunnable(VoiceSearchView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            view.runSearch();
            return;
        }
        // A second press while listening stops the recognizer and resets the button at once; the
        // recognizer may still deliver onResults afterwards, which fills the query as usual.
        if (view.listening && view.speechRecognizer != null) {
            view.speechRecognizer.stopListening();
            endListening();
            return;
        }
        if (view.speechRecognizer == null) {
            view.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(view.getContext());
            view.speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    view.listening = true;
                    view.micButton.setTextColor(VoiceSearchView.COLOR_PINK);
                }

                @Override
                public void onResults(Bundle results) {
                    endListening();
                    // The bundle may be null or the list empty; in either case the query is left
                    // unchanged.
                    ArrayList<String> matches = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
                    if (matches != null && !matches.isEmpty()) {
                        // Only the top match is used; EXTRA_MAX_RESULTS below asks for a single
                        // result anyway.
                        view.queryInput.setText(matches.get(0));
                        // Puts the cursor after the inserted text so further typing appends to it.
                        view.queryInput.setSelection(view.queryInput.getText().length());
                    }
                }

                @Override
                public void onError(int error) {
                    // Any recognizer error, such as no match, only resets the button; the query
                    // stays as it was.
                    endListening();
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // Marked as listening before the recognizer reports ready, so a quick second press already
        // takes the stop path.
        view.listening = true;
        view.micButton.setTextColor(VoiceSearchView.COLOR_PINK);
        view.speechRecognizer.startListening(intent);
    }

    /**
     * Shared by stop, results and error, so the flag and the white mic colour are always reset
     * together.
     */
    public final void endListening() {
        view.listening = false;
        view.micButton.setTextColor(Color.WHITE);
    }
}
