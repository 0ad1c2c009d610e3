package kd.bos.algo.olap;

/**
 * Names of the inner members every hierarchy can create on demand: V$ALL (the total of the root
 * members) and V$OTHER (facts whose key matches no member).
 */
public class InnerMemberFactory {
	public static final String ALL = "V$ALL";
	public static final String OTHER = "V$OTHER";

	/**
	 * True for an inner member name, in any letter case.
	 */
	public static boolean exists(String name) {
		return ALL.equalsIgnoreCase(name) || OTHER.equalsIgnoreCase(name);
	}
}
