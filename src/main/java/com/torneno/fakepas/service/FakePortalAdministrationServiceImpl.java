/*
 * Emulates the portal administration service entirely in memory: each create or update builds a
 * portal info record and a details record, stores both under the same portal id, and returns a
 * small JSON string holding that id and the URL. The portal's branding display name steers the
 * behaviour. Marker substrings in it make create, update or delete throw, and PUBLISH_TIME or
 * SCHEDULE entries decide when the status moves on. Status is not stored here but is computed by
 * the details object each time it is read, so by default a new portal reads PENDING_CREATE and
 * turns ACTIVE about five seconds later. The two maps are the only shared state, and create,
 * update and delete each touch both.
 */
package com.torneno.fakepas.service;

import com.torneno.publicportal.service.PortalAdministrationService;
import com.torneno.publicportal.service.data.PortalDetails;
import com.torneno.publicportal.service.data.PortalInfo;
import com.torneno.publicportal.service.data.PortalMetrics;
import com.torneno.publicportal.service.data.PortalMonitoringViewFromAMP;
import com.torneno.publicportal.service.data.PortalStatus;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the {@link PortalAdministrationService} that emulates the Portal Administration Service (PAS)
 * by keeping portals in memory.
 */
public class FakePortalAdministrationServiceImpl implements PortalAdministrationService {

  private static final Logger LOGGER = LoggerFactory.getLogger(FakePortalAdministrationServiceImpl.class);

  // Each of these strings define what the "Fake PAS" does based on the displayName in the branding of a portal.
  // Configuration#branding#configurations#displayName
  @VisibleForTesting
  final static String FAIL_STR = "PUBLISH_RESULT=FAIL";
  @VisibleForTesting
  final static String UPDATE_FAIL_STR = "UPDATE_RESULT=FAIL";
  @VisibleForTesting
  final static String DELETE_FAIL_STR = "DELETE_RESULT=FAIL";
  // NOTE this delete will only fail once
  final static String DELETE_ONEFAIL_STR = "DELETE_RESULT=ONEFAIL";
  /**
   * Captures the whole number of seconds after PUBLISH_TIME=, and only the first occurrence in the
   * display name is used.
   */
  @VisibleForTesting
  final static Pattern DISPLAY_NAME_PUBLISH_TIME_PATTERN = Pattern.compile("PUBLISH_TIME=([0-9]+)");
  /**
   * Matches SCHEDULE= at a word boundary, followed by a run of capitals, digits, underscores,
   * commas and parentheses whose first character must be a capital, so a space ends the schedule.
   */
  private final static Pattern DISPLAY_NAME_SCHEDULE_PATTERN = Pattern.compile("\\bSCHEDULE=[A-Z][A-Z_0-9,()]+");
  /**
   * Splits one schedule entry into a status name (group 1) and an optional number of seconds in
   * parentheses (group 3); with no parentheses group 3 is null.
   */
  private final static Pattern SCHEDULE_STATUS_PATTERN = Pattern.compile("^([A-Z_]+)(\\(([0-9]+)\\))?");

  /**
   * Default delay, in milliseconds, before a created or updated portal turns ACTIVE.
   */
  @VisibleForTesting
  final static long STANDARD_DELAY = 5 * 1000;
  @VisibleForTesting
  final static String HELLO_ERROR_MESSAGE = "Hello from the Fake PAS!";
  private static final String BASE_URL = "https://fake.portals-internal.example/";

  /**
   * Portal summaries keyed by portal id, as returned by getAllPortals; deletePortal casts the
   * values to FakePortalInfoImpl, which holds because createPortalInfo builds all of them.
   */
  Map<String, PortalInfo> portalInfoMap = new HashMap<>();
  /**
   * Details keyed by the same ids as portalInfoMap, and each entry carries its own status
   * timeline.
   */
  Map<String, PortalDetails> portalDetailsMap = new HashMap<>();

  /**
   * No registration takes place, so no key is returned.
   */
  public PrivateKey registerIfUnregistered(final String loggingPrefix) {
    return null;
  }

  public void rotateRegistrationKey() {}

  /**
   * Ids come straight from the URL stub, e.g. stub "shop" gives "shop_fakeId", so creating the
   * same stub twice replaces the earlier portal in both maps.
   */
  @VisibleForTesting
  String createPortalId(String urlStub) {
    return urlStub + "_fakeId";
  }

