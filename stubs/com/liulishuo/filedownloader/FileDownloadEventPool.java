// Stands in for FileDownloader 0.x FileDownloadEventPool: hands status events to the running task of their id.
package com.liulishuo.filedownloader;

import com.liulishuo.filedownloader.event.DownloadTransferEvent;
import com.liulishuo.filedownloader.model.FileDownloadTransferModel;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadEventPool {

    private static final FileDownloadEventPool INSTANCE = new FileDownloadEventPool();

    private final Map<Integer, BaseDownloadTask> runningTasks = new HashMap<>();

    public static FileDownloadEventPool getImpl() {
        return INSTANCE;
    }

    /** Registers a task for its id; false when a task with that id is already running. */
    synchronized boolean register(BaseDownloadTask task) {
        if (runningTasks.containsKey(task.getId())) {
            return false;
        }
        runningTasks.put(task.getId(), task);
        return true;
    }

    /** Delivers the event to the task of its id; an event that ends the run unregisters the task. */
    public boolean publish(DownloadTransferEvent event) {
        FileDownloadTransferModel model = event.getTransfer();
        BaseDownloadTask task;
        synchronized (this) {
            task = model.isOver() ? runningTasks.remove(model.getDownloadId())
                    : runningTasks.get(model.getDownloadId());
        }
        if (task == null) {
            return false;
        }
        task.deliver(model);
        return true;
    }
}
