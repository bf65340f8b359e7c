/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setUseSsl, then returns the
 * superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class UseSSLTag extends BooleanValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setUseSsl(value);

    return super.doEndTag();
  }
}