  /**
   * The fixed base URL with the stub appended; updatePortal recomputes it from the portal name,
   * which may be new.
   */
  @VisibleForTesting
  String createPortalUrl(String urlStub) {
    return BASE_URL + urlStub;
  }

  /**
   * Builds the reply by plain string formatting with the keys file_name, portal_id and url, and
   * file_name is always fake.zip.
   */
  private String createPortalJson(String fakeId, String fakeUrl) {
    final String fileName = "fake.zip";
    return String.format("{\"%s\":\"%s\", \"%s\":\"%s\", \"%s\":\"%s\"}",
            "file_name", fileName, "portal_id", fakeId,
            "url", fakeUrl);
  }

  public String createPortal(String urlStub, File file, byte[] appProperties, String interfaceUuid, Map<String, Object> configuration, Map<String, File> portalAssetMap, String customServerlessSailImage) {
    if(LOGGER.isInfoEnabled()) {
      LOGGER.info(String.format("Fake PAS asked to create a Portal: navigation_nodes=%1$s", configuration.get("navigation_nodes")));
    }

    // The display name is read first because it decides both failure and timing;
    // PUBLISH_RESULT=FAIL in it throws on the next line, before any state changes.
    String displayName = getDisplayNameFromConfiguration(configuration);
    createFailureFromDisplayName(displayName, FAIL_STR);
    final String fakeUrl = createPortalUrl(urlStub);
    final String fakeId = createPortalId(urlStub);
    final String serviceAccountUuid = (String) configuration.get("service_account_uuid");

    final PortalInfo portalInfo = createPortalInfo(fakeId, urlStub, fakeUrl, interfaceUuid, serviceAccountUuid, displayName);
    // Only the presence of app properties is recorded, and their content is ignored.
    final boolean hasAppProperties = appProperties != null;

    final FakePortalDetailsImpl portalDetails = createPortalDetails(portalInfo, hasAppProperties, configuration);
    // A SCHEDULE in the display name replaces the default two-step timeline entirely; otherwise
    // PUBLISH_TIME, if present, sets the delay before ACTIVE.
    if (!addScheduledStatusChangesFromDisplayName(displayName, portalDetails)) {
      // Default behaviour:
      // 0ms later, status is PENDING_CREATE
      // after a delay (typically 5000ms later), status is ACTIVE
      // Once ACTIVE - it stays there
      portalDetails.addDelayedStatus(PortalStatus.PENDING_CREATE, 0L);
      portalDetails.addDelayedStatus(PortalStatus.ACTIVE, getDelayBasedOnPortalDisplayName(displayName));
    }
    // Stored only once the details are built, so a bad SCHEDULE leaves both maps unchanged.
    portalInfoMap.put(fakeId, portalInfo);
    portalDetailsMap.put(fakeId, portalDetails);

    // return a JSON string which includes the portal id
    return createPortalJson(fakeId, fakeUrl);
  }

  /**
   * Turns a SCHEDULE list into consecutive timeline entries, each starting when the previous
   * entry's duration has run out, and an entry with no duration counts as zero seconds. For
   * SCHEDULE=PENDING_CREATE(3),ACTIVE, PENDING_CREATE is added at 0 ms and ACTIVE at 3000 ms.
   * Returns false when there is no display name or no SCHEDULE, so the caller falls back to the
   * default timeline.
   */
  private boolean addScheduledStatusChangesFromDisplayName(String displayName,
      final FakePortalDetailsImpl portalDetails) {
    if (displayName == null) {
      return false;
    }
    final Matcher m = DISPLAY_NAME_SCHEDULE_PATTERN.matcher(displayName);
    if (!m.find()) {
      return false;
    }
    final String scheduleStr = m.group(0);
    final String statusesStr = scheduleStr.substring("SCHEDULE=".length());
    // Running total in milliseconds; a zero-duration entry followed by another gives both the same
    // delay, e.g. SCHEDULE=PENDING_CREATE,ACTIVE adds both at 0 ms, and addDelayedStatus then
    // throws.
    long delayUntilNextStatus = 0;
    for (String stateStr : statusesStr.split(",")) {
      final Matcher statusMatcher = SCHEDULE_STATUS_PATTERN.matcher(stateStr);
      if (!statusMatcher.matches()) {
        // Any malformed entry aborts the create call before anything is stored.
        throw new IllegalStateException("Got an illegal status string for the SCHEDULE expression: " + stateStr);
      }
      String stateName = statusMatcher.group(1);
      String stateDurationSecStr = statusMatcher.group(3);
      // Integer.parseInt throws NumberFormatException for a number beyond int range, and
      // multiplying by 1000L keeps the product in long.
      int stateDurationSec = (stateDurationSecStr == null ? 0 : Integer.parseInt(stateDurationSecStr));
      final PortalStatus status = PortalStatus.fromName(stateName);
      portalDetails.addDelayedStatus(status, delayUntilNextStatus);
      delayUntilNextStatus += stateDurationSec * 1000L;
    }
    return true;
  }


