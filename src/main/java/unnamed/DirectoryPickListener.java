package unnamed;

import java.io.File;

/**
 * Receives the folder chosen in the settings folder picker (UiHelper.pickDirectory).
 */
public interface DirectoryPickListener {
    void onDirectoryPicked(File directory);
}
