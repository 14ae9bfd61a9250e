/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package com.belvora.chemoo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.belvora.chemoo.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE=".permission.MIPUSH_RECEIVE";
  }
}