  /**
   * Simulates a failed call whenever the marker appears anywhere in the display name, and a null
   * name never fails. DELETE_RESULT=ONEFAIL does not contain DELETE_RESULT=FAIL, so the two delete
   * markers stay distinct.
   */
  private void createFailureFromDisplayName(String displayName, String failureIndicator) {
    if (displayName != null && displayName.contains(failureIndicator)) {
      throw new AppianRuntimeException(ErrorCode.PAS_RESPONSE_STATUS_413,
              15, 20, HELLO_ERROR_MESSAGE);
    }
  }

  /**
   * Copies the identity fields from the info record and the rest straight from the configuration
   * map. Captcha is recorded only as present or absent, and updatedOn is stamped separately from
   * the info's.
   */
  private FakePortalDetailsImpl createPortalDetails(final PortalInfo portalInfo, final boolean hasAppProperties,
      final Map<String, Object> configuration) {
    final String urlStub = portalInfo.getPortalName();
    final FakePortalDetailsImpl portalDetails = new FakePortalDetailsImpl();
    portalDetails.setPortalName(urlStub);
    portalDetails.setUrl(portalInfo.getUrl());
    portalDetails.setInterfaceUuid(portalInfo.getInterfaceUuid());
    portalDetails.setBranding((Map) configuration.get("branding"));
    portalDetails.setHasCaptcha(configuration.get("captcha") != null);
    portalDetails.setHasAppProperties(hasAppProperties);
    portalDetails.setServiceAccountUuid((String) configuration.get("service_account_uuid"));
    portalDetails.setLocale((String) configuration.get("locale"));
    portalDetails.setTimezoneID((String) configuration.get("timezone_id"));
    portalDetails.setCalendarID((String) configuration.get("calendar_id"));
    portalDetails.setUpdatedOn(Instant.now().toString());
    return portalDetails;
  }

  /**
   * Returns a new list, so changes to it leave the map alone, and its order follows the HashMap
   * and is unspecified.
   */
  public List<PortalInfo> getAllPortals() {
    return new ArrayList<>(portalInfoMap.values());
  }

  /**
   * An unknown id gives null.
   */
  public PortalDetails getPortal(String portalId) {
    return portalDetailsMap.get(portalId);
  }


  public String updatePortal(String portalId, String portalName, File file, byte[] appProperties, String interfaceUuid, Map<String, Object> configuration, Map<String, File> portalAssetMap, String customServerlessSailImage) {
    if(LOGGER.isInfoEnabled()) {
      LOGGER.info(String.format("Fake PAS asked to update a Portal: navigation_nodes=%1$s", configuration.get("navigation_nodes")));
    }
    // With no new name the stored one is kept, so portalId must then already be stored, because
    // the stored info is dereferenced.
    final String updatedPortalName = (portalName != null ? portalName : portalInfoMap.get(portalId).getPortalName());
    final String updatedUrl = createPortalUrl(updatedPortalName);
    String displayName = getDisplayNameFromConfiguration(configuration);
    // UPDATE_RESULT=FAIL throws here, before either map is touched.
    createFailureFromDisplayName(displayName, UPDATE_FAIL_STR);
    final String serviceAccountUuid = (String) configuration.get("service_account_uuid");
    final PortalInfo updatedPortalInfo = createPortalInfo(portalId, updatedPortalName, updatedUrl, interfaceUuid, serviceAccountUuid, displayName);
    portalInfoMap.put(portalId, updatedPortalInfo);

    final boolean hasAppProperties = appProperties != null;
    final FakePortalDetailsImpl portalDetails = createPortalDetails(updatedPortalInfo, hasAppProperties, configuration);
    // Each update replaces the details object, so the timeline restarts from now at
    // PENDING_UPDATE; a SCHEDULE in the display name is not applied on update.
    portalDetails.addDelayedStatus(PortalStatus.PENDING_UPDATE, 0L);
    portalDetails.addDelayedStatus(PortalStatus.ACTIVE, getDelayBasedOnPortalDisplayName(displayName));
    portalDetailsMap.put(portalId, portalDetails);
    return createPortalJson(portalId, updatedPortalInfo.getUrl());
  }

