package kd.bos.algo.olap.mdx;

/**
 * Optional cache type of a calculated member, written before MEMBER: {@code WITH CACHE MEMBER ...} or
 * {@code WITH NOCACHE MEMBER ...}.
 */
public enum CacheType {
	/** Values of the member may be cached. */
	Cache("CACHE"),
	/** Values of the member are evaluated each time. */
	NoCache("NOCACHE");

	private final String keyword;

	CacheType(String keyword) {
		this.keyword = keyword;
	}

	public String toMdx() {
		return keyword;
	}

	/**
	 * The cache type written as the given word (any case), or null.
	 */
	public static CacheType get(String word) {
		for (CacheType t : values()) {
			if (t.keyword.equalsIgnoreCase(word)) {
				return t;
			}
		}
		return null;
	}
}
