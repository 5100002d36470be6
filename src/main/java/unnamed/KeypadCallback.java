package unnamed;

/** Keys of the portrait KeypadView: RES, RSV List, CAN and the digits. */
public interface KeypadCallback {
    void onPlayToggle();

    void onShowPanel();

    void onBackspace();

    void onKeyPress(int digit);
}
