package com.dalsarex.bhramar.diabetes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
