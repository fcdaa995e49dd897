package co.torvavel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.torvavel";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.35.0";
  public static final long VERSION_CODE = 36L;
}
