package cn.telvonex.txtread;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
