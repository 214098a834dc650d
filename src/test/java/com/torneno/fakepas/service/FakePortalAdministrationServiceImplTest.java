/*
 * Drives the fake portal administration service through its interface only. Directives in the
 * branding display name steer it: PUBLISH_TIME=n sets the seconds before a pending status turns
 * ACTIVE, SCHEDULE lists statuses with optional seconds in parentheses, and PUBLISH_RESULT,
 * UPDATE_RESULT and DELETE_RESULT set to FAIL or ONEFAIL make calls throw. Ids are the url stub
 * plus _fakeId. Timed checks sleep past a one-second publish time and then read the status again,
 * sometimes from the same details object, so status is expected to follow the clock rather than a
 * further call.
 */
package com.torneno.fakepas.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.publicportal.service.PortalAdministrationService;
import com.torneno.publicportal.service.data.PortalDetails;
import com.torneno.publicportal.service.data.PortalInfo;
import com.torneno.publicportal.service.data.PortalStatus;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FakePortalAdministrationServiceImplTest {

  // Long enough after a 1 s publish time for any status change to be due.
  private static final long AFTER_ONE_SECOND = 1500;

  /**
   * JUnit creates a new test instance for each test method by default, so every test starts with
   * an empty fake.
   */
  private final PortalAdministrationService service = new FakePortalAdministrationServiceImpl();

  /**
   * The outer map is a HashMap so that a test can add top-level keys such as captcha or locale
   * beside branding.
   */
  private static Map<String, Object> configuration(String displayName) {
    final Map<String, Object> configuration = new HashMap<>();
    configuration.put("branding", Map.of("configurations", Map.of("displayName", displayName)));
    return configuration;
  }

  /**
   * Passes null for the file, app properties, asset map and custom image, which the fake is
   * expected to accept.
   */
  private String create(String urlStub, String displayName) {
    return service.createPortal(urlStub, null, null, "interface", configuration(displayName), null, null);
  }

  /**
   * The ids are sorted because the tests do not rely on the order in which getAllPortals returns
   * portals.
   */
  private List<String> sortedPortalIds() {
    return service.getAllPortals().stream().map(PortalInfo::getPortalId).sorted().collect(Collectors.toList());
  }

  @Test
  void createStoresTheConfigurationAndPublishesAfterThePublishTime() throws InterruptedException {
    final Map<String, Object> configuration = configuration("Shop PUBLISH_TIME=1");
    configuration.put("captcha", Map.of());
    configuration.put("locale", "en_US");
    configuration.put("timezone_id", "UTC");
    configuration.put("calendar_id", "calendar");
    configuration.put("service_account_uuid", "account");

    // An empty byte array still counts as app properties, and an empty captcha map still counts as
    // captcha, as the assertions below expect.
    final String json = service.createPortal("shop", null, new byte[0], "interface", configuration, null, null);
    // 4294968 s is 4,294,968,000 ms, which is 704 ms past 2^32. A delay kept in 32-bit int
    // arithmetic would wrap to 704 ms, which the 1500 ms sleep already passes.
    create("later", "PUBLISH_TIME=4294968");

    assertEquals("{\"file_name\":\"fake.zip\", \"portal_id\":\"shop_fakeId\", \"url\":\"https://fake.portals-internal.example/shop\"}", json);
    final PortalDetails details = service.getPortal("shop_fakeId");
    // Branding is expected back equal to the map that was passed in, not only its display name.
    assertEquals(configuration.get("branding"), details.getBranding());
    assertTrue(details.getHasCaptcha());
    assertTrue(details.getHasAppProperties());
    assertEquals("en_US", details.getLocale());
    assertEquals("UTC", details.getTimezoneID());
    assertEquals("calendar", details.getCalendarID());
    assertEquals("account", details.getServiceAccountUuid());
    assertEquals(PortalStatus.PENDING_CREATE, details.getStatus());
    Thread.sleep(AFTER_ONE_SECOND);
    // The same details object read before the sleep now reports ACTIVE.
    assertEquals(PortalStatus.ACTIVE, details.getStatus());
    // About 50 days: the delay must not overflow into a short or negative one.
    assertEquals(PortalStatus.PENDING_CREATE, service.getPortal("later_fakeId").getStatus());
  }

  @Test
  void getAllPortalsListsEveryCreatedPortal() {
    create("one", "One");
    create("two", "Two");

    assertEquals(List.of("one_fakeId", "two_fakeId"), sortedPortalIds());
  }

  @Test
  void updateWithoutANameKeepsNameAndUrlAndRepublishes() throws InterruptedException {
    create("shop", "Shop");

    // A null portal name keeps the name and url from creation, while PUBLISH_TIME=1 restarts the
    // pending period as PENDING_UPDATE.
    final String json = service.updatePortal("shop_fakeId", null, null, null, "interface", configuration("PUBLISH_TIME=1"), null, null);

    assertTrue(json.contains("\"url\":\"https://fake.portals-internal.example/shop\""), json);
    final PortalDetails details = service.getPortal("shop_fakeId");
    assertEquals("shop", details.getPortalName());
    assertEquals("https://fake.portals-internal.example/shop", details.getUrl());
    assertEquals(PortalStatus.PENDING_UPDATE, details.getStatus());
    Thread.sleep(AFTER_ONE_SECOND);
    assertEquals(PortalStatus.ACTIVE, details.getStatus());
  }

  @Test
  void deleteRemovesThePortal() {
    create("shop", "Shop");

    service.deletePortal("shop_fakeId");

    assertTrue(service.getAllPortals().isEmpty());
    assertNull(service.getPortal("shop_fakeId"));
  }

  @Test
  void scheduleReplacesTheDefaultStatusSequence() throws InterruptedException {
    // PENDING_CREATE(1) holds for one second and ACTIVE follows it; the later portal reuses the
    // overflow case with a schedule.
    create("shop", "SCHEDULE=PENDING_CREATE(1),ACTIVE");
    create("later", "SCHEDULE=PENDING_CREATE(4294968),ACTIVE");

    assertEquals(PortalStatus.PENDING_CREATE, service.getPortal("shop_fakeId").getStatus());
    Thread.sleep(AFTER_ONE_SECOND);
    // The default sequence would keep PENDING_CREATE for 5 s.
    assertEquals(PortalStatus.ACTIVE, service.getPortal("shop_fakeId").getStatus());
    assertEquals(PortalStatus.PENDING_CREATE, service.getPortal("later_fakeId").getStatus());
  }

  @Test
  void hostAnswers() throws Exception {
    assertEquals("https://fakePortal/preview/shop", service.getUrlPreview("shop"));
    assertEquals(Set.of("DEFAULT_HOST"), service.getValidPortalDomainSet());
    assertEquals("DEFAULT_HOST", service.getDefaultHost());
    assertTrue(service.getMetrics(List.of("requests"), 0, 10).isEmpty());
    // The log stream is expected to be empty, so the first read gives -1.
    assertEquals(-1, service.getLogsAsStream("shop_fakeId", 10, 0, 10).read());
    assertNull(service.getMonitoringViewMetrics(10, 10, List.of("shop_fakeId")));
  }

  @Test
  void refusedCreatesStoreNothing() {
    final AppianRuntimeException e = assertThrows(AppianRuntimeException.class, () -> create("shop", "PUBLISH_RESULT=FAIL"));
    assertEquals(ErrorCode.PAS_RESPONSE_STATUS_413, e.getErrorCode());
    assertTrue(e.getMessage().contains(FakePortalAdministrationServiceImpl.HELLO_ERROR_MESSAGE), e.getMessage());

    // The missing comma after (1) makes the schedule unparsable, which surfaces as
    // IllegalStateException rather than AppianRuntimeException.
    assertThrows(IllegalStateException.class, () -> create("malformed", "SCHEDULE=PENDING_CREATE(1)ACTIVE"));
    // Both statuses are due at 0 ms.
    assertThrows(IllegalStateException.class, () -> create("same", "SCHEDULE=PENDING_CREATE,ACTIVE"));

    // None of the three refused creates may leave a portal behind.
    assertTrue(service.getAllPortals().isEmpty());
    assertNull(service.getPortal("shop_fakeId"));
    assertNull(service.getPortal("malformed_fakeId"));
  }

  @Test
  void refusedUpdatesAndDeletesKeepThePortal() {
    create("shop", "Shop");
    // A failed update must leave the stored name unchanged.
    assertThrows(AppianRuntimeException.class, () -> service.updatePortal("shop_fakeId", "renamed", null, null, "interface", configuration("UPDATE_RESULT=FAIL"), null, null));
    assertEquals("shop", service.getPortal("shop_fakeId").getPortalName());

    create("always", "DELETE_RESULT=FAIL");
    assertThrows(AppianRuntimeException.class, () -> service.deletePortal("always_fakeId"));
    // FAIL fails every delete, so a second attempt throws again.
    assertThrows(AppianRuntimeException.class, () -> service.deletePortal("always_fakeId"));

    create("once", "DELETE_RESULT=ONEFAIL");
    // ONEFAIL fails only the first delete; the portal survives it, and the next delete succeeds.
    assertThrows(AppianRuntimeException.class, () -> service.deletePortal("once_fakeId"));
    assertTrue(sortedPortalIds().contains("once_fakeId"));
    service.deletePortal("once_fakeId");

    assertEquals(List.of("always_fakeId", "shop_fakeId"), sortedPortalIds());
  }

  @Test
  void unknownPortalsAndDirectStatusSets() {
    // Deleting an unknown id is expected not to throw, and getPortal on it gives null.
    service.deletePortal("unknown_fakeId");
    assertNull(service.getPortal("unknown_fakeId"));

    create("shop", "Shop");
    // Callers may not set a status directly, so setStatus throws UnsupportedOperationException.
    assertThrows(UnsupportedOperationException.class, () -> service.getPortal("shop_fakeId").setStatus(PortalStatus.ACTIVE));
  }
}
