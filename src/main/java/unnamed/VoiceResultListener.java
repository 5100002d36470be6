package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Recognition results of a voice search (kind 2, target a VoiceInputController): the best match
 * replaces the text of the controller's field, with the cursor at the end, so the field's watcher
 * runs the search. An error or the results end the session.
 */
public final class VoiceResultListener implements RecognitionListener {
    public final int kind;
    public final VoiceInputController controller;

    public VoiceResultListener(int kind, VoiceInputController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onResults(Bundle results) {
        endSession();
        ArrayList<String> matches = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (matches != null && !matches.isEmpty() && controller.inputView != null) {
            EditText field = (EditText) controller.inputView;
            String text = matches.get(0);
            field.setText(text);
            field.setSelection(field.getText().length());
        }
    }

    @Override
    public final void onError(int error) {
        endSession();
    }

    private void endSession() {
        controller.listening = false;
        SpeechHelper.stopVoiceInput((Activity) controller.host);
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
