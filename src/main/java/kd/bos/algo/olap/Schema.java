package kd.bos.algo.olap;

/**
 * A schema: its cube and the relations between dimensions.
 */
public interface Schema {

	Cube getCube();

	/**
	 * May return null or an empty array.
	 */
	Relation[] getRelations();
}
