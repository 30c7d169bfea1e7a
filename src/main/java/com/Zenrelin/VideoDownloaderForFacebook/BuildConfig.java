package com.Zenrelin.VideoDownloaderForFacebook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
