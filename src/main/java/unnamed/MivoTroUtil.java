/*
 * Static helpers for a karaoke app's scoring, microphone, color, media-parsing and
 * spreadsheet-export code, sharing three static fields: the cached scoring rules, the
 * external-mixer flag and the cached mic gain. Scoring rules travel from the JSON or CSV file
 * found by getScoringFolder through readTextFile, parseRulesJson or parseRulesCsv and the
 * validators into saveRules, which updates the cache that loadRules serves; rulesToJson and
 * rulesToCsv write the same layout back out. Microphone settings live in the mic_settings
 * preferences and pick an AudioDeviceInfo either by a saved key or as the first USB input. The
 * color functions convert between packed sRGB, XYZ and Lab, and the AAC, FLAC and cue helpers work
 * on media3 parser types. writeXlsFile builds worksheet and shared-string records, calls
 * buildXlsBytes twice to fix the sheet offsets, and wraps the result as the single stream of a
 * compound file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;

import androidx.media3.common.ParserException;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.FlacFrameReader;
import androidx.media3.extractor.FlacStreamMetadata;

import com.google.android.material.color.utilities.MathUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only findView and hasView need an implementation; every other member is static, so the helpers
 * are called on the class without an instance.
 */
public abstract class MivoTroUtil {

    /**
     * Process-wide scoring rules cache, filled lazily by loadRules and replaced by saveRules, both
     * synchronized on the class. While it is non-null, loadRules returns it without reading
     * preferences, so a stored value changed elsewhere only shows after saveRules runs or in a new
     * process.
     */
    public static NoteCatalog cachedRules;

    /**
     * Mirror of the mic_external_mixer preference, refreshed each time isExternalMixerEnabled
     * runs. It is volatile so code without a Context, such as an audio thread, sees the latest
     * value. It stays false until that method has run once.
     */
    public static volatile boolean externalMixer;

    /**
     * Mic input gain in percent, or -1 while not yet loaded. getMicGainRatio fills it from
     * preferences on first use and setMicInputGain overwrites it, so the preference is read at
     * most once per process unless the setter changes it.
     */
    public static volatile int cachedMicGain = -1;

    /**
     * Column names of the rules CSV, in the order rulesToCsv writes them. parseRulesCsv maps
     * header cells onto these by position: indices 0 to 11 are required and 12 to 14 (the
     * percent-mode values) are optional. Reordering this array therefore changes both the export
     * and which columns are mandatory.
     */
    public static final String[] ruleColumns = {"name", "tolerance_cents",
            "timing_ms", "clear_percent", "grid_cents",
            "start_points", "floor_percent", "perfect", "excellent",
            "great", "good", "miss", "singing_credit", "note_weight", "curve"};

