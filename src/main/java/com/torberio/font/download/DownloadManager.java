/*
 * Schedules downloads app-wide through one shared manager. fetchDownloader puts each new
 * Downloader in the pool with an internal listener. start inserts it into a priority-ordered
 * waiting queue, and fetchRunning moves the queue head into the running list while fewer than
 * runMax run, then starts DownloadService. When a downloader pauses, cancels, fails or succeeds,
 * the internal listener frees its slot, removes finished ones from every list and pulls the next
 * queued one. Once the pool is empty, the service is told to stop. Observers register per
 * download-object class for start, cancel, failure and success calls.
 */
package com.torberio.font.download;

import android.content.Context;
import android.content.Intent;

import com.torberio.font.FontApp;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.data.model.LocalAds;
import com.torberio.font.download.listener.DownloadLocalAdsListener;
import com.torberio.font.download.listener.DownloadRecommendListener;
import com.torberio.font.download.listener.DownloadSupportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    /**
     * Created on the first getInstance call; the constructor is private.
     */
    private static DownloadManager instance;

    /**
     * Application context from FontApp, used for the Intents sent to DownloadService and for
     * listeners built during restart.
     */
    private Context context;

    public interface DownloadManagerListener {
        void onDownloadStart(Downloader downloader);

        void onDownloadSuccess(Downloader downloader);

        void onDownloadCancel(Downloader downloader);

        void onDownloadFailed(Downloader downloader);
    }

    /**
     * 下载器池
     */
    private List<Downloader> downloaderPool = new ArrayList<Downloader>();

    /**
     * 预处理队列池
     */
    private LinkedList<Downloader> preDownloaders = new LinkedList<Downloader>();

    /**
     * 运行中的下载器
     */
    private List<Downloader> runDownloaders = new ArrayList<Downloader>();
    /**
     * Limit on downloaders running at once; fetchRunning checks runMax, which starts from this
     * value.
     */
    private static final int RUN_MAX = 3;
    private int runMax = RUN_MAX;
    /**
     * Keyed by the exact runtime class of a download object, since every lookup uses getClass, so
     * a subclass object does not reach listeners registered for its parent class.
     */
    private Map<Class, List<DownloadManagerListener>> managerListeners = new HashMap<Class, List<DownloadManagerListener>>();

    protected static final int ACTION_START = 0;
    protected static final int ACTION_PAUSE = 1;
    protected static final int ACTION_CANCEL = 2;

    /**
     * The first call also runs the constructor, which opens the download database.
     */
    public static synchronized DownloadManager getInstance() {

        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }

        }
        return instance;
    }

    /**
     * 通过下载地址获取下载器
     * 
     * @param urlStr
     * @return
     */
    public Downloader getDownloader(String urlStr) {

        // Linear search by exact URL returning the first match; a null URL or no match gives null.
        if (urlStr != null)
            for (int i = 0; i < downloaderPool.size(); i++)
                if (urlStr.equals(downloaderPool.get(i).getLoadInfo().getUrlStr()))
                    return downloaderPool.get(i);
        return null;
    }

    /**
     * 获取下载对象属于该类的下载器
     * 
     * @param clazz
     * @return
     */
    public List<Downloader> getDownloaderList(Class clazz) {
        // Matches the exact class only. A downloader with no download object throws on getClass;
        // the exception is printed and that downloader is left out.
        List<Downloader> downloaderList = new ArrayList<Downloader>();
        for (int i = 0; i < downloaderPool.size(); i++)
            try {
                if (clazz == downloaderPool.get(i).getLoadInfo().getDownloadObj().getClass())
                    downloaderList.add(downloaderPool.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return downloaderList;
    }

    public void restartDownload() {
        // Rebuilds downloads from saved rows. Each row reuses or creates a pooled downloader, gets
        // back its object, a listener for its type and priority 1, and is then queued.
        List<DownloadInfo> mDownList = DownloadSQLHelper.getInstance().getDownloadInfos();
        if (mDownList != null) {
            for (DownloadInfo item : mDownList) {
                Downloader downloader = fetchDownloader(item.getUrlStr(), item.getSavePath());
                downloader.getLoadInfo().setDownloadObj(item.getDownloadObj());
                // In insertPreQueue a higher number runs sooner. Queue [5,1] plus a new 1 gives
                // [5,new,1].
                downloader.setPriority(1);
                if (item.getDownloadObj() instanceof LocalAds) {
                    DownloadLocalAdsListener listener = new DownloadLocalAdsListener(context, (LocalAds) item.getDownloadObj());
                    downloader.putListener(listener);
                } else if (item.getDownloadObj() instanceof RecommendFont) {
                    DownloadRecommendListener listener = new DownloadRecommendListener(context, (RecommendFont) item
                            .getDownloadObj(), "restart-ads");
                    downloader.putListener(listener);
                } else if (item.getDownloadObj() instanceof SupportSoftware) {
                    DownloadSupportListener listener = new DownloadSupportListener(context, (SupportSoftware) item
                            .getDownloadObj(), "restart-ads");
                    downloader.putListener(listener);
                }
                start(downloader);
            }
        }
        // Null matches no list entry, so this only stops the service when the pool is empty, for
        // example when no rows were saved.
        trimDownloaders(null);
    }

    public List<Downloader> getDownloaderPool() {
        return downloaderPool;
    }

    /**
     * 取得下载器
     * 
     * @param urlStr
     * @param savePath
     * @return
     */
    public Downloader fetchDownloader(String urlStr, String savePath) {
        // An existing downloader for the URL is returned as is, and savePath is then ignored.
        Downloader downloader = getDownloader(urlStr);
        if (downloader == null) {
            downloader = new Downloader(urlStr, savePath);
            // This listener is what links each downloader back to the queue and run slots.
            downloader.putListener(new ManagerDownloadListener());
            downloaderPool.add(downloader);

            // Observers get onDownloadStart only if the object is already set here;
            // restartDownload sets the object after this returns.
            if (downloader.getLoadInfo().getDownloadObj() != null) {
                Class clazz = downloader.getLoadInfo().getDownloadObj().getClass();
                if (null != clazz && managerListeners.containsKey(clazz)) {
                    List<DownloadManagerListener> listeners = managerListeners.get(clazz);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDownloadStart(downloader);
                    }
                }
            }
        }
        return downloader;
    }

    public final void startAll() {
        // fetchRunning starts at most one queued downloader per call.
        fetchRunning();
    }

    private DownloadManager() {
        context = FontApp.getInstance();
        // init logs errors instead of throwing, so construction still succeeds if the database
        // cannot be opened.
        DownloadDBProxy.init();
    }

    /**
     * 开始
     * 
     * @param downloader
     */
    public final void start(Downloader downloader) {
        // With three already running, the downloader only waits in the queue until a callback
        // frees a slot.
        insertPreQueue(downloader);
        fetchRunning();
    }

    /**
     * 
     * <strong>Title : </strong>
     * <p>
     * 向预加载队列中插入数据 <strong>Description : </strong>
     * </p>
     * 
     * @param downloader
     *            void
     */
    private synchronized void insertPreQueue(Downloader downloader) {
        // Only pooled downloaders, those made by fetchDownloader and not yet trimmed, can be
        // queued.
        if (!isUseful(downloader))
            return;

        // The loop walks past queued items of strictly higher priority. A new downloader therefore
        // lands ahead of existing ones with equal priority.
        int index = 0;
        for (Downloader item : preDownloaders) {
            if (downloader.getPriority() < item.getPriority()) {
                index++;
            } else {
                break;
            }
        }
        preDownloaders.add(index, downloader);
    }

    /**
     * 
     * <strong>Title : </strong>
     * <p>
     * 运行预加载队列 <strong>Description :
     * </strong>预加载队列不为空且运行数未满时，启动队首下载器并启动service
     * </p>
     */
    private synchronized void fetchRunning() {
        // Each call moves at most one downloader, the queue head, so the highest priority runs
        // first.
        if (preDownloaders.isEmpty() || runDownloaders.size() >= runMax) {
            return;
        }

        Downloader ds = preDownloaders.removeFirst();
        runDownloaders.add(ds);
        ds.start();

        // DownloadService takes no further action for START_TASK beyond being started.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.START_FLAG, DownloadService.START_TASK);
        context.startService(intent);

    }

    /**
     * 预加载队列检测
     * 
     * @param downloader
     * @return
     */
    private boolean isUseful(Downloader downloader) {
        if (downloader == null)
            return false;
        if (!downloaderPool.contains(downloader))
            return false;
        return true;
    }

    /**
     * 取消
     * 
     * @param downloader
     */
    public final void cancel(Downloader downloader) {
        // The lists are cleaned up in the internal canceled callback, not here. Observers are
        // called right after downloader.cancel returns.
        if (!isUseful(downloader))
            return;
        downloader.cancel();

        if (downloader.getLoadInfo().getDownloadObj() != null) {
            Class clazz = downloader.getLoadInfo().getDownloadObj().getClass();
            if (null != clazz && managerListeners.containsKey(clazz)) {
                List<DownloadManagerListener> listeners = managerListeners.get(clazz);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDownloadCancel(downloader);
                }
            }
        }
    }

    /**
     * 暂停
     * 
     * @param downloader
     */
    public final void pause(Downloader downloader) {
        // The slot is freed in the paused callback. The downloader stays pooled, so start can
        // queue it again.
        if (!isUseful(downloader))
            return;
        downloader.pause();
    }

    /**
     * 
     * <strong>Title : </strong>
     * <p>
     * 清除与停止处理 <strong>Description :
     * </strong>运行中的处理清理，下载器池清理，预配置池清理，如果下载器池为空，则停止Service
     * </p>
     * 
     * @param downloader
     *            void
     */
    private void trimDownloaders(Downloader downloader) {
        // Removes the downloader from running, pool and queue. Null or unknown downloaders change
        // nothing.
        if (runDownloaders.contains(downloader))
            runDownloaders.remove(downloader);
        if (downloaderPool.contains(downloader))
            downloaderPool.remove(downloader);
        if (preDownloaders.contains(downloader))
            preDownloaders.remove(downloader);

        // Paused downloaders stay pooled, so the service is only stopped once every downloader has
        // finished, failed or been cancelled.
        if (downloaderPool.isEmpty()) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra(DownloadService.START_FLAG, DownloadService.STOP_TASK);
            context.startService(intent);
        }
    }

    /**
     * 更新广播通知
     */
    public synchronized void notifition() {

        // Asks every pooled downloader, including queued and paused ones, to publish its current
        // info.
        for (Downloader downloader : downloaderPool) {
            downloader.notifyInfo();
        }
    }

    /**
     * 
     * <strong>Title : </strong>
     * <p>
     * 注册Manager下载器监听器 <strong>Description : </strong>
     * </p>
     * 
     * @param listener
     * @param clazz
     *            void
     */
    public void addDownloadManagerListener(DownloadManagerListener listener, Class clazz) {
        // Creates the class's list on first use. Adding the same listener twice makes it get each
        // call twice.
        if (managerListeners.containsKey(clazz)) {
            managerListeners.get(clazz).add(listener);
        } else {
            List<DownloadManagerListener> newListener = new ArrayList<DownloadManagerListener>();
            newListener.add(listener);
            managerListeners.put(clazz, newListener);
        }
    }

    /**
     * 
     * <strong>Title : </strong>
     * <p>
     * 清除Manager下载器监听器 <strong>Description : </strong>
     * </p>
     * 
     * @param listener
     * @param clazz
     *            void
     */
    public void removeDownloadManagerListener(DownloadManagerListener listener, Class clazz) {
        // An unknown class is ignored, and emptied lists stay in the map.
        if (managerListeners.containsKey(clazz)) {
            managerListeners.get(clazz).remove(listener);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inner class, so it reaches the manager's lists directly; fetchDownloader attaches one to
     * each new downloader.
     */
    class ManagerDownloadListener implements DownloadListener {

        /**
         * Intermediate stages need no scheduling change.
         */
        @Override
        public void prepared(DownloadInfo loadInfo) {

        }

        @Override
        public void waited(DownloadInfo loadInfo) {

        }

        @Override
        public void processing(DownloadInfo loadInfo) {

        }

        @Override
        public void paused(Downloader down, DownloadInfo loadInfo) {
            // Frees the slot without requeueing; resuming needs another start call.
            if (runDownloaders.contains(down)) {
                runDownloaders.remove(down);
            }
            fetchRunning();
        }

        @Override
        public void canceled(Downloader down, DownloadInfo loadInfo) {
            // Drops the downloader everywhere, then fills the freed slot.
            trimDownloaders(down);
            fetchRunning();
        }

        @Override
        public void failed(Downloader down, DownloadInfo loadInfo, int errCode) {
            // Observers are called before trimming, so the downloader is still pooled while they
            // run.
            if (down.getLoadInfo().getDownloadObj() != null) {
                Class clazz = down.getLoadInfo().getDownloadObj().getClass();
                if (null != clazz && managerListeners.containsKey(clazz)) {
                    List<DownloadManagerListener> listeners = managerListeners.get(clazz);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDownloadFailed(down);
                    }
                }
            }
            trimDownloaders(down);
            fetchRunning();
        }

        @Override
        public void successed(Downloader down, DownloadInfo loadInfo) {
            // Same order as failure: notify observers while pooled, then trim and start the next.
            if (down.getLoadInfo().getDownloadObj() != null) {
                Class clazz = down.getLoadInfo().getDownloadObj().getClass();
                if (null != clazz && managerListeners.containsKey(clazz)) {
                    List<DownloadManagerListener> listeners = managerListeners.get(clazz);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDownloadSuccess(down);
                    }
                }
            }
            trimDownloaders(down);
            fetchRunning();
        }
    }
}
