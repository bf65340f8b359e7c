/*
 * Holds five application attributes and forwards each to the matching RuntimeIntelligence setter
 * as soon as the setter runs, not at tag start or end. The getters return only the locally stored
 * copy. Since no lifecycle method is overridden, the tag keeps TagSupport's default start and end
 * handling.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.tagext.TagSupport;

public class ApplicationTag extends TagSupport
{ 
  /**
   * Each field mirrors the last value its setter received and stays null until that setter is
   * called.
   */
  private String applicationId;
  private String applicationName;
  private String applicationVersion;
  private String applicationType;
  private String applicationInstance;

  public String getId() { return applicationId; }
  public void setId(String id) { 
     this.applicationId = id;
     RuntimeIntelligence.setApplicationId(this.applicationId);
  }

  public String getName() { return applicationName; }
  public void setName(String name) { 
     this.applicationName = name;
     RuntimeIntelligence.setApplicationName(this.applicationName);  
  }

  public String getVersion() { return applicationVersion; }
  public void setVersion(String version) { 
     this.applicationVersion = version; 
     RuntimeIntelligence.setApplicationVersion(this.applicationVersion);
  }

  public String getType() { return applicationType; }
  public void setType(String type) { 
     this.applicationType = type; 
     RuntimeIntelligence.setApplicationType(this.applicationType);
  }

  public String getInstance() { return applicationInstance; }
  public void setInstance(String instance) { 
     this.applicationInstance = instance; 
     RuntimeIntelligence.setApplicationInstance(this.applicationInstance);
  }
}