    /**
     * Sampling rates indexed by the 4-bit frequency index of an AAC AudioSpecificConfig; index 4
     * gives 44100. readAacSampleRate rejects indices 13 and 14 and treats 15 as an explicit 24-bit
     * rate, so only these 13 entries are ever looked up.
     */
    public static final int[] aacSampleRates = new int[]{96000, 88200, 64000, 48000,
            44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Channel counts indexed by the 4-bit AAC channel configuration. An entry of -1 marks a
     * configuration that parseAacConfig rejects with a ParserException. For example, configuration
     * 2 gives 2 channels and configuration 7 gives 8.
     */
    public static final int[] aacChannelConfigs = new int[]{0, 1, 2, 3, 4, 5, 6, 8, -1,
            -1, -1, 7, 8, -1, 8, -1};

    /**
     * Linear sRGB to CIE XYZ, applied as the matrix times a column of linear channels on a 0..100
     * scale. The middle row yields Y (relative luminance), which is why lstarFromArgb only reads
     * the second element of the product.
     */
    public static final double[][] SRGB_TO_XYZ = {{0.41233895, 0.35762064, 0.18051042}, {0.2126, 0.7152, 0.0722},
            {0.01932141, 0.11916382, 0.95034478}};

    /**
     * Inverse of SRGB_TO_XYZ: it turns XYZ back into linear sRGB channels on the same 0..100
     * scale.
     */
    public static final double[][] XYZ_TO_SRGB = {{3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
            {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
            {0.05562093689691305, -0.20395524564742123, 1.0571799111220335}};

    /**
     * Reference white in XYZ on the 0..100 scale. argbToLab divides each component by it, so pure
     * white maps to f(1) = 1 in every channel and hence to Lab (100, 0, 0).
     */
    public static final double[] whiteReference = {95.047, 100.0, 108.883};

    // Help topics, each with an English and a Tagalog title and steps.
    public static final HelpTopic[] HELP_TOPICS = {new HelpTopic("1. Adding Your Content", "1. Paglalagay ng Content",
            new String[]{"~Create a folder named 'MivoTro' in the root of your Internal Storage, SD card, or USB flash drive. Then create these subfolders inside it:",
            "songs::Put your MIDI/KAR and MP3 files here. Name them 'Title - Singer.mp3' or 'Filename.mp3'. Any number at the start, such as '00000 - ', is ignored.",
            "sound::Put your .sf2 soundfont files here. You can choose the active one in Settings.",
            "bgv::Put your .mp4 background videos here.", "bgphoto::Put your background images (jpg or png) here.",
            "font::Put a .ttf font file here.",
            "videos (optional)::Put your MTV music videos (mp4, avi, or mkv) here. Name them 'Number - Title - Singer.ext'.",
            "assets (optional)::Put your custom interlude image, countdown pictures, digit sounds, and fanfare sounds here. See topic 4 for the exact file names.",
            "~Song codes are assigned automatically:",
            "If you use only the 'songs' folder, the codes start at 1 (1, 2, 3...).",
            "If you use a prebuilt database together with the 'songs' folder, your own songs start at 100001 (100001, 100002...)."},
            new String[]{"~Gumawa ng folder na may pangalang 'MivoTro' sa root ng Internal Storage, SD card, o USB flash drive. Pagkatapos, gumawa ng mga subfolder na ito sa loob nito:",
            "songs::Dito ilagay ang iyong MIDI/KAR at MP3 files. Pangalanan ang mga ito ng 'Title - Singer.mp3' o 'Filename.mp3'. Hindi pinapansin ang numero sa simula, gaya ng '00000 - '.",
            "sound::Dito ilagay ang iyong .sf2 soundfont files. Maaari mong piliin ang gagamitin sa Settings.",
            "bgv::Dito ilagay ang iyong .mp4 background videos.",
            "bgphoto::Dito ilagay ang iyong background images (jpg o png).",
            "font::Dito ilagay ang isang .ttf font file.",
            "videos (opsyonal)::Dito ilagay ang iyong MTV music videos (mp4, avi, o mkv). Pangalanan ang mga ito ng 'Number - Title - Singer.ext'.",
            "assets (opsyonal)::Dito ilagay ang iyong custom interlude image, countdown picture, digit sound, at fanfare sound. Tingnan ang paksa 4 para sa eksaktong pangalan ng mga file.",
            "~Awtomatikong binibigyan ng song code ang mga kanta:",
            "Kung 'songs' folder lang ang gamit, magsisimula ang mga code sa 1 (1, 2, 3...).",
            "Kung may prebuilt database at 'songs' folder, magsisimula sa 100001 ang mga sarili mong kanta (100001, 100002...)."}),
            new HelpTopic("2. Playing Karaoke", "2. Pagkanta ng Karaoke",
            new String[]{"Choose 'Enter Karaoke' from the Menu.",
            "Search for a song by its title or singer, or type its song code.", "Tap a song to start playing it."},
            new String[]{"Piliin ang 'Enter Karaoke' sa Menu.",
            "Maghanap ng kanta gamit ang pamagat o singer, o i-type ang song code nito.",
            "Pindutin ang kanta para simulan itong i-play."}),
            new HelpTopic("3. Settings Overview", "3. Pangkalahatang-ideya ng Settings",
            new String[]{"~Open Settings from the Menu. The main screen shows a list of categories. Tap a category to see its options.",
            "~The topics below explain each category."},
            new String[]{"~Buksan ang Settings sa Menu. Makikita sa main screen ang listahan ng mga kategorya. Pindutin ang isang kategorya para makita ang mga option nito.",
            "~Ipinapaliwanag ng mga susunod na paksa ang bawat kategorya."}),
            new HelpTopic("3.1 User Content and Backup", "3.1 User Content at Backup",
            new String[]{"Download Prebuilt Contents::Downloads soundfonts, sample songs, and videos if you do not have any content yet. You choose what to download and where to save it.",
            "Export Song List in Excel::Exports all database songs and user songs to an Excel 97-2003 (.xls) file and a CSV file.",
            "Refresh User Contents::Scans all storage again for new or changed files in your MivoTro folder.",
            "Backup Configuration::Saves your settings, lyrics, audio, and favorites to a .shub file. You can save it to the MivoTro folder (automatic) or export it with the system storage picker.",
            "Restore Configuration::Imports your settings and favorites from a .shub file. You can pick it from the MivoTro folder or use the system storage picker."},
            new String[]{"Download Prebuilt Contents::Nagda-download ng soundfonts, sample songs, at videos kung wala ka pang content. Ikaw ang pipili kung ano ang ida-download at kung saan ito ise-save.",
            "Export Song List in Excel::Ine-export ang lahat ng kanta sa database at user songs sa Excel 97-2003 (.xls) file at CSV file.",
            "Refresh User Contents::Ini-scan muli ang lahat ng storage para sa bago o binagong files sa iyong MivoTro folder.",
            "Backup Configuration::Sine-save ang iyong settings, lyrics, audio, at favorites sa isang .shub file. Puwede mo itong i-save sa MivoTro folder (awtomatiko) o i-export gamit ang system storage picker.",
            "Restore Configuration::Ini-import ang iyong settings at favorites mula sa isang .shub file. Puwede mo itong piliin mula sa MivoTro folder o gamitin ang system storage picker."}),
            new HelpTopic("3.2 Remote Control (SmartLink)", "3.2 Remote Control (SmartLink)",
            new String[]{"~To control MivoTro from your phone using Wi-Fi:",
            "Connect both devices to the same Wi-Fi network or hotspot.",
            "In Settings > Remote Broadcasting, turn on 'Enable Remote Server' and take note of the address shown (ws://IP:port).",
            "Open SmartLink on your phone and enter the IP address to connect.",
            "Use your phone to search, reserve songs, and control playback.",
            "~To use Bluetooth instead (no Wi-Fi needed):",
            "Turn on 'Enable Bluetooth Remote Broadcasting' and allow the Bluetooth permission when asked. It works whether the remote server is on or off.",
            "Tap 'Pair a Remote'. This makes your device discoverable for 2 minutes. Then pair it from the SmartLink app.",
            "~Other options:", "Server Port::Changes the port number of the remote server.",
            "Live Number Pressing::Numbers pressed on the SmartLink or iOS remote appear in the app as you type them."},
            new String[]{"~Para kontrolin ang MivoTro mula sa iyong phone gamit ang Wi-Fi:",
            "I-connect ang dalawang device sa iisang Wi-Fi network o hotspot.",
            "Sa Settings > Remote Broadcasting, i-on ang 'Enable Remote Server' at tandaan ang address na ipinapakita (ws://IP:port).",
            "Buksan ang SmartLink sa iyong phone at ilagay ang IP address para kumonekta.",
            "Gamitin ang phone para maghanap, mag-reserve ng kanta, at kontrolin ang player.",
            "~Para gumamit ng Bluetooth sa halip (hindi kailangan ng Wi-Fi):",
            "I-on ang 'Enable Bluetooth Remote Broadcasting' at i-allow ang Bluetooth permission kapag tinanong. Gumagana ito, naka-on man o naka-off ang remote server.",
            "Pindutin ang 'Pair a Remote'. Magiging discoverable ang device mo sa loob ng 2 minuto. Pagkatapos, i-pair ito mula sa SmartLink app.",
            "~Iba pang option:", "Server Port::Binabago ang port number ng remote server.",
            "Live Number Pressing::Lumalabas agad sa app ang mga numerong pinipindot sa SmartLink o iOS remote habang tina-type ang mga ito."}),
            new HelpTopic("3.3 Behavior", "3.3 Behavior",
            new String[]{"Landscape Selection Dialog::ON is better for touchscreens. OFF is better for remote control.",
            "Hide Player Buttons (Landscape)::Hides the Search and Arrow buttons in the player.",
            "Disable virtual keyboard popping while typing in Search::Prevents the on-screen keyboard from opening in Song Search."},
            new String[]{"Landscape Selection Dialog::Mas bagay ang ON sa touchscreen. Mas bagay ang OFF sa remote control.",
            "Hide Player Buttons (Landscape)::Itinatago ang Search at Arrow buttons sa player.",
            "Disable virtual keyboard popping while typing in Search::Pinipigilan ang pagbukas ng on-screen keyboard sa Song Search."}),
            new HelpTopic("3.4 Scoring", "3.4 Scoring",
            new String[]{"Score Mode::OFF, ON, RANDOM, or MIC. MIC scores your actual singing through the microphone.",
            "Scoring Difficulty::EASY, MEDIUM, or HARD. In MIC mode, you choose from the difficulty levels of the scoring rules.",
            "Fanfare Sound::Sets the volume of the fanfare (OFF, Low, Mid, or High). You can use your own fanfare sounds. See topic 4.",
            "Score Style (MIC)::Shows the score as a percentage (50 to 100) or as points.",
            "Live Pitch Guide::Tap to turn it on or off. It shows the melody and your pitch while you sing. It is hidden when Scoring is OFF.",
            "Pitch Detection::Fine-tunes MIC scoring: voice range, low-note precision and sensitivity, pitch certainty, octave check, smoothing, microphone sensitivity, rumble and hum filter (50 or 60 Hz), pitch correction, and timing offset. Tap 'Defaults' to reset.",
            "Guided Microphone Calibration::A step-by-step setup: Quick (15 seconds), Full (30 seconds), or Complete (about 4 minutes). It sets Pitch Detection for you.",
            "Scoring Rules File::The scoring rules are kept in the 'scoring' folder. Export scoring_rules.json or scoring_rules.csv, then read HOW_TO_CUSTOMIZE.txt to make your own rules. Changes are loaded when you open Settings. You can return to the built-in rules at any time.",
            "Difficulty and Points::Shows how each difficulty judges pitch, and the points for each Score Style."},
            new String[]{"Score Mode::OFF, ON, RANDOM, o MIC. Ang MIC ay nagbibigay ng score batay sa mismong pagkanta mo sa microphone.",
            "Scoring Difficulty::EASY, MEDIUM, o HARD. Sa MIC mode, pipili ka mula sa mga difficulty level ng scoring rules.",
            "Fanfare Sound::Itinatakda ang lakas ng fanfare (OFF, Low, Mid, o High). Puwede mong gamitin ang sarili mong fanfare sound. Tingnan ang paksa 4.",
            "Score Style (MIC)::Ipinapakita ang score bilang porsiyento (50 hanggang 100) o bilang points.",
            "Live Pitch Guide::Pindutin para i-on o i-off. Ipinapakita nito ang melody at ang pitch mo habang kumakanta. Nakatago ito kapag OFF ang Scoring.",
            "Pitch Detection::Dito inaayos nang detalyado ang MIC scoring: voice range, precision at sensitivity ng mababang nota, pitch certainty, octave check, smoothing, microphone sensitivity, rumble at hum filter (50 o 60 Hz), pitch correction, at timing offset. Pindutin ang 'Defaults' para ibalik ang orihinal.",
            "Guided Microphone Calibration::Step-by-step na setup: Quick (15 segundo), Full (30 segundo), o Complete (mga 4 na minuto). Ito na ang magse-set ng Pitch Detection para sa iyo.",
            "Scoring Rules File::Nakalagay sa 'scoring' folder ang mga scoring rule. I-export ang scoring_rules.json o scoring_rules.csv, at basahin ang HOW_TO_CUSTOMIZE.txt para makagawa ng sarili mong rules. Nilo-load ang mga pagbabago tuwing bubuksan ang Settings. Maaari kang bumalik sa built-in rules anumang oras.",
            "Difficulty and Points::Ipinapakita kung paano humuhusga ng pitch ang bawat difficulty, at ang points ng bawat Score Style."}),
            new HelpTopic("3.5 Background Visual (BGV)", "3.5 Background Visual (BGV)",
            new String[]{"BGV Mode::Videos, Photos, or Camera. Camera mode asks for the camera permission.",
            "MTV Video Size::Sets how MTV videos are displayed (FILL, FIT, STRETCH, 16:9, 4:3, or Original).",
            "Continuous Video::When ON, the background video keeps playing from one song to the next. When OFF, the clip changes on every new song.",
            "Camera Source::Back Camera, Front Camera, or USB / External Camera (Android TV).",
            "Photo Animation::None, Fade, Slide, or Zoom.",
            "Photo Interval::How many seconds each photo is shown (3 to 60).",
            "BGV Directory::Use the automatic folder or choose your own folder.",
            "MTV::Put your videos (mp4, avi, or mkv) in the 'videos' folder of MivoTro and name them 'Number - Title - Singer.ext'. They play inside the karaoke player."},
            new String[]{"BGV Mode::Videos, Photos, o Camera. Hihingin ng Camera mode ang camera permission.",
            "MTV Video Size::Itinatakda kung paano ipapakita ang MTV videos (FILL, FIT, STRETCH, 16:9, 4:3, o Original).",
            "Continuous Video::Kapag ON, tuloy-tuloy ang background video mula sa isang kanta papunta sa susunod. Kapag OFF, nagpapalit ng clip sa bawat bagong kanta.",
            "Camera Source::Back Camera, Front Camera, o USB / External Camera (Android TV).",
            "Photo Animation::None, Fade, Slide, o Zoom.",
            "Photo Interval::Kung ilang segundo ipapakita ang bawat larawan (3 hanggang 60).",
            "BGV Directory::Gamitin ang awtomatikong folder o pumili ng sarili mong folder.",
            "MTV::Ilagay ang iyong videos (mp4, avi, o mkv) sa 'videos' folder ng MivoTro at pangalanan ang mga ito ng 'Number - Title - Singer.ext'. Magpe-play ang mga ito sa loob ng karaoke player."}),
            new HelpTopic("3.6 Lyrics", "3.6 Lyrics",
            new String[]{"Lyric Alignment::Center, Left-Right Split, or Close Split.",
            "Lyric Animation::None, Fade, Wipe, Crossfade, Flip (Vertical), or Pop Bounce.",
            "Countdown Style::Text (Animated), Text (Static), Star (Stacked), Image (Stacked or Individual), or Custom Image (Stacked or Individual). For Custom Image, put your countdown pictures in the 'assets' folder (see topic 4). 'Countdown Image Size' sets the image size for portrait and landscape.",
            "Highlight Color::The color of the lyrics as they are sung. Turn on 'Random Lyric Color' to use a different color for each song.",
            "Outline Thickness::The thickness of the lyric outline.",
            "Lyric Font Size::Set separately for portrait and landscape.",
            "Lyric Shadow::Adds a drop shadow so the lyrics are easier to read.",
            "Lyric Font::Choose a font, including your own .ttf file.",
            "4 Line Display (Portrait)::Shows 4 lyric lines in portrait mode.",
            "Randomize Intro Title Style::Uses random colors and fonts for the song intro title."},
            new String[]{"Lyric Alignment::Center, Left-Right Split, o Close Split.",
            "Lyric Animation::None, Fade, Wipe, Crossfade, Flip (Vertical), o Pop Bounce.",
            "Countdown Style::Text (Animated), Text (Static), Star (Stacked), Image (Stacked o Individual), o Custom Image (Stacked o Individual). Para sa Custom Image, ilagay ang iyong mga countdown picture sa 'assets' folder (tingnan ang paksa 4). Itinatakda ng 'Countdown Image Size' ang laki ng larawan sa portrait at landscape.",
            "Highlight Color::Ang kulay ng lyrics habang inaawit ang mga ito. I-on ang 'Random Lyric Color' para magkaiba ang kulay sa bawat kanta.",
            "Outline Thickness::Ang kapal ng outline ng lyrics.",
            "Lyric Font Size::Hiwalay ang setting para sa portrait at landscape.",
            "Lyric Shadow::Nagdaragdag ng anino para mas madaling mabasa ang lyrics.",
            "Lyric Font::Pumili ng font, kasama ang sarili mong .ttf file.",
            "4 Line Display (Portrait)::Nagpapakita ng 4 na linya ng lyrics sa portrait mode.",
            "Randomize Intro Title Style::Gumagamit ng random na kulay at font para sa intro title ng kanta."}),
            new HelpTopic("3.7 Interlude and Song Entry", "3.7 Interlude at Song Entry",
            new String[]{"~Interlude Display:",
            "Interlude Banner::Default (text in a pill banner), Text only, or Image. For Image, put interlude.gif, interlude.png, or interlude.jpg in the 'assets' folder of MivoTro. Any size works. The picture is never stretched or cut, and it always fits on the screen. A 4:1 picture, such as 1440 x 360 px, fills the banner best.",
            "Interlude Image Size::Sets the image size for portrait and landscape.",
            "Custom Interlude Text, Font, and Color::Change how the interlude text looks.", "~Song Entry Overlay:",
            "Keypad Theme::Chooses the look of the song number keypad.",
            "Select a Song Text, Color, and Font::Customize the text shown when you choose a song.",
            "Custom Bottom Text, Color, and Font::Customize the extra text shown at the bottom of the overlay."},
            new String[]{"~Interlude Display:",
            "Interlude Banner::Default (text sa pill banner), Text only, o Image. Para sa Image, ilagay ang interlude.gif, interlude.png, o interlude.jpg sa 'assets' folder ng MivoTro. Puwede ang kahit anong laki. Hindi iuunat o puputulin ang larawan, at palaging kasya ito sa screen. Pinakapuno ang banner kapag 4:1 ang larawan, gaya ng 1440 x 360 px.",
            "Interlude Image Size::Itinatakda ang laki ng larawan sa portrait at landscape.",
            "Custom Interlude Text, Font, at Color::Binabago ang itsura ng interlude text.", "~Song Entry Overlay:",
            "Keypad Theme::Pinipili ang itsura ng keypad para sa song number.",
            "Select a Song Text, Color, at Font::I-customize ang text na lumalabas kapag pumipili ng kanta.",
            "Custom Bottom Text, Color, at Font::I-customize ang karagdagang text sa ibaba ng overlay."}),
            new HelpTopic("3.8 Soundfonts, Audio, and MIDI", "3.8 Soundfonts, Audio, at MIDI",
            new String[]{"Soundfont (.sf2)::Chooses the active soundfont. 'Rescan Storage' looks for new .sf2 files in MivoTro/sound.",
            "MP3 Master Volume::The overall volume of MP3 songs.",
            "Vocal Mode::When ON, MP3 and MIDI play together (for CHORUS songs). When OFF, only the MP3 plays and the MIDI is used for lyrics only (for MULTIPLEX songs).",
            "Number Typing Sound::Off, Low, Mid, or High.",
            "Digit Sound::Uses the System (built-in) sounds or your Custom sounds. For Custom, put 10 files named num_0.mp3 to num_9.mp3 in MivoTro/assets. A digit with no custom file uses the built-in sound. See topic 4.",
            "MIDI Master Volume::The overall volume of MIDI songs.",
            "MIDI Volume Equalization::When ON, each MIDI song is measured while it loads and turned up or down a little so weak and loud MIDI songs play at about the same volume. Takes effect from the next song you play. Your MIDI Master Volume still sets the overall level.",
            "MIDI Reverb and MIDI Chorus::Off, Low, Medium, High, or Default.",
            "Equalizer::A 10-band equalizer for the MIDI sound. You can also open it while a song is playing: touch keypad > SETTINGS tab > Equalizer (EQ). The change is heard right away. With the remote: LEFT/RIGHT pick a band, UP/DOWN change it, OK resets it, BACK closes.",
            "Polyphony::512, 256, 192, or 128 voices. If your device is slow or the sound crackles, try a lower value.",
            "Default Melody Channel::Channel 1 or Channel 4."},
            new String[]{"Soundfont (.sf2)::Pinipili ang gagamiting soundfont. Hinahanap ng 'Rescan Storage' ang mga bagong .sf2 file sa MivoTro/sound.",
            "MP3 Master Volume::Ang pangkalahatang lakas ng tunog ng MP3 songs.",
            "Vocal Mode::Kapag ON, sabay na magpe-play ang MP3 at MIDI (para sa CHORUS songs). Kapag OFF, MP3 lang ang magpe-play at ang MIDI ay para sa lyrics lang (para sa MULTIPLEX songs).",
            "Number Typing Sound::Off, Low, Mid, o High.",
            "Digit Sound::Gamitin ang System (built-in) na tunog o ang sarili mong Custom na tunog. Para sa Custom, maglagay ng 10 file na may pangalang num_0.mp3 hanggang num_9.mp3 sa MivoTro/assets. Kapag walang custom file ang isang digit, built-in na tunog ang gagamitin. Tingnan ang paksa 4.",
            "MIDI Master Volume::Ang pangkalahatang lakas ng tunog ng MIDI songs.",
            "MIDI Volume Equalization::Kapag ON, sinusukat ang bawat MIDI song habang nilo-load at bahagyang tinataasan o binababaan para halos pantay ang lakas ng mahina at malakas na MIDI songs. Gumagana mula sa susunod na kantang ipe-play. Ang MIDI Master Volume pa rin ang nagtatakda ng pangkalahatang lakas.",
            "MIDI Reverb at MIDI Chorus::Off, Low, Medium, High, o Default.",
            "Equalizer::10-band equalizer para sa tunog ng MIDI. Mabubuksan din ito habang may pinapatugtog na kanta: touch keypad > SETTINGS tab > Equalizer (EQ). Naririnig agad ang pagbabago. Sa remote: LEFT/RIGHT para pumili ng band, UP/DOWN para baguhin, OK para i-reset, BACK para isara.",
            "Polyphony::512, 256, 192, o 128 voices. Kung mabagal ang device o pumuputok ang tunog, subukan ang mas mababang value.",
            "Default Melody Channel::Channel 1 o Channel 4."}),
            new HelpTopic("3.9 Microphone (Experimental)", "3.9 Microphone (Experimental)",
            new String[]{"Microphone Stream::Disabled, Enabled with Standby, or Enabled Full.",
            "Mic Master Volume, Echo, Reverb, Delay, and Clarity::Adjust the sound of your microphone.",
            "Mic Input::Chooses which microphone to use.",
            "Mic Capture Engine::Automatic (uses AudioRecord when a USB audio input is present), AudioRecord always, or Legacy BASS recorder only. The change applies the next time the microphone starts.",
            "Mic Audio Source::MIC (recommended), CAMCORDER, DEFAULT, or VOICE_COMMUNICATION.",
            "Mic Input Gain::Raises or lowers the mic level (25% to 1600%).",
            "External Mixer (scoring only)::Turn this on if your microphone goes through an external mixer.",
            "Test Microphone::Shows a live level meter, with optional playback.",
            "Mic Debug Log::Turns the log on or off. Use 'View Mic Debug Log' to read, clear, or export it.",
            "Guided Microphone Calibration::Also available here. See 3.4 Scoring."},
            new String[]{"Microphone Stream::Disabled, Enabled with Standby, o Enabled Full.",
            "Mic Master Volume, Echo, Reverb, Delay, at Clarity::Inaayos ang tunog ng iyong microphone.",
            "Mic Input::Pinipili kung aling microphone ang gagamitin.",
            "Mic Capture Engine::Automatic (gumagamit ng AudioRecord kapag may USB audio input), AudioRecord always, o Legacy BASS recorder only. Mag-a-apply ang pagbabago sa susunod na pag-start ng microphone.",
            "Mic Audio Source::MIC (inirerekomenda), CAMCORDER, DEFAULT, o VOICE_COMMUNICATION.",
            "Mic Input Gain::Itinataas o ibinababa ang level ng mic (25% hanggang 1600%).",
            "External Mixer (scoring only)::I-on ito kung dumadaan sa external mixer ang microphone mo.",
            "Test Microphone::Nagpapakita ng live level meter, na may opsyonal na playback.",
            "Mic Debug Log::Ino-on o ino-off ang log. Gamitin ang 'View Mic Debug Log' para basahin, i-clear, o i-export ito.",
            "Guided Microphone Calibration::Nandito rin ito. Tingnan ang 3.4 Scoring."}),
            new HelpTopic("3.10 About and Updates", "3.10 About at Updates",
            new String[]{"App Instructions / Help::This guide.",
            "About MivoTro::Shows the app version and build number.",
            "Check for App Update::Checks manually for a new version.",
            "Auto Check Updates on Startup::When ON, the app checks for updates every time it opens."},
            new String[]{"App Instructions / Help::Ang gabay na ito.",
            "About MivoTro::Ipinapakita ang version at build number ng app.",
            "Check for App Update::Manu-manong sinusuri kung may bagong version.",
            "Auto Check Updates on Startup::Kapag ON, sinusuri ng app kung may update tuwing bubuksan ito."}),
            new HelpTopic("4. Custom Files (assets folder)", "4. Mga Custom na File (assets folder)",
            new String[]{"~To use your own pictures and sounds, put the files in the 'assets' folder inside 'MivoTro'. The file names must match exactly (upper and lower case do not matter). If a file is missing, the built-in one is used.",
            "Interlude image::interlude.gif, interlude.png, or interlude.jpg (any size; 4:1 such as 1440 x 360 px fills the banner best). Used when Interlude Banner is set to Image.",
            "Digit sounds::num_0.mp3, num_1.mp3, num_2.mp3, num_3.mp3, num_4.mp3, num_5.mp3, num_6.mp3, num_7.mp3, num_8.mp3, and num_9.mp3. Used when Digit Sound is set to Custom.",
            "Countdown pictures::countdown_1, countdown_2, countdown_3, countdown_4, and countdown_5, plus countdown_go (or countdown_0) for the last picture. Use .png, .jpg, .jpeg, or .webp. Used when Countdown Style is set to Custom Image.",
            "Fanfare sounds::score_100.mp3 (score 100), score_91_99.mp3 (91 to 99), score_81_90.mp3 (81 to 90), score_76_80.mp3 (76 to 80), and score_61_75.mp3 (61 to 75). The volume follows Fanfare Sound in Scoring."},
            new String[]{"~Para magamit ang sarili mong larawan at tunog, ilagay ang mga file sa 'assets' folder sa loob ng 'MivoTro'. Dapat eksakto ang pangalan ng mga file (hindi mahalaga kung malaki o maliit ang titik). Kapag walang file, built-in ang gagamitin.",
            "Interlude image::interlude.gif, interlude.png, o interlude.jpg (kahit anong laki; pinakapuno ang banner kapag 4:1, gaya ng 1440 x 360 px). Ginagamit kapag Image ang Interlude Banner.",
            "Digit sounds::num_0.mp3, num_1.mp3, num_2.mp3, num_3.mp3, num_4.mp3, num_5.mp3, num_6.mp3, num_7.mp3, num_8.mp3, at num_9.mp3. Ginagamit kapag Custom ang Digit Sound.",
            "Countdown pictures::countdown_1, countdown_2, countdown_3, countdown_4, at countdown_5, kasama ang countdown_go (o countdown_0) para sa huling larawan. Gumamit ng .png, .jpg, .jpeg, o .webp. Ginagamit kapag Custom Image ang Countdown Style.",
            "Fanfare sounds::score_100.mp3 (score na 100), score_91_99.mp3 (91 hanggang 99), score_81_90.mp3 (81 hanggang 90), score_76_80.mp3 (76 hanggang 80), at score_61_75.mp3 (61 hanggang 75). Sumusunod sa Fanfare Sound sa Scoring ang lakas ng tunog."}),
            new HelpTopic("Disclaimer", "Paalala (Disclaimer)",
            new String[]{"~This app is FREE to use. You must provide your own content (MIDI/KAR/MP3). It is designed for phones, tablets, and Android TV, for personal or event use.",
            "~Commercial use, or selling this app with content included, is STRICTLY PROHIBITED."},
            new String[]{"~LIBRE ang paggamit ng app na ito. Ikaw mismo ang maglalagay ng sarili mong content (MIDI/KAR/MP3). Dinisenyo ito para sa phone, tablet, at Android TV (hybrid), para sa personal, pambahay, o event na gamit.",
            "~Bawal gamitin ang app na ito sa negosyo, at MAHIGPIT NA IPINAGBABAWAL ang pagbebenta nito nang may kasamang content."})};

    public static final TaggedValue DEFAULT_TAGGED_VALUE = new TaggedValue(18, null);

    // Column widths of the first columns of the exported song list.
    public static final int[] XLS_COLUMN_WIDTHS = {3000, 11000, 9000, 4500, 3000, 4000};

    /**
     * Shared by syncRulesFile and getCustomizeHelpText, so the file that is read and the path
     * shown in the help text stay the same.
     */
    private static final String RULES_FILENAME = "scoring_rules.json";

    /**
     * Candidates are tried in order: the saved MivoTro folder, then MivoTro/scoring on external
     * storage, then in Downloads, then the app-specific folder. The first existing, writable one
     * is returned.
     */
    public static File getScoringFolder(Context context) {
        // A base folder saved in preferences, when one exists, gets top priority.
        String saved = context.getSharedPreferences(
                "scoring_rules", 0)
                .getString("mivotro_folder", null);
        ArrayList<File> candidates = new ArrayList<>();
        if (saved != null) {
            candidates.add(new File(saved, "scoring"));
        }
        // Both shared-storage candidates are listed even if they don't exist yet; the two loops
        // below decide which one is used.
        candidates.add(new File(Environment.getExternalStorageDirectory(),
                "MivoTro/scoring"));
        candidates.add(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "MivoTro/scoring"));
        // getExternalFilesDir can return null when external storage is unavailable, so the
        // app-specific folder is only added when a path comes back.
        File appFolder = context.getExternalFilesDir("scoring");
        if (appFolder != null) {
            candidates.add(appFolder);
        }
        // First pass: take the first existing, writable folder in priority order, without creating
        // anything.
        for (File candidate : candidates) {
            if (candidate.isDirectory() && candidate.canWrite()) {
                return candidate;
            }
        }
        // No writable folder yet: create the first one whose parent exists.
        for (File candidate : candidates) {
            // The parent must already be a directory, so mkdirs only creates the last level here;
            // a missing base folder is never created by this loop.
            File parent = candidate.getParentFile();
            if (parent != null && parent.isDirectory() && candidate.mkdirs()) {
                if (candidate.canWrite()) {
                    return candidate;
                }
            }
        }
        // Reached when no candidate could be used or created. The last candidate (the app-specific
        // folder if it was added) is returned even though it may not exist or be writable, so
        // callers still get a non-null File.
        return candidates.get(candidates.size() - 1);
    }

    /**
     * Returns the cached rules when there are any. Otherwise it parses the JSON that saveRules
     * stored; a missing value, a null context or any thrown error ends with defaultRules. Whatever
     * is chosen is cached, so defaults chosen for a null context stay until saveRules replaces
     * them.
     */
    public static synchronized NoteCatalog loadRules(Context context) {
        NoteCatalog cached = cachedRules;
        if (cached != null) {
            return cached;
        }
        NoteCatalog rules = null;
        try {
            String stored;
            if (context == null) {
                stored = null;
            } else {
                stored = context.getSharedPreferences("scoring_rules", 0).getString("rules", null);
            }
            if (stored != null) {
                // Messages collected in this fresh error list are never looked at. Only a thrown
                // exception, such as malformed JSON or a missing difficulties list, falls through
                // to the defaults.
                NoteCatalog parsed = parseRulesJson(new JSONObject(stored), new ArrayList<>());
                // Marking the result applied means saveRules writes it back if it is saved again,
                // instead of removing the stored key.
                parsed.applied = true;
                rules = parsed;
            }
        } catch (Throwable error) {
            // Catching Throwable keeps a corrupt preference value from breaking rule loading; the
            // defaults take over below.
            Log.w("ScoringRules", "stored rules unreadable, using the defaults", error);
        }
        if (rules == null) {
            rules = defaultRules();
        }
        cachedRules = rules;
        return rules;
    }

    /**
     * Updates the cache first, so loadRules returns these rules at once, while the preference
     * write through apply() is asynchronous. Rules not marked applied clear the stored copy, so a
     * later process start falls back to defaultRules.
     */
    public static synchronized void saveRules(Context context, NoteCatalog rules) {
        cachedRules = rules;
        SharedPreferences.Editor editor = context.getSharedPreferences("scoring_rules", 0).edit();
        if (rules.applied) {
            editor.putString("rules", rulesToJson(rules).toString());
        } else {
            editor.remove("rules");
        }
        editor.apply();
    }

    /**
     * Loads the newer of scoring_rules.json and scoring_rules.csv from the scoring folder,
     * unless that file was already synced and <code>force</code> is false.
     */
    public static synchronized NoteCatalog syncRulesFile(Context context, boolean force) {
        // In this result, value ends up as the chosen file name, extra is the error list the
        // parsers fill, and applied reports whether new rules were stored.
        NoteCatalog result = new NoteCatalog(6);
        try {
            File folder = getScoringFolder(context);
            File jsonFile = new File(folder, RULES_FILENAME);
            File source = new File(folder, "scoring_rules.csv");
            // JSON wins when it exists and is at least as new as the CSV, so on equal timestamps
            // the JSON is used. Example: JSON modified at 1000 and CSV at 2000 picks the CSV.
            if (jsonFile.isFile() && (!source.isFile() || jsonFile.lastModified() >= source.lastModified())) {
                source = jsonFile;
            } else if (!source.isFile()) {
                source = null;
            }
            // Neither file exists: the empty result is returned with no name and no errors.
            if (source == null) {
                return result;
            }
            result.value = source.getName();
            SharedPreferences prefs = context.getSharedPreferences("scoring_rules", 0);
            long stamp = source.lastModified();
            // Skips reparsing when the file's modification time equals the one recorded after the
            // last successful sync. The stamp is only written on success, so a file with errors is
            // parsed again on every call until it is fixed, and force rereads an unchanged file.
            if (!force && stamp == prefs.getLong("synced_stamp", -1L)) {
                return result;
            }
            // readTextFile throws for files over 256 KB; the catch at the end turns that into an
            // error message in the result.
            String text = readTextFile(source);
            List errors = (List) result.extra;
            NoteCatalog rules;
            if (source == jsonFile) {
                rules = parseRulesJson(new JSONObject(text), errors);
            } else {
                // The CSV carries no verdict thresholds, so the currently loaded rules are passed
                // as the base they are taken from.
                rules = parseRulesCsv(text, loadRules(context), errors);
            }
            // Any single problem rejects the whole file: nothing is saved, the previous rules stay
            // active, and the messages stay in the result for display.
            if (!errors.isEmpty()) {
                Logger.log(context, "scoring rules: " + source.getName() + " not applied: " + errors);
                return result;
            }
            // The rules are stored before the stamp is written, so the stamp only ever marks a
            // file whose rules were saved.
            rules.applied = true;
            saveRules(context, rules);
            prefs.edit().putLong("synced_stamp", stamp).apply();
            result.applied = true;
            Logger.log(context, "scoring rules: applied " + source.getName() + " ("
                    + ((List) rules.value).size() + " difficulties)");
        } catch (Throwable error) {
            ((List) result.extra).add("The file could not be read: " + error.getMessage());
        }
        return result;
    }

    /**
     * Header and row cells follow ruleColumns order, so parseRulesCsv can read the export back.
     * Points come from slots 1 to 5 (perfect through miss); slot 0 is not written. Percent-mode
     * floats pass through roundTwoDecimals so the cells show short decimals.
     */
    public static String rulesToCsv(NoteCatalog rules) {
        StringBuilder b = new StringBuilder();
        b.append("# MivoTro scoring rules, one row per difficulty, easiest first. See HOW_TO_CUSTOMIZE.txt.\n");
        b.append("# Lines starting with # are notes. The verdict thresholds are only in scoring_rules.json.\n");
        for (int i = 0; i < ruleColumns.length; i++) {
            b.append(i > 0 ? "," : "").append(ruleColumns[i]);
        }
        b.append("\n");
        for (NoteItem d : (List<NoteItem>) rules.value) {
            String name = d.name;
            // A name holding a comma, semicolon, tab or quote is quoted, with inner quotes doubled:
            // A"B,C becomes "A""B,C".
            if (name.indexOf(',') >= 0 || name.indexOf(';') >= 0 || name.indexOf('\t') >= 0
                    || name.indexOf('"') >= 0) {
                name = "\"" + name.replace("\"", "\"\"") + "\"";
            }
            // Only the name may need quoting; every other cell is a number and can't contain a
            // separator. The built-in MEDIUM level becomes
            // MEDIUM,75,90,50,100,1000,50,100,70,45,20,-25,0.15,0.4,1.0.
            b.append(name).append(',')
                    .append(d.toleranceCents).append(',')
                    .append(d.timingMs).append(',')
                    .append(d.clearPercent).append(',')
                    .append(d.gridCents).append(',')
                    .append(d.startPoints).append(',')
                    .append(d.floorPercent).append(',')
                    .append(d.points[1]).append(',')
                    .append(d.points[2]).append(',')
                    .append(d.points[3]).append(',')
                    .append(d.points[4]).append(',')
                    .append(d.points[5]).append(',')
                    .append(roundTwoDecimals(d.singingCredit)).append(',')
                    .append(roundTwoDecimals(d.noteWeight)).append(',')
                    .append(roundTwoDecimals(d.curve)).append('\n');
        }
        return b.toString();
    }

    /**
     * Builds the structure parseRulesJson reads: a verdicts object from the thresholds held in
     * rules.extra, and one entry per difficulty with nested points and percent_mode objects. A
     * JSONException from put is wrapped as IllegalStateException, so callers need not handle a
     * checked exception.
     */
    public static JSONObject rulesToJson(NoteCatalog rules) {
        try {
            JSONObject root = new JSONObject();
            // _help and version are written for people reading the file; parseRulesJson ignores
            // both keys.
            root.put("_help",
                    "MivoTro scoring rules. Edit the values, save, then in MivoTro open Settings > Scoring > Scoring Rules File > Sync now. See HOW_TO_CUSTOMIZE.txt in this folder.");
            root.put("version", 1);
            VerdictThresholds thresholds = (VerdictThresholds) rules.extra;
            JSONObject verdicts = new JSONObject();
            verdicts.put("perfect_on_pitch_percent", thresholds.perfectOnPitchPercent);
            verdicts.put("perfect_max_error_percent", thresholds.perfectMaxErrorPercent);
            verdicts.put("excellent_on_pitch_percent", thresholds.excellentOnPitchPercent);
            verdicts.put("excellent_max_error_percent", thresholds.excellentMaxErrorPercent);
            verdicts.put("great_above_clear_percent", thresholds.greatAboveClearPercent);
            root.put("verdicts", verdicts);
            JSONArray difficulties = new JSONArray();
            for (NoteItem d : (List<NoteItem>) rules.value) {
                JSONObject entry = new JSONObject();
                entry.put("name", d.name);
                entry.put("tolerance_cents", d.toleranceCents);
                entry.put("timing_ms", d.timingMs);
                entry.put("clear_percent", d.clearPercent);
                entry.put("grid_cents", d.gridCents);
                entry.put("start_points", d.startPoints);
                entry.put("floor_percent", d.floorPercent);
                JSONObject points = new JSONObject();
                points.put("perfect", d.points[1]);
                points.put("excellent", d.points[2]);
                points.put("great", d.points[3]);
                points.put("good", d.points[4]);
                points.put("miss", d.points[5]);
                entry.put("points", points);
                JSONObject percentMode = new JSONObject();
                percentMode.put("singing_credit", roundTwoDecimals(d.singingCredit));
                percentMode.put("note_weight", roundTwoDecimals(d.noteWeight));
                percentMode.put("curve", roundTwoDecimals(d.curve));
                entry.put("percent_mode", percentMode);
                difficulties.put(entry);
            }
            root.put("difficulties", difficulties);
            return root;
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Rounds the float times 100 and returns a double, so the JSON and CSV show short decimals:
     * 0.35f widened to double is 0.3499999940395355, but 0.35f * 100 rounds to 35 and 35 / 100.0
     * gives 0.35. Halves round up, so 0.125f gives 0.13.
     */
    public static double roundTwoDecimals(float value) {
        return Math.round(value * 100.0F) / 100.0;
    }

    /**
     * The shipped defaults (also used when no stored rules can be read): one entry per named difficulty.
     */
    public static NoteCatalog defaultRules() {
        // A fresh catalog is built on every call, so a caller may change the result without
        // affecting anyone else's copy. The five rows run from easiest to hardest, which is the
        // order pickDifficultyForRank maps ranks onto.
        NoteCatalog c = new NoteCatalog(5);
        //                    name        tol  time clear grid start perf exc  great good miss credit weight curve
        ((List) c.value).add(createDifficulty("CASUAL", 150, 200, 25, 300, 500, 60, 45, 30, 15, -5, 0.20f, 0.30f, 0.90f));
        ((List) c.value).add(createDifficulty("EASY", 110, 150, 35, 200, 1000, 80, 60, 40, 20, -15, 0.20f, 0.35f, 0.95f));
        ((List) c.value).add(createDifficulty("MEDIUM", 75, 90, 50, 100, 1000, 100, 70, 45, 20, -25, 0.15f, 0.40f, 1.00f));
        ((List) c.value).add(createDifficulty("HARD", 45, 50, 65, 100, 1500, 130, 90, 50, 15, -40, 0.10f, 0.50f, 1.25f));
        ((List) c.value).add(createDifficulty("PITCH PERFECT", 25, 35, 80, 50, 1500, 160, 100, 50, 10, -60, 0.05f, 0.60f, 1.50f));
        return c;
    }

    /**
     * Positional builder for one difficulty. The points array keeps slot 0 at 0 and puts perfect
     * through miss in slots 1 to 5, the layout every reader and writer in this class uses;
     * floorPercent is always 50 for entries made this way.
     */
    public static NoteItem createDifficulty(String name, int toleranceCents, int timingMs, int clearPercent,
                                            int gridCents, int startPoints, int perfect, int excellent, int great,
                                            int good, int miss, float singingCredit, float noteWeight, float curve) {
        NoteItem d = new NoteItem();
        d.name = name;
        d.toleranceCents = toleranceCents;
        d.timingMs = timingMs;
        d.clearPercent = clearPercent;
        d.gridCents = gridCents;
        d.startPoints = startPoints;
        d.floorPercent = 50;
        d.points = new int[]{0, perfect, excellent, great, good, miss};
        d.singingCredit = singingCredit;
        d.noteWeight = noteWeight;
        d.curve = curve;
        return d;
    }

    /**
     * Parses the JSON form without stopping at the first problem: each bad or missing value adds a
     * message to errors and parsing continues, so one sync can report every mistake. The returned
     * catalog is filled either way, and the caller decides by whether errors is empty.
     */
    public static NoteCatalog parseRulesJson(JSONObject root, List errors) {
        NoteCatalog c = new NoteCatalog(5);
        // Without a verdicts object the thresholds stay as the new catalog made them. Inside it,
        // each key is optional and falls back to the documented defaults 90, 40, 80, 70 and 20.
        JSONObject verdicts = root.optJSONObject("verdicts");
        if (verdicts != null) {
            VerdictThresholds thresholds = (VerdictThresholds) c.extra;
            thresholds.perfectOnPitchPercent = readIntRule(verdicts, "verdicts.perfect_on_pitch_percent",
                    "perfect_on_pitch_percent", 90, 1, 100, errors);
            thresholds.perfectMaxErrorPercent = readIntRule(verdicts, "verdicts.perfect_max_error_percent",
                    "perfect_max_error_percent", 40, 1, 100, errors);
            thresholds.excellentOnPitchPercent = readIntRule(verdicts, "verdicts.excellent_on_pitch_percent",
                    "excellent_on_pitch_percent", 80, 1, 100, errors);
            thresholds.excellentMaxErrorPercent = readIntRule(verdicts, "verdicts.excellent_max_error_percent",
                    "excellent_max_error_percent", 70, 1, 100, errors);
            thresholds.greatAboveClearPercent = readIntRule(verdicts, "verdicts.great_above_clear_percent",
                    "great_above_clear_percent", 20, 0, 99, errors);
        }
        // difficulties is the only required top-level key; without it the catalog comes back empty
        // with a single error.
        JSONArray arr = root.optJSONArray("difficulties");
        if (arr == null) {
            errors.add("\"difficulties\" is missing or is not a list [ ... ]");
            return c;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            String p = "difficulty " + (i + 1);
            if (o == null) {
                errors.add(p + " is not an object { ... }");
                continue;
            }
            NoteItem d = new NoteItem();
            // Names are trimmed and upper-cased, so ' easy ' and 'EASY' count as the same level in
            // the duplicate check. Once a name is known, it replaces 'difficulty N' as the label
            // in messages.
            d.name = o.optString("name", "").trim().toUpperCase(Locale.US);
            if (d.name.length() > 0) {
                p = d.name;
            }
            // A fallback of -1 makes the key required. grid_cents and floor_percent are optional,
            // with fallbacks of 100 and 50.
            d.toleranceCents = readIntRule(o, p + ".tolerance_cents", "tolerance_cents", -1, 5, 600, errors);
            d.timingMs = readIntRule(o, p + ".timing_ms", "timing_ms", -1, 0, 1000, errors);
            d.clearPercent = readIntRule(o, p + ".clear_percent", "clear_percent", -1, 1, 100, errors);
            d.gridCents = readIntRule(o, p + ".grid_cents", "grid_cents", 100, 25, 1200, errors);
            d.startPoints = readIntRule(o, p + ".start_points", "start_points", -1, 0, 1000000, errors);
            d.floorPercent = readIntRule(o, p + ".floor_percent", "floor_percent", 50, 0, 100, errors);
            JSONObject points = o.optJSONObject("points");
            // Without a points object the error is recorded and the points slots keep whatever the
            // new NoteItem holds.
            if (points == null) {
                errors.add(p + ": \"points\" is missing");
            } else {
                d.points[1] = readIntRule(points,
                        p + ".points.perfect", "perfect", -1, -10000, 10000, errors);
                d.points[2] = readIntRule(points,
                        p + ".points.excellent", "excellent", -1, -10000, 10000, errors);
                d.points[3] = readIntRule(points,
                        p + ".points.great", "great", -1, -10000, 10000, errors);
                d.points[4] = readIntRule(points,
                        p + ".points.good", "good", -1, -10000, 10000, errors);
                d.points[5] = readIntRule(points,
                        p + ".points.miss", "miss", -1, -10000, 10000, errors);
            }
            JSONObject pm = o.optJSONObject("percent_mode");
            // Percent-mode values missing from the file are borrowed from the built-in level at
            // the same relative rank; for example, entry 2 of 3 borrows from MEDIUM. The rank
            // counts every array element, including ones rejected as non-objects.
            NoteItem def = pickDifficultyForRank(i, arr.length());
            d.singingCredit = (pm == null) ? def.singingCredit
                    : readFloatOption(pm, p + ".percent_mode.singing_credit",
                    "singing_credit", def.singingCredit, 0.0f, 1.0f, errors);
            d.noteWeight = (pm == null) ? def.noteWeight
                    : readFloatOption(pm, p + ".percent_mode.note_weight",
                    "note_weight", def.noteWeight, 0.0f, 1.0f, errors);
            d.curve = (pm == null) ? def.curve
                    : readFloatOption(pm, p + ".percent_mode.curve",
                    "curve", def.curve, 0.2f, 5.0f, errors);
            // Per-entry checks (name length, miss sign) run after the field checks, so their
            // messages come after the field messages. The entry is added to the list even when it
            // is invalid.
            validateDifficulty(d, p, errors);
            ((List) c.value).add(d);
        }
        // The cross-entry checks (count and duplicate names) need the full list, so they run last.
        validateDifficulties(c, errors);
        return c;
    }

    /**
     * Parses the CSV form: the first row that is not a comment is the header, and each later row
     * is one difficulty. Columns are found by header name, ignoring case, so their order in the
     * file is free. Values get the same ranges as in the JSON parser, and errors are collected,
     * not thrown.
     */
    public static NoteCatalog parseRulesCsv(String text, NoteCatalog base, List errors) {
        NoteCatalog c = new NoteCatalog(5);
        // The CSV has no verdict columns, so the thresholds object of base is reused as is; it is
        // the same object, not a copy.
        c.extra = (VerdictThresholds) base.extra;
        // Removing CR accepts Windows line endings. Splitting keeps lines numbered as in the file,
        // which the messages use as index + 1.
        String[] lines = text.replace("\r", "").split("\n");
        int[] columns = null;
        for (int index = 0; index < lines.length; index++) {
            String trimmed = lines[index].trim();
            // Blank lines and lines starting with # are skipped, both before and after the header.
            if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                continue;
            }
            ArrayList<String> fields = new ArrayList<>();
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            // A small state machine splits one line. Outside quotes, a comma, semicolon or tab
            // ends a field, so files saved with any of these separators work. Inside quotes, a
            // doubled quote is one literal quote. Example: "A""B,C";150 gives the fields A"B,C and
            // 150.
            for (int at = 0; at < trimmed.length(); at++) {
                char ch = trimmed.charAt(at);
                if (quoted) {
                    if (ch == '"') {
                        if (at + 1 < trimmed.length() && trimmed.charAt(at + 1) == '"') {
                            value.append('"');
                            at++;
                        } else {
                            quoted = false;
                        }
                    } else {
                        value.append(ch);
                    }
                } else if (ch == '"') {
                    quoted = true;
                } else if (ch == ',' || ch == ';' || ch == '\t') {
                    fields.add(value.toString());
                    value.setLength(0);
                } else {
                    value.append(ch);
                }
            }
            // The last field has no separator after it, so it is added here; a line that ends in a
            // separator gets an empty last field.
            fields.add(value.toString());
            String[] row = fields.toArray(new String[0]);
            // The first row read is taken as the header. For each known column the last matching
            // header cell wins, and -1 marks an absent column.
            if (columns == null) {
                columns = new int[ruleColumns.length];
                for (int i = 0; i < ruleColumns.length; i++) {
                    columns[i] = -1;
                    for (int j = 0; j < row.length; j++) {
                        if (row[j].trim().equalsIgnoreCase(ruleColumns[i])) {
                            columns[i] = j;
                        }
                    }
                    // The last three (percent mode) columns are optional.
                    if (columns[i] < 0 && i < ruleColumns.length - 3) {
                        errors.add("Line " + (index + 1) + ": column \""
                                + ruleColumns[i] + "\" is missing from the header");
                    }
                }
                // A header missing any required column ends the parse at once, since no row could
                // be read correctly.
                if (!errors.isEmpty()) {
                    return c;
                }
                // The header row itself creates no difficulty.
                continue;
            }
            String p = "Line " + (index + 1);
            NoteItem d = new NoteItem();
            int nameCol = columns[0];
            // A missing name column or a row too short to reach it gives an empty name, which
            // validateDifficulty then reports.
            d.name = (nameCol >= 0 && nameCol < row.length
                    ? row[nameCol].trim() : "").toUpperCase(Locale.US);
            if (d.name.length() > 0) {
                p = p + " (" + d.name + ")";
            }
            // parseIntRule accepts decimals and rounds them, so '74.6' becomes 75; an empty or
            // missing cell becomes a 'not a number' error.
            d.toleranceCents = parseIntRule(row, columns[1], p, "tolerance_cents", 5, 600, errors);
            d.timingMs = parseIntRule(row, columns[2], p, "timing_ms", 0, 1000, errors);
            d.clearPercent = parseIntRule(row, columns[3], p, "clear_percent", 1, 100, errors);
            d.gridCents = parseIntRule(row, columns[4], p, "grid_cents", 25, 1200, errors);
            d.startPoints = parseIntRule(row, columns[5], p, "start_points", 0, 1000000, errors);
            d.floorPercent = parseIntRule(row, columns[6], p, "floor_percent", 0, 100, errors);
            d.points[1] = parseIntRule(row, columns[7], p, "perfect", -10000, 10000, errors);
            d.points[2] = parseIntRule(row, columns[8], p, "excellent", -10000, 10000, errors);
            d.points[3] = parseIntRule(row, columns[9], p, "great", -10000, 10000, errors);
            d.points[4] = parseIntRule(row, columns[10], p, "good", -10000, 10000, errors);
            d.points[5] = parseIntRule(row, columns[11], p, "miss", -10000, 10000, errors);
            // The rank is the number of rows read so far and the total is fixed at 5, so row 1
            // borrows CASUAL values, row 3 MEDIUM, and every row past the fifth borrows PITCH
            // PERFECT.
            NoteItem def = pickDifficultyForRank(((List) c.value).size(), 5);
            // Percent-mode columns are optional for the whole file: when the header lacks one,
            // every row takes the borrowed value instead.
            d.singingCredit = columns[12] < 0 ? def.singingCredit
                    : parseFloatRule(row, columns[12], p, "singing_credit", 0.0f, 1.0f, errors);
            d.noteWeight = columns[13] < 0 ? def.noteWeight
                    : parseFloatRule(row, columns[13], p, "note_weight", 0.0f, 1.0f, errors);
            d.curve = columns[14] < 0 ? def.curve
                    : parseFloatRule(row, columns[14], p, "curve", 0.2f, 5.0f, errors);
            validateDifficulty(d, p, errors);
            ((List) c.value).add(d);
        }
        // A file holding only blank lines and comments never sets columns. It is reported here,
        // and validateDifficulties adds the count error for zero rows.
        if (columns == null) {
            errors.add("The CSV has no header row");
        }
        validateDifficulties(c, errors);
        return c;
    }

    public static void validateDifficulty(NoteItem d, String p, List errors) {
        if (d.name.length() == 0) {
            errors.add(p + ": the name is empty");
        } else if (d.name.length() > 16) {
            errors.add(p + ": the name is longer than 16 letters");
        }
        if (d.points[5] > 0) {
            errors.add(p + ": miss must be 0 or less");
        }
    }

    /**
     * Requires 2 to 8 entries with unique names. The pairwise loop reports every equal pair, so
     * three entries named EASY produce three duplicate messages.
     */
    public static void validateDifficulties(NoteCatalog c, List errors) {
        List<NoteItem> difficulties = (List<NoteItem>) c.value;
        if (difficulties.size() < 2 || difficulties.size() > 8) {
            errors.add("There must be 2 to 8 difficulties; the file has "
                    + difficulties.size());
        }
        for (int i = 0; i < difficulties.size(); i++) {
            for (int j = i + 1; j < difficulties.size(); j++) {
                if (difficulties.get(i).name.equals(difficulties.get(j).name)) {
                    errors.add("Two difficulties are named "
                            + difficulties.get(i).name);
                }
            }
        }
    }

    /**
     * Reads one integer from a JSON object. A missing key returns the fallback, unless the
     * fallback is -1, which marks the key as required, records an error and returns lo. A
     * non-numeric value such as the string "90" is an error. An out-of-range value is still
     * returned after its error is recorded.
     */
    public static int readIntRule(JSONObject object, String p, String key,
                                  int fallback, int lo, int hi, List errors) {
        if (!object.has(key)) {
            if (fallback != -1) {
                return fallback;
            }
            errors.add(p + " is missing");
            return lo;
        }
        Object raw = object.opt(key);
        if (!(raw instanceof Number)) {
            errors.add(p + " must be a number, not \"" + raw + "\"");
            return lo;
        }
        // Math.round on the double rounds half up before the int cast, so 12.5 becomes 13 and -2.5
        // becomes -2.
        int value = (int) Math.round(((Number) raw).doubleValue());
        if (value < lo || value > hi) {
            errors.add(p + " " + value + " is outside " + lo + " to " + hi);
        }
        return value;
    }

    /**
     * Works like readIntRule for floats, but every key is optional: a missing key returns the
     * fallback with no error, and a non-number records an error and returns the fallback rather
     * than lo.
     */
    public static float readFloatOption(JSONObject object, String p, String key,
                                        float fallback, float lo, float hi, List errors) {
        if (!object.has(key)) {
            return fallback;
        }
        Object raw = object.opt(key);
        if (!(raw instanceof Number)) {
            errors.add(p + " must be a number, not \"" + raw + "\"");
            return fallback;
        }
        float value = ((Number) raw).floatValue();
        if (value < lo || value > hi) {
            errors.add(p + " " + value + " is outside " + lo + " to " + hi);
        }
        return value;
    }

    /**
     * Reads one float cell from a CSV row. A column of -1 or one beyond the row's end gives an
     * empty cell, which Float.parseFloat rejects, so the error says 'is not a number' and lo is
     * returned.
     */
    public static float parseFloatRule(String[] row, int column, String p,
                                       String key, float lo, float hi, List errors) {
        String text = column >= 0 && column < row.length ? row[column].trim() : "";
        try {
            float value = Float.parseFloat(text);
            if (value < lo || value > hi) {
                errors.add(p + ": " + key + " " + text + " is outside " + lo + " to " + hi);
            }
            return value;
        } catch (NumberFormatException error) {
            errors.add(p + ": " + key + " \"" + text + "\" is not a number");
            return lo;
        }
    }

    /**
     * Parses through Double, so cells such as '150.0' or '1e3' are accepted, then rounds to the
     * nearest integer. Out-of-range values are returned together with an error; unparseable or
     * empty cells return lo.
     */
    public static int parseIntRule(String[] row, int column, String p, String key,
                                   int lo, int hi, List errors) {
        String text = column >= 0 && column < row.length ? row[column].trim() : "";
        try {
            int value = (int) Math.round(Double.parseDouble(text));
            if (value < lo || value > hi) {
                errors.add(p + ": " + key + " " + value + " is outside " + lo + " to " + hi);
            }
            return value;
        } catch (NumberFormatException error) {
            errors.add(p + ": " + key + " \"" + text + "\" is not a number");
            return lo;
        }
    }

    // Maps a difficulty's rank onto the built-in scale to borrow its percent-mode values.
    public static NoteItem pickDifficultyForRank(int rank, int total) {
        // The built-in scale is rebuilt on each call, so nothing here can alter a shared copy.
        List<NoteItem> scale = (List<NoteItem>) defaultRules().value;
        // Spreads ranks evenly over the scale as rank * 4 / (total - 1), rounded. With total 2,
        // rank 0 maps to CASUAL and rank 1 to PITCH PERFECT; with total 3, rank 1 maps to MEDIUM.
        // A total of 0 or 1 always picks index 2, MEDIUM.
        int at = total <= 1 ? 2 : Math.round(rank * (scale.size() - 1) / (float) (total - 1));
        // Clamping covers ranks beyond total - 1, which parseRulesCsv passes when a file has more
        // than five rows.
        return scale.get(Math.max(0, Math.min(scale.size() - 1, at)));
    }

    /**
     * Builds the help text stored next to the rule files, with their full paths in this folder.
     * The ranges, defaults and column order it describes match the parsers above, and the KIDS
     * example row lists 15 values in ruleColumns order that pass every range check, so a changed
     * range or column needs the same change here.
     */
    public static String getCustomizeHelpText(File folder) {
        return "MIVOTRO SCORING RULES - HOW TO CUSTOMIZE\n"
                + "=========================================\n"
                + "\n"
                + "This folder holds the rules MivoTro uses to judge your singing:\n"
                + "  " + new File(folder, RULES_FILENAME) + "\n"
                + "  " + new File(folder, "scoring_rules.csv") + "\n"
                + "\n"
                + "Edit ONE of the two files (the CSV opens in Excel or Google Sheets; the JSON in any text\n"
                + "editor). Then in MivoTro: Settings > Scoring > Scoring Rules File > Sync now.\n"
                + "MivoTro also syncs by itself when you open Settings or start a song.\n"
                + "If a value is wrong, MivoTro keeps the old rules and tells you which value to fix.\n"
                + "\n"
                + "QUICK START\n"
                + "-----------\n"
                + "1. Settings > Scoring > Scoring Rules File > Export. This writes the files here.\n"
                + "2. Copy them to a PC or edit them on the box with a file manager.\n"
                + "3. Change the numbers, save, copy back to this folder.\n"
                + "4. Settings > Scoring > Scoring Rules File > Sync now.\n"
                + "5. To undo everything: Scoring Rules File > Restore defaults.\n"
                + "\n"
                + "ONE ROW (OR ENTRY) = ONE DIFFICULTY\n"
                + "-----------------------------------\n"
                + "List 2 to 8 difficulties, easiest first. The names appear in Scoring Difficulty.\n"
                + "\n"
                + "name              Shown in the menus, up to 16 letters. Example: CASUAL\n"
                + "tolerance_cents   How close to the note counts as on pitch. 100 cents = 1 semitone\n"
                + "                  (one piano key). Bigger = easier. The note bars on screen are drawn\n"
                + "                  exactly this thick. Allowed: 5 to 600.\n"
                + "timing_ms         How early or late (milliseconds) you may sing a note and still get it.\n"
                + "                  Bigger = easier. Allowed: 0 to 1000.\n"
                + "clear_percent     How much of a note must be on pitch to clear it (GOOD or better).\n"
                + "                  Smaller = easier. Allowed: 1 to 100.\n"
                + "grid_cents        Spacing of the pitch grid lines. 100 = a line per semitone,\n"
                + "                  300 = every third semitone (calmer look), 50 = quarter tones (fine).\n"
                + "                  Allowed: 25 to 1200.\n"
                + "\n"
                + "SCORE MODE (POINTS)\n"
                + "start_points      Points at the start of every song. Allowed: 0 to 1000000.\n"
                + "perfect, excellent, great, good\n"
                + "                  Points added per note with that verdict.\n"
                + "miss              Points taken per missed note: write it as a negative number (-25),\n"
                + "                  or 0 for no penalty.\n"
                + "floor_percent     Misses never take you below this share of start_points.\n"
                + "                  50 with start_points 1000 = never below 500. 0 = can reach zero.\n"
                + "\n"
                + "PERCENT MODE (50 TO 100) - optional\n"
                + "singing_credit    Credit (0 to 1) for singing at all, even off pitch.\n"
                + "note_weight       How much cleared notes count (0 to 1); the rest is time on pitch.\n"
                + "curve             Above 1 makes high scores harder to reach; below 1 easier.\n"
                + "\n"
                + "VERDICTS (JSON only, same for every difficulty)\n"
                + "-----------------------------------------------\n"
                + "perfect_on_pitch_percent / perfect_max_error_percent\n"
                + "   PERFECT needs this share of the note on pitch, and an average distance from the note\n"
                + "   within this share of the tolerance. Defaults 90 and 40.\n"
                + "excellent_on_pitch_percent / excellent_max_error_percent   Defaults 80 and 70.\n"
                + "great_above_clear_percent   GREAT needs clear_percent plus this. Default 20.\n"
                + "\n"
                + "EXAMPLE: A KIDS LEVEL\n"
                + "---------------------\n"
                + "Add a row to the CSV:\n"
                + "KIDS,200,250,20,300,500,80,50,40,30,20,0,0.3,0.25,0.8\n"
                + "Wide tolerance (2 semitones), no penalty for misses, never below 80% of the start.\n"
                + "\n"
                + "TIPS\n"
                + "----\n"
                + "- Keep a copy of the exported files before you edit them.\n"
                + "- In Excel, save as \"CSV UTF-8 (Comma delimited)\".\n"
                + "- Rankings keep the difficulty name of each result. Renaming a level does not change old ones.\n";
    }

    // Deletes plain files below the target; directories themselves are kept.
    public static boolean deleteRecursively(File target) {
        // Returns false when a directory can't be listed (listFiles gives null) or when any nested
        // call returned false. The recursion carries on past a failure, so every reachable file is
        // still tried.
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children == null) {
                return false;
            }
            boolean ok = true;
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    ok = false;
                }
            }
            return ok;
        }
        // Also reached for paths that don't exist, since isDirectory is false for them; those
        // return true.
        target.delete();
        return true;
    }

    /**
     * Shows a gain percent as a multiplier, whole factors without decimals and others with two.
     * Examples: 200 gives '2x (200%)', 150 gives '1.50x (150%)', 25 gives '0.25x (25%)'. Locale.US
     * keeps a period as the decimal mark.
     */
    public static String formatGain(int percent) {
        float factor = percent / 100.0f;
        int whole = (int) factor;
        String text = (factor == (float) whole)
                ? String.valueOf(whole) : String.format(Locale.US, "%.2f", factor);
        return text + "x (" + percent + "%)";
    }

    /**
     * Reads the preference and, as a side effect, refreshes the static externalMixer flag, so code
     * without a Context can read that flag; it is only as fresh as the last call here.
     */
    public static boolean isExternalMixerEnabled(Context context) {
        boolean on = context.getSharedPreferences("mic_settings",
                0).getBoolean("mic_external_mixer", false);
        externalMixer = on;
        return on;
    }

    public static boolean isMicDebugEnabled(Context context) {
        return context.getSharedPreferences(
                "mic_settings", Context.MODE_PRIVATE).getBoolean("mic_debug", false);
    }

    /**
     * Returns the gain as a multiplier, so 150 percent gives 1.5. The cached percent is used when
     * set; otherwise it is loaded once and cached. With no cache and a null context it returns 1.0
     * without caching, so a later call that has a Context still loads the saved value.
     */
    public static float getMicGainRatio(Context context) {
        int percent = cachedMicGain;
        if (percent < 0) {
            if (context == null) {
                return 1.0f;
            }
            percent = getMicInputGain(context);
            cachedMicGain = percent;
        }
        return percent / 100.0f;
    }

    /**
     * Clamps the stored percent to 25 to 1600 (0.25x to 16x), so an out-of-range stored value is
     * never returned; the default of 100 means unity gain.
     */
    public static int getMicInputGain(Context context) {
        int saved = context.getSharedPreferences("mic_settings",
                0).getInt("mic_input_gain", 100);
        return Math.max(25, Math.min(1600, saved));
    }

    /**
     * Stores the clamped value and updates the cache in the same call, so getMicGainRatio sees the
     * change without rereading preferences. Example: 2000 is stored and cached as 1600.
     */
    public static void setMicInputGain(Context context, int percent) {
        int clamped = Math.max(25, Math.min(1600, percent));
        Utils.putIntPref(context, "mic_settings", 0, "mic_input_gain", clamped);
        cachedMicGain = clamped;
    }

    /**
     * An empty string means no device was chosen, which findSelectedDevice treats as 'use a USB
     * input if there is one'.
     */
    public static String getMicInputKey(Context context) {
        return context.getSharedPreferences("mic_settings", 0)
                .getString("mic_input_key", "");
    }

    /**
     * Defaults to MediaRecorder.AudioSource.MIC; a stored value is returned without any range
     * check.
     */
    public static int getMicAudioSource(Context context) {
        return context.getSharedPreferences(
                "mic_settings", Context.MODE_PRIVATE).getInt(
                "mic_audio_source", android.media.MediaRecorder.AudioSource.MIC);
    }

    /**
     * Valid modes are 0, 1 and 2; any other stored value falls back to 0, the default.
     */
    public static int getMicCaptureMode(Context context) {
        int mode = context.getSharedPreferences(
                "mic_settings", Context.MODE_PRIVATE).getInt("mic_capture_mode", 0);
        if (mode < 0 || mode > 2) {
            return 0;
        }
        return mode;
    }

    /**
     * With a saved key, only that exact device is returned, or null if it isn't connected; there
     * is no USB fallback in that case. With no key, the first USB device or USB headset input is
     * returned, or null.
     */
    public static AudioDeviceInfo findSelectedDevice(Context context,
                                                     AudioManager audioManager) {
        String key = getMicInputKey(context);
        if (key.length() > 0) {
            return findDeviceByKey(audioManager, key);
        }
        return findUsbDevice(audioManager);
    }

    /**
     * Keys have the form '<device type number>|<product name>' and must match exactly, so a device
     * reporting another product name won't match. If two inputs share type and name, the first one
     * listed wins.
     */
    public static AudioDeviceInfo findDeviceByKey(AudioManager audioManager,
                                                  String key) {
        if (key.length() == 0) {
            return null;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo device : devices) {
            if ((device.getType() + "|" + device.getProductName()).equals(key)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the first input, in the order AudioManager lists them, whose type is a USB device or
     * USB headset; other USB types such as accessories are never picked.
     */
    public static AudioDeviceInfo findUsbDevice(AudioManager audioManager) {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                    || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return device;
            }
        }
        return null;
    }

    /**
     * Produces a label of the form 'USB_DEVICE - <product name>'; types without a name appear as
     * 'TYPE_<number>'.
     */
    public static String describeAudioDevice(AudioDeviceInfo device) {
        StringBuilder label = new StringBuilder();
        label.append(audioDeviceTypeName(device.getType())).append(" - ");
        label.append((Object) device.getProductName());
        return label.toString();
    }

    /**
     * Maps input device types to readable names. Any type not listed falls through to TYPE_ plus
     * its number, so unlisted platform types still get a distinct label.
     */
    private static String audioDeviceTypeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "BUILTIN_EARPIECE";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "BLUETOOTH_SCO";
            case AudioDeviceInfo.TYPE_HDMI:
                return "HDMI";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "BUILTIN_MIC";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "USB_HEADSET";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "WIRED_HEADSET";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "WIRED_HEADPHONES";
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "LINE_ANALOG";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "USB_DEVICE";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "USB_ACCESSORY";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "TELEPHONY";
            case AudioDeviceInfo.TYPE_AUX_LINE:
                return "AUX_LINE";
            default:
                return "TYPE_" + type;
        }
    }

    /**
     * Maps MediaRecorder audio sources to readable names; any other value becomes SOURCE_ plus its
     * number.
     */
    public static String audioSourceName(int source) {
        switch (source) {
            case android.media.MediaRecorder.AudioSource.MIC:
                return "MIC";
            case android.media.MediaRecorder.AudioSource.CAMCORDER:
                return "CAMCORDER";
            case android.media.MediaRecorder.AudioSource.DEFAULT:
                return "DEFAULT";
            case android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                return "VOICE_COMMUNICATION";
            case android.media.MediaRecorder.AudioSource.VOICE_RECOGNITION:
                return "VOICE_RECOGNITION";
            case android.media.MediaRecorder.AudioSource.UNPROCESSED:
                return "UNPROCESSED";
            default:
                return "SOURCE_" + source;
        }
    }

    // CIE Lab companding function f(t).
    public static double labForward(double t) {
        // Above the threshold the cube root is used, below it a linear segment that meets the cube
        // root at the threshold. Example: t = 1 gives 1, and t = 0 gives 16/116, which argbToLab
        // turns into L = 0.
        if (t > 0.008856451679035631) {
            return Math.pow(t, 0.3333333333333333);
        }
        return (t * 903.2962962962963 + 16.0) / 116.0;
    }

    // Inverse of labForward.
    public static double labInverse(double ft) {
        // The cube, not ft itself, is tested against the same threshold. Example: ft = 1 returns
        // 1, and ft = 16/116 returns 0 through the linear branch, which undoes labForward at
        // black.
        double cube = ft * ft * ft;
        if (cube > 0.008856451679035631) {
            return cube;
        }
        return (ft * 116.0 - 16.0) / 903.2962962962963;
    }

    /**
     * Converts a packed color to Lab: each 8-bit channel is linearized to 0..100, turned into XYZ
     * by SRGB_TO_XYZ, divided by whiteReference and companded; the alpha byte is ignored. Example:
     * 0xFFFFFFFF gives X, Y, Z = 95.047, 100, 108.883, hence L = 100, a = 0, b = 0.
     */
    public static double[] argbToLab(int argb) {
        double red = linearized(argb >> 16 & 0xff);
        double green = linearized(argb >> 8 & 0xff);
        double blue = linearized(argb & 0xff);
        double[][] matrix = SRGB_TO_XYZ;
        double x = matrix[0][0] * red + matrix[0][1] * green + matrix[0][2] * blue;
        double y = matrix[1][0] * red + matrix[1][1] * green + matrix[1][2] * blue;
        double z = matrix[2][0] * red + matrix[2][1] * green + matrix[2][2] * blue;
        double fx = labForward(x / whiteReference[0]);
        double fy = labForward(y / whiteReference[1]);
        double fz = labForward(z / whiteReference[2]);
        // L = 116 f(Y) - 16, a = 500 (f(X) - f(Y)), b = 200 (f(Y) - f(Z)); a and b are signed, and
        // 0 for both means neutral gray.
        return new double[]{116.0 * fy - 16.0, (fx - fy) * 500.0, (fy - fz) * 200.0};
    }

    // sRGB channel (0..255) to linear light scaled to 0..100.
    public static double linearized(int component) {
        // Applies the sRGB transfer curve: a linear segment below the threshold, a 2.4 power above
        // it. Example: 255 gives 100, 0 gives 0, and 128 gives about 21.59.
        double normalized = component / 255.0;
        return (normalized <= 0.040449936 ? normalized / 12.92
                : Math.pow((normalized + 0.055) / 1.055, 2.4)) * 100.0;
    }

    // Linear light (0..100) back to an sRGB channel, clamped to 0..255.
    public static int delinearized(double linear) {
        // Inverse of linearized, with the exponent 1/2.4. Rounding and then clamping keeps
        // out-of-range input valid: 21.59 gives 128, 100 gives 255, a negative value gives 0 and
        // 120 gives 255.
        double normalized = linear / 100.0;
        int component = (int) Math.round((normalized <= 0.0031308 ? normalized * 12.92
                : Math.pow(normalized, 0.4166666666666667) * 1.055 - 0.055) * 255.0);
        if (component < 0) {
            component = 0;
        } else if (component > 255) {
            component = 255;
        }
        return component;
    }

    /**
     * Computes only lightness: MathUtils.matrixMultiply gives XYZ, and only its Y element is used,
     * divided by 100 because white has Y = 100. Example: white gives 100 and black gives 0.
     */
    public static double lstarFromArgb(int argb) {
        double[] xyz = MathUtils.matrixMultiply(new double[]{linearized(argb >> 16 & 0xff),
                linearized(argb >> 8 & 0xff), linearized(argb & 0xff)}, SRGB_TO_XYZ);
        return labForward(xyz[1] / 100.0) * 116.0 - 16.0;
    }

    /**
     * Undoes the last step of lstarFromArgb: L 100 gives Y 100, L 50 gives about 18.42, and L 0
     * gives 0.
     */
    public static double yFromLstar(double lstar) {
        return labInverse((lstar + 16.0) / 116.0) * 100.0;
    }

    /**
     * Packs three channels into an opaque color. Each is masked to 8 bits, so 256 wraps to 0.
     * Example: (255, 0, 0) gives 0xFFFF0000.
     */
    public static int argb(int red, int green, int blue) {
        return (red & 0xff) << 16 | 0xff000000 | (green & 0xff) << 8 | blue & 0xff;
    }

    /**
     * Turns a hex string into bytes, two characters per byte, in either case. A trailing odd
     * character is ignored and non-hex text throws NumberFormatException. Example: '0aFF' gives
     * {10, -1}.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = i * 2;
            out[i] = (byte) Integer.parseInt(hex.substring(hi, hi + 2), 16);
        }
        return out;
    }

    public static void setIntegerIfSet(MediaFormat format, String key, int value) {
        // -1 marks an unset value
        if (value != -1) {
            format.setInteger(key, value);
        }
    }

    /**
     * Stores each byte array as csd-0, csd-1 and so on in list order; ByteBuffer.wrap shares the
     * array rather than copying it.
     */
    public static void setCodecSpecificData(MediaFormat format, List csds) {
        for (int i = 0; i < csds.size(); i++) {
            format.setByteBuffer("csd-" + i, ByteBuffer.wrap((byte[]) csds.get(i)));
        }
    }

    /**
     * Reads the 4-bit sampling frequency index. Index 15 is an escape: the rate follows as a
     * 24-bit literal, checked for enough bits first. Indices 13 and 14 have no table entry and are
     * rejected; the rest index aacSampleRates, so 3 gives 48000.
     */
    public static int readAacSampleRate(ParsableBitArray reader) throws ParserException {
        int index = reader.readBits(4);
        if (index == 15) {
            if (reader.bitsLeft() < 24) {
                throw ParserException.createForMalformedContainer("AAC header insufficient data", null);
            }
            return reader.readBits(24);
        }
        if (index >= 13) {
            throw ParserException.createForMalformedContainer("AAC header wrong Sampling Frequency Index", null);
        }
        return aacSampleRates[index];
    }

    // Parses an AudioSpecificConfig.
    public static AacConfig parseAacConfig(ParsableBitArray reader, boolean readToEnd) throws ParserException {
        // The audio object type takes 5 bits; 31 escapes to 32 plus 6 more bits, so 31 followed by
        // 000001 gives 33.
        int objectType = reader.readBits(5);
        if (objectType == 31) {
            objectType = reader.readBits(6) + 32;
        }
        int sampleRate = readAacSampleRate(reader);
        int channelConfig = reader.readBits(4);
        // The codecs string uses the object type read first, before the SBR/PS rewrite below: type
        // 2 gives 'mp4a.40.2', and an SBR stream of type 5 keeps 'mp4a.40.5'.
        String codecs = "mp4a.40." + objectType;
        if (objectType == 5 || objectType == 29) {
            // SBR / PS: the extension sample rate and the underlying object type follow.
            sampleRate = readAacSampleRate(reader);
            // For SBR/PS the reported rate is the extension rate just read, and the object type
            // checked below becomes the core type that follows it.
            objectType = reader.readBits(5);
            if (objectType == 31) {
                objectType = reader.readBits(6) + 32;
            }
            // Type 22 repeats a channel configuration here, which replaces the one read earlier.
            if (objectType == 22) {
                channelConfig = reader.readBits(4);
            }
        }
        // The rest of the config is only checked when readToEnd is set; otherwise parsing stops
        // after type, rate and channels, and unsupported object types are not rejected.
        if (readToEnd) {
            switch (objectType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    break;
                default:
                    throw ParserException.createForUnsupportedContainerFeature("Unsupported audio object type: " + objectType);
            }
            // A set frameLengthFlag only logs a warning; parsing continues.
            if (reader.readBit()) {
                androidx.media3.common.util.Log.w("AacUtil", "Unexpected frameLengthFlag = 1");
            }
            // dependsOnCoreCoder: when set, a 14-bit coreCoderDelay follows and is skipped.
            if (reader.readBit()) {
                reader.skipBits(14);
            }
            boolean extensionFlag = reader.readBit();
            // Channel configuration 0 means the layout comes from a program config element, which
            // this parser does not read; it throws an unchecked exception rather than a
            // ParserException.
            if (channelConfig == 0) {
                throw new UnsupportedOperationException();
            }
            // Types 6 and 20 carry a 3-bit layerNr, which is skipped.
            if (objectType == 6 || objectType == 20) {
                reader.skipBits(3);
            }
            // The extension block: type 22 has 16 bits of subframe and layer length, types 17, 19,
            // 20 and 23 have three resilience flags, and every type then has one extensionFlag3
            // bit.
            if (extensionFlag) {
                if (objectType == 22) {
                    reader.skipBits(16);
                }
                if (objectType == 17 || objectType == 19 || objectType == 20 || objectType == 23) {
                    reader.skipBits(3);
                }
                reader.skipBits(1);
            }
            // Error-resilient types carry a 2-bit epConfig; values 2 and 3 need error-protection
            // data that this parser does not support.
            switch (objectType) {
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    int epConfig = reader.readBits(2);
                    if (epConfig == 2 || epConfig == 3) {
                        throw ParserException.createForUnsupportedContainerFeature("Unsupported epConfig: " + epConfig);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // A table lookup: configuration 1 gives 1 channel and 7 gives 8, and an entry of -1
        // rejects the config as malformed.
        int channelCount = aacChannelConfigs[channelConfig];
        if (channelCount == -1) {
            throw ParserException.createForMalformedContainer(null, null);
        }
        return new AacConfig(sampleRate, channelCount, codecs);
    }

    /**
     * Decodes the 4-bit block size code of a FLAC frame header. Codes 2 to 5 give 576 times a
     * power of two (2 gives 576, 5 gives 4608); codes 8 to 15 give 256 times a power of two (8
     * gives 256, 15 gives 32768). Codes 6 and 7 read an 8- or 16-bit value plus one from data,
     * moving its position. Code 0 returns -1.
     */
    public static int readFlacBlockSize(int blockSizeKey, ParsableByteArray data) {
        switch (blockSizeKey) {
            case 1:
                return 192;
            case 2:
            case 3:
            case 4:
            case 5:
                // Parsed as 576 << (blockSizeKey - 2), since subtraction binds tighter than a
                // shift.
                return 576 << blockSizeKey - 2;
            case 6:
                return data.readUnsignedByte() + 1;
            case 7:
                return data.readUnsignedShort() + 1;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 256 << blockSizeKey - 8;
            default:
                return -1;
        }
    }

    // Checks a FLAC frame header against the stream info and its CRC-8.
    public static boolean checkFlacFrameHeader(ParsableByteArray data, FlacStreamMetadata info, int frameStartMarker,
                                               FlacFrameReader.SampleNumberHolder sampleNumber) {
        // The start is kept for the CRC, which covers every header byte from here up to the CRC
        // byte. The position of data moves forward as fields are read and is not restored, on
        // success or failure.
        int frameStart = data.getPosition();
        long header = data.readUnsignedInt();
        // The top 16 bits hold the sync code, a reserved bit and the blocking strategy bit, and
        // must equal the expected marker exactly; the lowest marker bit then tells fixed from
        // variable blocking.
        long marker = header >>> 16;
        if (marker != frameStartMarker) {
            return false;
        }
        boolean variableBlocking = (marker & 1L) == 1L;
        // Fields of the lower 16 bits: block size code, sample rate code, channel assignment,
        // sample size code, and a reserved bit that must be clear.
        int blockSizeKey = (int) (header >> 12 & 0xfL);
        int sampleRateKey = (int) (header >> 8 & 0xfL);
        int channelKey = (int) (header >> 4 & 0xfL);
        int bitsPerSampleKey = (int) (header >> 1 & 7L);
        boolean reservedBit = (header & 1L) == 1L;
        // Codes 0 to 7 mean key + 1 independent channels, so stereo is code 1; codes 8 to 10 are
        // stereo decorrelation modes and need exactly 2 channels; codes above 10 never match.
        boolean channelsMatch = channelKey <= 7 ? channelKey == info.channels - 1
                : channelKey <= 10 && info.channels == 2;
        // A sample size code of 0 means 'take it from the stream info' and always passes.
        if (channelsMatch && (bitsPerSampleKey == 0 || bitsPerSampleKey == info.bitsPerSampleLookupKey) && !reservedBit) {
            long number;
            try {
                // The frame or sample number uses FLAC's UTF-8-like variable-length coding; an
                // invalid sequence throws NumberFormatException, which counts as no header.
                number = data.readUtf8EncodedLong();
            } catch (NumberFormatException error) {
                return false;
            }
            // Fixed blocking stores a frame number, turned into a sample number by multiplying by
            // the maximum block size: frame 10 with 4096-sample blocks starts at sample 40960.
            // Variable blocking stores the sample number itself. The holder is written before the
            // remaining checks, so it can change even when false is returned.
            sampleNumber.sampleNumber = variableBlocking ? number : number * info.maxBlockSizeSamples;
            // Codes 6 and 7 read extra bytes here, and those come before any sample rate bytes in
            // the header, so this call must precede the rate checks.
            int blockSize = readFlacBlockSize(blockSizeKey, data);
            // A block larger than the stream's maximum block size rejects the frame.
            if (blockSize != -1 && blockSize <= info.maxBlockSizeSamples) {
                // Rate code 0 means 'from the stream info'; 1 to 11 must equal the stream's own
                // code; 12 reads kHz, 13 Hz and 14 tens of Hz; 15 is invalid. Example: code 12
                // with byte 44 means 44000 Hz.
                if (sampleRateKey != 0) {
                    if (sampleRateKey <= 11) {
                        if (sampleRateKey != info.sampleRateLookupKey) {
                            return false;
                        }
                    } else {
                        int sampleRate = info.sampleRate;
                        if (sampleRateKey == 12) {
                            if (data.readUnsignedByte() * 1000 != sampleRate) {
                                return false;
                            }
                        } else {
                            if (sampleRateKey > 14) {
                                return false;
                            }
                            int rate = data.readUnsignedShort();
                            if ((sampleRateKey == 14 ? rate * 10 : rate) != sampleRate) {
                                return false;
                            }
                        }
                    }
                }
                // The CRC-8 byte follows the last header field. end is that byte's index, so the
                // checksum runs over the header without it.
                int expectedCrc = data.readUnsignedByte();
                int end = data.getPosition() - 1;
                byte[] bytes = data.getData();
                int crc = Util.crc8(bytes, frameStart, end, 0);
                if (expectedCrc == crc) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets any cue-level text size to the unset values, then strips AbsoluteSizeSpan and
     * RelativeSizeSpan from the text, so one default size applies to the whole cue. Text without
     * spans is left as it is.
     */
    public static void removeTextSizes(Cue.Builder cue) {
        cue.setTextSize(-Float.MAX_VALUE, Integer.MIN_VALUE);
        CharSequence text = cue.getText();
        if (text instanceof Spanned) {
            // Spans can only be removed from a Spannable, so read-only Spanned text is first
            // copied into a SpannableString and set back on the builder.
            if (!(text instanceof Spannable)) {
                cue.setText(SpannableString.valueOf(text));
            }
            Spannable spannable = (Spannable) cue.getText();
            int length = spannable.length();
            for (Object span : spannable.getSpans(0, length, Object.class)) {
                if (span instanceof AbsoluteSizeSpan || span instanceof RelativeSizeSpan) {
                    spannable.removeSpan(span);
                }
            }
        }
    }

    /**
     * Turns a cue size into pixels: type 0 scales by the frame height, type 1 by the box height,
     * and type 2 is already absolute. The unset value -Float.MAX_VALUE passes through, and an
     * unknown type also returns it. Example: 0.05 of a 1080-pixel frame gives 54.
     */
    public static float resolveTextSize(int sizeType, int boxHeight, float rawSize, int frameHeight) {
        if (rawSize == -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }
        switch (sizeType) {
            case 0:
                return rawSize * frameHeight;
            case 1:
                return rawSize * boxHeight;
            case 2:
                return rawSize;
            default:
                return -Float.MAX_VALUE;
        }
    }

    /**
     * Writes the text as UTF-8, replacing any existing file; the writer is closed in finally even
     * when writing fails.
     */
    public static void writeUtf8File(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file),
                Charset.forName("UTF-8"));
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads a UTF-8 text file of at most 256 KB (262144 bytes); a bigger file throws
     * IllegalArgumentException before it is opened. Line endings become \n, with one after the
     * last line too.
     */
    public static String readTextFile(File file) throws IOException {
        if (file.length() > 256 * 1024) {
            throw new IllegalArgumentException("the file is larger than 256 KB");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), Charset.forName("UTF-8")));
        try {
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            String text = out.toString();
            // Without this, a CSV saved with a byte order mark would have its first header cell
            // read as the mark followed by 'name', because trim does not remove it, and the name
            // column would be reported missing.
            if (text.startsWith("\ufeff")) {
                text = text.substring(1);
            }
            return text;
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the package's lastUpdateTime as an 8-byte big-endian long under a fixed file name in
     * the given folder, overwriting any older stamp. A failure is swallowed, so the caller gets no
     * signal either way.
     */
    public static void writeProfileStamp(PackageInfo packageInfo, File folder) {
        File stamp = new File(folder, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(stamp))) {
            out.writeLong(packageInfo.lastUpdateTime);
        } catch (IOException ignored) {
            // the stamp is only an optimisation
        }
    }

    /**
     * Writes rows as an .xls workbook: rows.get(0) is the String[] header and each later element
     * is one data row. It builds one worksheet substream per block of rows while collecting cell
     * text into a shared-string table, builds the workbook globals with buildXlsBytes, then stores
     * globals and sheets as the single Workbook stream of a compound file. An empty list throws
     * IOException.
     */
    public static void writeXlsFile(File file, ArrayList rows) throws IOException {
    if (rows.isEmpty()) throw new IOException("no rows");
    // The header fixes the column count used by the DIMENSIONS and ROW records; data rows are
    // written with however many cells they have.
    String[] header = (String[]) rows.get(0);
    int cols = header.length;
    // One worksheet per block of up to 65535 rows (row 0 of each sheet is the header).
    HashMap<String, Integer> index = new HashMap<>();
    ArrayList<String> table = new ArrayList<>();
    ArrayList<List<String[]>> booklets = new ArrayList<>();
    // more is the index of the first data row for the next sheet. Each sheet takes up to 65535
    // data rows plus the header, so 70000 rows (the header plus 69999) give sheet 1 with rows 1 to
    // 65535 and sheet 2 with rows 65536 to 69999. A header-only list still gets one sheet.
    int more = 1;
    while (more < rows.size() || booklets.isEmpty()) {
        ArrayList<String[]> part = new ArrayList<>();
        part.add(header);
        // Clamping from lets the first pass run when there are no data rows: subList(1, 1) is
        // empty.
        int from = Math.min(more, rows.size());
        more += 65535;
        part.addAll(rows.subList(from, Math.min(more, rows.size())));
        booklets.add(part);
    }
    // Cells of each sheet; their text goes to the shared-string table.
    ArrayList<byte[]> content = new ArrayList<>();
    // Counts every cell written, duplicates included; the shared-string table needs both this
    // total and the number of unique strings.
    long total = 0;
    for (List<String[]> part : booklets) {
      ByteArrayOutputStream cells = new ByteArrayOutputStream();
      for (int r = 0; r < part.size(); r++) {
        for (int c = 0; c < part.get(r).length; c++) {
          String raw = part.get(r)[c];
          // Each cell is cut to 1000 characters, control characters below 0x20 become spaces, and
          // null becomes an empty string. The 1000-character cap also keeps every string small
          // enough for one shared-string record.
          StringBuilder cut = new StringBuilder(Math.min(raw == null ? 0 : raw.length(),
              1000));
          for (int i = 0; i < (raw == null ? 0 : raw.length()) && cut.length() < 1000; i++) {
            char ch = raw.charAt(i); cut.append(ch < 0x20 ? ' ' : ch);
          }
          String value = cut.toString();
          // Equal texts share one table index across all sheets, so repeated text is stored only
          // once.
          Integer id = index.get(value);
          if (id == null) {
            id = table.size(); index.put(value, id); table.add(value);
          }
          total++;
          ByteArrayOutputStream rec = new ByteArrayOutputStream(10);
          // LABELSST body: row and column within this sheet, format index, then the shared-string
          // index. Row numbers restart at 0 in each sheet and top out at 65535, which fits the
          // 16-bit field.
          writeShort(rec, r); writeShort(rec, c);
          writeShort(rec, r == 0 ? 0x11 : 0x10);   // header row has its own XF
          writeInt32(rec, id.intValue());
          writeChunk(cells, 0xFD, rec.toByteArray());   // LABELSST
        }
      }
      // The cells are built first so their byte count can size the sheet buffer below.
      byte[] cellBytes = cells.toByteArray();
      ByteArrayOutputStream out = new ByteArrayOutputStream(cellBytes.length + 2048);
      // Fixed worksheet preamble, written verbatim; it does not depend on the rows.
      out.write(hexToBytes("0908100000061000bb0dcc0700000000060000000d00020001000c00020064000f000200010011000200000010000800fca9f1d24d62503f5f0002000000800008000000000001000000250204000000ff0081000200010c"));   // BOF worksheet
      // Widths are set only for the first six columns, the length of XLS_COLUMN_WIDTHS; further
      // columns keep the default width.
      for (int i = 0; i < cols && i < 6; i++) {   // widths
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        // COLINFO body: first and last column (both i), the width from XLS_COLUMN_WIDTHS, format
        // index 15, then option flags and a reserved field of 0.
        writeShort(rec, i); writeShort(rec, i); writeShort(rec, XLS_COLUMN_WIDTHS[i]);
        writeShort(rec, 15); writeShort(rec, 0); writeShort(rec, 0);
        writeChunk(out, 0x007D, rec.toByteArray());   // COLINFO
      }
      ByteArrayOutputStream rec = new ByteArrayOutputStream();
      // DIMENSIONS body: first used row 0, one past the last row (part.size()), first column 0,
      // one past the last column (cols), and a reserved field.
      writeInt32(rec, 0); writeInt32(rec, part.size()); writeShort(rec, 0); writeShort(rec, cols);
      writeShort(rec, 0); writeChunk(out, 0x0200, rec.toByteArray()); // DIMENSIONS
      // More fixed worksheet records, written verbatim.
      out.write(hexToBytes("2a00020000002b00020000008200020001001b00020000001a000200000014000500020000265015000500020000264683000200010084000200000026000800333333333333d33f27000800333333333333d33f2800080085eb51b81e85e33f29000800ae47e17a14aed73fa10022000900640001000100010083002c012c019a9999999999b93f9a9999999999b93f0100120002000000dd0002000000190002000000630002000000130002000000"));
      // One ROW record per row, all written before any cell record; each spans columns 0 to cols
      // with the same fixed height and flags.
      for (int r = 0; r < part.size(); r++) {   // ROW records
        rec = new ByteArrayOutputStream(16);
        writeShort(rec, r); writeShort(rec, 0); writeShort(rec, cols); writeShort(rec, 255);
        writeShort(rec, 0); writeShort(rec, 0); writeInt32(rec, 983296L);
        writeChunk(out, 0x0208, rec.toByteArray());   // ROW
      }
      // The cell records come after all ROW records and before the closing view and EOF bytes.
      out.write(cellBytes);   // cells
      out.write(hexToBytes("3e021200be020000000040000000000000000000000041000a00000001000100000002000a000000")); // sheet view and EOF
      content.add(out.toByteArray());
    }
    // The SST body begins with the total cell count and the unique string count; the strings
    // follow.
    ByteArrayOutputStream sst = new ByteArrayOutputStream();
    ByteArrayOutputStream seg = new ByteArrayOutputStream();
    writeInt32(seg, total); writeInt32(seg, table.size());
    int segType = 0xFC;
    // A string is stored as 8-bit characters unless any character is above 0xFF; then every
    // character takes two little-endian bytes and the option byte is 1. Example: 'Abc' takes 2 + 1
    // + 3 = 6 bytes.
    for (String s : table) {
      boolean wide = false;
      for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xff) wide = true;
      int need = 2 + 1 + s.length() * (wide ? 2 : 1);
      // A string that would push the current record past 8224 bytes starts a new CONTINUE record
      // instead. Strings are never split, which works because no cell text exceeds 1000
      // characters, at most 2003 bytes.
      if (seg.size() + need > 8224) {   // a record holds at most 8224 bytes; the rest goes to CONTINUE
        writeChunk(sst, segType, seg.toByteArray());
        seg.reset(); segType = 0x003C;
      }
      writeShort(seg, s.length()); seg.write(wide ? 1 : 0);
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i); seg.write(ch & 0xff);
        if (wide) seg.write(ch >> 8);
      }
    }
    // Flushes the last or only segment; with no strings at all the SST still carries its two
    // counts.
    writeChunk(sst, segType, seg.toByteArray());
    byte[] sstBytes = sst.toByteArray();
    // The first pass, with null offsets, only measures the globals. BOUNDSHEET offsets are
    // fixed-width, so the second pass has the same length and the offsets computed from the first
    // stay correct.
    byte[] firstBook = buildXlsBytes(booklets.size(), sstBytes, null);
    int count = booklets.size();
    int[] starts = new int[count];
    int satBytes = firstBook.length;
    // Sheet s starts after the globals and all earlier sheets. Example: globals of 3000 bytes and
    // sheets of 50000 and 20000 bytes give offsets 3000 and 53000.
    for (int s = 0; s < count; s++) { starts[s] = satBytes; satBytes += content.get(s).length; }
    byte[] workbook = buildXlsBytes(booklets.size(), sstBytes, starts);   // again, now with the sheet offsets
    ByteArrayOutputStream stream = new ByteArrayOutputStream(satBytes + 4096);
    stream.write(workbook);
    for (byte[] part : content) {
      stream.write(part);
    }
    byte[] stream1 = stream.toByteArray();
    // The stream is padded to whole 512-byte sectors and to at least 4096 bytes, the mini stream
    // cutoff written in the header, so it always lives in regular sectors and no mini stream is
    // needed. Example: 1000000 bytes round up to 1000448, or 1954 sectors.
    int streamSize = Math.max(4096, (stream1.length + 511) / 512 * 512);
    int dataSectors = streamSize / 512;
    int bbSectors = 1;
    int msatSectors;
    // Iterates to a fixed point: the allocation table needs one 4-byte entry (128 per sector) for
    // every sector, its own sectors, any MSAT sectors and the directory included. Example: 1954
    // data sectors give 16 table sectors, and the second pass confirms it since (16 + 1 + 1954 +
    // 127) / 128 = 16.
    while (true) {
      // The header lists up to 109 table sectors; beyond that each MSAT sector lists 127 more, so
      // this is the ceiling of (bbSectors - 109) / 127.
      msatSectors = bbSectors > 109 ? (bbSectors + 17) / 127 : 0;
      int sectorsWage = bbSectors + msatSectors + 1;   // BB + MSAT + directory
      int need = (sectorsWage + dataSectors + 127) / 128;
      if (need <= bbSectors) break;
      bbSectors = need;
    }
    // Big-block allocation table: BB, MSAT, directory, then the data chain.
    int dirSector = bbSectors + msatSectors;
    // bb[i] names the sector that follows sector i; every entry starts as free (0xFFFFFFFF).
    long[] bb = new long[bbSectors * 128];
    Arrays.fill(bb, 0xFFFFFFFFL);
    for (int i = 0; i < bbSectors; i++) bb[i] = 0xFFFFFFFDL;      // FATSECT
    for (int i = 0; i < msatSectors; i++) bb[bbSectors + i] = 0xFFFFFFFCL; // MSATSECT
    bb[dirSector] = 0xFFFFFFFEL;
    // The Workbook stream fills consecutive sectors after the directory, each pointing to the
    // next, with the last marked as end of chain.
    for (int i = 0; i < dataSectors; i++) {        // Workbook stream chain
      int sector = dirSector + 1 + i;
      bb[sector] = (i == dataSectors - 1) ? 0xFFFFFFFEL : sector + 1;
    }
    // The 512-byte header: signature, zero CLSID, version fields, byte order mark 0xFFFE, sector
    // size 2^9 = 512 and mini sector size 2^6 = 64, then reserved bytes.
    ByteArrayOutputStream headerBlock = new ByteArrayOutputStream(512);
    headerBlock.write(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0,
        (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 });
    headerBlock.write(new byte[16]);                                     // CLSID
    writeShort(headerBlock, 0x003E);
    writeShort(headerBlock, 0x0003);
    writeShort(headerBlock, 0xFFFE);
    writeShort(headerBlock, 0x0009);
    writeShort(headerBlock, 0x0006);
    headerBlock.write(new byte[6]);
    // Directory sector count (0), table sector count, and the directory's sector.
    writeInt32(headerBlock, 0); writeInt32(headerBlock, bbSectors); writeInt32(headerBlock, dirSector);
    // Transaction signature (0) and the 4096-byte mini stream cutoff.
    writeInt32(headerBlock, 0); writeInt32(headerBlock, 0x00001000);          // mini stream cutoff
    writeInt32(headerBlock, 0xFFFFFFFEL);                               // no short-block
    // Mini table sector count (0), then the first MSAT sector, which sits right after the table
    // sectors, or end of chain when there is none.
    writeInt32(headerBlock, 0); writeInt32(headerBlock, msatSectors > 0 ? bbSectors : 0xFFFFFFFEL);
    writeInt32(headerBlock, msatSectors);
    // The header's 109 MSAT slots list the table sectors, which are numbered 0, 1, 2 and so on
    // since they come first; unused slots are free.
    for (int i = 0; i < 109; i++) writeInt32(headerBlock, i < bbSectors ? i : 0xFFFFFFFFL);
    ByteArrayOutputStream msat = new ByteArrayOutputStream();
    // Each MSAT sector carries 127 more table sector numbers, continuing from 109, plus a final
    // link to the next MSAT sector or end of chain.
    for (int sector = 0; sector < msatSectors; sector++) {
      for (int slot = 0; slot < 127; slot++) {
        int entry = sector * 127 + 109 + slot;
        writeInt32(msat, entry < bbSectors ? entry : 0xFFFFFFFFL);
      }
      writeInt32(msat, sector == msatSectors - 1 ? 0xFFFFFFFEL : bbSectors + sector + 1);
    }
    // One 512-byte directory sector of four 128-byte entries: the root storage, whose child is
    // entry 1, the Workbook stream, and two empty entries filling the sector.
    ByteArrayOutputStream directory = new ByteArrayOutputStream(512);
    writeDirEntry(directory, "Root Entry", 5, 1L, 0xFFFFFFFEL, 0L);
    // The recorded size is the padded size, so the trailing zero bytes belong to the Workbook
    // stream.
    writeDirEntry(directory, "Workbook", 2, 0xFFFFFFFFL, dirSector + 1, streamSize);
    writeDirEntry(directory, null, 0, 0xFFFFFFFFL, 0L, 0L);
    writeDirEntry(directory, null, 0, 0xFFFFFFFFL, 0L, 0L);
    // File order follows sector numbering: header, table sectors, MSAT sectors, directory, then
    // the stream sectors, so sector n begins at byte 512 * (n + 1).
    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
    try {
      out.write(headerBlock.toByteArray());
      ByteArrayOutputStream fat = new ByteArrayOutputStream(bbSectors * 512);
      for (int i = 0; i < bb.length; i++) writeInt32(fat, bb[i]);
      out.write(fat.toByteArray());
      out.write(msat.toByteArray());
      out.write(directory.toByteArray());
      out.write(stream1);                            // zero-pad to block edge
      out.write(new byte[streamSize - stream1.length]);
    } finally {
      out.close();
    }
  }

    /**
     * Builds the workbook globals substream: fixed preamble, a TABID listing sheet ids 1 to books,
     * fixed formatting records, one BOUNDSHEET per sheet, the given SST bytes and EOF. With starts
     * null, each sheet offset is written as 0, and writeXlsFile uses that pass only to learn the
     * length.
     */
    public static byte[] buildXlsBytes(int books, byte[] sstBytes, int[] starts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(hexToBytes("0908100000060500bb0dcc070000000006000000e1000200b004c10002000000e20000005c0070004e6f6e6520202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202042000200b004610102000000"));   // BOF globals
    ByteArrayOutputStream ids = new ByteArrayOutputStream();
    // Sheet ids start at 1 and run in sheet order.
    for (int s = 1; s <= books; s++) writeShort(ids, s);
    writeChunk(out, 0x013D, ids.toByteArray());   // TABID
    out.write(hexToBytes("9c0002000e00190002000000120002000000630002000000130002000000af0102000000bc01020000004000020000008d00020000003d001200e0015a00cf3f4e2a380000000000010058022200020000000e0002000100b70102000000da000200000031001500c8000000ff7f90010000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c31001500c8000100ff7fbc020000000001000500417269616c31001500c8000000ff7f90010000000001000500417269616c1e040c00a40007000047656e6572616ce00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a400f5ff200000f40000000000000000c020e00014000600a4000100200000f80000000000000000c020e00014000700a4000100200000f80000000000000000c020e00014000800a4000100200000f80000000000000000c02093020400008000ff600102000100"));
    for (int s = 0; s < books; s++) {   // BOUNDSHEET
      // Sheets are named 'Song List', 'Song List 2', 'Song List 3' and so on; each name fits in
      // one length byte.
      String name = s == 0 ? "Song List" : "Song List " + (s + 1);
      ByteArrayOutputStream rec = new ByteArrayOutputStream();
      // BOUNDSHEET body: the sheet's byte offset in the Workbook stream, a zero visibility and
      // type field, the name length, 0 for 8-bit characters, then the name with each char written
      // as its low byte.
      writeInt32(rec, starts == null ? 0 : starts[s]);
      writeShort(rec, 0); rec.write(name.length()); rec.write(0x00);
      for (int i = 0; i < name.length(); i++) rec.write(name.charAt(i));
      writeChunk(out, 0x0085, rec.toByteArray());
    }
    // The SST comes after the sheet list and before EOF.
    out.write(sstBytes);
    writeChunk(out, 0x000A, new byte[0]);   // EOF
    return out.toByteArray();
  }

    /**
     * Writes one record as a 16-bit type, a 16-bit body length, then the body. The length field
     * holds at most 65535, and the SST code keeps its records at 8224 bytes or less.
     */
    public static void writeChunk(ByteArrayOutputStream out, int type, byte[] body) {
        writeShort(out, type);
        writeShort(out, body.length);
        out.write(body, 0, body.length);
    }

    /**
     * Low byte first; only the low 16 bits of value are written, so 0x1234 becomes the bytes 34
     * 12.
     */
    public static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * Four bytes, low byte first. It takes a long so unsigned values such as 0xFFFFFFFF can be
     * passed; only the low 32 bits are written.
     */
    public static void writeInt32(ByteArrayOutputStream out, long value) {
        out.write((int) (value & 0xff));
        out.write((int) ((value >> 8) & 0xff));
        out.write((int) ((value >> 16) & 0xff));
        out.write((int) ((value >> 24) & 0xff));
    }

    /**
     * Writes one 128-byte directory entry. The name goes into a 64-byte field as UTF-16LE with
     * each char cast to a byte, and its size counts the terminating zero, so 'Workbook' gives 18.
     * Siblings are none, used entries are colored black (1), CLSID, state and timestamps are zero,
     * and the high word of the size is 0.
     */
    public static void writeDirEntry(ByteArrayOutputStream out, String name,
                                     int type, long childId, long start, long size) {
        byte[] nameBytes = new byte[64];
        int nameSize = 0;
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                nameBytes[i * 2] = (byte) name.charAt(i);
                nameBytes[i * 2 + 1] = 0;
            }
            nameSize = (name.length() + 1) * 2;
        }
        out.write(nameBytes, 0, 64);
        writeShort(out, nameSize);
        out.write(type);
        out.write(type == 0 ? 0 : 1);
        writeInt32(out, 0xFFFFFFFFL);
        writeInt32(out, 0xFFFFFFFFL);
        writeInt32(out, childId);
        out.write(new byte[16], 0, 16);
        writeInt32(out, 0);
        out.write(new byte[16], 0, 16);
        writeInt32(out, start);
        writeInt32(out, size);
        writeInt32(out, 0);
    }

    public abstract View findView(int id);

    public abstract boolean hasView();
}
