/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setApplicationId, then returns the
 * superclass end-tag result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class ApplicationIdTag extends StringValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setApplicationId(value);

    return super.doEndTag();
  }
}
