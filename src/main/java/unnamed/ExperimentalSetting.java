package unnamed;

/**
 * One row of the diagnostic screen's experimental settings: its title, whether it shows a switch
 * and the switch state, and the action run when it is toggled or clicked.
 */
public final class ExperimentalSetting {
    public final String title;
    public boolean checked;
    public final boolean hasSwitch;
    public final DiagnosticRunner runner;

    public ExperimentalSetting(String title, boolean checked, boolean hasSwitch, DiagnosticRunner runner) {
        this.title = title;
        this.checked = checked;
        this.hasSwitch = hasSwitch;
        this.runner = runner;
    }
}
