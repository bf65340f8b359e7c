/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setApplicationVersion, then returns
 * the superclass end-tag result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class ApplicationVersionTag extends StringValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setApplicationVersion(value);

    return super.doEndTag();
  }
}
