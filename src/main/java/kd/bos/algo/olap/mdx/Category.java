package kd.bos.algo.olap.mdx;

/**
 * Category constants of expressions and schema elements.
 */
public interface Category {
	int Unknown = 0;
	int Dimension = 2;
	int Hierarchy = 3;
	int Level = 4;
	int Logical = 5;
	int Member = 6;
	int Numeric = 7;
	int Set = 8;
	int String = 9;
	int Tuple = 10;
	int Symbol = 11;
	int Cube = 12;
	int Value = 13;
	int Empty = 14;
}
