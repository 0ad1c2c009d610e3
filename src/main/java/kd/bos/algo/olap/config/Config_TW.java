/*
 * Uses the same three keys as Config_CN; only the measure-dimension caption differs, while the
 * prefix and other-member caption are identical.
 */
package kd.bos.algo.olap.config;

import java.util.Properties;

/**
 * Default captions in Traditional Chinese.
 */
public class Config_TW extends Properties {
	private static final long serialVersionUID = 1L;

	public Config_TW() {
		setProperty("measureDimensionCaption", "量值");
		setProperty("allMemberCaptionPrefix", "全部");
		setProperty("innerOtherMemberCaption", "其他");
	}
}
