/*
 * When the tag ends, adds one named value to its immediately enclosing PropertyContainerTag. With
 * any other parent, it adds nothing.
 */
package com.dranevex.instrumentation.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public final class PropertyTag extends TagSupport
{
  private String name;
  private String value;
  private double nvalue;
  private boolean valueSet;
  private boolean nvalueSet;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
    valueSet = true;
  }

  public double getNvalue()
  {
    return nvalue;
  }

  public void setNvalue(double nvalue)
  {
    this.nvalue = nvalue;
    nvalueSet = true;
  }

  @Override
  public int doEndTag() throws JspException
  {
    Tag parent = getParent();

    if (parent instanceof PropertyContainerTag)
    {
      // A numeric value wins when both attributes are set, and nothing is added when neither is
      // set. For example, name=" a " with value="x" adds the key "a".
      if (nvalueSet)
      {
        ((PropertyContainerTag) parent).addProperty(name, nvalue);
      }
      else if (valueSet)
      {
        ((PropertyContainerTag) parent).addProperty(name, value);
      }
    }

    return super.doEndTag();
  }
}
