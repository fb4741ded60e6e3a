package com.melmeno.signautreAuto;

/** Fields from the variant currently being built. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
