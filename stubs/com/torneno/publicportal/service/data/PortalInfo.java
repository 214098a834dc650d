// Stand-in for the host product's PortalInfo type, which no registry serves.
package com.torneno.publicportal.service.data;

public interface PortalInfo {

  String getPortalId();

  String getPortalName();

  String getUrl();

  String getInterfaceUuid();

  PortalStatus getStatus();

  void setStatus(PortalStatus status);
}
