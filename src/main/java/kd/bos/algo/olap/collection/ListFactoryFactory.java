package kd.bos.algo.olap.collection;

/**
 * Gives access to the list factory.
 */
public class ListFactoryFactory {

	public static DefaultListFactory getListFactory() {
		return DefaultListFactory.instance;
	}
}
