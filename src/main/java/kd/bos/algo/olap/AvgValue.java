/*
 * Holds a running total in value and the number of items in count, and divides one by the other on
 * demand, keeping the total's numeric type where it can.
 */
package kd.bos.algo.olap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

public class AvgValue implements Serializable
{
	private static final long serialVersionUID = -189369771303724339L;

	public Object value;
	public int count;

	public AvgValue()
	{
	}
	
	public Number getAvgValue()
	{
		Object o=this.value;
		if (o==null)
			return null;
		// Long and BigInteger quotients truncate, so a total of 7 over a count of 2 gives 3. A
		// count of 0 makes both of these paths throw ArithmeticException.
		if (o instanceof Long)
			return (Long)o/this.count;
		else if (o instanceof Double)
			return (Double)o/this.count;
		else if (o instanceof BigInteger)
			return ((BigInteger)o).divide(new BigInteger(""+this.count));
		else if (o instanceof BigDecimal)
		{
			BigDecimal v=(BigDecimal)o;
			// Raising the scale to 10 first makes an exact quotient such as 7 over 2 come out as
			// 3.5000000000, and it sets the scale the rounding fallback uses.
			v=v.setScale(10);
			try
			{
				v=v.divide(new BigDecimal(this.count));
			}
			catch (Throwable ex)
			{
				// A non-terminating quotient makes the exact divide throw. The fallback uses
				// rounding mode HALF_UP at scale 10, so 1/3 gives 0.3333333333.
				v=v.divide(new BigDecimal(this.count),BigDecimal.ROUND_HALF_UP);
			}
			return v;
		}
		else
		{
			// Any other Number, such as an Integer total, is averaged as a double.
			return ((Number)o).doubleValue()/this.count;
		}
	}

}
