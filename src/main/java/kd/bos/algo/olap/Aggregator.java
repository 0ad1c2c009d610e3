/*
 * Keeps a name-keyed registry of aggregation strategies and defines the contract each one fulfils.
 * A subclass carries a name, folds raw values into an aggregate state with appendValue, merges two
 * states with appendAggregator and turns a state into its result with getValue. Lookups and
 * registrations both go through getAggregators, which fills in the built-in set once, before the
 * first access.
 */
package kd.bos.algo.olap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import kd.bos.algo.olap.impl.Aggregators;

public abstract class Aggregator implements Serializable
{
	public static final long serialVersionUID=4576365898477547547L;
	public final static String SUM = "sum";
	public final static String MAX = "max";
	public final static String MIN = "min";
	public final static String AVG = "avg";
	public final static String COUNT = "count";
	public final static String FIRST = "first";
	public final static String LAST = "last";

	
	private final static HashMap<String,Aggregator> aggregators=new HashMap<String, Aggregator>();
	private static boolean registered;

	/**
	 * The registry is filled by Aggregators.register() on its first use, a lookup or a
	 * registerAggregator call, so that custom aggregators are added after the built-in ones.
	 */
	private static HashMap<String, Aggregator> getAggregators() {
		if(!registered) {
			// The flag is set before Aggregators.register() runs, so a registerAggregator call
			// made from inside it reaches the map without starting registration again.
			registered = true;
			Aggregators.register();
		}
		return aggregators;
	}
	public static void registerAggregator(Aggregator x)
	{
		// Registering under a name that is already present replaces the earlier aggregator, so a
		// custom one can override a built-in one.
		getAggregators().put(x.name, x);
	}

	public static Aggregator getAggregator(String name) throws OlapException
	{
		Aggregator x=getAggregators().get(name);
		// An unknown name fails with OlapException rather than returning null.
		if (x==null) throw new OlapException("Aggregator '"+name+"' not found.");
		return x;
	}

	public interface ValueSerializable
	{
		public void serialize(Object value,int dataType,DataOutput output) throws IOException;
		public Object deserialize(int dataType,DataInput input) throws IOException, ClassNotFoundException;
	}
	
	public final String name;
	public Aggregator(String _name)
	{
		name = _name;
	}

	public abstract Object appendValue(Object aggvalue, Object value) throws OlapException;

	public abstract Object appendAggregator(Object value, Object otherAggvalue) throws OlapException;

	public abstract Object getValue(Object aggvalue) throws OlapException;

	public abstract boolean valueIsCompounded();

	

	/**
	 * The default supplies no ValueSerializable, so callers get null unless a subclass overrides
	 * this.
	 */
	public ValueSerializable getSerialize() {
		return null;
	}
}
