/*
 * Holds the package's permission name strings as constants for code to reference.
 */
package com.cylavik;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.cylavik.permission.C2D_MESSAGE";
    public static final java.lang.String permission = "com.cylavik.permission";
  }
}
