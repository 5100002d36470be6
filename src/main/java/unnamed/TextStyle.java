/*
 * Text style attributes where -1, null, a false has-flag or Float.MAX_VALUE mean unset. mergeFrom
 * fills only the unset fields from another style, so values already set on the receiver always
 * win.
 */
package unnamed;

import android.text.Layout;

public final class TextStyle {
	public String fontFamily;
	public int fontWeight = -1;
	public int fontStyle = -1;
	public int underline = -1;
	public int strikethrough = -1;
	public int sizeUnit = -1;
	public float size;
	public String id;
	public int ruby = -1;
	public boolean hasColor;
	public int color;
	public ShadowParams shadow;
	public boolean hasBackground;
	public int backgroundColor;
	public int textDirection = -1;
	public Layout.Alignment alignment;
	public Layout.Alignment lastLineAlignment;
	public int verticalAlign = -1;
	/**
	 * mergeFrom treats this exact value as an unset line height.
	 */
	public float lineHeight = Float.MAX_VALUE;

	/**
	 * A null source changes nothing. For example, a receiver with underline -1 takes a source's
	 * underline 1, while one already at 0 keeps 0; colors and backgrounds copy only when the
	 * source has one.
	 */
	public final void mergeFrom(TextStyle src) {
		if (src == null) return;
		if (!hasColor && src.hasColor) {
			color = src.color;
			hasColor = true;
		}
		if (underline == -1) underline = src.underline;
		if (strikethrough == -1) strikethrough = src.strikethrough;
		if (fontFamily == null && src.fontFamily != null) fontFamily = src.fontFamily;
		if (fontWeight == -1) fontWeight = src.fontWeight;
		if (fontStyle == -1) fontStyle = src.fontStyle;
		if (textDirection == -1) textDirection = src.textDirection;
		if (alignment == null && src.alignment != null) alignment = src.alignment;
		if (lastLineAlignment == null && src.lastLineAlignment != null) lastLineAlignment = src.lastLineAlignment;
		if (verticalAlign == -1) verticalAlign = src.verticalAlign;
		// Size unit and size move together, so the size is taken only when the unit was unset,
		// even if a size value was present.
		if (sizeUnit == -1) {
			sizeUnit = src.sizeUnit;
			size = src.size;
		}
		if (shadow == null) shadow = src.shadow;
		if (lineHeight == Float.MAX_VALUE) lineHeight = src.lineHeight;
		if (!hasBackground && src.hasBackground) {
			hasBackground = true;
			backgroundColor = src.backgroundColor;
		}
		if (ruby == -1 && src.ruby != -1) ruby = src.ruby;
	}
}
