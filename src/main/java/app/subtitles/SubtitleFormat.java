/*
 * Lists the two export formats, each pairing the MIME type for the document-creation Intent with
 * the extension used in the suggested file name.
 */
package app.subtitles;

public enum SubtitleFormat {
    SRT("text/srt", "srt"),
    TEXT_ONLY("text/txt", "txt");

    private final String mimeType;
    private final String extension;

    SubtitleFormat(final String mimeType, final String extension) {
        this.mimeType = mimeType;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }
}
