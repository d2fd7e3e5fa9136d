// Stands in for FileDownloader 0.x DownloadTransferEvent: carries a status change to the event pool.
package com.liulishuo.filedownloader.event;

import com.liulishuo.filedownloader.model.FileDownloadTransferModel;

public class DownloadTransferEvent {
    private final FileDownloadTransferModel transfer;

    public DownloadTransferEvent(FileDownloadTransferModel transfer) {
        this.transfer = transfer;
    }

    public FileDownloadTransferModel getTransfer() {
        return transfer;
    }
}
