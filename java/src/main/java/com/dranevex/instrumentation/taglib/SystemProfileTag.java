/*
 * On tag end, passes the properties collected from nested property tags to
 * RuntimeIntelligence.systemProfile, then returns the superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class SystemProfileTag extends PropertyContainerTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.systemProfile(properties);

    return super.doEndTag();
  }
}
