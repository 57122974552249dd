/*
 * Decides before a service pack install whether it may proceed: install returns 2 to refuse and 1
 * to allow. It refuses when the lock file exists under the home directory, when the recorded build
 * version is missing or 3.8, when that version is not lower than CURRENT_PPM_VERSION, or when the
 * JVM reports a 32-bit data model. Any exception also refuses. The reason is kept in the static
 * errMsg, which getErrorMsg returns afterwards.
 */
package com.calvodex.appmanager.rum.sp.update;

import com.adventnet.tools.update.PrePostProcessInterface;
import com.adventnet.tools.update.installer.ConsoleOut;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RUMUMPreInvoke implements PrePostProcessInterface {

	/**
	 * Starts with a separator because it is appended directly to the home directory.
	 */
	public static final String ABOUT_PROPS_CONF_FILE = File.separator+"conf"+File.separator+"About.properties";
	private static final Logger LOGGER = Logger.getLogger(RUMUMPreInvoke.class.getName());
	
	// While Making any service pack make sure that you have changed this version
	private static final String CURRENT_PPM_VERSION = "3.11";
	/**
	 * Static, so the last message persists across instances and calls; it stays empty until a
	 * check sets it.
	 */
	private static String errMsg = "";

	@Override
	public int install(Properties installProps) {

		// With no home property, the paths resolve against the current directory.
		String homeDir = installProps.getProperty("home", ".");
		FileInputStream fis = null;

		try {

			// The same file name the agent creates at startup and deletes at shutdown.
			File lckFile = new File(homeDir + File.separator + "rum.lck");
			if (lckFile.exists()) {
				errMsg = "RUM Agent seems to be running. Please shutdown and install the service pack.";
				ConsoleOut.println(errMsg);
				return 2;
			}

			// build_version stays -1 when no build version is recorded
			String old_build_version = "-1";
			Properties aboutProps = new Properties();
			if (new File(homeDir + ABOUT_PROPS_CONF_FILE).exists()) {
				fis = new FileInputStream(new File(homeDir + ABOUT_PROPS_CONF_FILE));
				aboutProps.load(fis);
				// A missing key gives "-1", the same result as a missing file, so both are refused
				// below.
				old_build_version = aboutProps.getProperty("apm.rum.build.version", "-1");
			}

			// disabling PPM for unknown and 3.8 build version RUM
			if ("-1".equals(old_build_version) || "3.8".equals(old_build_version)) {
				errMsg = "Upgrade Manager is supported only for RUM Agent versions greater than v3.9";
				ConsoleOut.println(errMsg);
				LOGGER.log(Level.SEVERE,
						"RUMUMPreInvoke : installing PPM failed due to this error: " + errMsg);
				return 2;
			}

			// For example, an installed 3.10 against 3.11 has the same major and 11 > 10, so it is
			// allowed; an installed 3.11 or 4.0 is refused.
			if (!checkCompatibility(old_build_version)) {
				errMsg = "Already installed build is either same or superior to this build";
				ConsoleOut.println(errMsg);
				LOGGER.log(Level.SEVERE,
						"RUMUMPreInvoke : installing PPM failed due to this error: " + errMsg);				
				return 2;
			}

			// 32 bit installations cannot be upgraded
			String architecture = System.getProperty("sun.arch.data.model","");
			boolean is32bit = "32".equals(architecture);
			LOGGER.log(Level.INFO, "RUMUMPreInvoke.install() :: [ architecture :: "+architecture+" is32bit : "+is32bit+" ]");

			if (is32bit) {

				// In headless mode errMsg is not set here, so the log line and getErrorMsg carry
				// whatever value it already held.
				if(!GraphicsEnvironment.isHeadless()){
					errMsg = "Current instance is from 32 bit installation. Please migrate to 64 bit installation to proceed with the upgrade. Kindly contact our support team for further assistance.";
					ConsoleOut.println(errMsg);
				}

				LOGGER.log(Level.INFO, "AMPrePostProcess.install() :: "+ errMsg);
				return 2;
			}

		} catch (Exception exp) {
			// getMessage can return null, so the print is guarded, and errMsg itself may become
			// null.
			errMsg = exp.getMessage();
			if (errMsg != null) {
				ConsoleOut.println(errMsg);
			}
			LOGGER.log(Level.SEVERE,
					"RUMUMPreInvoke : installing PPM failed due to: " + errMsg);
			return 2;
		} finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "RUMUMPreInvoke :: install() :: Error occurred on closing FileInputStream due to: "+e.getMessage());
				}
			}
		}
		// Reached only when every check above has passed.
		return 1;

	}

	@Override
	public int revert(Properties revertProps) {
		return 1;
	}

	@Override
	public boolean isFilesToBeBackedUp() {
		return false;
	}

	@Override
	public Object[] getFilesToModify() {
		return null;
	}

	@Override
	public String getErrorMsg() {
		return errMsg;
	}

	/**
	 * Compares only the first two dot-separated parts as integers, so "3.10" counts as newer than
	 * "3.9" and a third part is ignored. A version without a dot throws
	 * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException; install
	 * catches both and refuses.
	 */
	public boolean checkCompatibility(String oldVersion) {

		boolean isCompatible = false;
		String[] oldversion = oldVersion.split("\\.");
		String[] currentversion = CURRENT_PPM_VERSION.split("\\.");

		int oldMajorVersion = Integer.parseInt(oldversion[0]);
		int oldMinorVersion = Integer.parseInt(oldversion[1]);

		int currentMajorVersion = Integer.parseInt(currentversion[0]);
		int currentMinorVersion = Integer.parseInt(currentversion[1]);

		if ((currentMajorVersion > oldMajorVersion)
				|| ((currentMajorVersion == oldMajorVersion) && (currentMinorVersion > oldMinorVersion))) {
			isCompatible = true;
		}
		return isCompatible;
	}

}
