/*
 * Routes taps from a keypad panel's views to panel actions, using the action code given at
 * construction. Code 1 toggles voice search: a tap while active stops the recognizer. Otherwise it
 * checks microphone permission and then recognizer availability, creates the recognizer once, and
 * starts listening at once or after a delay from the helper. Code 2 switches the sort between
 * title and artist and reruns the search. The other codes call filter, keyboard and text-editing
 * methods on the panel.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import java.util.Locale;

public final class VoiceClickListener implements View.OnClickListener {
    public final int action;
    public final KeypadPanel owner;

    public VoiceClickListener(KeypadPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Several codes share a handler: 0, 10 and 14 clear the search, 11 and 15 dismiss the
        // keyboard, and 9 and any unlisted code delete the last character.
        switch (action) {
            case 0: {
                owner.clearSearch();
                return;
            }
            case 1: {
                KeypadPanel owner = this.owner;

                // A tap while listening stops the recognizer
                if (owner.attached) {
                    // Clearing attached first means the next tap takes the start path even if
                    // stopping fails below.
                    owner.attached = false;

                    SpeechRecognizer recognizer = owner.voiceRecognizer;
                    if (recognizer != null) {
                        // Failures from stopListening are swallowed so the helper release still
                        // runs.
                        try {
                            recognizer.stopListening();
                        } catch (Exception ignored) {
                        }
                    }

                    SpeechHelper.releaseRecognizer(owner.getContext());

                    return;
                }

                // Permission check first
                if (Permissions.check(
                        owner.getContext(),
                        Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED) {

                    // Unwrap the context to find the hosting activity
                    Context context = owner.getContext();
                    Activity activity = null;
                    // Walks down the wrapper chain through base contexts until an Activity is
                    // found; a context that is not a wrapper ends the loop with activity still
                    // null.
                    while (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }

                    if (activity != null) {
                        // Request code 1002 marks this microphone permission request; the user
                        // must tap again after granting, as the toast says.
                        PermissionRequester.request(
                                activity,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                1002
                        );
                        owner.showToast("Allow microphone, then tap the mic again");
                    }
                    else {
                        owner.showToast("Microphone permission is required");
                    }

                    return;
                }

                // Then check availability
                boolean available = false;
                // Any error from the availability query counts as unavailable, so the panel shows
                // the unavailable message instead of failing.
                try {
                    available = SpeechRecognizer.isRecognitionAvailable(owner.getContext());
                } catch (Throwable ignored) {
                }
                if (!available) {
                    SpeechHelper.showUnavailable(owner.getContext());
                    return;
                }

                try {

                    // The recognizer is reused across taps, and its listener is attached only when
                    // the recognizer is first created.
                    if (owner.voiceRecognizer == null) {
                        try {
                            owner.voiceRecognizer =
                                    SpeechRecognizer.createSpeechRecognizer(owner.getContext());
                        }
                        catch (Throwable e) {
                            // Resetting to null lets a later tap retry creation.
                            owner.voiceRecognizer = null;
                            SpeechHelper.showUnavailable(owner.getContext());
                            return;
                        }

                        owner.voiceRecognizer.setRecognitionListener(new VoiceRecognitionListener(1, owner));
                    }

                    // Asks for the free-form model in the device's default locale, with partial
                    // results and at most one final result.
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH
                    );

                    intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                    );

                    intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE,
                            Locale.getDefault().toString()
                    );

                    intent.putExtra(
                            RecognizerIntent.EXTRA_PARTIAL_RESULTS,
                            true
                    );

                    intent.putExtra(
                            RecognizerIntent.EXTRA_MAX_RESULTS,
                            1
                    );

                    long timeout =
                            SpeechHelper.getTimeout();

                    // Starting is wrapped in a Runnable so the same task can run now or be posted
                    // to the panel's queue.
                    Runnable startTask =
                            new ActionRunnable(
                                    owner,
                                    owner.voiceRecognizer,
                                    intent,
                                    24
                            );

                    // A positive timeout delays the start by that many milliseconds through
                    // postDelayed; a zero or negative timeout starts at once.
                    if (timeout > 0) {
                        owner.postDelayed(startTask, timeout);
                    } else {
                        startTask.run();
                    }

                }
                catch (Exception e) {
                    // Any failure while starting resets the listening flag and releases the
                    // recognizer, so the next tap starts fresh.
                    owner.attached = false;

                    SpeechHelper.releaseRecognizer(owner.getContext());

                    owner.showToast("Voice search unavailable");
                }

                return;
            }
            case 2: {
                KeypadPanel owner = this.owner;
                // Flips noOverlap; when true the tab reads ARTIST, otherwise TITLE, and the search
                // is rescheduled with true.
                owner.noOverlap = (owner.noOverlap ^ true);
                owner.titleSortTab.setText(owner.noOverlap ? "ARTIST" : "TITLE");
                owner.scheduleSearch(true);
                return;
            }
            case 3: {
                // Codes 3 to 6 pick the all, favourites, MTV and MP3 filters through static panel
                // helpers.
                KeypadPanel.selectAllFilter(owner);
                return;
            }
            case 4: {
                KeypadPanel.selectFavFilter(owner);
                return;
            }
            case 5: {
                KeypadPanel.selectMtvFilter(owner);
                return;
            }
            case 6: {
                KeypadPanel.selectMp3Filter(owner);
                return;
            }
            case 7: {
                KeypadPanel.toggleKeyboardVisible(owner);
                return;
            }
            case 8: {
                KeypadPanel.toggleSymbolsFromKey(owner);
                return;
            }
            case 9: {
                owner.deleteLastChar();
                return;
            }
            case 10: {
                owner.clearSearch();
                return;
            }
            case 11: {
                owner.dismissKeyboard();
                return;
            }
            case 12: {
                KeypadPanel.toggleSymbolsFromMenu(owner);
                return;
            }
            case 13: {
                owner.appendSearchText(" ");
                return;
            }
            case 14: {
                owner.clearSearch();
                return;
            }
            case 15: {
                owner.dismissKeyboard();
                return;
            }
            default: {
                owner.deleteLastChar();
            }
        }
    }
}
