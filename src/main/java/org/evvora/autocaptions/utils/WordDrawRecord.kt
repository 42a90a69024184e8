package org.evvora.autocaptions.utils

// Class to store information about values, that define how characters should be drawn
class WordDrawRecord(
    private val _word: String,
    private var color: Int,
    private var style: Int, //1 - bold; 2 - italic; 3 - bold and italic; 4 underline
    private var duration: Int // 1 - duration
) {
    fun getWord(): String {
        return _word
    }

    fun getColor(): Int {
        return color
    }

    fun getStyle(): Int {
        return style
    }

    /**
     * Duration 1 marks the active word; only those records get the active-word style in
     * applyActiveWordSpans.
     */
    fun getDuration(): Int {
        return duration
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }
}
