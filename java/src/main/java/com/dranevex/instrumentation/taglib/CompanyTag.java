/*
 * Holds a company id and name and forwards each to RuntimeIntelligence as soon as its setter runs.
 * The accessors are final, so subclasses cannot change this forwarding.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.tagext.TagSupport;

public class CompanyTag extends TagSupport
{ 
  private String companyId;
  private String companyName;

  public final String getId() { return companyId; }
  public final void   setId( String id ) 
  {
    this.companyId = id;
    RuntimeIntelligence.setCompanyId(this.companyId);
  }

  public final String getName() { return companyName; }
  public final void   setName( String name ) 
  {
    this.companyName = name;
    RuntimeIntelligence.setCompanyName(this.companyName);
  }
}
