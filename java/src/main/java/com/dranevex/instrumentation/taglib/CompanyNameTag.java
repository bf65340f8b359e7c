/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setCompanyName, then returns the
 * superclass end-tag result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class CompanyNameTag extends StringValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setCompanyName(value);

    return super.doEndTag();
  }
}
