/*
 * Shows a caller's view of the fake. It builds a Spring context from the toggle configuration and
 * prints the toggle bean, then drives a FakePortalAdministrationServiceImpl through create, list,
 * status polling, update, delete and a refused create. Directives written into the branding
 * display name, such as PUBLISH_TIME and PUBLISH_RESULT, steer how the fake answers. Each portal
 * id is read back as the url stub plus _fakeId, which the tests also expect.
 */
package com.torneno.fakepas.example;

import com.torneno.fakepas.featuretoggle.FakePasFeatureTogglesSpringConfig;
import com.torneno.fakepas.service.FakePortalAdministrationServiceImpl;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.publicportal.service.PortalAdministrationService;
import com.torneno.publicportal.service.data.PortalInfo;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Uses the fake as a caller does: run with mvn -B -q test-compile exec:java
 */
public class FakePasExample {

  public static void main(String[] args) throws InterruptedException {
    // The try block closes the context before the service is used, because the service is built
    // directly and not taken from the context.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(FakePasFeatureTogglesSpringConfig.class)) {
      final FeatureToggleDefinition toggle = context.getBean(FeatureToggleDefinition.class);
      System.out.println("Feature toggle: " + toggle.getName() + ", default " + toggle.getDefaultValue());
    }

    final PortalAdministrationService service = new FakePortalAdministrationServiceImpl();
    System.out.println("Created: " + service.createPortal("shop", null, null, "interface-1", configuration("Shop PUBLISH_TIME=1"), null, null));
    System.out.println("Created: " + service.createPortal("blog", null, null, "interface-2", configuration("Blog"), null, null));
    for (PortalInfo portal : service.getAllPortals()) {
      System.out.println("Listed: " + portal.getPortalId() + " at " + portal.getUrl());
    }

    System.out.println("shop_fakeId status: " + service.getPortal("shop_fakeId").getStatus());
    // Sleeping 1500 ms passes the one-second publish time, so the second read is expected to show
    // ACTIVE where the first showed PENDING_CREATE.
    Thread.sleep(1500);
    System.out.println("shop_fakeId status after its publish time: " + service.getPortal("shop_fakeId").getStatus());

    System.out.println("Updated: " + service.updatePortal("shop_fakeId", null, null, null, "interface-3", configuration("Shop PUBLISH_TIME=1"), null, null));
    System.out.println("shop_fakeId status: " + service.getPortal("shop_fakeId").getStatus());

    service.deletePortal("blog_fakeId");
    System.out.println("Deleted blog_fakeId; portals left: " + service.getAllPortals().size());

    try {
      // PUBLISH_RESULT=FAIL makes the create throw, so this portal is never stored and the portal
      // count printed above stays as it was.
      service.createPortal("broken", null, null, "interface-4", configuration("PUBLISH_RESULT=FAIL"), null, null);
    } catch (AppianRuntimeException e) {
      System.out.println("Refused with " + e.getErrorCode() + ": " + e.getMessage());
    }
  }

  private static Map<String, Object> configuration(String displayName) {
    return Map.of("branding", Map.of("configurations", Map.of("displayName", displayName)));
  }
}
