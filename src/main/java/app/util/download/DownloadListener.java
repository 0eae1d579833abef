/*
 * Callback pair for a file download: success passes the finished file, and failure carries no
 * detail.
 */
package app.util.download;

import java.io.File;

public interface DownloadListener {
    void onDownloaded(File file);

    void onDownloadFailed();
}
