/*
 * Holds permission name strings as compile-time constants in a nested class, so callers refer to
 * them as Manifest.permission fields.
 */
package com.syrebex.rcz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.syrebex.rcz.permission.C2D_MESSAGE";
    /**
     * Only this name uses the platform android.permission prefix; the other three use the app's
     * own package prefix.
     */
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String MESSAGE = "com.syrebex.rcz.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.syrebex.rcz.permission.MIPUSH_RECEIVE";
  }
}
