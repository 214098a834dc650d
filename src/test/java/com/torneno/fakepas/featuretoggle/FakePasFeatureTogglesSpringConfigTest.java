/*
 * Checks that the Spring configuration yields exactly one FeatureToggleDefinition bean, since
 * getBean by type throws on none or several, and that the bean is named for the fake portal admin
 * service and defaults to false.
 */
package com.torneno.fakepas.featuretoggle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class FakePasFeatureTogglesSpringConfigTest {

  @Test
  void contextHoldsTheToggleOffByDefault() {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(FakePasFeatureTogglesSpringConfig.class)) {
      final FeatureToggleDefinition toggle = context.getBean(FeatureToggleDefinition.class);
      assertEquals("ae.streamlined-devops.fake-portal-admin-service", toggle.getName());
      assertFalse(toggle.getDefaultValue());
    }
  }
}
