/*
 * Spreads download transfer events over a fixed set of single-thread executors, so that events for
 * the same download id are handled one at a time in the order they arrive. Each executor keeps a
 * list of the ids it has pending. execute sends an event to the executor that already holds its
 * id, or else to an idle or least-loaded one, all under a lock on the executor list. The worker
 * publishes the event through FileDownloadEventPool and then removes one copy of the id from that
 * list.
 */
package com.liulishuo.filedownloader;

import com.liulishuo.filedownloader.event.DownloadTransferEvent;
import com.liulishuo.filedownloader.model.FileDownloadTransferModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 事件{@link DownloadTransferEvent}处理使用的线程池保证每个任务有唯一的处理线程
 */
public class FileDownloadFlowThreadPool {

    /**
     * With size 0 the list stays empty, so no executor is found and execute drops every event.
     */
    public FileDownloadFlowThreadPool(int size) {
        for (int i = 0; i < size; i++) {
            executorList.add(new FlowSingleExecutor());
        }

    }

    public static class FlowSingleExecutor extends ThreadPoolExecutor {

        /**
         * Has one entry per queued event, so an id may appear more than once. It is synchronized
         * because the routing thread adds ids and the worker thread removes them.
         */
        private List<Integer> enQueueTaskIdList = Collections.synchronizedList(new ArrayList<Integer>());

        public FlowSingleExecutor() {
            // One thread and an unbounded queue, so tasks on this executor run strictly one after
            // another.
            super(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }

        public void enqueue(final int downloadId) {
            enQueueTaskIdList.add(downloadId);
        }

        public void execute(DownloadTransferEvent event) {
            final FileDownloadTransferModel model = event.getTransfer();
            execute(new Runnable() {
                @Override
                public void run() {
                    FileDownloadEventPool.getImpl().publish(event);
                    // The cast to Integer selects remove(Object), which removes one copy of the
                    // id, rather than remove(int), which removes by index.
                    enQueueTaskIdList.remove((Integer) model.getDownloadId());
                }
            });
        }
    }

    private final List<FlowSingleExecutor> executorList = new ArrayList<>();

    public void execute(final DownloadTransferEvent event) {
        synchronized (executorList) {
            FlowSingleExecutor executor = null;
            int thisId = event.getTransfer().getDownloadId();
            boolean isAlreadyPending = false;
            for (FlowSingleExecutor flowSingleExecutor : executorList) {
                if (flowSingleExecutor.enQueueTaskIdList.contains(thisId)) {
                    isAlreadyPending = true;
                    executor = flowSingleExecutor;
                    break;
                }
            }

            if (!isAlreadyPending) {
                // minSize 0 means no executor is chosen yet. An empty list wins at once;
                // otherwise, with pending sizes 3, 2 and 4, the second executor is chosen.
                int minSize = 0;
                for (FlowSingleExecutor flowSingleExecutor : executorList) {
                    if (flowSingleExecutor.enQueueTaskIdList.size() <= 0) {
                        executor = flowSingleExecutor;
                        break;
                    }
                    if (minSize == 0 || flowSingleExecutor.enQueueTaskIdList.size() < minSize) {
                        minSize = flowSingleExecutor.enQueueTaskIdList.size();
                        executor = flowSingleExecutor;
                    }
                }
            }

            if (executor != null) {
                // The id is recorded before the task is submitted, so the worker's remove cannot
                // run before the add.
                executor.enqueue(thisId);
                executor.execute(event);
            }
        }
    }

}
