package com.renvaro.selfservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.selfservice.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ClientLive";
  public static final int VERSION_CODE = 6001103;
  public static final String VERSION_NAME = "6001103";
}