  /**
   * Builds the summary record and leaves its status at the default.
   */
  private PortalInfo createPortalInfo(final String id, final String urlStub, final String url, final String interfaceUuid,
      final String serviceAccountUuid, String displayName) {
    final FakePortalInfoImpl portalInfo = new FakePortalInfoImpl();
    portalInfo.setPortalId(id);
    portalInfo.setPortalName(urlStub);
    portalInfo.setUrl(url);
    portalInfo.setInterfaceUuid(interfaceUuid);
    portalInfo.setServiceAccountUuid(serviceAccountUuid);
    portalInfo.setDisplayName(displayName);
    portalInfo.setUpdatedOn(Instant.now().toString());
    return portalInfo;
  }

  public void deletePortal(String portalId) {
    // An unknown id skips the whole block, so deleting a missing portal does nothing.
    final FakePortalInfoImpl portalInfo = (FakePortalInfoImpl) portalInfoMap.get(portalId);
    if (portalInfo != null) {
      createFailureFromDisplayName(portalInfo.getDisplayName(), DELETE_FAIL_STR);
      // The first delete fails; the displayName is then reset so that
      // a later delete of the same portal succeeds
      try {
        createFailureFromDisplayName(portalInfo.getDisplayName(), DELETE_ONEFAIL_STR);
      } catch (RuntimeException e) {
        // The replacement text carries none of the markers, so any other marker in the old display
        // name is dropped too.
        portalInfo.setDisplayName("Fixed displayName so it only fails the first time");
        throw e;
      }
      // Removed from both maps together so getAllPortals and getPortal stay in agreement.
      portalInfoMap.remove(portalId);
      portalDetailsMap.remove(portalId);
    }
  }

  /**
   * Preview URLs use their own fixed prefix rather than BASE_URL.
   */
  public String getUrlPreview(String urlStub) {
    return "https://fakePortal/preview/" + urlStub;
  }

  /**
   * A single fixed host, the same value getDefaultHost returns.
   */
  public Set<String> getValidPortalDomainSet() {
    return Set.of("DEFAULT_HOST");
  }

  public String getDefaultHost() {
    return "DEFAULT_HOST";
  }

  /**
   * No metrics are recorded, so every query gets an immutable empty list.
   */
  public List<PortalMetrics> getMetrics(List<String> metricNames, Integer startTime, Integer endTime) {
    return Collections.emptyList();
  }

  @Override
  public PortalMonitoringViewFromAMP getMonitoringViewMetrics(final Integer timeWindow, final Integer batchSize, final List<String> portalIdList) {
    return null;
  }

  /**
   * Returns an empty stream of logs.
   */
  public InputStream getLogsAsStream(final String portalId, Integer maxEvents, Integer startTime, Integer endTime) {

    // read() returns -1 on the first call, so readers see end of stream at once.
    return new InputStream() {

      @Override
      public int read() {
        return -1;
      }

    };

  }

  /**
   * Gives the delay before ACTIVE: STANDARD_DELAY unless PUBLISH_TIME=n appears. PUBLISH_TIME=0
   * gives a zero delay, which clashes with the status added at 0 ms and makes addDelayedStatus
   * throw, and a number beyond int range throws NumberFormatException.
   */
  private long getDelayBasedOnPortalDisplayName(final String displayName) {

    if (displayName == null) {
      return STANDARD_DELAY;
    }

    final Matcher m = DISPLAY_NAME_PUBLISH_TIME_PATTERN.matcher(displayName);

    if (!m.find()) {
      return STANDARD_DELAY;
    }

    String publishTimeSec = m.group(1);

    // PUBLISH_TIME is in seconds, e.g. "PUBLISH_TIME=12" gives 12000ms.
    return Integer.parseInt(publishTimeSec) * 1000L;
  }

  /**
   * Walks branding, then configurations, then displayName through nested maps; a missing key
   * leaves null, and anything that is not a String at the end gives null.
   */
  @SuppressWarnings("rawtypes")
  private String getDisplayNameFromConfiguration(Map<String, Object> configuration) {

    Object valueFromPath = configuration;
    for (String pathElem: new String[]{"branding", "configurations", "displayName"}) {
      if (valueFromPath instanceof Map) {
        valueFromPath = ((Map)valueFromPath).get(pathElem);
      }
    }
    if (valueFromPath instanceof String) {
      return (String) valueFromPath;
    }
    return null;
  }

}
