package com.garrorex.lafitnesslib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean TEST = Boolean.parseBoolean("false");
  public static final boolean PRODUCTION = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.garrorex.garrorex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lafProd";
  public static final int VERSION_CODE = 267;
  public static final String VERSION_NAME = "LAF_1.267";
  public static final String BUILD_DATE = "03-25-2026 10:50";
  public static final int BRAND_ID = 1;
}
