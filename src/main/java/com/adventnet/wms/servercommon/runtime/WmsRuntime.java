package com.adventnet.wms.servercommon.runtime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;

/**
 * Runtime stats API 
 */
public abstract class WmsRuntime extends TimerTask{

	private long lastPolledTime=System.currentTimeMillis();
	private String today;
	private String thismonth;
	private String fullday;
        private long dayStartTime=System.currentTimeMillis();
	private SimpleDateFormat df = new SimpleDateFormat ("MMM_dd");
	private SimpleDateFormat mf = new SimpleDateFormat ("yyyy_MMM");
	private SimpleDateFormat yf = new SimpleDateFormat ("yyyy_MMM_dd");
	
	public WmsRuntime()
	{
		resetDay();
	}
	
	/**
	 * This method is used to get the runtime specific information
	 * extending class need to implement this.
	 * returning information details as Hashtable
	 */
	public abstract Hashtable getInfo(Hashtable params);


        /**
         * This method is used to collect information periodically
         * @param timeElapsed, the time passed since the last poll 
         * at the starting of the scheduler this will be~=0, during first run. 
         * Later, it has to be invoked at regular poll interval specified in the runtime.properties file
         * extending class can implement this.
         */	
	protected void periodicCollector(long timeElapsed){}

	/**
         * This method is invoked on the first poll after the day has changed
         * @param day, the day that has ended, in MMM_dd format
         * extending class can implement this.
         */
	protected void endOfDay(String day){}

	/**
         * This method is invoked on the first poll after the month has changed
         * @param month, the month that has ended, in yyyy_MMM format
         * extending class can implement this.
         */
	protected void endOfMonth(String month){}

	private String currentDay(){
		return df.format(new Date());
	}

	private String currentMonth(){
		return mf.format(new Date());
	}

	private void resetDay(){
		today=currentDay();
		thismonth=currentMonth();
		fullday=yf.format(new Date());
		dayStartTime=System.currentTimeMillis();
	}

	public long getTimeElapsedSinceToday(){
		return System.currentTimeMillis()-dayStartTime;


	}
	public long getTimeElapsedSinceLastPoll(){
		return System.currentTimeMillis()-(lastPolledTime);
	}
	
	public String getTodayString(){
		return today;
	}
	public String getFullDayString(){
		return fullday;
	}

	public static Date getYesterday(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	public void run(){
		try{
			periodicCollector(System.currentTimeMillis()-lastPolledTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			lastPolledTime=System.currentTimeMillis();		
		}

		if(!currentDay().equals(today)){
			try{
				try{
					endOfDay(today);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(!currentMonth().equals(thismonth)){
					try{
						endOfMonth(thismonth);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			finally{
				resetDay();
			}
		}
	
	}

}
