/*
 * Adds to TextEntry a SideSheetCalculator kept as its text source.
 */
package unnamed;

public final class TextIterator extends TextEntry {
    public final SideSheetCalculator textSource;
    public TextIterator(SideSheetCalculator sheetCalculator, TextEntryOwner owner, CharSequence charSequence) {
        super(owner, charSequence);
        this.textSource = sheetCalculator;
    }
}
