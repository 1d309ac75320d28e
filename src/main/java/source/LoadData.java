package source;

/** What a media source loaded. */
public final class LoadData {}
