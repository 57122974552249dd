// Stub: stands in for the outside update-manager tool's pre/post-install hook interface, which the
// service-pack installer calls (not on Maven Central). Only the members that RUMUMPreInvoke implements.
package com.adventnet.tools.update;

import java.util.Properties;

public interface PrePostProcessInterface {

	/** Runs before the service pack is installed: 1 lets the install go on, any other value stops it. */
	int install(Properties installProps);

	int revert(Properties revertProps);

	boolean isFilesToBeBackedUp();

	Object[] getFilesToModify();

	/** The message the installer shows when install or revert refused. */
	String getErrorMsg();
}
