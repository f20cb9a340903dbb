package ch.synetec.yaclock;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
