package com.zoho.pns.api;

/**
 * AndroidConstants holds set of constants specific to Android.
 */
public class AndroidConstants
{
	/**
	 * Priority of a push, sent as its value.
	 */
	public static enum Priorty
	{
		HIGH("high"), NORMAL("normal");

		private String value;

		private Priorty(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return this.value;
		}
	}
}
