package kd.bos.algo.olap;

/**
 * A member defined by a formula (WITH MEMBER or a schema calculated member).
 */
public interface CalculatedMember extends Member {

	int getSolveOrder();

	/**
	 * Sets the fractional sort position that places the member between real members.
	 */
	void setOrdinal2(double ordinal2);
}
