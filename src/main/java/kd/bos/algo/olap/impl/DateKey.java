/*
 * Hash key for a Date that counts two dates as equal when their year, month and day fields, read
 * through the deprecated Date getters, match, so the time of day is ignored.
 */
package kd.bos.algo.olap.impl;

import java.util.Date;

public class DateKey {
	Date date;
	public DateKey(Date date){
		this.date = date;
	}
	@Override
	@SuppressWarnings("deprecation")
	public boolean equals(Object x){
		if(! (x instanceof DateKey))
			return false;
		Date date1 = ((DateKey)x).date;
		if(date.getYear() == date1.getYear() && date.getMonth() == date1.getMonth() && date.getDate() == date1.getDate())
			return true;
		return false;
	}
	@Override
	@SuppressWarnings("deprecation")
	public int hashCode(){
		// With month at most 11 and day at most 31, the three terms never overlap, so different
		// days get different codes.
		return date.getYear() * 10000 + date.getMonth() * 100 + date.getDate();
	}
}
