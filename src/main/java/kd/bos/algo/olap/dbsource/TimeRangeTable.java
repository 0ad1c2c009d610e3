/*
 * Generates a one-column table with one row per day from a start date up to an end date, with no
 * backing data. next moves a calendar forward one day, and getValue reads it as a Timestamp that
 * keeps the start's time of day. For example, with end two days after start, next moves to start,
 * start+1 and start+2, then returns false once the current day is no longer before end. An end
 * later in its day than start adds one more row.
 */
package kd.bos.algo.olap.dbsource;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.algo.olap.OlapException;

public class TimeRangeTable implements Table {
    private String columnName;
    private Date end;

    public TimeRangeTable(String columnName, Date start, Date end) {
        this.columnName = columnName;
        this.end = end;
        this.calendar.setTime(start);
        // The calendar starts one day early so that the first next() lands on start.
        this.calendar.add(Calendar.DATE, -1);
    }

    public int getColumnCount() throws OlapException {
        return 1;
    }

    public int getColumnType(int index) throws OlapException {
        // Declared as DATE, although getValue returns a Timestamp.
        return Types.DATE;
    }

    /**
     * The name is compared without regard to case, and the only column is index 0.
     */
    public int getColumnIndex(String name) throws OlapException {
        if (this.columnName.equalsIgnoreCase(name)) {
            return 0;
        } else {
            throw new OlapException("wrong column name:" + name);
        }
    }

    public String[] getColumnNames() throws OlapException {
        return new String[]{this.columnName};
    }

    GregorianCalendar calendar = new GregorianCalendar();

    /**
     * There is no reset, so the table can be walked only once.
     */
    public boolean next() throws OlapException {
        if (this.calendar.getTime().before(this.end)) {
            this.calendar.add(Calendar.DATE, 1);
            return true;
        } else {
            return false;
        }
    }

    public Object getValue(int index) throws OlapException {
        if (index == 0) {
            return new Timestamp(this.calendar.getTimeInMillis());
        } else {
            throw new OlapException("wrong index");
        }
    }

    /**
     * Returns a new array on each call, holding a new Timestamp.
     */
    public Object[] getValues() throws OlapException {
        return new Object[]{this.getValue(0)};
    }

    public void close() {
    }
}
