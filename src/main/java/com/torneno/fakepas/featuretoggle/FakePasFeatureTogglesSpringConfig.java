package com.torneno.fakepas.featuretoggle;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FakePasFeatureTogglesSpringConfig {

  // The feature toggle holds two bits of information: the name of the toggle, and its default value
  @Bean
  public FeatureToggleDefinition fakePasObjectFeatureToggle() {
    return new FeatureToggleDefinition("ae.streamlined-devops.fake-portal-admin-service", false);
  }
}
