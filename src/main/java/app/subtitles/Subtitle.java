/*
 * Plain mutable record for one subtitle: raw time strings, millisecond times, text and a reference
 * to the following subtitle, so entries can form a chain.
 */
package app.subtitles;

public class Subtitle {
	public int id;
	public String startTime;
	public String endTime;
	public String text;

	// subtitle start time
	public long timeIn;

	// subtitle end time
	public long timeOut;

	public Subtitle next;

	@Override
	public String toString() {
		return "Subtitle [id=" + id + ", startTime=" + startTime + ", endTime=" + endTime + ", text=" + text + ", timeIn=" + timeIn + ", timeOut=" + timeOut + "]";
	}
}
