/*
 * Drives SettingsActivity in Robolectric against the sample folder that setUp writes to emulated
 * external storage, then reads each setting back through the app's own getters or
 * SharedPreferences files. open must run first, because it sets the activity field that row,
 * value, click and prefs read. Rows are found by their first text, dialogs through ShadowDialog's
 * latest dialog, and main-looper work is flushed with idle after each click. Network tests start a
 * loopback HttpServer through serve and point the app at it with the mivotro.update.url system
 * property; tearDown stops that server and the RemoteBroadcastServer singleton.
 */
package com.mivotro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.mivotro.android.remote.RemoteServerService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.AudioSettings;
import unnamed.CameraFacingResolver;
import unnamed.LyricSettings;
import unnamed.PitchSettings;
import unnamed.RelayBridge;
import unnamed.RemoteBroadcastServer;
import unnamed.SettingsHelper;

/**
 * The jobs of the settings screen (issue 9), started as the menu starts it (extra mgok_path = the
 * MivoTro folder), through its rows, dialogs and listeners; values are read back the way the
 * player, the lyric views and the remote read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Sample MivoTro folder, passed to the screen as mgok_path; tests add further files under it.
     */
    File root;
    SettingsActivity activity;
    /**
     * Set only by serve; tearDown stops it when present.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Registers an external storage directory with Robolectric, so the MivoTro folder can be
        // created under getExternalStorageDirectory.
        ShadowEnvironment.addExternalDir("emulated/0");
        root = SampleFolder.create(new File(Environment.getExternalStorageDirectory(), "MivoTro"));
    }

    @After
    public void tearDown() {
        // Stops any remote server singleton a test started, so no listener stays open after the
        // test.
        RemoteBroadcastServer.stopInstance();
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- helpers: open the screen, click rows by title, work the latest dialog ----

    SettingsActivity open(String category) {
        // The screen takes the MivoTro folder from the mgok_path extra; a null category stays on
        // the top-level list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("mgok_path", root.getAbsolutePath());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        if (category != null) {
            click(category);
        }
        return activity;
    }

    /** The row whose title (first text) is title. */
    View row(String title) {
        // Only the children currently attached to listView are searched.
        ViewGroup list = activity.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the title plus a newline means the first text must equal the title exactly:
            // "Pad 1\n" does not match a row titled "Pad 10".
            if (texts(list.getChildAt(i)).startsWith(title + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in\n" + texts(list));
    }

    /** The value line shown under a row's title. */
    String value(String title) {
        // Index 1 is the row's second text; a row with only a title throws
        // ArrayIndexOutOfBoundsException.
        return texts(row(title)).split("\n")[1];
    }

    void click(String title) {
        row(title).performClick();
        // Runs posted main-looper tasks, so the dialog or list the click opens exists before the
        // next step.
        idle();
    }

    /** The texts of a view tree, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // TextView is checked before ViewGroup, so buttons and other TextView subclasses add their
        // text; output follows depth-first child order.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first view of the type (and with the text, if given) in a view tree. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given the view is cast to TextView, so type must be a TextView subclass;
        // the depth-first search returns the first match, or null.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Every dialog helper below works on this latest dialog Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** The texts of the latest dialog, "" before any. */
    static String shown() {
        return dialog() == null ? "" : texts(dialogView());
    }

    /** Clicks the item of the latest dialog's list whose text contains text. */
    static void pick(String text) {
        // Items are matched by toString containing the text, taking the first in adapter order;
        // performItemClick is given no view, only the position.
        ListView list = ((AlertDialog) dialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().contains(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(dialogView()));
    }

    /**
     * Presses a button of the latest dialog, then idles so work its handler posted runs.
     */
    static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Sets the slider with the id in the latest dialog, then presses Save. */
    static void slideAndSave(int id, float to) {
        ((Slider) dialog().findViewById(id)).setValue(to);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return activity.getSharedPreferences(name, 0);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 polls 50 ms apart, about 15 seconds; idling between polls lets callbacks that
        // background threads posted to the main looper run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails with the message if the condition never held.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Serves path -> body on 127.0.0.1; returns the base URL. */
    String serve(Map<String, byte[]> files) throws Exception {
        // Port 0 lets the system choose a free port; the server binds to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The map is read on each request, so entries added after serve returns are still
            // served; an unknown path answers 404 with length -1, meaning no body.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- jobs ----

    @Test
    public void categoriesOpenTheirOptionsAndCloseLeaves() {
        open(null);
        // Each category is opened and left in turn on the same screen instance, checking its title
        // and that it lists more than two rows.
        for (String title : SettingsActivity.CATEGORY_TITLES) {
            click(title);
            assertEquals(title, activity.titleView.getText().toString());
            assertTrue(title, activity.listView.getChildCount() > 2);
            click("Back");
            assertEquals("Settings", activity.titleView.getText().toString());
        }
        click("Close");
        // Close finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behaviourSwitchesStoreWhatTheScreensRead() {
        // title, key, the default of the screen that reads it (player, song search, menu)
        String[][] rows = {{"Behavior", "Landscape Selection Dialog", "show_dialog_landscape", "true"},
                {"Behavior", "Hide Player Buttons (Landscape)", "hide_controls_landscape", "false"},
                {"Behavior", "Disable virtual keyboard popping while typing in Search", "disable_search_keyboard", "true"},
                {"Behavior", "Disable Menu Animation", "disable_menu_animation", "false"},
                {"Behavior", "Picture-in-Picture", "pip_enabled", "false"},
                {"About and Updates", "Auto Check Updates on Startup", "auto_check_updates", "true"}};
        // Each row opens a fresh screen, and each key is written only once, so every switch starts
        // from its default; all six keys live in behavior_settings, the update check included.
        for (String[] r : rows) {
            open(r[0]);
            boolean before = Boolean.parseBoolean(r[3]);
            // The switch shows the default before anything is stored.
            assertEquals(r[1], before, find(row(r[1]), Switch.class, null).isChecked());
            click(r[1]);
            // One click flips it: the stored value and the switch both become the opposite of the
            // default.
            assertEquals(r[1], !before, prefs("behavior_settings").getBoolean(r[2], before));
            assertEquals(r[1], !before, find(row(r[1]), Switch.class, null).isChecked());
        }
    }

    @Test
    public void remotePortAndSwitchStoreAndStartAndStopTheServer() throws Exception {
        // Stored as off before opening, so the first click on the switch turns the server on.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_settings", 0).edit().putBoolean("remote_enabled", false).commit();
        open("Remote Control (SmartLink)");
        int port;
        // Binds and then closes a socket on port 0 to learn a free port for the server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // A port below 1024 is refused and nothing is stored.
        click("Server Port");
        // Port 80 is below 1024: refused with a toast, and the port read back stays 48080,
        // AppUtils' value when none is stored.
        find(dialogView(), EditText.class, null).setText("80");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a port from 1024 to 65535", ShadowToast.getTextOfLatestToast());
        assertEquals(48080, AppUtils.getRemotePort(activity));
        click("Server Port");
        find(dialogView(), EditText.class, null).setText(String.valueOf(port));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(port, AppUtils.getRemotePort(activity));
        // The row's value line shows the new port.
        assertEquals(String.valueOf(port), value("Server Port"));

        // The server the switch starts beacons to loopback only in this test.
        RemoteBroadcastServer beacon = RemoteBroadcastServer.getInstance(port);
        // The singleton for the port is made and adjusted before the switch is clicked; assertSame
        // below proves the switch reuses this instance rather than building a new one.
        beacon.broadcastAddresses = new ArrayList<>(Arrays.asList(InetAddress.getLoopbackAddress()));
        beacon.lastBroadcastTime = Long.MAX_VALUE;
        // Turning on stores the flag, starts RemoteServerService and brings up a listener on the
        // port.
        click("Enable Remote Server");
        assertTrue(AppUtils.isRemoteEnabled(activity));
        assertSame(beacon, RemoteBroadcastServer.instance);
        assertEquals(RemoteServerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The listener comes up off the main thread, so the test polls for a TCP connect.
        waitFor("server listens on the port", () -> connects(port));
        assertTrue(value("Enable Remote Server"), value("Enable Remote Server").endsWith(":" + port));

        // A second click turns it off: flag cleared, singleton dropped, service stopped, then the
        // port is polled until it stops accepting.
        click("Enable Remote Server");
        assertFalse(AppUtils.isRemoteEnabled(activity));
        assertNull(RemoteBroadcastServer.instance);
        assertEquals(RemoteServerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        waitFor("server closed", () -> !connects(port));
    }

    /**
     * True only when a TCP connect to the loopback port succeeds; any exception, a refused
     * connection included, gives false.
     */
    static boolean connects(int port) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void scoringChoicesAreStoredAsThePlayerReadsThem() {
        open("Scoring");
        click("Score Mode");
        // OFF is stored as score mode 1; MIC, below, as 3.
        pick("OFF");
        assertEquals(1, PitchSettings.getScoreMode(activity));
        click("Scoring Difficulty");
        pick("HARD");
        // Difficulty is chosen while the mode is OFF, from the fixed list.
        assertEquals("HARD", value("Scoring Difficulty"));
        click("Score Mode");
        pick("MIC");
        assertEquals(3, PitchSettings.getScoreMode(activity));
        assertEquals("MIC", value("Score Mode"));
        // With MIC the difficulties come from the scoring rules.
        String[] names = SettingsHelper.difficultyNames(activity);
        click("Scoring Difficulty");
        pick(names[names.length - 1]);
        assertEquals(names.length, PitchSettings.getDifficulty(activity));
        click("Score Style (MIC)");
        pick("Score Mode (points)");
        // The points style is stored as 1.
        assertEquals(1, PitchSettings.getScoreStyle(activity));
        click("Fanfare Sound");
        pick("Low");
        // The fanfare level is read through CameraFacingResolver; Low is 1.
        assertEquals(1, CameraFacingResolver.getSoundLevel(activity));
        click("Live Pitch Guide");
        // A single click enables the guide, so it starts off.
        assertTrue(PitchSettings.isGuideEnabled(activity));
    }

    @Test
    public void bgvChoicesAreStoredAsTheBackgroundReadsThem() throws Exception {
        // Makes root/bgv, where the folder browser starts, and myvideos beside it holding one
        // one-byte video.
        new File(root, "bgv").mkdirs();
        File videos = new File(root, "myvideos");
        videos.mkdirs();
        Files.write(new File(videos, "a.mp4").toPath(), new byte[] {1});
        open("Background Visual (BGV)");
        click("BGV Mode");
        pick("Photos");
        // Photos is background type 1.
        assertEquals(1, CameraFacingResolver.getBackgroundType(activity));
        click("Photo Interval");
        // The photo interval dialog reuses the volume_slider id; 20 is read back as 20 seconds.
        slideAndSave(R.id.volume_slider, 20);
        assertEquals(20, CameraFacingResolver.getPhotoIntervalSeconds(activity));
        click("Camera Source");
        pick("Front Camera");
        // Front camera resolves to facing 0.
        assertEquals(0, CameraFacingResolver.resolveFacing(activity));
        click("MTV Video Size");
        pick("STRETCH");
        // STRETCH is stored as size 2.
        assertEquals(2, SettingsHelper.getMtvVideoSize(activity));
        click("Continuous Video");
        assertTrue(prefs("bgv_settings").getBoolean("bgv_continuous_video", false));
        // The folder browser opens at the BGV folder in use; up, into myvideos, use it.
        click("BGV Directory");
        pick("Choose Folder...");
        // Going up from bgv reaches root, where myvideos is listed; positive then takes the folder
        // currently open.
        pick(".. (up)");
        pick("myvideos");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("BGV Directory updated", ShadowToast.getTextOfLatestToast());
        // The video listing now returns only the file in myvideos.
        assertEquals(Arrays.asList(new File(videos, "a.mp4").getAbsolutePath()), CameraFacingResolver.listBackgroundVideos(activity, root.getAbsolutePath()));
        assertEquals(videos.getAbsolutePath(), value("BGV Directory"));
    }

    @Test
    public void cameraAndBluetoothPermissionResultsAreHandled() {
        open("Background Visual (BGV)");
        click("BGV Mode");
        // Camera mode is stored as type 2 at once and requests the camera permission with code
        // 1203.
        pick("Camera");
        assertEquals(2, CameraFacingResolver.getBackgroundType(activity));
        assertEquals(1203, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result is delivered by calling the callback directly with a denial, which is
        // answered with a toast.
        activity.onRequestPermissionsResult(1203, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Camera mode needs the camera permission", ShadowToast.getTextOfLatestToast());

        click("Back");
        click("Remote Control (SmartLink)");
        // The flag is stored on click, before any grant, and request 7301 asks for two
        // permissions.
        click("Enable Bluetooth Remote Broadcasting");
        assertTrue(prefs("remote_settings").getBoolean("remote_bluetooth_enabled", false));
        String[] bluetooth = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(7301, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both denied: a toast, and no RelayBridge is started.
        activity.onRequestPermissionsResult(7301, bluetooth, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("The Bluetooth remote needs the Bluetooth permission", ShadowToast.getTextOfLatestToast());
        assertNull(RelayBridge.instance);
        // Granted in the shadow application as well as in the result array, so permission checks
        // against the context also pass; the bridge then runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(bluetooth);
        activity.onRequestPermissionsResult(7301, bluetooth, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(RelayBridge.instance.running);
        // A second click turns it off and drops the bridge.
        click("Enable Bluetooth Remote Broadcasting");
        assertNull(RelayBridge.instance);
    }

    @Test
    public void lyricSizesColoursFontsAndTextsAreStoredAsTheLyricsReadThem() {
        open("Lyrics");
        click("Lyric Font Size");
        ((Slider) dialog().findViewById(R.id.portrait_slider)).setValue(50);
        // The portrait slider was moved first without saving; one Save stores both sliders.
        slideAndSave(R.id.landscape_slider, 70);
        assertEquals(50f, LyricSettings.getLyricFontSizePortrait(activity), 0f);
        assertEquals(70f, LyricSettings.getLyricFontSizeLandscape(activity), 0f);
        // The value line formats both sizes.
        assertEquals("Portrait 50, landscape 70", value("Lyric Font Size"));
        click("Countdown Image Size");
        slideAndSave(R.id.portrait_slider, 3.0f);
        // Tolerance 0.001 covers the float round trip of 3.0.
        assertEquals(3.0f, LyricSettings.getCountdownImageSizePortrait(activity), 0.001f);
        click("Outline Thickness");
        slideAndSave(R.id.volume_slider, 8.5f);
        // 6f is only the fallback of this read.
        assertEquals(8.5f, prefs("lyric_settings").getFloat("lyric_outline_thickness", 6f), 0f);
        // A palette swatch sets the sliders; Save stores the colour the lyric view draws with.
        click("Highlight Color");
        // The scroll view's first child holds the swatches; clicking swatch 1 must store
        // colorPalette[1].
        ViewGroup palette = (ViewGroup) find(dialogView(), HorizontalScrollView.class, null).getChildAt(0);
        palette.getChildAt(1).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LyricSettings.colorPalette[1], prefs("lyric_settings").getInt("lyric_highlight_color", LyricSettings.defaultColor));
        click("Lyric Font");
        pick("Serif");
        // Serif is stored as font type 3; 13 is only the fallback of the read.
        assertEquals(3, prefs("lyric_settings").getInt("lyric_font_type", 13));
        assertEquals("Serif", value("Lyric Font"));

        click("Back");
        click("Interlude and Song Entry");
        click("Select a Song Text");
        // A blank text is not kept: the stored text reads back as the default "Select a Song".
        find(dialogView(), EditText.class, null).setText("  ");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select a Song", LyricSettings.getSelectSongText(activity));
        click("Custom Bottom Text");
        // Surrounding spaces are trimmed before storing.
        find(dialogView(), EditText.class, null).setText(" Happy birthday ");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Happy birthday", LyricSettings.getCustomBottomText(activity));
        click("Custom Bottom Style");
        pick("Bold Italic");
        // Bold Italic is style 4.
        assertEquals(4, prefs("lyric_settings").getInt("custom_bottom_style", 0));
    }

    @Test
    public void customFontsAreListedFromTheFontFolderOfMgokPath() throws Exception {
        open("Lyrics");
        click("Intro Title Font");
        pick("Custom");
        // The toast names root/font, so fonts are looked up under mgok_path.
        assertEquals("No .ttf/.otf files found in " + new File(root, "font").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        File font = new File(root, "font/My Font.ttf");
        // Files.write creates no folders, so this only succeeds if root/font exists after the
        // first pick.
        Files.write(font.toPath(), new byte[] {0});
        click("Intro Title Font");
        pick("Custom");
        pick("My Font.ttf");
        // A custom font is type 19; its path is stored beside it, and the row shows the file name.
        assertEquals(19, prefs("lyric_settings").getInt("intro_title_font_type", 0));
        assertEquals(font.getAbsolutePath(), prefs("lyric_settings").getString("intro_title_custom_font_path", null));
        assertEquals("My Font.ttf", value("Intro Title Font"));
    }

    @Test
    public void audioVolumesEqualizerAndSoundfontAreStoredAsTheEngineReadsThem() throws Exception {
        File soundfont = new File(root, "sound/piano.sf2");
        soundfont.getParentFile().mkdirs();
        // A one-byte .sf2 in root/sound, for the soundfont list to offer.
        Files.write(soundfont.toPath(), new byte[] {0});
        open("Soundfonts, Audio, and MIDI");
        click("MIDI Master Volume");
        slideAndSave(R.id.volume_slider, 70);
        assertEquals(70, AudioSettings.getMasterVolume(activity));
        click("MP3 Master Volume");
        slideAndSave(R.id.volume_slider, 40);
        assertEquals(40, AudioSettings.getMp3MasterVolume(activity));
        click("Equalizer");
        // Calls the dropdown's item listener directly with position 3, as choosing the fourth
        // preset would, before saving.
        find(dialogView(), MaterialAutoCompleteTextView.class, null).getOnItemClickListener().onItemClick(null, null, 3, 3);
        button(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(AudioSettings.EQ_PRESETS[3].gains, AudioSettings.getEqGains(activity), 0f);
        assertEquals(AudioSettings.EQ_PRESETS[3].name, value("Equalizer"));
        click("Equalizer");
        button(DialogInterface.BUTTON_NEGATIVE);
        // The negative button resets the gains to ten zeros.
        assertArrayEquals(new float[10], AudioSettings.getEqGains(activity), 0f);
        click("Polyphony");
        pick("256");
        assertEquals(256, AudioSettings.getMidiPolyphony(activity));
        click("Default Melody Channel");
        pick("Channel 4");
        // Channel 4 is stored as 4.
        assertEquals(4, prefs("audio_settings").getInt("melody_channel", 1));
        click("MIDI Reverb");
        pick("High");
        // High reverb is stored as 3.
        assertEquals(3, AudioSettings.getMidiReverb(activity));
        click("Soundfont (.sf2)");
        pick("piano.sf2");
        // The soundfont path is kept in mivotro_settings, apart from the other audio values.
        assertEquals(soundfont.getAbsolutePath(), prefs("mivotro_settings").getString("selected_sf2_path", null));
        assertEquals("piano.sf2", value("Soundfont (.sf2)"));
    }

    @Test
    public void soundboardPadLabelAndSoundAreStoredThroughAppUtils() throws Exception {
        // Sounds for the assets choice are listed from root/assets.
        File horn = new File(root, "assets/horn.mp3");
        horn.getParentFile().mkdirs();
        Files.write(horn.toPath(), new byte[] {1, 2});
        open("Soundboard");
        click("Pad 1");
        pick("Edit label / emoji");
        find(dialogView(), EditText.class, null).setText("Cheer!");
        button(DialogInterface.BUTTON_POSITIVE);
        // Pads are indexed from 0: Pad 1 is index 0.
        assertEquals("Cheer!", AppUtils.getPadLabel(activity, 0));
        assertEquals("Cheer!", value("Pad 1"));
        click("Pad 2");
        pick("Choose from assets folder");
        pick("horn.mp3");
        // An assets pick stores the file's own path, which is why horn.mp3 still exists after pad
        // 3 is cleared below.
        assertEquals(horn.getAbsolutePath(), AppUtils.getPadPath(activity, 1));
        assertTrue(AppUtils.hasPadSound(activity, 1));

        // Another folder: the document picker's file is copied into the app's soundboard folder.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Drum Roll.WAV");
        // A .WAV file outside the MivoTro folder, for the document picker to return.
        Files.write(picked.toPath(), new byte[] {3, 4, 5});
        click("Pad 3");
        pick("Choose from another folder");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // Answers the ACTION_OPEN_DOCUMENT request with a file Uri; the handler copies the file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The copy is named pad plus the index with a lower-case extension: for Pad 3, "Drum
        // Roll.WAV" becomes pad2.wav, and the label is the name without its extension.
        File copy = new File(activity.getFilesDir(), "soundboard/pad2.wav");
        assertArrayEquals(new byte[] {3, 4, 5}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), AppUtils.getPadPath(activity, 2));
        assertEquals("Drum Roll", AppUtils.getPadLabel(activity, 2));
        // No pad remains selected after the result is handled.
        assertEquals(-1, activity.selectedIndex);

        click("Pad 3");
        pick("Clear pad");
        assertNull(AppUtils.getPadPath(activity, 2));
        // Clearing deletes the copy in the app's folder but leaves the assets file alone.
        assertFalse(copy.exists());
        assertTrue(horn.exists());
    }

    @Test
    public void soundboardRefusesWhatIsNotASound() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), new byte[] {1});
        open("Soundboard");
        click("Pad 1");
        pick("Choose from assets folder");
        // No root/assets folder was made in this test, so the assets choice finds no sounds.
        assertEquals("No .mp3, .ogg or .wav files in the Tunebox assets folder", ShadowToast.getTextOfLatestToast());
        click("Pad 1");
        pick("Preview sound");
        assertEquals("This pad has no sound yet", ShadowToast.getTextOfLatestToast());
        click("Pad 1");
        pick("Choose from another folder");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A .txt is refused by its extension, and nothing is stored for pad index 0.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle();
        assertEquals("Pick an .mp3, .ogg or .wav file", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getPadPath(activity, 0));
    }

    @Test
    public void testMicrophoneAsksForThePermissionThenStarts() {
        open("Microphone (Experimental)");
        click("Test Microphone");
        View panel = dialogView();
        // Start without the record permission requests it with code 1 and writes a message into
        // the panel instead of starting.
        find(panel, Button.class, "Start").performClick();
        idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(texts(panel).contains("Microphone permission is not granted. Allow it, then press Start again."));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted in the shadow application first, so the handler finds it held
        // when the result arrives.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Microphone allowed. Press Start again.", ShadowToast.getTextOfLatestToast());
        find(panel, Button.class, "Start").performClick();
        idle();
        // After the second Start, the panel offers Stop.
        assertNotNull(find(panel, Button.class, "Stop"));
        // Dismissing and idling runs the dialog's dismiss handling before the test ends.
        dialog().dismiss();
        idle();
    }

    @Test
    public void calibrationWizardOpensFromItsRow() {
        open("Scoring");
        click("Guided Microphone Calibration");
        // The wizard opens as a dialog whose text includes its heading.
        assertTrue(texts(dialogView()).contains("MICROPHONE CALIBRATION"));
        dialog().dismiss();
        idle();
    }

    @Test
    public void backupWritesAShubFileAndRestoringItBringsTheValuesBack() throws Exception {
        // A pad sound in the app's soundboard folder, so the backup carries a file as well as
        // preferences.
        File pad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "soundboard/pad0.mp3");
        pad.getParentFile().mkdirs();
        Files.write(pad.toPath(), new byte[] {7, 7});
        open("User Content and Backup");
        // Changed after opening, so the backup takes preferences as they are at backup time.
        prefs("lyric_settings").edit().putInt("lyric_alignment", 2).commit();
        prefs("remote_settings").edit().putInt("remote_port", 50000).commit();
        click("Backup Configuration");
        pick("Save to MivoTro Folder (Automatic)");
        File[] backups = new File(root, "backup").listFiles();
        assertEquals(1, backups.length);
        // The name is mivotro_backup_, then 8 and 6 digits, then .shub; the result dialog shows
        // the full path.
        assertTrue(backups[0].getName(), backups[0].getName().matches("mivotro_backup_\\d{8}_\\d{6}\\.shub"));
        assertTrue(texts(dialogView()).contains(backups[0].getAbsolutePath()));

        // Values changed or removed and the pad file deleted, so each must come back from the
        // backup.
        prefs("lyric_settings").edit().putInt("lyric_alignment", 0).commit();
        prefs("remote_settings").edit().remove("remote_port").commit();
        pad.delete();
        click("Restore Configuration");
        pick("Pick from MivoTro Folder");
        pick(backups[0].getName());
        assertTrue(texts(dialogView()).contains("Configuration restored successfully!"));
        assertEquals(2, prefs("lyric_settings").getInt("lyric_alignment", 0));
        assertEquals(50000, AppUtils.getRemotePort(activity));
        // Restore rewrites the pad file with its bytes and points pad 0 at it.
        assertArrayEquals(new byte[] {7, 7}, Files.readAllBytes(pad.toPath()));
        assertEquals(pad.getAbsolutePath(), AppUtils.getPadPath(activity, 0));
    }

    @Test
    public void backupAndRestoreThroughTheSystemPickerAndTheirFailures() throws Exception {
        open("User Content and Backup");
        click("Restore Configuration");
        pick("Pick from MivoTro Folder");
        // No backup folder exists yet, so the folder restore finds no .shub files.
        assertEquals("No .shub backup files found in MivoTro folders", ShadowToast.getTextOfLatestToast());

        // The document the system picker hands back (content://), as a provider would serve it.
        Uri document = Uri.parse("content://documents/picked.shub");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver collects everything written to the content Uri in saved.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, saved);
        prefs("behavior_settings").edit().putInt("keypad_theme", 2).commit();
        click("Backup Configuration");
        pick("Export File (System Storage Picker)");
        // Export starts ACTION_CREATE_DOCUMENT; the result hands back the content Uri to write to.
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(document));
        idle();
        assertEquals("Configuration backed up successfully!", ShadowToast.getTextOfLatestToast());
        prefs("behavior_settings").edit().putInt("keypad_theme", 0).commit();
        // Feeds the saved bytes back through the import picker; keypad_theme, now 0, must return
        // to 2.
        restoreFromPicker(document, saved.toByteArray());
        assertEquals(2, prefs("behavior_settings").getInt("keypad_theme", 0));

        // A file without preferences or files is refused, from the picker or from the folder.
        byte[] broken = "{\"favorites\": []}".getBytes(StandardCharsets.UTF_8);
        // JSON holding only favorites has neither preferences nor files; the picker path and the
        // folder path give different toasts, the folder one naming the file.
        restoreFromPicker(Uri.parse("content://documents/broken.shub"), broken);
        assertEquals("Failed to restore configuration. Invalid or corrupted backup file.", ShadowToast.getTextOfLatestToast());
        Files.write(new File(root, "backup/broken.shub").toPath(), broken);
        click("Restore Configuration");
        pick("Pick from MivoTro Folder");
        pick("broken.shub");
        assertEquals("Failed to restore backup from broken.shub", ShadowToast.getTextOfLatestToast());
    }

    void restoreFromPicker(Uri document, byte[] content) {
        // A ByteArrayInputStream can be read only once, so each call registers a fresh stream for
        // its Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(content));
        click("Restore Configuration");
        // Import starts ACTION_OPEN_DOCUMENT, answered with the document Uri.
        pick("Import File (System Storage Picker)");
        Intent load = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, load.getAction());
        shadowOf(activity).receiveResult(load, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }

    @Test
    public void prebuiltDownloadFetchesTheChosenPacksFromTheManifest() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        String base = serve(files);
        // Four entries: bgv, sound with size 3, songs, and one whose folder climbs out with "..";
        // the array ends with a comma before ].
        files.put("/manifest.json", ("{\"files\": ["
                + "{\"folder\": \"bgv\", \"fileName\": \"intro.mp4\", \"url\": \"" + base + "/v\"},"
                + "{\"folder\": \"sound\", \"fileName\": \"piano.sf2\", \"url\": \"" + base + "/s\", \"size\": 3},"
                + "{\"folder\": \"songs\", \"fileName\": \"x.mid\", \"url\": \"" + base + "/m\"},"
                + "{\"folder\": \"../escape\", \"fileName\": \"evil.mp4\", \"url\": \"" + base + "/v\"},]}").getBytes(StandardCharsets.UTF_8));
        // Bodies for the entry URLs; /s is 3 bytes, matching the size given for piano.sf2.
        files.put("/v", new byte[] {1, 2});
        files.put("/s", new byte[] {3, 4, 5});
        files.put("/m", new byte[] {6});
        // The app reads its manifest URL from this property; it is cleared in finally so later
        // tests do not use it.
        System.setProperty("mivotro.update.url", base + "/manifest.json");
        try {
            open("User Content and Backup");
            click("Download Prebuilt Contents");
            Button ok = ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            // OK stays disabled until the agreement box cb_agree is ticked.
            assertFalse(ok.isEnabled());
            ((CheckBox) dialog().findViewById(R.id.cb_agree)).setChecked(true);
            assertTrue(ok.isEnabled());
            button(DialogInterface.BUTTON_POSITIVE);
            // Every pack starts ticked; OK is enabled only while one is.
            ok = ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            // Unticking the four packs one by one: OK stays enabled until the last one is cleared.
            for (int id : new int[] {R.id.cb_bgv, R.id.cb_bgphoto, R.id.cb_soundfont, R.id.cb_prebuilt_songs}) {
                assertTrue(ok.isEnabled());
                ((CheckBox) dialog().findViewById(id)).setChecked(false);
            }
            assertFalse(ok.isEnabled());
            ((CheckBox) dialog().findViewById(R.id.cb_bgv)).setChecked(true);
            ((CheckBox) dialog().findViewById(R.id.cb_soundfont)).setChecked(true);
            // Only BGV and soundfont are ticked again, so songs must not be fetched.
            assertTrue(ok.isEnabled());
            button(DialogInterface.BUTTON_POSITIVE);
            // Internal Storage starts the download into root; the finish is reported in a dialog
            // that the test polls for.
            pick("Internal Storage");
            waitFor("download complete", () -> shown().contains("Download Complete!"));
        } finally {
            System.clearProperty("mivotro.update.url");
        }
        // Ticked packs land under root by folder; songs/x.mid is absent, and no escape folder
        // appears beside root.
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(root, "bgv/intro.mp4").toPath()));
        assertArrayEquals(new byte[] {3, 4, 5}, Files.readAllBytes(new File(root, "sound/piano.sf2").toPath()));
        assertFalse(new File(root, "songs/x.mid").exists());
        assertFalse(new File(root.getParentFile(), "escape").exists());
    }

    @Test
    public void exportWritesTheSongListFiles() throws Exception {
        open("User Content and Backup");
        click("Export Song List in Excel");
        // The User Songs export writes a CSV and an XLS into root.
        pick("User Songs");
        File csv = new File(root, "mivotro_usersongs_songlist.csv");
        // String.valueOf copes with no toast yet, when the latest text is null.
        waitFor("export done", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Song list exported"));
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // The CSV quotes the title and singer from user_content.json.
        assertTrue(text, text.contains("\"Test\",\"Me\""));
        assertTrue(new File(root, "mivotro_usersongs_songlist.xls").length() > 0);
    }

    @Test
    public void helpOpensAndTheUpdateCheckGoesThroughUpdateClient() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        String base = serve(files);
        // A manifest offering version name 99.0 with a changelog; apkUrl points at the local
        // server, but nothing requests it here.
        files.put("/manifest.json", ("{\"appUpdate\": {\"versionCode\": 999, \"versionName\": \"99.0\", \"apkUrl\": \"" + base
                + "/app.apk\", \"changelog\": \"More songs\"}}").getBytes(StandardCharsets.UTF_8));
        open("About and Updates");
        click("App Instructions / Help");
        // The help row starts HelpActivity.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        System.setProperty("mivotro.update.url", base + "/manifest.json");
        try {
            click("Check for App Update");
            // The update check runs in the background and offers the update in a dialog, so the
            // test polls the latest dialog's text.
            waitFor("update offered", () -> shown().contains("MivoTro v99.0 is available"));
        } finally {
            System.clearProperty("mivotro.update.url");
        }
        // The offer shows the changelog text.
        assertTrue(texts(dialogView()).contains("More songs"));
    }
}
