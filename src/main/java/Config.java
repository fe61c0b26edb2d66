/**
 * Mutable holder of settings in public fields, with no methods; any field never set keeps Java's
 * default of false, zero or null.
 */
public final class Config {
	public boolean wrapFix;
	public int     fontSize;
	public int     fontFace;
	public boolean bold;
	public boolean rangeInfo;
	public byte    displayMode;
	public boolean locked;
	public String  label;
	public String  title;
	public int     volume;
	public byte    afterVerse;
	public byte    afterRange;
}
