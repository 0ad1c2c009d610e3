package kd.bos.algo.olap.util;

/**
 * A map key whose equals and hashCode ignore letter case.
 */
public class IgnoreCaseString {

	private final String s;

	public IgnoreCaseString(String s) {
		this.s = s;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IgnoreCaseString && s.equalsIgnoreCase(((IgnoreCaseString) o).s);
	}

	@Override
	public int hashCode() {
		return s.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return s;
	}
}
