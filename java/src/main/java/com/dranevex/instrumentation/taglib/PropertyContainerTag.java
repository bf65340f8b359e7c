/*
 * Base for tags that collect named values from nested property tags into a Properties map, which
 * subclasses send on at tag end.
 */
package com.dranevex.instrumentation.taglib;

import java.util.Properties;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

abstract class PropertyContainerTag extends TagSupport
{
  protected final Properties properties = new Properties();

  void addProperty(String name, String value)
  {
    // Null names or values, and names that are empty after trimming, are dropped. A repeated name
    // overwrites the earlier value.
    if ((name != null) && (value != null))
    {
      name = name.trim();
      if (name.length() > 0)
      {
        properties.setProperty(name, value);
      }
    }
  }

  void addProperty(String name, double nvalue)
  {
    if (name != null)
    {
      name = name.trim();
      if (name.length() > 0)
      {
        properties.put(name, new Double(nvalue));
      }
    }
  }

  @Override
  public int doStartTag() throws JspException
  {
    super.doStartTag();
    // Containers reuse tag handlers: each use starts with no properties.
    properties.clear();
    // The body is evaluated so that nested property tags fill the map before doEndTag.
    return EVAL_BODY_INCLUDE;
  }
}
