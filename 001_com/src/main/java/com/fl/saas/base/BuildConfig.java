package com.fl.saas.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fl.saas.base";
  public static final String BUILD_TYPE = "release";
  public static final String HOST_CONFIG = "http://config.adnet.example:8080/";
  public static final String HOST_REPORT = "http://report.adnet.example/";
  public static final String SDK_VERSION_VALUE = "2.7.9";
}
