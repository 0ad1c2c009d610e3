package kd.bos.algo.olap.collection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cross join view of two lists (its constructor is package-private, nothing outside builds one).
 */
public class JoinListTest {

	@Test
	public void containsPairsOfSingleElements() {
		JoinList join = new JoinList(new ArrayList().innerAddArray(new Object[] { "a", "b" }),
				new ArrayList().innerAddArray(new Object[] { "1", "2" }));
		assertTrue(join.contains(new Object[] { "b", "2" }));
		assertFalse(join.contains(new Object[] { "b", "3" }));
		assertTrue(new JoinList(join, ArrayList.newOne("x")).contains(new Object[] { "a", "1", "x" }));
	}
}
