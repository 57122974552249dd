/*
 * Background thread that wakes every interval minutes and zips the rolled log files of each logger
 * found in a log directory into an archive directory, deleting the copies it archived. The
 * constructor must finish before start: it fixes the archive path, creates that directory, records
 * today's date, scans the loggers once and sets the deadline at which the whole archive directory
 * is emptied. Archiving is triggered either by a change of day or, after
 * enableMaxFileCountArchive, by a logger reaching a recorded file count. The static monitor flag
 * and logger are shared by every instance.
 */
package com.adventnet.wms.common.log4jarchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Log4jArchiver extends Thread
{
	private static Logger logger = Logger.getLogger("default");
	
	/**
	 * Static, so clearing it in any instance ends the run loop of every instance after its current
	 * pass.
	 */
	private static boolean monitor = true;
	
	int interval = 60; //in minutes;

	private int date;
	private int month;
	private int year;
	
	private String logDirHome;
	/**
	 * Used only when no archive path is passed; a given path gets an "archive" subfolder, so
	 * "base" becomes "base/archive/" where the separator is "/".
	 */
	private String archiveDirHome="/home/sas/archive/";
	
	private File logDir;
	
	
	private ArrayList<String> logFileNameList;
	
	/**
	 * Maps a logger file name to its maximum file count; a logger with no entry never counts as
	 * full.
	 */
	private Hashtable fileNameMaxCount=new Hashtable();
	
	private boolean maxFileCountArchive=false;
	
	private int backupDays=10;
	
	private long backupTimeMillis;
	
	public Log4jArchiver(String logDirPath,String archiveDirPath,int monitorInterval,String defloggername)
	{
		logDirHome = logDirPath;
		
		if(!logDirHome.endsWith(File.separator))
		{
			logDirHome+=File.separator;
		}
		
		logDir = new File(logDirHome);
		
		if(archiveDirPath != null && !archiveDirPath.equals(""))
		{
			archiveDirHome = archiveDirPath;

			if(!archiveDirHome.endsWith(File.separator))
			{
				archiveDirHome+=File.separator;
			}
			archiveDirHome = archiveDirHome+"archive"+File.separator;
		}
		
		createArchiveDirectory();
		
		
		if(defloggername != null && !defloggername.equals(""))
		{
			logger = Logger.getLogger(defloggername);
		}
		
		
		// Minutes; the default 60 gives a sleep of 60*60*1000 = 3,600,000 ms per pass.
		interval = monitorInterval;
		
		assignDay();
		
		// Loggers are scanned only here, so a log file that first gets rolled copies after
		// construction is never archived.
		loadLoggers();
		
		setBackupDays(backupDays);
		
		logger.info("Log4jArchiver :: starting log4j archive [LOGDIRPATH] "+logDirHome+" [ARCHIVEDIR] "+archiveDirHome+" [MONITORINTERVAL] "+monitorInterval);
	}
	
	public void enableMaxFileCountArchive()
	{
		maxFileCountArchive=true;
	}
	
	public void setBackupDays(int noofdays)
	{
		backupDays=noofdays;
		// With the default 10 days the deadline is 24*10*60*60*1000 = 864,000,000 ms after now;
		// the L suffix keeps the product in long arithmetic.
		backupTimeMillis=System.currentTimeMillis()+(24*backupDays*60*60*1000L);
		logger.info("Log4jArchiver setting log archive backuptime "+backupTimeMillis+" days "+backupDays);
	}
	
	@Override
	public void run()
	{
		while(monitor==true)
		{
			try
			{
				// The sleep comes first, so nothing is archived until one full interval has passed
				// after start.
				Thread.sleep(interval*60*1000);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Interruption ends the thread; any other failure of the sleep just carries on
				// with the pass.
				if(ex instanceof InterruptedException)
				{
					return;
				}
			}
			
			if(System.currentTimeMillis()>=backupTimeMillis)
			{
				// Every file in the archive directory is deleted, then the deadline is set
				// backupDays ahead of now, not of the old deadline.
				clearArchives();
				setBackupDays(backupDays);
			}
			
			// The day change is read once per pass, so every logger is archived for it.
			boolean dayOver = isDayOver();
			for(int logcount=0;logcount<logFileNameList.size();logcount++)
			{
				try
				{
					String loggerfilename = logFileNameList.get(logcount);
					
					if(!maxFileCountArchive)
					{
						if(dayOver)
						{
							logger.info("Log4jArchiver :: rolling logs day over");
							doArchive(loggerfilename);
						}
					}
					else if(isMaxFileCountReached(loggerfilename))
					{
						doArchive(loggerfilename);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// The date moves on only after all loggers are archived, so their archive names carry
			// the day that just ended.
			if(dayOver)
			{
				assignDay();
			}
		}
	}
	
	private boolean isDayOver()
	{
		Calendar calendar =Calendar.getInstance();

		if(calendar.get(Calendar.YEAR)>year || (calendar.get(Calendar.MONTH)+1)>month || calendar.get(Calendar.DAY_OF_MONTH)>date)
		{
			return true;
		}
		
		return false;
	}
	
	private void assignDay()
	{
		Calendar calendar =Calendar.getInstance();
		
		date = calendar.get(Calendar.DAY_OF_MONTH);
		
		month =  calendar.get(Calendar.MONTH)+1;
		
		year = calendar.get(Calendar.YEAR);
	}
	
	
	/**
	 * The loggers are the log files of the log directory that have rolled copies: "app.txt" for
	 * "app.txt.1", "app.txt.2" and so on.
	 */
	private void loadLoggers()
	{
		logFileNameList = new ArrayList<String>();
		File[] files = logDir.listFiles();
		if(files == null)
		{
			return;
		}
		for(File file : files)
		{
			String name = getLogFileName(file.getPath());
			int dot = name.lastIndexOf('.');
			// A name adds nothing when its last dot is at index 0 or the text after it is not all
			// digits; the contains check keeps one entry per logger however many rolled copies
			// exist.
			if(dot > 0 && name.substring(dot + 1).matches("[0-9]+") && !logFileNameList.contains(name.substring(0, dot)))
			{
				logFileNameList.add(name.substring(0, dot));
			}
		}
	}
	
	private boolean isMaxFileCountReached(String loggerfileName)
	{
		try
		{
			List<File> logFiles=getFiles(loggerfileName);
			
			int existingLogFileCount=logFiles.size();
			
			if(!fileNameMaxCount.containsKey(loggerfileName))
			{
				return false;
			}
			
			int fileMaxCount=Integer.parseInt(""+fileNameMaxCount.get(loggerfileName));
			
			// With a maximum of 5, five or more matching files trigger an archive and four do not.
			if(existingLogFileCount<fileMaxCount)
			{
				return false;
			}
			
			logger.info("Log4jArchiver :: max file count reached "+loggerfileName);
			
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	private void doArchive(String loggerfilename)
	{
		FileOutputStream fos=null;
		ZipOutputStream zipOs=null;
		
		try
		{
			List<File> logFiles=getFiles(loggerfilename);
			
			if(logFiles!=null && logFiles.size()>0)
			{
				long archiveStartTime=System.currentTimeMillis();
				
				logger.info("Log4jArchiver :: starting archvie "+loggerfilename);
				
				// The zip name is built from the date fields, which still hold the day being
				// archived when run calls this on a day change.
				fos = new FileOutputStream(archiveDirHome+getArchiveFileName(loggerfilename));
				zipOs = new ZipOutputStream(fos);
				Iterator<File> iterfiles=logFiles.iterator();
				while(iterfiles.hasNext())
				{
					boolean remove=false;
					File file = iterfiles.next();
					FileInputStream fis=null;
					try
					{
						fis = new FileInputStream(file);
						
						ZipEntry ze = new ZipEntry(file.getName());
						zipOs.putNextEntry(ze);
					
						byte[] data=new byte[2048];
						int count=0;
						while ((count=fis.read(data, 0, 2048)) != -1)  
						{
							zipOs.write(data,0,count); //write each file to zip
						}
						
						// A file is marked for removal only after its whole content has been
						// copied into the zip.
						remove=true;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						try {fis.close();} catch(Exception ex){}
					}
					
					// Files ending in ".txt" are zipped but kept; every other archived file is
					// deleted.
					if(remove && !file.getName().endsWith(".txt"))
					{
						file.delete();
					}
				}
				
				zipOs.close();
				
				long timeTaken=System.currentTimeMillis()-archiveStartTime;
				logger.info("Log4jArchiver :: ending archive (TIME TAKEN)"+timeTaken+"msec");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try {fos.close();} catch(Exception ex){}
			try {zipOs.close();} catch(Exception ex){}
		}
	}
	
	private List<File> getFiles(String loggerfileName)
	{
		List<File> fileList = new ArrayList<File>();
		
		try
		{
			if(!logDir.exists())
			{
				// Clearing the static flag stops the loop of every archiver; if listFiles then
				// returns null, the loop throws, and the caller gets an empty list.
				monitor = false;
			}
			
			File[] files = logDir.listFiles(new LogFileNameFilter(loggerfileName));

			for(File file:files)
			{
				fileList.add(file);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return fileList;
	}
	
	/**
	 * Returns the last path component, or null for a null path.
	 */
	private String getLogFileName(String path)
	{
		try
		{
			if(path==null)
			{
				return path;
			}
			
			File file = new File(path);
			return file.getName();
		}
		catch(Exception e)
		{
			return path;
		}
	}
	
	private void createArchiveDirectory()
	{
		File archiveDir = new File(archiveDirHome);
		
		if(!archiveDir.exists())
		{
			archiveDir.mkdirs();
		}
	}
	
	private String getArchiveFileName(String name)
	{
		// Removes every ".txt" in the name, so "app.txt" gives
		// "app_archive_<day>_<month>_<year>.zip".
		name=name.replace(".txt", "");
		
		String standardName=name+"_"+"archive"+"_"+date+"_"+month+"_"+year;
		
		File archiveFile=new File(archiveDirHome+standardName+".zip");
		
		if(archiveFile.exists())
		{
			// If that name is taken, suffixes _1 to _5 are tried in turn; if all five are taken
			// too, the base name is returned again.
			for(int nameCount=1; nameCount<=5;nameCount++)
			{
				String uniquename=standardName+"_"+nameCount;
				
				archiveFile=new File(archiveDirHome+uniquename+".zip");
				
				if(!archiveFile.exists())
				{
					return uniquename+".zip";
				}
			}
		}
		
		return standardName+".zip";
		
	}
	
	private void clearArchives()
	{
		try
		{
			logger.warning("Log4jArchiver :: clearArchives");
			
			File archDir=new File(archiveDirHome);
			
			File[] listfiles=archDir.listFiles();
			// Deletes every entry regardless of name or age; File.delete does not remove a
			// subdirectory that still has contents.
			for(File file:listfiles)
			{
				file.delete();
			}
			
			logger.warning("Log4jArchiver :: archives cleared");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
