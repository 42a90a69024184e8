/*
 * Writes a SubtitleDocument to a stream in SRT layout, encoding every piece with the charset named
 * at construction: for each cue an index line, a start --> end line, the text and a blank line.
 */
package app.subtitles;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SrtWriter {
	private String charsetName;
	
	public SrtWriter(String charsetName) {
		this.charsetName = charsetName;
	}
	
	public void write(SubtitleDocument doc, OutputStream os) throws IOException {
		try {
			int counter = 0;
			for (Object item : doc.getCues()) {
				SubtitleCue cue = (SubtitleCue) item;
				// Pre-incrementing numbers the first cue 1, and the numbers follow list order.
				os.write(String.format("%d\n", ++counter).getBytes(charsetName));
				os.write(String.format("%s --> %s \n", formatTimestamp(cue.getStartTime()), formatTimestamp(cue.getEndTime())).getBytes(charsetName));
				os.write(String.format("%s\n", cue.getText()).getBytes(charsetName));
				os.write("\n".getBytes(charsetName));
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is reported as an IOException, so callers handle only one
			// exception type.
			throw new IOException("Encoding error in input subtitle");
		}
	}
	
	private String formatTimestamp(Timestamp ts) {
		// SRT uses a comma before the milliseconds, unlike the period in Timestamp.toString().
		return String.format("%02d:%02d:%02d,%03d", ts.getHours(), ts.getMinutes(), ts.getSeconds(), ts.getMillis());
	}

}
