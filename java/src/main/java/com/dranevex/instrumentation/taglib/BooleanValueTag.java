package com.dranevex.instrumentation.taglib;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag with one boolean attribute, value, that its subclass applies when the tag closes.
 */
public abstract class BooleanValueTag extends TagSupport
{
  protected boolean value;

  public boolean getValue() { return value; }
  public void setValue(boolean value) { this.value = value; }
}
