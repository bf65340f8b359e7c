/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setOptIn, then returns the
 * superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class OptInTag extends BooleanValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setOptIn(value);

    return super.doEndTag();
  }
}
