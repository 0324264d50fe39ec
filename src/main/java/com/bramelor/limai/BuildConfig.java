package com.bramelor.limai;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
