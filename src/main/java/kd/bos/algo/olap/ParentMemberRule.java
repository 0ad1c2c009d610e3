package kd.bos.algo.olap;

/**
 * Maps a parent value to the key of the parent member in parent-child levels.
 */
public interface ParentMemberRule {

	Object getParentValue(Object parentValue);
}
