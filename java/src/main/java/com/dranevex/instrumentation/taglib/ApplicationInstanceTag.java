/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setApplicationInstance, then
 * returns the superclass end-tag result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class ApplicationInstanceTag extends StringValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setApplicationInstance(value);

    return super.doEndTag();
  }
}
