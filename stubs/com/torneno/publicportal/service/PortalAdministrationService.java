// Stand-in for the host product's PortalAdministrationService interface, which no registry serves.
package com.torneno.publicportal.service;

import com.torneno.publicportal.service.data.PortalDetails;
import com.torneno.publicportal.service.data.PortalInfo;
import com.torneno.publicportal.service.data.PortalMetrics;
import com.torneno.publicportal.service.data.PortalMonitoringViewFromAMP;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PortalAdministrationService {

  PrivateKey registerIfUnregistered(String loggingPrefix);

  void rotateRegistrationKey();

  String createPortal(String urlStub, File file, byte[] appProperties, String interfaceUuid, Map<String, Object> configuration, Map<String, File> portalAssetMap, String customServerlessSailImage);

  List<PortalInfo> getAllPortals();

  PortalDetails getPortal(String portalId);

  String updatePortal(String portalId, String portalName, File file, byte[] appProperties, String interfaceUuid, Map<String, Object> configuration, Map<String, File> portalAssetMap, String customServerlessSailImage);

  void deletePortal(String portalId);

  String getUrlPreview(String urlStub);

  Set<String> getValidPortalDomainSet();

  String getDefaultHost();

  List<PortalMetrics> getMetrics(List<String> metricNames, Integer startTime, Integer endTime);

  PortalMonitoringViewFromAMP getMonitoringViewMetrics(Integer timeWindow, Integer batchSize, List<String> portalIdList);

  InputStream getLogsAsStream(String portalId, Integer maxEvents, Integer startTime, Integer endTime);
}
