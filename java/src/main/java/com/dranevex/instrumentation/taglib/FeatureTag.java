package com.dranevex.instrumentation.taglib;

/**
 * A feature tag: the feature's name, and the properties of its nested property tags.
 */
public abstract class FeatureTag extends PropertyContainerTag
{
  protected String name;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
}
