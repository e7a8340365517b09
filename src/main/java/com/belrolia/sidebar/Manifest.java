/*
 * Exposes the permission name for reading extension data as a constant.
 */
package com.belrolia.sidebar;

public final class Manifest {
  public static final class permission {
    public static final String READ_EXTENSION_DATA="com.google.android.apps.dashclock.permission.READ_EXTENSION_DATA";
  }
}
