/*
 * Holds the Getui push permission name string for this package.
 */
package com.garvelor.patient;

public final class Manifest {
  public static final class permission {
    public static final String patient = "getui.permission.GetuiService.com.garvelor.patient";
  }
}
