package com.evnovel.ghostfinder;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
