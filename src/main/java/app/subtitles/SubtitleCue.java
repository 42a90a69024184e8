/*
 * Holds one cue's start and end Timestamps and its text lines, and joins the lines with newlines
 * when the cue is written or printed.
 */
package app.subtitles;

import android.text.TextUtils;

import java.util.List;

public class SubtitleCue {
	private Timestamp startTime, endTime;
    private List lines;
	
	public SubtitleCue(Timestamp startTime, Timestamp endTime, List lines) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.lines = lines;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public String getText() {
        String[] strings = new String[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            // Each element is cast to String, so a non-String element throws ClassCastException.
            strings[i] = ((String) lines.get(i)).toString();
        }

        // Example: lines "a" and "b" give "a\nb"; an empty list gives an empty string.
        return TextUtils.join("\n", strings);
	}
	
	@Override
	public String toString() {
		return getText();
	}

}
