/*
 * Callbacks for a download's progress and outcome; ProgressResponseBody reports only whole
 * percentages through onAttachmentDownloadUpdate.
 */
package com.alrabex.pharaon.retrofit;

public interface OnAttachmentDownloadListener {
    void onAttachmentDownloadedFinished();
    void onAttachmentDownloadedSuccess();
    void onAttachmentDownloadedError();
    void onAttachmentDownloadUpdate(int percent);
}
