/*
 * Robolectric tests for MenuActivity, started the way the splash starts it: mgok_path is set, and
 * the disclaimer is already accepted in "behavior_settings". Card tests read the next started
 * intent, or the fragment tagged "ActivationDialog" after draining the looper. Clock and Wi-Fi
 * tests set ConnectivityManager shadow state and advance the main looper's clock. Update tests run
 * a JDK HttpServer on a free loopback port and point the mivotro.update.url property at it, with
 * the body swapped through the shared manifest reference. stopServer clears the property and stops
 * the server after each test. await is shared with StartJobsTest.
 */
package com.mivotro.android;

import static com.mivotro.android.StartJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.ui.ActivationDialogFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.UpdateClient;

/** The home menu: its cards, the licence activation dialog, the clock and Wi-Fi icon, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * The folder every opened screen must receive unchanged as mgok_path.
     */
    private static final String PATH = "/storage/emulated/0/MivoTro";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server handler reads this on each request, so a test can change the body between checks
     * without restarting the server.
     */
    private final AtomicReference<String> manifest = new AtomicReference<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // Clearing the property keeps later tests from reaching a server that is stopped.
        System.clearProperty("mivotro.update.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void ungatedCardsOpenTheirScreenWithTheFolder() {
        MenuActivity menu = menu(false);
        // Map.of gives no order, so each click is checked on its own; getNextStartedActivity takes
        // the intent off the queue, so the next card's intent is read fresh.
        Map<Integer, Class<?>> cards = Map.of(R.id.card_media, MediaPlayerActivity.class,
                R.id.card_score, RankingListActivity.class, R.id.btn_settings_header, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> card : cards.entrySet()) {
            menu.findViewById(card.getKey()).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(card.getValue().getName(), next.getComponent().getClassName());
            assertEquals(PATH, next.getStringExtra("mgok_path"));
        }
        // The help header shows the disclaimer without its "don't show again" box.
        menu.findViewById(R.id.btn_help_header).performClick();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(View.GONE, disclaimer.findViewById(R.id.cb_dont_show_again).getVisibility());
    }

    @Test
    public void gatedCardsAskForActivationInstead() {
        MenuActivity menu = menu(false);
        // Each of these shows the activation dialog and starts nothing. Cancel must remove the
        // fragment before the next card is tried.
        int[] gated = {R.id.card_enter_karaoke, R.id.card_song_search, R.id.card_artist_search,
                R.id.card_new_song, R.id.card_favorite_songs};
        for (int card : gated) {
            menu.findViewById(card).performClick();
            ActivationDialogFragment dialog = activationDialog(menu);
            assertTrue(dialog.getDialog().isShowing());
            assertNull(shadowOf(menu).getNextStartedActivity());
            dialog.getView().findViewById(R.id.btn_cancel_activation).performClick();
            // Drains the looper so the dismissal transaction has run before the tag lookup.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(menu.getSupportFragmentManager().findFragmentByTag("ActivationDialog"));
        }
    }

    @Test
    public void activationDialogCopiesTheDeviceIdAndRefusesABadKey() {
        MenuActivity menu = menu(false);
        menu.findViewById(R.id.card_enter_karaoke).performClick();
        ActivationDialogFragment dialog = activationDialog(menu);
        View view = dialog.getView();
        String deviceId = ((TextView) view.findViewById(R.id.txt_device_id)).getText().toString();
        assertFalse(deviceId.isEmpty());
        ClipboardManager clipboard = menu.getSystemService(ClipboardManager.class);
        view.findViewById(R.id.btn_copy_device_id).performClick();
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The pasted text keeps its surrounding space and newline, and that exact text is what
        // gets submitted.
        clipboard.setPrimaryClip(ClipData.newPlainText("key", " ABCD-1234-EFGH\n"));
        view.findViewById(R.id.btn_paste_key).performClick();
        EditText key = view.findViewById(R.id.edt_serial_key);
        assertEquals(" ABCD-1234-EFGH\n", key.getText().toString());
        // A rejected key sets an error on the field, keeps the dialog open, starts nothing and
        // writes no license_key.
        view.findViewById(R.id.btn_submit_activation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid License Key", key.getError().toString());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertNull(app.getSharedPreferences("license_settings", 0).getString("license_key", null));
    }

    @Test
    public void clockShowsTheDateAndTheWifiIconDimsWithoutWifi() {
        MenuActivity menu = menu(false);
        // The pattern matches text such as "Mon, Jan 5 | 09:30 AM". The text is passed as the
        // message so a failure shows it.
        assertTrue(menu.dateTimeText.getText().toString(),
                menu.dateTimeText.getText().toString().matches("\\p{L}{3}, \\p{L}{3} \\d{1,2} \\| \\d{2}:\\d{2} [AP]M"));

        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi capabilities are set on the active network, then the clock is advanced a
        // second to run what the menu posted; full alpha means Wi-Fi was seen.
        shadowOf(menu.connectivityManager).setNetworkCapabilities(menu.connectivityManager.getActiveNetwork(), wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.0f, menu.wifiIcon.getAlpha(), 0f);

        // With no active network and no network info, the icon dims to 0.3.
        shadowOf(menu.connectivityManager).setDefaultNetworkActive(false);
        shadowOf(menu.connectivityManager).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.3f, menu.wifiIcon.getAlpha(), 0f);
    }

    @Test
    public void menuStartOffersANewerVersion() throws Exception {
        // The version code is well above the installed one. The body has trailing commas, and the
        // check still reads it.
        serve("{\"appUpdate\":{\"versionCode\":99999,\"versionName\":\"9.9.9\",\"apkUrl\":\"http://127.0.0.1/app.apk\","
                + "\"changelog\":\"Faster lyrics\",},}");
        MenuActivity menu = menu(true);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message joins the new version name, the installed version name and the changelog.
        assertEquals("MivoTro v9.9.9 is available (installed: v2.1.67).\n\nFaster lyrics", message(update));
        assertEquals("Update", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // A relative redirect leads to the same manifest.
        System.setProperty("mivotro.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/old/manifest");
        new UpdateClient(0).checkForUpdates(menu, false);
        // Waits for a dialog other than the first; its message must match, so the redirect was
        // followed to the same body.
        await(() -> ShadowDialog.getLatestDialog() != update);
        assertEquals(message(update), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aBadManifestTakesTheErrorPath() throws Exception {
        // The empty body here is replaced for each case before its check runs.
        serve("");
        MenuActivity menu = menu(false);
        String[][] cases = {
                {"{\"files\":[]}", "The update manifest has no app update entry."},
                {"{\"appUpdate\":{\"versionCode\":5,\"apkUrl\":\"\"}}", "The app update entry has no valid version code or APK URL."},
                {"<html>not found</html>", "Error checking update: "}};
        for (String[] c : cases) {
            manifest.set(c[0]);
            // The dialog from before is kept so the wait ends only when a new one appears.
            Dialog before = ShadowDialog.getLatestDialog();
            new UpdateClient(0).checkForUpdates(menu, false);
            await(() -> ShadowDialog.getLatestDialog() != before);
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(message(error), message(error).startsWith(c[1]));
            assertEquals("Update Check Failed", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        }
    }

    /** The menu as the splash starts it, with the disclaimer already accepted. */
    private MenuActivity menu(boolean checkUpdates) {
        // commit writes synchronously, so the values are in place before the activity reads them
        // during setup.
        app.getSharedPreferences("behavior_settings", 0).edit().putBoolean("skip_disclaimer", true)
                .putBoolean("auto_check_updates", checkUpdates).commit();
        Intent intent = new Intent(app, MenuActivity.class).putExtra("mgok_path", PATH);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private ActivationDialogFragment activationDialog(MenuActivity menu) {
        // Drains the looper so the pending fragment transaction has added the dialog before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (ActivationDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("ActivationDialog");
    }

    /** Serves the manifest on 127.0.0.1 and points the update check at it. */
    private void serve(String body) throws Exception {
        manifest.set(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/manifest.json", exchange -> {
            byte[] bytes = manifest.get().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body;
            // an empty manifest therefore sends headers only.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/old/manifest", exchange -> {
            exchange.getResponseHeaders().set("Location", "../manifest.json");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        // Port 0 asked for a free port, so the URL is built from the port actually bound.
        System.setProperty("mivotro.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/manifest.json");
    }

    private static String message(AlertDialog dialog) {
        // The standard message view of the dialog, read as plain text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
