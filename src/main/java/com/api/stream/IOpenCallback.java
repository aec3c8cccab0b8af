/*
 * Reports download steps during opening, then open success or an error code.
 */
package com.api.stream;

public interface IOpenCallback {

    void onDownloadPrepare();
    void onDownloadProgress(int progress);
    void onDownloadSuccess();
    void onOpenSuccess();
    void onOpenFail(int error);
}
