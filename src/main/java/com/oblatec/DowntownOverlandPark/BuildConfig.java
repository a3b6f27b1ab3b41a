package com.oblatec.DowntownOverlandPark;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.oblatec.DowntownOverlandPark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.3";
  public static final String HeaderContentType = "application/json";
  public static final String HeaderAccept = "application/x.p3.v1+json";
  // A run or a test points the app at another backend with -Ddtop.baseUrl=...
  public static final String BaseUrl = System.getProperty("dtop.baseUrl", "https://events-api.example/");
}
