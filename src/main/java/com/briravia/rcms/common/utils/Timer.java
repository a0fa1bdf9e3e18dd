/*
 * Measures wall-clock milliseconds from start() to end() or getTakenTimeAndReset(), stores them in
 * timeTaken, and reports them as seconds, minutes or formatted start/end times.
 */
package com.briravia.rcms.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Timer {
	static final SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
	private long timeTaken;
    private long start;
    private long end;

    public static Timer createAndStart() {
    	Timer timer = new Timer();
    	timer.start();
    	return timer;
    }

    public void start() {
    	start = System.currentTimeMillis();
	}

    public void getTakenTimeAndReset() {
    	timeTaken = System.currentTimeMillis() - start;
    	start = System.currentTimeMillis();
	}

    public void end() {
        timeTaken = System.currentTimeMillis() - start;
        end = System.currentTimeMillis();
    }

    /**
     * Reads up to now without changing timeTaken or start.
     */
    public long getRealTimeTaken() {
    	return System.currentTimeMillis() - start;
	}

	public long getTimeTakenMillis() {
		return timeTaken;
	}

	public int getTimeTakenSeconds() {
		// Integer division truncates before the Double conversion, so 1999 ms gives 1.
		return new Double(timeTaken / 1000).intValue();
	}

	public String getTimeTakenMinutes() {
		// Example: 90000 ms gives "1.50"; values of 1000 minutes or more get comma grouping.
		return String.format("%1$,.2f", new Double(timeTaken / 60000.0));
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public String getStartAsDateStr() {
		return ft.format(new Date(start));
	}

	public void setStart(long start) {
		this.start = start;
	}

	public String getEndAsDateString() {
		// end is 0 until end() or setEnd() runs, which formats as the epoch.
		return ft.format(new Date(end));
	}

	public void setEnd(long end) {
		this.end = end;
	}

}
