package br.com.miverio.app54on;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.miverio.app54on";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "881";
  public static final int VERSION_CODE = 881;
}
