// Stands in for FileDownloader 0.x FileDownloadMonitor: one global monitor told of every task's life.
package com.liulishuo.filedownloader;

public class FileDownloadMonitor {

    private static IMonitor monitor;

    public interface IMonitor {
        default void onRequestStart(int count, boolean serial, FileDownloadListener lis) {
        }

        void onRequestStart(BaseDownloadTask task);

        void onTaskBegin(BaseDownloadTask task);

        void onTaskStarted(BaseDownloadTask task);

        void onTaskOver(BaseDownloadTask task);
    }

    public static void setGlobalMonitor(IMonitor monitor) {
        FileDownloadMonitor.monitor = monitor;
    }

    public static IMonitor getMonitor() {
        return monitor;
    }

    public static boolean isValid() {
        return monitor != null;
    }
}
