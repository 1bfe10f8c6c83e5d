package jp.co.belvotor.eeafPlugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
