/*
 * Collects timing and messages for one OLAP call. The clock starts at construction and stops at
 * close, while callers add free-text messages and timed StatItems, possibly from several threads
 * through the synchronized lists. toString(id) renders everything as a single report.
 */
package kd.bos.algo.olap.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 调用统计
 */

public class Stats {
    private List<String> messages = Collections
            .synchronizedList(new ArrayList<String>());
    private List<StatItem> list = Collections
            .synchronizedList(new ArrayList<StatItem>());
    private long begin;
    private long end;

    public Stats() {
        this.begin = System.currentTimeMillis();
    }

    public void close() {
        this.end = System.currentTimeMillis();
    }

    public long cost() {
        // If close was never called, end is set now, so later calls return the same figure until
        // close sets it again.
        if (this.end == 0)
            this.end = System.currentTimeMillis();
        return this.end - this.begin;
    }

    public StatItem createStatItem(String info) {
        StatItem item = new StatItem(info);
        this.list.add(item);
        return item;
    }

    public void appendMessage(String message) {
        this.messages.add(message);
    }

    public String toString(String id) {

        StringBuilder sb = new StringBuilder();
        long cost = this.cost();
        // The prefix grades the total cost in ms: 600 gives "A,", 3000 gives "C,", and 500 or less
        // gives no prefix.
        if (cost > 10000)
            sb.append("E,");
        else if (cost > 5000)
            sb.append("D,");
        else if (cost > 2000)
            sb.append("C,");
        else if (cost > 1000)
            sb.append("B,");
        else if (cost > 500)
            sb.append("A,");
        sb.append("OlapStats[").append(id).append("],").append("total cost:").append(cost).append("ms.\r\n");
        // The synchronized lists are iterated under their own locks, as other threads may add.
        synchronized (this.messages) {
            for (String message : this.messages) {
                sb.append(message).append(",\r\n");
            }
        }
        synchronized (this.list) {
            for (StatItem item : this.list) {
                item.toString(sb);
                sb.append(",\r\n");
            }
        }
        return sb.toString();
    }


    public static class StatItem {
        private long begin;
        /**
         * -1 marks an item not yet closed.
         */
        private long end = -1;
        private String info;

        public StatItem(String info) {
            this.info = info == null ? "" : info;
            this.begin = System.currentTimeMillis();
        }

        public void close() {
            this.end = System.currentTimeMillis();
        }

        public StatItem append(String message) {
            // Each append adds a comma and the value to info, so info "load" after append(3) reads
            // "load,3".
            this.info += ("," + message);
            return this;
        }

        public StatItem append(int message) {
            this.info += ("," + message);
            return this;
        }

        public StatItem append(long message) {
            this.info += ("," + message);
            return this;
        }

        public void toString(StringBuilder sb) {
            // An item that was never closed writes nothing, yet the caller still appends a
            // separator for it.
            if (this.end == -1)
                return;
            sb.append("cost ").append(this.end - this.begin).append("ms.").append(this.info);
        }

    }
}
