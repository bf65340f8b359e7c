package com.dranevex.instrumentation.taglib;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag with one String attribute, value, that its subclass applies when the tag closes.
 */
public abstract class StringValueTag extends TagSupport
{
  protected String value;

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}
