/*
 * Runnable that stores a downloader and a dialog and, when run, passes both to
 * LanguageModelsDownloader.downloadModels, for use wherever a Runnable is expected.
 */
package org.evvora.autocaptions.offlinelanguages;

public final class DownloadRunnable implements Runnable {
  public final LanguageModelsDownloader downloader;
  public final androidx.appcompat.app.b_2 dialog;

  public DownloadRunnable(LanguageModelsDownloader downloader, androidx.appcompat.app.b_2 dialog) {
    this.downloader = downloader;
    this.dialog = dialog;
  }
  @Override
  public final void run() {
    LanguageModelsDownloader.downloadModels(downloader,dialog);
  }
}
