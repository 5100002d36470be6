/*
 * Plays a MIDI song through BASSMIDI alongside an optional MP3 backing track on a BASS_FX tempo
 * stream, and routes live microphone capture into a push stream that carries echo, reverb and
 * clarity effects. BASS is initialised once per process behind the static bassReady flag. Each
 * load method first unloads the previous stream, writes byte data to a cache file, creates the
 * stream, and then applies soundfonts, EQ, the volume mix and channel state in that order.
 * Settings come from shared preferences through AudioSettings. The arrays coreFxHandles,
 * midiFxHandles and tempoFxHandles keep effect handles so that later calls update parameters
 * instead of stacking new effects, and releaseAll tears everything down.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivotro.android.KTVAppApplication;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class AudioEngine {

    /**
     * Set when BASS_Init succeeds or reports BASS_ERROR_ALREADY; initBass clears it again if
     * BASS_GetCPU turns negative, so one flag is shared by every engine instance.
     */
    public static boolean bassReady;

    // Application context, used to read the sample rate when BASS is initialised.
    public static Context appContext;

    /**
     * BASS handles, where 0 means none: midiStream is created by loadMidi and freed by unloadMidi,
     * tempoStream belongs to loadMp3/unloadMp3, and soundFont belongs to loadSoundFont and
     * releaseAll.
     */
    public int midiStream = 0;
    public int tempoStream = 0;
    public int soundFont = 0;
    /**
     * Handle returned by RecordingManager.startCapture; 0 means no capture, and the value
     * 1296646913 is checked through RecordingManager.activeCapture instead of BASS.
     */
    public int micRecordHandle = 0;
    /**
     * Main-looper handler; startMicMonitor posts retryTask on it with a 2-second delay, and
     * stopMic cancels it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean micRunning = false;
    /**
     * Only incremented, each time startMicRecording fails inside startMicMonitor.
     */
    public int retryCount = 0;
    /**
     * Removed from mainHandler before every repost in startMicMonitor, so at most one delayed copy
     * is pending.
     */
    public final EngineTask retryTask = new EngineTask(18, this);

    // Mic
    public int micStream = 0;
    // Core FX on the mic stream: [Echo, Reverb, Clarity, unused], FX priority 100 + index
    public final int[] coreFxHandles = new int[4];

    // Per-channel drum flags (channel 9 by default)
    public final boolean[] noteMuted = new boolean[128];
    /**
     * Filled from loadMidi's channels argument, or reset to all 0 with entry 9 set to 1 when no
     * channel state is passed.
     */
    public final int[] channelOverrides = new int[128];
    // Offset for event/attribute 65537; MIDI channels get 100 + offset
    public int masterVolume = 0;
    public double tempo = 1.0;
    public int unusedCounter = 0;

    // MIDI volume equalization gain, measured once per load in loadMidi.
    // 1.0 = no trim.
    public volatile float equalizationGain = 1.0f;

    // EQ for the MIDI and MP3 streams, independent of the mic Core FX
    public final int[] midiFxHandles = new int[10]; // Applied to midiStream
    public final int[] tempoFxHandles = new int[10]; // Applied to tempoStream
    /**
     * Read in the constructor and replaced raw by setMpxMode, while the persisted copy is reduced
     * to 0-3.
     */
    public int mpxMode = 0;
    /**
     * When the experimental chorus setting is on, false silences the MP3 stream in applyVolumes;
     * when the setting is off it has no effect on volume.
     */
    public boolean vocalEnabled = true;
    /**
     * Added by applyMixer only while it is 0, and removed and reset in unloadMp3.
     */
    public int dspHandle = 0; // DSP on the MP3 stream

    /**
     * Direct buffer reused for raw SysEx events in loadMidi; it starts at 4096 bytes and is
     * replaced by a larger one when a message does not fit.
     */
    public ByteBuffer eventBuffer = ByteBuffer.allocateDirect(4096);

    /**
     * Installed as the MIDI event filter as the last step of loadMidi.
     */
    public final MidiEngineCallbacks midiFilterProc = new MidiEngineCallbacks(this);

    // Time tracking
    public volatile boolean isPlaying = true;
    public int playPosition = 0;
    public long startPosition = 0;
    public long midiPosition = 0;
    public long sampleCount = 0;
    public long framesRecorded = 0;

    public double lastSeekSeconds = 0.0;
    public double lastBaseSeconds = 0.0;

    public long mp3Position = 0;
    public String soundFontPath = null;
    public String pendingSoundFontPath = null;

    /**
     * Passed as the DSP procedure for tempoStream in applyMixer.
     */
    public final MidiEngineCallbacks dspCallback = new MidiEngineCallbacks(this);

    /**
     * SysEx messages replayed into each new MIDI stream by loadMidi; they are replaced from its
     * sysex argument or cleared.
     */
    public final ArrayList<byte[]> pendingSysEx = new ArrayList<>();

    /**
     * Recording state: stopRecording guards these fields with recordLock, closes recordStream and
     * patches recordFile's header using recordBytes.
     */
    public volatile boolean recording = false;
    public FileOutputStream recordStream = null;
    public File recordFile = null;
    public long recordBytes = 0;
    public final Object recordLock = new Object();

    /**
     * Capture callback handed to RecordingManager.startCapture.
     */
    public final MidiEngineCallbacks micRecordProc = new MidiEngineCallbacks(this);

    public final Context context;

    /**
     * Reads mpxMode and vocalEnabled only after BASS and a recording device have been set up.
     */
    public AudioEngine(Context context) {
        this.context = context;
        if (context != null) {
            // Keep the latest application context for initBass().
            appContext = context.getApplicationContext();
        }
        initBass();
        
        // A -1 from BASS_RecordGetDevice is taken to mean no recording device is ready; the
        // default device (-1) is tried first, then device 0.
        if (BASS.BASS_RecordGetDevice() == -1 && !BASS.BASS_RecordInit(-1)) {
            BASS.BASS_RecordInit(0);
        }

        mpxMode = AudioSettings.getMpxMode(context);
        vocalEnabled = AudioSettings.isVocalEnabled(context);
    }

    /**
     * Synchronized because bassReady is static and shared by all engines; safe to call repeatedly,
     * and loadMidi and loadSoundFont call it before every use of BASS.
     */
    public static synchronized void initBass() {
        // A negative CPU reading means BASS is no longer initialised even though
        // `bassReady` is still set; re-initialise in that case.
        if (bassReady && BASS.BASS_GetCPU() < 0) {
            Log.w("BassMidiEngine", "BASS reported not initialised - re-initialising");
            bassReady = false;
        }
        if (bassReady) {
            // Already initialised: only restart output and skip the plugin load and configuration
            // below.
            BASS.BASS_Start();
            return;
        }

        // User-selected sample rate (Audio Settings > Sample Rate); 44100 without a context.
        int sampleRate = appContext != null ? AudioSettings.getAudioSampleRate(appContext) : 44100;
        // Device -1 is the default output; the ALREADY error code is accepted as success because
        // BASS stays initialised across engine instances.
        if (!BASS.BASS_Init(-1, sampleRate, 0)) {
            int code = BASS.BASS_ErrorGetCode();
            if (code != BASS.BASS_ERROR_ALREADY) {
                Log.e("BassMidiEngine", "BASS_Init failed: " + code);
            } else {
                // BASS is already initialised.
                bassReady = true;
            }
        } else {
            bassReady = true;
        }
        // Reached after any init attempt, failed ones included; the plugin load and configuration
        // run each time bassReady was false on entry.
        BASS.BASS_PluginLoad("libbassmidi.so", 0);
        String fxVersion = Integer.toHexString(BASS_FX.BASS_FX_GetVersion());
        // 250 ms playback buffer and, two lines down, a 30 ms update period.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 250);
        BASS.BASS_SetConfig(67, 1);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 30);
        BASS.BASS_SetConfig(24, 1);
        BASS.BASS_SetConfig(54, 0);
        BASS.BASS_SetConfig(19, 20);
        BASS.BASS_SetConfig(27, 20);
        BASS.BASS_SetConfig(66561, 256);
        BASS.BASS_SetConfig(66562, 1);
        BASS.BASS_Start();
    }

    // ── Mic ──────────────────────────────────────────────────────────────

    public final void applyMicVolume() {
        // Without a mic stream there is nothing to set; startMicMonitor calls this again once the
        // stream exists.
        if (micStream == 0) return;
        // Mic master volume (0-100%) scaled up to 2.5x gain.
        float pct = context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("mic_master_volume", 100) / 100f;
        // Example: a saved value of 80 gives 0.8 × 2.5 = 2.0; the default of 100 gives 2.5.
        float vol = pct * 2.5f;
        BASS.BASS_ChannelSetAttribute(micStream, BASS.BASS_ATTRIB_VOL, vol);
    }

    /**
     * Keeps one effect per index on the mic stream at priority 100 + index; a level of 0 or less
     * removes it, and otherwise it is created once and its parameters are rewritten from level and
     * speed.
     */
    public final void applyCoreFx(int index, int type, int level, int speed) {
        if (micStream == 0) return;
        int slot = 100 + index;
        int handle = coreFxHandles[index];
        
        if (level <= 0) { 
            if (handle != 0) { 
                BASS.BASS_ChannelRemoveFX(micStream, handle); 
                coreFxHandles[index] = 0; 
            } 
            return; 
        }
        
        // Create the effect once and keep its handle; later calls only update parameters.
        if (handle == 0) {
            // The third argument of BASS_ChannelSetFX is the effect priority, so Echo, Reverb and
            // Clarity sit at 100, 101 and 102.
            coreFxHandles[index] = BASS.BASS_ChannelSetFX(micStream, type, slot);
        }
        handle = coreFxHandles[index];
        
        // Creation failed; the slot stays 0, so the next call tries again.
        if (handle == 0) {
            Log.e("BassMidiEngine", "Failed to set Core FX " + type);
            return;
        }

        // Any other type gets an effect created but no parameters set.
        switch (type) {
            case BASS.BASS_FX_DX8_ECHO:
                BASS.BASS_DX8_ECHO p = new BASS.BASS_DX8_ECHO();
                // Example: level 50 and speed 0 give mix 0.5, wet/dry 25, feedback 40 and a 150 ms
                // delay on both sides; speed 100 raises the delay to 500 ms.
                float mix = (level / 100f);
                p.fWetDryMix = 50f * mix;
                p.fFeedback = 80f * mix;
                p.fLeftDelay = 150f + (speed * 3.5f);
                p.fRightDelay = p.fLeftDelay;
                p.lPanDelay = false;
                BASS.BASS_FXSetParameters(handle, p);
                break;
            case BASS.BASS_FX_DX8_REVERB:
                BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();
                r.fInGain = 0f;
                // Example: level 20 gives a reverb mix of -50 dB and a reverb time of 900 ms;
                // level 100 gives -10 dB and 2500 ms.
                r.fReverbMix = -60f + (level * 0.5f);
                r.fReverbTime = 500f + (level * 20f);
                r.fHighFreqRTRatio = 0.001f;
                BASS.BASS_FXSetParameters(handle, r);
                break;
            case BASS.BASS_FX_DX8_PARAMEQ:
                BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
                eq.fCenter = 7500f;
                eq.fBandwidth = 15f;
                // Example: level 20 gives +1.6 dB at 7.5 kHz, and level 100 gives +8 dB.
                eq.fGain = (level / 100f) * 8f;
                BASS.BASS_FXSetParameters(handle, eq);
                break;
        }
    }

    /**
     * The MIDI stream keeps its EQ only when no MP3 is loaded or the chorus setting is on;
     * otherwise its bands are stripped. The MP3 EQ is always refreshed, and applyPeakEq returns at
     * once when tempoStream is 0.
     */
    public final void applyEffects() {
        float[] gains = AudioSettings.getEqGains(context);
        boolean chorusEnabled = AudioSettings.isExperimentalChorusMp3Enabled(context);

        if (midiStream != 0 && (tempoStream == 0 || chorusEnabled)) {
            applyPeakEq(midiStream, midiFxHandles, gains);
        } else if (midiStream != 0) {
            for (int i = 0; i < midiFxHandles.length; i++) {
                if (midiFxHandles[i] != 0) {
                    BASS.BASS_ChannelRemoveFX(midiStream, midiFxHandles[i]);
                    midiFxHandles[i] = 0;
                }
            }
        }
        applyPeakEq(tempoStream, tempoFxHandles, gains);
    }

    /**
     * Keeps one peak-EQ effect per band at priority i and rewrites all ten bands on every call.
     * gains and EQ_BAND_FREQUENCIES need at least 10 entries, and a band whose creation fails is
     * skipped and retried on the next call.
     */
    public static void applyPeakEq(int stream, int[] fxHandles, float[] gains) {
        if (stream == 0) return;

        for (int i = 0; i < 10; i++) {
            if (fxHandles[i] == 0) {
                fxHandles[i] = BASS.BASS_ChannelSetFX(stream, BASS_FX.BASS_FX_BFX_PEAKEQ, i);
                if (fxHandles[i] == 0) {
                    Log.e("BassMidiEngine", "EQ band " + i + " SetFX failed, code " + BASS.BASS_ErrorGetCode());
                    continue;
                }
            }

            BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
            eq.lBand = i;
            eq.fBandwidth = 1.0f;
            // With fQ at 0, the 1-octave fBandwidth sets the width of each band.
            eq.fQ = 0.0f;
            eq.fCenter = AudioSettings.EQ_BAND_FREQUENCIES[i];
            eq.fGain = gains[i];
            eq.lChannel = BASS_FX.BASS_BFX_CHANALL;
            BASS.BASS_FXSetParameters(fxHandles[i], eq);
        }
    }

    /**
     * Maps the one loaded font twice, as bank 0 for melodic presets and bank 128 for percussion,
     * with preset -1 taking every preset of the bank.
     */
    public final void applySoundFonts() {
        if (soundFont == 0 || midiStream == 0) return;
        BASSMIDI.BASS_MIDI_FONT[] fonts = new BASSMIDI.BASS_MIDI_FONT[] {
            new BASSMIDI.BASS_MIDI_FONT(), new BASSMIDI.BASS_MIDI_FONT()
        };
        fonts[0].font = soundFont; fonts[0].preset = -1; fonts[0].bank = 0; // Melodic Bank 0
        fonts[1].font = soundFont; fonts[1].preset = -1; fonts[1].bank = 128; // Percussion
        BASSMIDI.BASS_MIDI_StreamSetFonts(midiStream, fonts, fonts.length);
        // Handle 0 sets the default fonts, used by MIDI streams that have no fonts of their own.
        BASSMIDI.BASS_MIDI_StreamSetFonts(0, fonts, fonts.length); // Default fonts
    }


    /**
     * Defaults are echo 50, reverb 20, delay 0 and clarity 20; the delay level becomes
     * applyCoreFx's speed, so delay 0 gives a 150 ms echo.
     */
    public final void applyEchoReverb() {
        if (micStream == 0) return;
        // Echo=slot 0 (Delay sets its delay time), Reverb=slot 1, Clarity=slot 2
        int e = context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("echo_level", 50);
        int r = context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("reverb_level", 20);
        int d = context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("delay_level", 0);
        int c = context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("clarity_level", 20);

        String.format("Applying Core FX: Echo=%d, Rev=%d, Del=%d, Clar=%d", e, r, d, c);

        // Apply persistent effects
        applyCoreFx(0, BASS.BASS_FX_DX8_ECHO, e, d);
        applyCoreFx(1, BASS.BASS_FX_DX8_REVERB, r, 0);
        applyCoreFx(2, BASS.BASS_FX_DX8_PARAMEQ, c, 0); // Clarity via EQ 7.5kHz
    }

    public final void applyMixer() {
        // Both settings are divided by 500 here and multiplied by 5 in applyVolumes, so overall
        // they are divided by 100: a setting of 100 gives volume 1.0.
        applyVolumes(AudioSettings.getMasterVolume(context) / 500f, AudioSettings.getMp3MasterVolume(context) / 500f);
        // The DSP is attached once per MP3 stream; dspHandle blocks a second attach until
        // unloadMp3 resets it.
        if (tempoStream != 0 && dspHandle == 0) {
            dspHandle = BASS.BASS_ChannelSetDSP(tempoStream, dspCallback, null, 0);
        }
    }

    /**
     * Sends event 65537 to all 128 MIDI channels, using 100 for channels flagged in noteMuted and
     * masterVolume + 100 for the rest, then sets the MP3 attribute 65537 to masterVolume. With
     * masterVolume 0, every channel gets 100.
     */
    public final void applyChannelState() {
        if (midiStream != 0) {
            for (int i = 0; i < 128; i++) {
                if (noteMuted[i]) {
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, i, 65537, 100);
                } else {
                    BASSMIDI.BASS_MIDI_StreamEvent(midiStream, i, 65537, (masterVolume + 100));
                }
            }
        }
        if (tempoStream != 0) {
            BASS.BASS_ChannelSetAttribute(tempoStream, 65537, masterVolume);
        }
    }

    /**
     * Returns true at once if a capture handle already exists; on failure it returns false and
     * leaves micRecordHandle at 0 so the caller can retry.
     */
    public final boolean startMicRecording() {
        if (micRecordHandle != 0) return true;
        // Defensive init check
        if (BASS.BASS_RecordGetDevice() == -1 && !BASS.BASS_RecordInit(-1)) {
            Log.w("BassMidiEngine", "BASS_RecordInit(-1) failed, trying device 0...");
            if (!BASS.BASS_RecordInit(0)) {
                Log.e("BassMidiEngine", "BASS_RecordInit(0) failed: " + BASS.BASS_ErrorGetCode());
                return false;
            }
        }
        // Start capture through RecordingManager
        micRecordHandle = RecordingManager.startCapture(micRecordProc);
        if (micRecordHandle == 0) {
            Log.e("BassMidiEngine", "Failed to start recording device: " + BASS.BASS_ErrorGetCode() + " (check RECORD_AUDIO permission)");
            return false;
        }
        return true;
    }

    /**
     * Position comes only from the MP3 tempo stream, so without an MP3 this returns 0 even while
     * MIDI plays.
     */
    public final double getMidiPositionMs() {
        if (tempoStream != 0) {
            long pos = BASS.BASS_ChannelGetPosition(tempoStream, 0);
            return BASS.BASS_ChannelBytes2Seconds(tempoStream, pos) * 1000.0;
        }
        return 0.0;
    }

    public final boolean isMicActive() { 
        // Unlike startMicMonitor, this check reads only the handle and not micStream.
        if (micRecordHandle == 0) return false;
        // This handle value stands for a capture run by RecordingManager, not a BASS channel.
        if (micRecordHandle == 1296646913) {
            synchronized (RecordingManager.class) {
                CaptureSession capture = RecordingManager.activeCapture;
                return capture != null && capture.running;
            }
        }
        return BASS.BASS_ChannelIsActive(micRecordHandle) == BASS.BASS_ACTIVE_PLAYING; 
    }

    /**
     * Replaces the current song: the old MIDI is freed and the bytes are written to a cache file.
     * Channel state and SysEx are copied, then the stream is created with one recovery retry.
     * Fonts, EQ and the loudness measurement follow, then the initial events, SysEx and channel
     * state are sent. muted and channels need 128 entries, and all three lists must be non-null or
     * the defaults are used.
     */
    public final boolean loadMidi(byte[] data, boolean[] muted, int[] channels, ArrayList<byte[]> sysex, int initialUsPerQuarter) {
        unloadMidi();
        File f = new File(KTVAppApplication.instance.getCacheDir(), "current_song.mid");
        // On a write failure the previous song has already been unloaded, so the engine is left
        // with no MIDI stream.
        try (FileOutputStream fos = new FileOutputStream(f)) { fos.write(data); } catch (IOException e) { return false; }
        String path = f.getAbsolutePath();
        initBass();
        // Loads a font that an earlier loadSoundFont call could not load.
        if (soundFont == 0 && pendingSoundFontPath != null) loadSoundFont(pendingSoundFontPath);

        if (muted != null && channels != null && sysex != null) {
            System.arraycopy(muted, 0, noteMuted, 0, 128);
            System.arraycopy(channels, 0, channelOverrides, 0, 128);
            pendingSysEx.clear();
            pendingSysEx.addAll(sysex);
        } else {
            // Default state: only channel 9 is flagged in noteMuted and given override 1.
            Arrays.fill(noteMuted, false);
            noteMuted[9] = true;
            Arrays.fill(channelOverrides, 0);
            channelOverrides[9] = 1;
            pendingSysEx.clear();
        }

        // Apply user's selected sample rate (Audio Settings).
        int sampleRate = AudioSettings.getAudioSampleRate(context);

        midiStream = BASSMIDI.BASS_MIDI_StreamCreateFile(path, 0, 0, 8392960, sampleRate);
        // Creation failed: BASS is re-checked and the font is reloaded from scratch before a
        // single second try.
        if (midiStream == 0) {
            Log.w("BassMidiEngine", "MIDI stream failed (code " + BASS.BASS_ErrorGetCode() + ") - recovering engine");
            initBass();
            if (pendingSoundFontPath != null) { if (soundFont != 0) BASSMIDI.BASS_MIDI_FontFree(soundFont); soundFont = 0; soundFontPath = null; loadSoundFont(pendingSoundFontPath); }
            midiStream = BASSMIDI.BASS_MIDI_StreamCreateFile(path, 0, 0, 8392960, sampleRate);
        }
        if (midiStream == 0) {
            Log.e("BassMidiEngine", "MIDI load failed code: " + BASS.BASS_ErrorGetCode());
            return false;
        }
        BASS.BASS_ChannelSetAttribute(midiStream, 73730, 128); // 128 channels
        applySoundFonts();
        applyEffects();

        // Measure this song's MIDI loudness on a separate decoding stream:
        // up to three windows of 50 blocks each; blocks whose RMS reaches a
        // fixed floor count as active, and the RMS over those blocks gives a
        // gain toward a fixed target level.  Disabled via the
        // "MIDI Volume Equalization" setting.
        android.content.SharedPreferences audioPrefs =
                context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        boolean eqEnabled = audioPrefs.getBoolean("midi_volume_equalization", true);
        float loadedGain = 1.0f;
        // The analysis uses its own stream opened at 22050 Hz, so the playback stream's position
        // is never moved.
        if (eqEnabled) {
            int src = 0;
            try {
                src = BASSMIDI.BASS_MIDI_StreamCreateFile(path, 0, 0, 2105600, 22050);
                if (src != 0) {
                    long streamLen = BASS.BASS_ChannelGetLength(src, 0);
                    double totalSec = streamLen > 0 ? BASS.BASS_ChannelBytes2Seconds(src, streamLen) : 0;
                    double[] positions;
                    // Example: a 120 s song gets windows starting at 27.5, 57.5 and 87.5 s, while
                    // a song under 20 s gets one window from 0.
                    if (totalSec < 20) {
                        positions = new double[]{ 0.0 }; // short song: one window from the start
                    } else {
                        // 3 windows at 1/4, 2/4 and 3/4 of the song, each
                        // starting 2.5s before its sample point.
                        positions = new double[3];
                        for (int i = 0; i < 3; i++)
                            positions[i] = Math.max(0, (i + 1) * totalSec / 4 - 2.5);
                    }

                    // 17640 bytes holds 4410 float samples; got / 4 below counts the floats
                    // actually returned.
                    final int blockBytes = 17640;
                    final int blocksPerWindow = 50;
                    ByteBuffer buf = ByteBuffer.allocateDirect(blockBytes)
                            .order(ByteOrder.nativeOrder());
                    FloatBuffer fb = buf.asFloatBuffer();

                    double sumSq = 0, activePeak = 0;
                    int activeBlocks = 0;
                    for (double posSec : positions) {
                        // Skip a window whose start position can't be reached.
                        if (posSec > 0 && !BASS.BASS_ChannelSetPosition(src,
                                BASS.BASS_ChannelSeconds2Bytes(src, posSec), 0)) continue;
                        for (int block = 0; block < blocksPerWindow; block++) {
                            int got = BASS.BASS_ChannelGetData(src, buf,
                                    blockBytes | BASS.BASS_DATA_FLOAT);
                            // End of stream or an error ends the current window only; the next
                            // window still seeks.
                            if (got <= 0) break;
                            int frames = got / 4;
                            double bsq = 0, bpk = 0;
                            for (int i = 0; i < frames; i++) {
                                float sv = fb.get(i);
                                double a = Math.abs(sv);
                                bsq += (double) sv * sv;
                                if (a > bpk) bpk = a;
                            }
                            if (frames == 0) continue;
                            double brms = Math.sqrt(bsq / frames);
                            // Blocks under 0.004 RMS, such as silence, are left out of both the
                            // loudness and the peak.
                            if (brms >= 0.004) {
                                activeBlocks++;
                                sumSq += brms * brms;
                                if (bpk > activePeak) activePeak = bpk;
                            }
                        }
                    }

                    // Fewer than 10 active blocks: keep 1.0x.
                    if (activeBlocks >= 10) {
                        double rms = Math.sqrt(sumSq / activeBlocks);
                        if (rms > 0) {
                            // The target RMS is 0.12. Example: rms 0.06 gives gain 2.0, and a peak
                            // of 0.6 caps it at 0.95 / 0.6 ≈ 1.58. rms 0.3 gives 0.4, which is
                            // raised to 0.5.
                            double gain = 0.12f / rms;
                            if (gain > 1.0) {
                                // Boosting: cap so the loudest active peak stays below 0.95.
                                gain = Math.max(1.0, Math.min(gain,
                                        activePeak > 0
                                                ? 0.95f / activePeak
                                                : gain));
                            }
                            if (gain < 0.5) gain = 0.5;
                            if (gain > 2.5) gain = 2.5;
                            loadedGain = (float) gain;
                        }
                        String.format(
                                Locale.US, "rms=%.4f peak=%.3f active=%d -> gain %.2f",
                                rms, activePeak, activeBlocks, loadedGain);
                    }
                } else {
                    Log.w("MidiLoudness", "analysis stream failed, code "
                            + BASS.BASS_ErrorGetCode());
                }
            } catch (Throwable t) {
                Log.w("MidiLoudness", "analysis failed", t);
            } finally {
                if (src != 0) BASS.BASS_StreamFree(src);
            }
        }
        // Stored in the volatile field and multiplied into the MIDI volume by applyVolumes.
        equalizationGain = loadedGain;

        BASSMIDI.BASS_MIDI_StreamEvent(midiStream, 0, 61, initialUsPerQuarter);
        // Channels flagged in noteMuted are switched into drum mode, and all others are switched
        // out of it.
        for (int i = 0; i < 128; i++) BASSMIDI.BASS_MIDI_StreamEvent(midiStream, i, BASSMIDI.MIDI_EVENT_DRUMS, noteMuted[i] ? 1 : 0);
        
        // Send the stored SysEx messages, skipping the four kinds matched below.
        for (byte[] msg : pendingSysEx) {
            // Each pattern checks the length before indexing, and the third and fourth patterns
            // leave msg[2] unchecked, so any value there matches.
            if ((msg.length >= 6 && (msg[0]&0xFF) == 0xF0 && (msg[1]&0xFF) == 0x7E && (msg[2]&0xFF) == 0x7F && (msg[3]&0xFF) == 0x09 && (msg[4]&0xFF) == 0x01) ||
                (msg.length >= 6 && (msg[0]&0xFF) == 0xF0 && (msg[1]&0xFF) == 0x7E && (msg[2]&0xFF) == 0x7F && (msg[3]&0xFF) == 0x09 && (msg[4]&0xFF) == 0x03) ||
                (msg.length >= 9 && (msg[0]&0xFF) == 0xF0 && (msg[1]&0xFF) == 0x41 && (msg[3]&0xFF) == 0x42 && (msg[4]&0xFF) == 0x12 && (msg[5]&0xFF) == 0x40 && (msg[6]&0xFF) == 0x00 && (msg[7]&0xFF) == 0x7F) ||
                (msg.length >= 9 && (msg[0]&0xFF) == 0xF0 && ((msg[1]&0xFF) == 0x43 && ((msg[3]&0xFF) == 0x4C && ((msg[4]&0xFF) == 0x00 && (msg[5]&0xFF) == 0x00 && (msg[6]&0xFF) == 0x7E))))) continue;
            
            // Messages over the current capacity get a new direct buffer, which is kept for later
            // messages.
            if (eventBuffer.capacity() < msg.length) {
                eventBuffer = ByteBuffer.allocateDirect(msg.length);
            }
            ((Buffer) eventBuffer).clear();
            eventBuffer.order(ByteOrder.nativeOrder());
            eventBuffer.put(msg);
            ((Buffer) eventBuffer).rewind();
            BASSMIDI.BASS_MIDI_StreamEvents(midiStream, BASSMIDI.BASS_MIDI_EVENTS_RAW, eventBuffer, msg.length);
        }
        // Runs after the SysEx, so its per-channel values are the last ones sent before playback.
        applyChannelState();
        BASSMIDI.BASS_MIDI_StreamSetFilter(midiStream, false, midiFilterProc, null);
        return true;
    }

    /**
     * offset and length select a section of filePath, and loadMp3Bytes passes 0 for both. Because
     * of BASS_FX_FREESOURCE, freeing tempoStream also frees decodeStream, so decodeStream is freed
     * here only when the tempo stream could not be made.
     */
    public final boolean loadMp3(long offset, long length, String filePath) {
        unloadMp3();
        // Flags: BASS_SAMPLE_FLOAT | BASS_STREAM_DECODE (the tempo stream plays it)
        int flags = BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE;
        int decodeStream = BASS.BASS_StreamCreateFile(filePath, offset, length, flags);
        if (decodeStream == 0) { Log.e("BassMidiEngine", "MP3 direct load failed code: " + BASS.BASS_ErrorGetCode()); return false; }

        tempoStream = BASS_FX.BASS_FX_TempoCreate(decodeStream, BASS_FX.BASS_FX_FREESOURCE);
        if (tempoStream == 0) { Log.e("BassMidiEngine", "MP3 tempo stream creation failed code: " + BASS.BASS_ErrorGetCode()); BASS.BASS_StreamFree(decodeStream); return false; }

        // EQ comes before the mixer because applyVolumes may strip the MIDI EQ again once an MP3
        // is present.
        applyEffects();
        applyMixer();
        return true;
    }

    public final boolean loadMp3Bytes(byte[] data) {
        unloadMp3();
        // unloadMp3 deletes this cache file again when the stream is freed.
        File f = new File(KTVAppApplication.instance.getCacheDir(), "current_song.mp3");
        try (FileOutputStream fos = new FileOutputStream(f)) { fos.write(data); } catch (IOException e) { return false; }
        return loadMp3(0, 0, f.getAbsolutePath());
    }

    /**
     * The path is remembered as pending before any attempt, so a failed load is retried by
     * loadMidi. The same path already loaded is only reapplied; otherwise the old font is freed
     * and up to four FontInit attempts are made, with and without MMAP, around a second initBass.
     */
    public final boolean loadSoundFont(String filePath) {
        if (filePath == null) return false;
        pendingSoundFontPath = filePath;

        // Ensure BASS is initialized before touching MIDI functions
        initBass();

        if (soundFont != 0 && filePath.equals(soundFontPath)) { applySoundFonts(); return true; }
        if (soundFont != 0) { 
            BASSMIDI.BASS_MIDI_FontFree(soundFont); 
            soundFont = 0;
            soundFontPath = null; 
        }

        // Try with MMAP first
        int h = BASSMIDI.BASS_MIDI_FontInit(filePath, BASSMIDI.BASS_MIDI_FONT_MMAP);
        if (h == 0) {
            int errMm = BASS.BASS_ErrorGetCode();
            Log.w("BassMidiEngine", "FontInit(MMAP) failed code " + errMm + " - retrying without MMAP");
            // Retry without MMAP
            h = BASSMIDI.BASS_MIDI_FontInit(filePath, 0);
        }

        if (h == 0) {
            int errPlain = BASS.BASS_ErrorGetCode();
            Log.w("BassMidiEngine", "FontInit failed code " + errPlain + " - checking BASS and retrying");
            // Re-check BASS and try both ways once more
            initBass();
            h = BASSMIDI.BASS_MIDI_FontInit(filePath, BASSMIDI.BASS_MIDI_FONT_MMAP);
            if (h == 0) {
                h = BASSMIDI.BASS_MIDI_FontInit(filePath, 0);
            }
        }

        if (h == 0) { 
            int err = BASS.BASS_ErrorGetCode();
            Log.e("BassMidiEngine", "Soundfont could not be loaded: " + filePath + " (code " + err + ")"); 
            return false; 
        }
        // Path and handle are set together, so the same-path shortcut above only matches a font
        // that really loaded.
        soundFont = h; soundFontPath = filePath; applySoundFonts(); return true;
    }

    /**
     * Passing restart=false resumes paused streams from their current position instead of
     * rewinding them.
     */
    public final void play() {
        isPlaying = false; playPosition = 0;
        // Start the MP3 stream, then the MIDI stream
        if (tempoStream != 0) BASS.BASS_ChannelPlay(tempoStream, false);
        if (midiStream != 0) BASS.BASS_ChannelPlay(midiStream, false);
    }

    public final void releaseAll() {
        // stopRecording runs first so that stopMic, which keeps the capture alive while recording,
        // can stop it.
        stopRecording(); unloadMidi(); unloadMp3(); stopMic();
        if (soundFont != 0) { BASSMIDI.BASS_MIDI_FontFree(soundFont); soundFont = 0; soundFontPath = null; }
    }

    /**
     * Writes attribute 73746 on the MIDI stream. Example: level 2 sets 0.6, and level 0 or 5 sets
     * 0.
     */
    public final void setReverb(int level) {
        if (midiStream != 0) {
            // Levels 1-4 map to 0.3 / 0.6 / 0.9 / 1.0; anything else gives 0
            float val = 0f;
            if (level == 4) val = 1.0f;
            else if (level == 1) val = 0.3f;
            else if (level == 2) val = 0.6f;
            else if (level == 3) val = 0.9f;
            BASS.BASS_ChannelSetAttribute(midiStream, 73746, val);
        }
    }

    /**
     * Both arguments are multiplied by 5. MIDI is silenced when an MP3 is loaded and the chorus
     * setting is off, and its EQ is then removed. Otherwise it is trimmed by equalizationGain and
     * its EQ is reapplied. Example: midiVol 0.2 with gain 1.5 gives 1.5.
     */
    public final void applyVolumes(float midiVol, float mp3Vol) {
        boolean enabled = AudioSettings.isExperimentalChorusMp3Enabled(context);

        if (midiStream != 0) {
            float finalMidi = (tempoStream != 0 && !enabled) ? 0.0f : midiVol * 5f;
            if (finalMidi > 0.0f && context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
                    .getBoolean("midi_volume_equalization", true)) {
                // Apply the loudness trim measured in loadMidi.
                finalMidi *= equalizationGain;
            }
            BASS.BASS_ChannelSetAttribute(midiStream, BASS.BASS_ATTRIB_VOL, finalMidi);
            
            // CPU OPTIMIZATION: If muted, remove EQ effects
            if (finalMidi <= 0.0f) {
                if (midiStream != 0) {
                    for (int i = 0; i < midiFxHandles.length; i++) {
                        if (midiFxHandles[i] != 0) {
                            BASS.BASS_ChannelRemoveFX(midiStream, midiFxHandles[i]);
                            midiFxHandles[i] = 0;
                        }
                    }
                }
            } else {
                applyEffects(); // Re-apply EQ if unmuted
            }
        }
        if (tempoStream != 0) {
            // The MP3 is silenced only when the chorus setting is on and vocals are off.
            float finalMp3 = (!enabled || vocalEnabled) ? mp3Vol * 5f : 0.0f;
            BASS.BASS_ChannelSetAttribute(tempoStream, BASS.BASS_ATTRIB_VOL, finalMp3);
        }
    }

    public final void setMpxMode(int mode) { 
        mpxMode = mode;
        android.content.SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // Wraps into 0-3 even for negative input: -1 is stored as 3 and 5 as 1.
        prefs.edit().putInt("mpx_mode", (mode % 4 + 4) % 4).apply();
        applyMixer();
    }

    public final void setChorus(int level) {
        if (midiStream != 0) {
            // Levels 1-4 map to 0.3 / 0.6 / 0.9 / 1.0; anything else gives 0
            float val = 0f;
            if (level == 4) val = 1.0f;
            else if (level == 1) val = 0.3f;
            else if (level == 2) val = 0.6f;
            else if (level == 3) val = 0.9f;
            // Same level mapping as setReverb, but for attribute 73737.
            BASS.BASS_ChannelSetAttribute(midiStream, 73737, val);
        }
    }

    /**
     * Persists the flag, then recomputes both stream volumes through applyMixer.
     */
    public final void setVocalEnabled(boolean enabled) {
        vocalEnabled = enabled;
        android.content.SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("vocal_enabled", enabled).apply();
        applyMixer();
    }

    /**
     * The listener is installed even when mic mode is 0, in which case nothing else runs.
     * Otherwise retryTask is rescheduled, an inactive capture is restarted when a mic stream
     * exists, or capture is started and the mic stream is built. Failed starts increment
     * retryCount.
     */
    public final void startMicMonitor() {
        MicEvents.listener = new EngineAction(8, this);

        if (AppUtils.getMicMode(context) == 0) return;
        micRunning = true;
        mainHandler.removeCallbacks(retryTask);
        mainHandler.postDelayed(retryTask, 2000);

        if (micStream != 0) {
            boolean active = false;
            if (micRecordHandle != 0) {
                if (micRecordHandle == 1296646913) {
                    synchronized (RecordingManager.class) {
                        CaptureSession capture = RecordingManager.activeCapture;
                        active = capture != null && capture.running;
                    }
                } else { 
                    active = BASS.BASS_ChannelIsActive(micRecordHandle) == BASS.BASS_ACTIVE_PLAYING; 
                }
            }
            if (!active) {
                // If the capture stopped but we still have a handle, clean it up
                if (micRecordHandle != 0) {
                    RecordingManager.stopCapture(micRecordHandle);
                    micRecordHandle = 0;
                }
                if (!startMicRecording()) retryCount++;
            }
            return;
        }
        if (!startMicRecording()) { retryCount++; return; }

        // Mono 48 kHz push stream for the mic signal
        micStream = BASS.BASS_StreamCreate(48000, 1, 0, BASS.STREAMPROC_PUSH, null);
        if (micStream == 0) {
            Log.e("BassMidiEngine", "Failed to create mic push stream: " + BASS.BASS_ErrorGetCode());
            // While recording, the capture is kept running and only the stream creation is
            // abandoned.
            if (!recording) { RecordingManager.stopCapture(micRecordHandle); micRecordHandle = 0; }
            return;
        }
        
        BASS.BASS_ChannelSetAttribute(micStream, BASS.BASS_ATTRIB_BUFFER, 20f);
        // Volume and effects need micStream, so they are applied after it is created and before
        // playback starts.
        applyMicVolume();
        applyEchoReverb();
        BASS.BASS_ChannelPlay(micStream, false);
    }

    public final void stopMic() {
        micRunning = false;
        mainHandler.removeCallbacks(retryTask);
        // The capture is kept while recording, so stopRecording must run first for the capture to
        // stop here.
        if (micRecordHandle != 0 && !recording) {
            RecordingManager.stopCapture(micRecordHandle);
            micRecordHandle = 0;
        }
        // The field is cleared before the stream is freed, so methods that check micStream != 0 no
        // longer see the old handle.
        if (micStream != 0) { int s = micStream; micStream = 0; BASS.BASS_StreamFree(s); }
        // Freeing the stream also drops its effects, so the handles are only zeroed and the next
        // applyCoreFx creates fresh ones.
        Arrays.fill(coreFxHandles, 0);
    }

    /**
     * Returns at once if not recording. Under recordLock it closes the output, then rewrites the
     * 44-byte header with the recordBytes count and resets the counters.
     */
    public final void stopRecording() {
        synchronized (recordLock) {
            if (!recording) return;
            recording = false;
            if (recordStream != null) {
                try { recordStream.flush(); recordStream.close(); } catch (Exception e) { Log.e("BassMidiEngine", "Error closing recording stream: " + e.getMessage()); }
                recordStream = null;
            }
            if (recordFile != null && recordFile.exists()) {
                try { writeWavHeader(recordFile, recordBytes); recordFile.getAbsolutePath(); } catch (Exception e) { Log.e("BassMidiEngine", "Error writing WAV header: " + e.getMessage(), e); }
            }
            recordFile = null; recordBytes = 0;
        }
    }

    // ── Cleanup ──────────────────────────────────────────────────────────

    public final void unloadMidi() {
        // Resetting to 1.0 means applyVolumes applies no trim until the next loadMidi measures a
        // new gain.
        equalizationGain = 1.0f;
        midiPosition = 0;
        sampleCount = 0;
        framesRecorded = 0;
        if (midiStream != 0) {
            // Unlike unloadMp3, the EQ is removed one effect at a time before the stream is freed.
            for (int i = 0; i < midiFxHandles.length; i++) {
                if (midiFxHandles[i] != 0) { BASS.BASS_ChannelRemoveFX(midiStream, midiFxHandles[i]); midiFxHandles[i] = 0; }
            }
            BASS.BASS_StreamFree(midiStream); midiStream = 0;
            File f = new File(KTVAppApplication.instance.getCacheDir(), "current_song.mid");
            if (f.exists()) f.delete();
        }
    }

    public final void unloadMp3() {
        lastSeekSeconds = 0;
        lastBaseSeconds = 0;
        mp3Position = 0;
        if (tempoStream != 0) {
            if (dspHandle != 0) { BASS.BASS_ChannelRemoveDSP(tempoStream, dspHandle); dspHandle = 0; }
            // Freeing the tempo stream drops its EQ, so the handles are only zeroed and
            // applyPeakEq recreates all ten bands for the next MP3.
            Arrays.fill(tempoFxHandles, 0);
            BASS.BASS_StreamFree(tempoStream); tempoStream = 0;
            File f = new File(KTVAppApplication.instance.getCacheDir(), "current_song.mp3");
            if (f.exists()) f.delete();
        }
    }

    /**
     * Builds a 16-bit mono 48 kHz PCM header and overwrites the first 44 bytes of f in place, so
     * the samples must start at byte 44. Example: a dataLen of 96000 bytes (one second) gives a
     * RIFF size of 96036.
     */
    public static void writeWavHeader(File f, long dataLen) throws IOException {
        long totalLen = 36 + dataLen;
        byte[] hdr = new byte[44];
        // RIFF
        hdr[0] = 'R'; hdr[1] = 'I'; hdr[2] = 'F'; hdr[3] = 'F';
        // Sizes are written little-endian, and only the low 32 bits of each long are kept.
        hdr[4] = (byte) (totalLen & 0xFF);
        hdr[5] = (byte) ((totalLen >> 8) & 0xFF);
        hdr[6] = (byte) ((totalLen >> 16) & 0xFF);
        hdr[7] = (byte) ((totalLen >> 24) & 0xFF);
        // WAVE
        hdr[8] = 'W'; hdr[9] = 'A'; hdr[10] = 'V'; hdr[11] = 'E';
        // fmt chunk
        hdr[12] = 'f'; hdr[13] = 'm'; hdr[14] = 't'; hdr[15] = ' ';
        hdr[16] = 16; hdr[17] = 0; hdr[18] = 0; hdr[19] = 0;                        // chunk size
        hdr[20] = 1; hdr[21] = 0;                                                   // PCM
        hdr[22] = 1; hdr[23] = 0;                                                   // mono
        // 0xBB80 is 48000, and 0x017700 two lines down is 96000 = 48000 × 2 bytes per sample.
        hdr[24] = (byte) 0x80; hdr[25] = (byte) 0xBB; hdr[26] = 0; hdr[27] = 0;     // 48000 Hz
        hdr[28] = 0; hdr[29] = 0x77; hdr[30] = 0x01; hdr[31] = 0;                   // byte rate 96000
        hdr[32] = 2; hdr[33] = 0;                                                   // block align
        hdr[34] = 16; hdr[35] = 0;                                                  // bits per sample
        // data chunk
        hdr[36] = 'd'; hdr[37] = 'a'; hdr[38] = 't'; hdr[39] = 'a';
        hdr[40] = (byte) (dataLen & 0xFF);
        hdr[41] = (byte) ((dataLen >> 8) & 0xFF);
        hdr[42] = (byte) ((dataLen >> 16) & 0xFF);
        hdr[43] = (byte) ((dataLen >> 24) & 0xFF);
        // Write at beginning of existing file
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // Seeking to 0 and writing 44 bytes leaves the length of a file that already holds
            // audio unchanged.
            raf.seek(0);
            raf.write(hdr);
        }
    }
}
