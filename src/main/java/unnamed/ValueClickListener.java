package unnamed;

import android.view.View;

/**
 * Click handler that carries a value; kind picks the case and the type target must have.
 * 11: a key of the PlayerControls keypad, value "0"-"9", "R" (reserve) or "C" (delete one digit),
 * passed on like the portrait keypad's keys; nothing happens while the controls have no listener.
 */
public final class ValueClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object value;

    public ValueClickListener(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 11: {
                PlayerControls controls = (PlayerControls) target;
                if (controls.listener == null) return;
                KeypadCallback keypad = (KeypadCallback) controls.listener;
                String key = (String) value;
                if ("R".equals(key)) {
                    keypad.onPlayToggle();
                } else if ("C".equals(key)) {
                    keypad.onBackspace();
                } else {
                    keypad.onKeyPress(Integer.parseInt(key));
                }
                return;
            }
            default:
                return;
        }
    }
}
