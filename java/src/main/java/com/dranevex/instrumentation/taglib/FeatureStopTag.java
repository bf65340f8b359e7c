/*
 * On tag end, passes the inherited name and properties to RuntimeIntelligence.featureStop, then
 * returns the superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class FeatureStopTag extends FeatureTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.featureStop(name, properties);

    return super.doEndTag();
  }
}
