/*
 * On tag end, passes the inherited name and properties to RuntimeIntelligence.featureStart, then
 * returns the superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class FeatureStartTag extends FeatureTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.featureStart(name, properties);

    return super.doEndTag();
  }
}
