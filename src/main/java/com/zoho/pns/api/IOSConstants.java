package com.zoho.pns.api;

/**
 * IOSConstants holds set of constants specific to IOS.
 */
public class IOSConstants
{
  /**
   * <code>InterruptionLevel</code> of the event.
   */
  public static enum InterruptionLevel
  {
    /**
     * The sent value differs from the constant name, e.g. TIMESENSITIVE sends time-sensitive. Use
     * getinterruptionLevel, not name().
     */
    ACTIVE("active"), PASSIVE("passive"), TIMESENSITIVE("time-sensitive"), CRITICAL("critical");

    private String interruptionLevel;

    private InterruptionLevel(String interruptionLevel)
    {
      this.interruptionLevel = interruptionLevel;
    }

    public String getinterruptionLevel()
    {
      return this.interruptionLevel;
    }
  }
}
