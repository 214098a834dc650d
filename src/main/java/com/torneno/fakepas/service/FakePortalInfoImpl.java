/*
 * A mutable summary of one portal as the fake service stores it, with a getter and setter for each
 * field. Unlike the details type, its status is a stored value that starts as UNKNOWN and changes
 * only through setStatus. The display name is where the service looks for failure markers, and a
 * one-time delete failure overwrites it.
 */
package com.torneno.fakepas.service;

import com.torneno.publicportal.service.data.PortalInfo;
import com.torneno.publicportal.service.data.PortalStatus;

public class FakePortalInfoImpl implements PortalInfo {
  private String portalId;
  private String portalName;
  private PortalStatus status = PortalStatus.UNKNOWN;
  private String url;
  private String interfaceUuid;
  private String serviceAccountUuid;
  private String errorCode;
  private String displayName;
  /**
   * createPortalInfo sets neither publishedBy nor errorCode, so both stay null unless a setter is
   * called.
   */
  private String publishedBy;
  private String updatedOn;


  public String getPortalId() {
    return portalId;
  }

  public void setPortalId(String portalId) {
    this.portalId = portalId;
  }

  public String getPortalName() {
    return portalName;
  }

  public PortalStatus getStatus() {
    return status;
  }

  public void setStatus(PortalStatus status) {
    this.status = status;
  }

  public void setPortalName(String portalName) {
    this.portalName = portalName;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getInterfaceUuid() {
    return interfaceUuid;
  }

  public void setInterfaceUuid(String interfaceUuid) {
    this.interfaceUuid = interfaceUuid;
  }

  public String getServiceAccountUuid() {
    return serviceAccountUuid;
  }

  public void setServiceAccountUuid(String serviceAccountUuid) {
    this.serviceAccountUuid = serviceAccountUuid;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
  public String getErrorCode() {
    return errorCode;
  }
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  public void setPublishedBy(String publishedBy) {
    this.publishedBy = publishedBy;
  }
  public String getPublishedBy() {
    return publishedBy;
  }
  public void setUpdatedOn(String updatedOn) {
    this.updatedOn = updatedOn;
  }
  public String getUpdatedOn() {
    return updatedOn;
  }

}
