package unnamed;

/** Filter of KeypadPanel's result list; FAV lists only the favourite songs. */
public enum FilterMode {
    FAV
}
