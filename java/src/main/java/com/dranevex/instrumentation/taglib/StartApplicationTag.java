/*
 * On tag end, passes the properties collected from nested property tags to
 * RuntimeIntelligence.startApplication, then returns the superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class StartApplicationTag extends PropertyContainerTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.startApplication(properties);

    return super.doEndTag();
  }
}
