// Stand-in for the host product's PortalDetails type, which no registry serves.
package com.torneno.publicportal.service.data;

import java.util.Map;

public interface PortalDetails {

  String getPortalName();

  String getUrl();

  Map getBranding();

  Boolean getHasCaptcha();

  Boolean getHasAppProperties();

  String getServiceAccountUuid();

  String getLocale();

  String getTimezoneID();

  String getCalendarID();

  PortalStatus getStatus();

  void setStatus(PortalStatus status);
}
