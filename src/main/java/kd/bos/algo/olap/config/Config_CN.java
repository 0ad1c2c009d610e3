/*
 * Sets the measure-dimension caption, the all-member caption prefix and the inner other-member
 * caption, the same three keys as Config_EN and Config_TW.
 */
package kd.bos.algo.olap.config;

import java.util.Properties;

/**
 * Default captions in Simplified Chinese.
 */
public class Config_CN extends Properties {
	private static final long serialVersionUID = 1L;

	public Config_CN() {
		setProperty("measureDimensionCaption", "度量值");
		setProperty("allMemberCaptionPrefix", "全部");
		setProperty("innerOtherMemberCaption", "其他");
	}
}
