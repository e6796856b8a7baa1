package org.vv.weixin.v;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission name constant from the manifest; this file is regenerated, so change the manifest
   * instead.
   */
  public static final class permission {
    public static final String HARDWARE_TEST="android.permission.HARDWARE_TEST";
  }
}
