package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Keeps the OK button of the prebuilt pack picker enabled only while at least one pack is ticked.
 */
public final class PrebuiltCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox bgv;
    public final CheckBox bgphoto;
    public final CheckBox soundfont;
    public final CheckBox songs;
    public final View okButton;

    public PrebuiltCheckedListener(CheckBox bgv, CheckBox bgphoto, CheckBox soundfont, CheckBox songs, View okButton) {
        this.bgv = bgv;
        this.bgphoto = bgphoto;
        this.soundfont = soundfont;
        this.songs = songs;
        this.okButton = okButton;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        okButton.setEnabled(bgv.isChecked() || bgphoto.isChecked() || soundfont.isChecked() || songs.isChecked());
    }
}
