// Stand-in for the host product's FeatureToggleDefinition, which no registry serves.
package com.torneno.features.internal;

/**
 * A feature toggle: its name and its default value.
 */
public class FeatureToggleDefinition {

  private final String name;
  private final boolean defaultValue;

  public FeatureToggleDefinition(String name, boolean defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public boolean getDefaultValue() {
    return defaultValue;
  }
}
