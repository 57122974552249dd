/*
 * Replaces the JDK log manager's private logger map, through reflection, with a table that builds
 * missing loggers through a LoggingScanner set up from conf/logging.xml. It also swaps System.out
 * and System.err for streams that turn each print into an INFO record on the SYSOUT or SYSERR
 * logger. init runs on an instance's first getLogger call: it copies existing loggers into the new
 * table, creates the log directory unless initialized is set, then redirects both streams. Trace
 * ids come from a shared counter and are kept per thread together with the object that claimed
 * them, so only that owner can clear them.
 */
package com.adventnet.logging;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogManager extends java.util.logging.LogManager {
	/**
	 * When true, init skips creating the log directory.
	 */
	public static boolean initialized=false;
    /**
     * Captured at class load, before init replaces the streams, so reDirectSystemOut(false) can
     * put the console stream back.
     */
    public static PrintStream origSysOutStream = System.out;	
	public static PrintStream origSysErrStream = System.err;
	public static Hashtable loggers=null;
	/**
	 * Inheritable, so threads started after an id is set begin with the parent's id and owner.
	 */
	public static InheritableThreadLocal traceId = new InheritableThreadLocal ();
	public static InheritableThreadLocal interceptorObject = new InheritableThreadLocal ();
	/**
	 * Read once at class load; any property value other than "true" (case ignored) leaves tracing
	 * off.
	 */
	public static boolean tracingEnabled = (new Boolean(System.getProperty("com.adventnet.logging.tracing","false"))).booleanValue();
	public static boolean logArgsForTracing = (new Boolean(System.getProperty("com.adventnet.logging.tracing.args","false"))).booleanValue();
	/**
	 * Guarded by the class lock in getTraceId; ids start at 0.
	 */
	private static long traceCount = 0l;

	
	public static void init() {

		try { 
			Field field;
			// If this private field cannot be found or set, the catch only prints the trace and
			// the JDK keeps its own map.
			field = java.util.logging.LogManager.class.getDeclaredField("loggers");
			field.setAccessible(true);
			java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
			Map existingMap = (Map)field.get(mgr);
			// Constructing MyHashtable parses the logging configuration right away.
			loggers=new MyHashtable();
			if (existingMap!=null) {
				// Copies loggers already registered so they are still found after the swap.
				loggers.putAll(existingMap);
			}
			// From here on the JDK manager's name lookups go through MyHashtable.get.
			field.set(mgr,loggers);
			if(!initialized) {
				initSysLoggers();
			}
			// Each call installs new wrapper streams, replacing any that were installed before.
			reDirectSystemOut(true);
			reDirectSystemErr(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void reDirectSystemOut(boolean flag) {
		try {
			if(flag) {
				// false selects the SYSOUT logger.
				System.setOut(new DummyLogPrintStream(false));
			} else {
				System.setOut(origSysOutStream);
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}

	public static void reDirectSystemErr(boolean flag) {
		try {
			if(flag) {
				System.setErr(new DummyLogPrintStream(true));
			} else {
				System.setErr(origSysErrStream);
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}
	
	public static class MyHashtable extends Hashtable
	{
		/**
		 * Names whose logger is being created right now; used to stop recursion when the scanner
		 * looks up the same name again.
		 */
		List loggerList = new ArrayList();
		LoggingScanner ls = new LoggingScanner();

		public MyHashtable() {
			// If conf/logging.xml is not on the class loader's path, the scanner's no-argument
			// parse is used.
			URL url = LogManager.class.getClassLoader().getResource("conf/logging.xml");
			if(url!=null) {
				ls.parse(url);
			} else {
				ls.parse();
			}
			try {
				// Creates the "global" logger eagerly; a failure is printed and construction
				// continues.
				ls.getLoggerForName("global");
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * For example, get("a.b") misses, records "a.b", and asks the scanner; if the scanner
		 * calls get("a.b") again, null comes back instead of recursing. The key must be a String.
		 */
		public Object get(Object key) {
			Logger lg = null;
			String loggerName=(String)key;
			lg=(Logger)super.get(loggerName);
			if(lg!=null)
			{
				return lg;
			}
			if(loggerList.contains(loggerName))
			{
				return null;
			}
			loggerList.add(loggerName);
			try {
				lg=ls.getLoggerForName(loggerName);
			} catch(Exception exp) {
				// On failure lg stays null, so the caller gets no logger.
				exp.printStackTrace();
			} finally {
				// Removing the name in finally lets a later lookup try again after a failure.
				loggerList.remove(loggerName);
			}
			return lg;
		}
	}
	public static Hashtable getLoggers() {
		return loggers;
	}

	public static void removeTraceId(Object object) {
		// Only the stored owner, compared with equals, can clear the id.
		if (interceptorObject.get() != null && interceptorObject.get().equals(object)) {
			// Clears the trace id and owner for the current thread only.
			traceId.remove();
			interceptorObject.remove();
		}
	}

	
	/**
	 * Reuses the thread's id and ignores the argument if one exists. Example: with the counter at
	 * 5, the thread gets 5, the counter becomes 6, and later calls on that thread return 5.
	 */
	public static long getTraceId(Object object) {
		if (traceId.get() != null) 
			return ((Long)traceId.get()).longValue();
		long id;
		// The lock gives concurrent threads distinct ids.
		synchronized (LogManager.class) {
			id = traceCount++;
		}
		traceId.set(new Long (id));
		interceptorObject.set(object);
		return ((Long)traceId.get()).longValue();
	}
	
	/**
	 * Returns -1 when the thread has no id; never creates one.
	 */
	public static long getTraceId() {
		if (traceId.get() != null) 
			return ((Long)traceId.get()).longValue();
		return -1;
	}
	/**
	 * Names starting with "log" are resolved under the log.dir system property; for example,
	 * "logs" with log.dir=/x gives /x/logs. Other names are used as given.
	 */
	private static void createLogDirectory(Properties props) {
		if(props==null) {
			return;
		}
		try {
			String logDir = props.getProperty("log-directory");
			File file=null;
			// A null or empty value falls back to "logs".
			if(logDir==null||logDir.isEmpty()) {
				logDir="logs";
			}
			if(logDir.startsWith("log")) {
				String path=System.getProperty("log.dir") + "/"+ logDir;
				file = new File(path);
			} else {
				file = new File(logDir);
			}
			// mkdirs also creates missing parents; its result is not checked.
			if(!file.exists() && !file.isDirectory()){
				file.mkdirs();
			}
		} catch(Exception exp){
			System.out.println("Exception while creating Log Directory");
			exp.printStackTrace();
		}
	}
	
	private static void initSysLoggers() {

		try {
			//Creating the Log directory
			String path="logs";
			Properties prop = new Properties();
			prop.put("log-directory",path);
			createLogDirectory(prop);
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}
	/**
	 * Per-instance flag, so each manager runs init on its first getLogger call.
	 */
	public boolean firstLogger=true;
	public Logger getLogger(String name) {
		if(firstLogger) {
			firstLogger = false;
			init();
		}
		return super.getLogger(name);
	}
	

	public static class DummyLogPrintStream extends PrintStream {
		Logger logger=null;
		public DummyLogPrintStream(boolean isSysErr)
		throws Exception
		{
			// System.err only satisfies PrintStream's constructor; the overridden print, println
			// and write methods send text to the logger instead.
			super(System.err);
			if(isSysErr) {
				logger = Logger.getLogger("SYSERR");
			} else {
				logger = Logger.getLogger("SYSOUT");
			}
		}
		public void println( String x )
		{
			printTheRecord(x);
		}
		public void println( Object x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( long x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( int x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( float x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( double x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( char [] x)
		{
			printTheRecord(String.valueOf(x));
		}
		public void println( char x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void println(boolean x)
		{
			printTheRecord((x) ? "true" : "false");
		}
		/**
		 * A bare println produces no record.
		 */
		public void println()
		{
	
		}
		/**
		 * Each call becomes its own INFO record with no line separator, so print("a") then
		 * println("b") gives two records.
		 */
		private void printTheRecord(String x) {
			logger.log(Level.INFO,x);
		}
		public void print( String x )
		{
			printTheRecord(x);
		}
		public void print( Object x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( long x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( int x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( float x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( double x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( char [] x)
		{
			printTheRecord(String.valueOf(x));
		}
		public void print( char x )
		{
			printTheRecord(String.valueOf(x));
		}
		public void print(boolean x)
		{
			printTheRecord((x) ? "true" : "false"); 
		}
		/**
		 * Nothing is buffered, so flush and close do nothing and checkError always reports false.
		 */
		public void flush()
		{
		}
		public void close()
		{
		}
		public boolean checkError()
		{
			return false;
		}
		protected void setError()
		{
		}
		/**
		 * A character written byte by byte arrives as separate one-byte records.
		 */
		public void write( int oneByte )
		{
			// Logs the byte as a character.
			printTheRecord(String.valueOf((char) (oneByte & 0xFF)));
		}
		public void write( byte[] buffer, int offset, int length )
		{
			// Decodes using the platform default charset.
			printTheRecord(new String ( buffer, offset, length));
		}
	}
}
