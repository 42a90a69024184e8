/*
 * Ordered, growable list of cues; getCues returns the live list itself, so callers see later
 * additions.
 */
package app.subtitles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubtitleDocument {
	private List cues = new ArrayList();
	private Map extras = new HashMap();
	
	public void addCue(SubtitleCue cue) {
		cues.add(cue);
	}
	
	public List getCues() {
		return cues;
	}
}
