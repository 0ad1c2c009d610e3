/*
 * Sets the same three caption keys as Config_CN and Config_TW; its all-member prefix "All " keeps
 * a trailing space.
 */
package kd.bos.algo.olap.config;

import java.util.Properties;

/**
 * Default captions in English.
 */
public class Config_EN extends Properties {
	private static final long serialVersionUID = 1L;

	public Config_EN() {
		setProperty("measureDimensionCaption", "Measures");
		setProperty("allMemberCaptionPrefix", "All ");
		setProperty("innerOtherMemberCaption", "Other");
	}
}
