package text;

/** The text cues shown at a time. */
public final class TextCues {}
