package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.mivotro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyricSettingsTest {

    @Test
    public void countdownSizeFallsBackToTheSharedKeyUnderTheAppTheme() {
        Context app = RuntimeEnvironment.getApplication();
        // The app's theme comes from the resources that aapt compiled; material widgets need it.
        Context themed = new ContextThemeWrapper(app, R.style.Theme_MivoTro);
        assertNotNull(new MaterialButton(themed));

        assertEquals(2.2f, LyricSettings.getCountdownImageSizeLandscape(themed), 0f);
        app.getSharedPreferences("lyric_settings", 0).edit().putFloat("countdown_image_size", 3f).commit();
        assertEquals(3f, LyricSettings.getCountdownImageSizePortrait(themed), 0f);
        assertEquals(3f, LyricSettings.getCountdownImageSizeLandscape(themed), 0f);
        app.getSharedPreferences("lyric_settings", 0).edit().putFloat("countdown_image_size_portrait", 1f).commit();
        assertEquals(1f, LyricSettings.getCountdownImageSizePortrait(themed), 0f);
    }
}
