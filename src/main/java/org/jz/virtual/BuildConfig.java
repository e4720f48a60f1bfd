package org.jz.virtual;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "org.app.virtual";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "wy02";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
