/*
 * Filters members by whether they are leaves: LEAF accepts only leaves, NOTLEAF only non-leaves
 * and ALL both.
 */
package kd.bos.algo.olap;

public enum LeafFeature
{
	LEAF, NOTLEAF, ALL;
	
	public boolean contains(boolean leaf)
	{
		if (leaf)
		{
			if (this!=ALL && this!=LEAF)
				return false;
		}
		else
		{
			if (this!=ALL && this!=NOTLEAF)
				return false;
		}
		return true;
	}

	public static LeafFeature of(String name)
	{
		// Matching ignores case, so "leaf" gives LEAF, and null or any other text throws
		// OlapException.
		if ("LEAF".equalsIgnoreCase(name))
			return LEAF;
		else if ("NOTLEAF".equalsIgnoreCase(name))
			return NOTLEAF;
		else if ("ALL".equalsIgnoreCase(name))
			return ALL;
		else
			throw new OlapException("Illegal leaf feature: " + name);
	}
}
