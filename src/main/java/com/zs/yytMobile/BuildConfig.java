package com.zs.yytMobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
