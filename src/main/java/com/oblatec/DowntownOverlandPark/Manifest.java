/*
 * Holds the app's three custom permission names as string constants in a nested permission class,
 * each prefixed with the application package.
 */
package com.oblatec.DowntownOverlandPark;

public final class Manifest {
  public static final class permission {
    public static final String UA_DATA = "com.oblatec.DowntownOverlandPark.permission.UA_DATA";
    public static final String RECEIVE_ADM_MESSAGE = "com.oblatec.DowntownOverlandPark.permission.RECEIVE_ADM_MESSAGE";
    public static final String C2D_MESSAGE = "com.oblatec.DowntownOverlandPark.permission.C2D_MESSAGE";
  }
}
