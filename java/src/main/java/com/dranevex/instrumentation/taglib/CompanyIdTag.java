/*
 * On tag end, hands the inherited value to RuntimeIntelligence.setCompanyId, then returns the
 * superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class CompanyIdTag extends StringValueTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setCompanyId(value);

    return super.doEndTag();
  }
}
