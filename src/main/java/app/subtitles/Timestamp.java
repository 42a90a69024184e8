/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds at construction and
 * prints them as HH:MM:SS.mmm.
 */
package app.subtitles;

public class Timestamp {
	private final int msPerHour = 60*60*1000;
	private final int msPerMinute = 60*1000;
	private final int msPerSecond = 1000;
	private int hours, seconds, minutes, millis;
	
	public Timestamp(long ms) {
		// Each step subtracts the larger units already taken: 3723004 ms gives 1 h, 2 min, 3 s, 4
		// ms; hours have no 24 limit.
		hours = (int) (ms / msPerHour);
		minutes = (int) ((ms - (msPerHour*hours)) / msPerMinute);
		seconds = (int) ((ms - (msPerHour * hours + msPerMinute * minutes)) / msPerSecond);
		millis = (int) (ms - (msPerHour * hours + msPerMinute * minutes + msPerSecond * seconds));
	}

	public int getHours() {
		return hours;
	}
	
	public int getMillis() {
		return millis;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	public int getSeconds() {
		return seconds;
	}
	
	@Override
	public String toString() {
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}
}
