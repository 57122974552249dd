package com.adventnet.wms.common.zvp.recording;

import java.util.Hashtable;

/**
 * The layouts a conference is recorded in, as a table; at least one layout is mandatory.
 */
public class ZVPRecordingLayouts {

	private Hashtable layoutData;

	public ZVPRecordingLayouts(Hashtable layoutData) {
		this.layoutData = layoutData == null ? new Hashtable() : layoutData;
	}

	public boolean isMandatoryParamMissing() {
		return layoutData.isEmpty();
	}

	public Hashtable getRecordingLayoutData() {
		return layoutData;
	}
}
