/*
 * Four enum constants; nothing shown here gives them any behaviour.
 */
package unnamed;

public enum CodeSet {
    AZ,
    ZA,
    CODE_09,
    CODE_90
}
