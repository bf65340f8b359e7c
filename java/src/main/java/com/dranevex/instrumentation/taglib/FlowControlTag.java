/*
 * Configures a ConfigurableFlowController from tag attributes and, at tag end, installs it through
 * RuntimeIntelligence.setFlowController. Each setter stores its attribute in a field and forwards
 * it to the controller at once. The controller therefore receives only attributes that were
 * actually set; the field initializers themselves are never sent to it.
 */
package com.dranevex.instrumentation.taglib;

import com.dranevex.instrumentation.ConfigurableFlowController;
import com.dranevex.instrumentation.RuntimeIntelligence;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public final class FlowControlTag extends TagSupport
{
  private int low = 32;
  private int high = 128;
  private int flushAt = 192;
  private int dropAt = 288;
  private int intervalStep = 50;
  private int maxInterval = 30000;
  private final ConfigurableFlowController controller = 
    new ConfigurableFlowController();

  @Override
  public int doEndTag() throws JspException
  {
    RuntimeIntelligence.setFlowController(controller);

    return super.doEndTag();
  }

  public int getLow()
  {
    return low;
  }

  public void setLow(int low)
  {
    this.low = low;
    // Pairs the new low with the currently stored high. For example, setLow(10) then setHigh(64)
    // sends (10, 128) and then (10, 64), so the last call leaves both new values in place.
    controller.setRange(low, high);
  }

  public int getHigh()
  {
    return high;
  }

  public void setHigh(int high)
  {
    this.high = high;
    controller.setRange(low, high);
  }

  public int getFlushAt()
  {
    return flushAt;
  }

  public void setFlushAt(int flushAt)
  {
    this.flushAt = flushAt;
    controller.setFlushPoint(flushAt);
  }

  public int getDropAt()
  {
    return dropAt;
  }

  public void setDropAt(int dropAt)
  {
    this.dropAt = dropAt;
    controller.setDropPoint(dropAt);
  }

  public int getIntervalStep()
  {
    return intervalStep;
  }

  public void setIntervalStep(int intervalStep)
  {
    this.intervalStep = intervalStep;
    controller.setIntervalStep(intervalStep);
  }

  public int getMaxInterval()
  {
    return maxInterval;
  }

  public void setMaxInterval(int maxInterval)
  {
    this.maxInterval = maxInterval;
    controller.setMaximumInterval(maxInterval);
  }
}
