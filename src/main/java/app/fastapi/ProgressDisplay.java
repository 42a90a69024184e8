/*
 * Immutable pair of a percentage and a text line, built by TaskStatusFormatter to show task
 * progress.
 */
package app.fastapi;

public final class ProgressDisplay {
    private final int percent;
    private final String text;

    public ProgressDisplay(int percent, String text) {
        this.percent = percent;
        this.text = text;
    }

    public int getPercent() {
        return percent;
    }

    public String getText() {
        return text;
    }
}
