package kd.bos.algo.olap.util;

import java.util.Locale;

/**
 * A map key whose equals and hashCode ignore letter case.
 */
public class IgnoreCaseString {

	private final String key;

	public IgnoreCaseString(String s) {
		this.key = s.toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IgnoreCaseString && key.equals(((IgnoreCaseString) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
