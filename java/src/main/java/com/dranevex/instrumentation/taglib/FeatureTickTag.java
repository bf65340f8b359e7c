/*
 * On tag end, passes the inherited name and properties to RuntimeIntelligence.featureTick, then
 * returns the superclass result.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;

public final class FeatureTickTag extends FeatureTag
{
  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.featureTick(name, properties);

    return super.doEndTag();
  }
}
