// Stand-in for the host product's PortalStatus enum, which no registry serves.
package com.torneno.publicportal.service.data;

public enum PortalStatus {
  UNKNOWN,
  PENDING_CREATE,
  PENDING_UPDATE,
  ACTIVE;

  /**
   * The constant of that name, or UNKNOWN for a name this enum does not hold.
   */
  public static PortalStatus fromName(String name) {
    for (PortalStatus status : values()) {
      if (status.name().equals(name)) {
        return status;
      }
    }
    return UNKNOWN;
  }
}
