/*
 * Downloads one URL into a temporary file split into byte ranges, one DownloadThread per range,
 * then moves the file to its save path and reports to listeners on the main thread. start() either
 * reports a file already on disk, or builds the range list in the background (fresh from a GET for
 * the size, or reloaded from rows kept by the two SQL helpers) and then calls resume() to launch
 * threads. Threads write into the shared temp file, save their progress, and call notifyChanged(),
 * which folds range states into the task state and posts handler messages. The handler turns the
 * task status current at dispatch time into a listener callback, and on success runs excuteEnd to
 * rename the file, clear saved rows and run the EndTask. The infos list, the threads map, isInit
 * and isExcuteEndTask are shared between the main thread, AsyncTask threads and download threads,
 * and most mutators lock on the Downloader.
 */
package com.torberio.font.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torberio.font.download.utils.DownloadFileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 负责下载任务的相关操作
 */
public class Downloader {

    /**
     * Used when no count is given, so one range then covers the whole file.
     */
    private static final int DEFAULT_THREAD_COUNT = 1; // 默认线程个数
    /**
     * 102400 bytes: during a download, progress is posted only after completed bytes have grown by
     * more than this since the last post.
     */
    private static final int DEFAULT_DOWNLOAD_BYTES = 100 * 1024; // 每次返回handler间隔的大小

    /**
     * Bound to the main looper, so every listener callback runs on the main thread whatever thread
     * sent the message.
     */
    private DownloadHandler mHandler;            // 主要与主线程交互的handler
    private DownloadInfo loadInfo;               // 下载任务的相关信息
    /**
     * Must be at least 1, since initLoadInfo divides the file size by it.
     */
    private int threadCount = DEFAULT_THREAD_COUNT; // 启动的下载线程数目
    private int priority = 1;       // 下载任务的优先级
    private List<SingleDownloadInfo> infos = new ArrayList<SingleDownloadInfo>(); // 下载线程相关信息集合
    /**
     * Volatile because download threads read it on each chunk; delete() clears it, which makes
     * running threads stop and makes start() initialise again.
     */
    private volatile boolean isInit = false;           // 是否已经进行初始化操作
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>(); // 观察者集合
    /**
     * Keyed by object identity, not SingleDownloadInfo.equals; a thread keeps writing only while
     * it is still the mapped thread for its range, so a newer thread started by resume() makes the
     * older one stop.
     */
    private Map<SingleDownloadInfo, Thread> threads = new IdentityHashMap<SingleDownloadInfo, Thread>(); // 每段当前的下载线程

    private SingleDownloadSQLHelper singleDownloadSQLHelper;
    private DownloadSQLHelper downloadSQLHelper;
    /**
     * Set when success handling begins; start, pause and cancel return early while it is true, and
     * a failed end step clears it again.
     */
    private boolean isExcuteEndTask = false;
    private EndTask task;

    // 下载控制器
    Downloader(String urlStr, String savePath, int threadCount) {
        // Passes id -1 on to DownloadInfo.
        this(urlStr, savePath, threadCount, -1);
    }

    // 默认一条线程
    Downloader(String urlStr, String savePath){
        this(urlStr, savePath, DEFAULT_THREAD_COUNT, -1);
    }
    
    // 下载控制器
    Downloader(String urlStr, String savePath, int threadCount, int id) {
        loadInfo = new DownloadInfo(id, 0, urlStr, savePath, 0);
        this.threadCount = threadCount;
        // The Downloader can be built on any thread, but its callbacks still arrive on the main
        // thread.
        this.mHandler = new DownloadHandler(Looper.getMainLooper());

        singleDownloadSQLHelper = SingleDownloadSQLHelper.getInstance();
        downloadSQLHelper = DownloadSQLHelper.getInstance();
    }

    // 获取当前下载的优先级，默认为1
    public int getPriority() {
        return priority;
    }
    
    // 设置当前下载的优先级，应该在下载开始之前调用才有效
    public void setPriority(int priority) {
        // Applied with Thread.setPriority in resume(), so it must lie in the Thread priority range
        // 1 to 10, and threads already running keep their old priority.
        this.priority = priority;
    }

    
    // 设置下载完成之后执行的任务
    public void setEndTask(EndTask task) {
        // The task runs on a background thread after the file has moved, before listeners hear
        // successed.
        this.task = task;
    }

    private void excuteEnd(final DownloadListener listener) {
    	
        // The file work runs on an AsyncTask thread, and onPostExecute reports the result on the
        // main thread.
        new AsyncTask<Void, Void, Boolean>() {
        	
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    boolean isCopyFile = false;
                    File f1 = new File(loadInfo.getTempPath());
                    File f2 = new File(loadInfo.getSavePath());
                    // A file already at the save path wins: any temp file is discarded and the
                    // step counts as success.
                    if (f2.exists()) {
                        if (f1.exists()) {
                            f1.delete();
                        }
                        isCopyFile = true;
                    } else {
                        // renameTo reports failure by returning false rather than throwing, which
                        // leads to the END_TASK_FAIL branch below.
                        isCopyFile = f1.renameTo(f2);
                    }
                    if (isCopyFile) {
                        // Clears ranges, both sets of saved rows and the temp path, and resets
                        // isInit, so a later start() begins from the finished-file check.
                        delete();
                        if (task != null) {
                            task.run();
                        }
                    }
                    return isCopyFile;
                } catch (Exception e) {
                	
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isCopyFile) {
                if (isCopyFile) {
                	
                    // Every listener hears successed here, including those whose own SUCC delivery
                    // was skipped by the isExcuteEndTask check.
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).successed(Downloader.this, loadInfo);
                    }
                } else {
                    // Clearing the flag lets a later start() retry the download.
                    isExcuteEndTask = false;
                    loadInfo.setStatus(DownloadStatus.END_TASK_FAIL);
                    // what 5 reaches the END_TASK_FAIL case, which passes 5 to listener.failed as
                    // the code.
                    mHandler.sendEmptyMessage(5);
                }
            }
        }.execute();
    }
    
    // 添加一个当前下载的监听器
    public void putListener(DownloadListener listener) {
        // Duplicates and null are ignored; a new listener at once gets the current state through a
        // message addressed only to it.
        if (listener != null && !listeners.contains(listener)) {
        	
            listeners.add(listener);
            notifyInfo(listener); // 通知进度此下载的当前进度
            
        }
    }
    
    // 移除一个监听器
    public void removeListener(DownloadListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
    
    // 获取监听器集合
    public List<DownloadListener> getListeners() {
        // Returns the live list that the handler walks by index on the main thread.
        return listeners;
    }
    
    // 获取下載信息
    public DownloadInfo getLoadInfo() {
        return loadInfo;
    }
    
    // 判断是否下载完成，已保存路径是否有对应文件为条件
    private boolean isComplate() {
        // Completion is judged only by the save-path file existing, not by its size.
        if (loadInfo != null && loadInfo.getSavePath() != null) {
            return new File(loadInfo.getSavePath()).exists();
        }
        return false;
    }
    
    // 初始化下载线程信息，线程起始位置根据文件大小及线程数确定
    private boolean initLoadInfo() {
        // Runs off the main thread from start(). A fresh task asks the server for the size, splits
        // it into ranges and saves them; otherwise the saved ranges are reloaded and sizes are
        // rebuilt from them. Returns false only when initConnect fails.
        infos.clear();
        int completSize = 0;
        // 判断是否为第一次初始化下载
        if (isFirst()) { 
        	
            if (initConnect() == false) //初始化下载文件的临时路径，已确定url和尺寸等信息
                return false;
            
            // 每个线程下载内容的大小
            int blackSize = loadInfo.getFileSize() / threadCount;
            // 初始化线程下载信息
            for (int i = 0; i < threadCount - 1; ++i) {
                // Example: size 1000 with three threads gives blackSize 333, so this loop makes
                // 0–332 and 333–665, and the last range below takes 666–999, absorbing the
                // remainder.
                SingleDownloadInfo info = new SingleDownloadInfo(i, i * blackSize, (i + 1) * blackSize - 1, 0, loadInfo.getUrlStr(), 0,loadInfo.getTempPath());
                infos.add(info);
            }
            
            // 设置最后一个成员信息
            SingleDownloadInfo info = new SingleDownloadInfo(threadCount - 1, (threadCount - 1) * blackSize, loadInfo.getFileSize() - 1, 0, loadInfo.getUrlStr(), 0,loadInfo.getTempPath());
            infos.add(info);
            // Ranges are saved before any thread starts, so a later start() finds them through
            // isFirst() and resumes instead of restarting.
            singleDownloadSQLHelper.saveInfos(infos);
            downloadSQLHelper.saveInfo(loadInfo); // 存储下载相关信息
            notifyChanged();
        }
        // 如果已存在数据库信息，直接读取上次信息
        else if (loadInfo != null && infos.isEmpty()) {
            infos.addAll(singleDownloadSQLHelper.getInfos(loadInfo.getUrlStr()));
            // The file size is rebuilt as the sum of inclusive range lengths: 0–332, 333–665 and
            // 666–999 give 333 + 333 + 334 = 1000.
            loadInfo.setFileSize(0);
            for (SingleDownloadInfo inf : infos) {
                loadInfo.setFileSize(loadInfo.getFileSize() + inf.getEndPosition() - inf.getStartPosition() + 1);
                completSize += inf.getCompleleteSize();
                // 状态不小于2的线程信息统一修正为暂停状态
                if (inf.getDownloadStatus() >= DownloadStatus.PROCESS) {
                    // After a reload no thread is running for these ranges, so in-progress ones
                    // are saved as paused; resume() then starts a thread for every range not
                    // marked PROCESS.
                    inf.setDownloadStatus(DownloadStatus.PAUSE);
                    singleDownloadSQLHelper.updateInfo(inf);
                }
            }
            loadInfo.setComplete(completSize);
            // While the task is PAUSE, notifyChanged() returns early, until resume() sets PROCESS.
            loadInfo.setStatus(DownloadStatus.PAUSE);
        }
        return true;
    }
    
    // 初始化连接，创建本地对应文件
    private boolean initConnect() {
        // Opens a GET only to read Content-Length (-1 when the server sends none), then creates
        // the temp file and sets it to that length. Returns false only if the URL or connection
        // throws.
        try {
            URL url = new URL(loadInfo.getUrlStr());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5 * 1000);
            con.setRequestMethod("GET");
            // Asks the server not to compress, so Content-Length matches the bytes later written
            // to disk.
            con.setRequestProperty("Accept-Encoding", "identity");
            loadInfo.setFileSize(con.getContentLength());

            // 创建本地文件用来保存数据，并预设文件长度
            File file = new File(loadInfo.getTempPath());
            DownloadFileUtil.checkAndCreateFile(file);

            // With an unknown or zero length the file is left unsized; start() then treats a size
            // of 0 or less as failure.
            if (loadInfo.getFileSize() > 0) {
                RandomAccessFile raf = null;
                try {
                    // Mode "rwd" writes each change to the file content synchronously to the
                    // storage device.
                    raf = new RandomAccessFile(file, "rwd");
                    raf.setLength(loadInfo.getFileSize());
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
            		IOUtils.closeQuietly(raf);
                }
            }
            // 关闭连接
            final HttpURLConnection connection = con;
            // The connection is closed on its own thread, so this method returns without waiting
            // for the disconnect.
            Thread t = new Thread() {
                public void run() {
                    super.run();
                    connection.disconnect();
                }
            };
            t.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace(); 
            return false;
        }
    }
    
    // 判断此下载任务是否已存在数据信息，根据sql返回信息
    private boolean isFirst() {
    	
        // Returns true when ranges must be built fresh: either no rows exist (any stale temp file
        // is removed) or rows exist but the temp file is gone (the rows are cleared through
        // delete()). Returns false only when both rows and temp file exist.
        boolean isHasDownloadInfo = singleDownloadSQLHelper.isHasInfos(loadInfo.getUrlStr());
        File file = new File(loadInfo.getTempPath());
        if (!isHasDownloadInfo) { // 数据库中并没有存储下载的初始化信息
        	
            if (file.exists()) {
                file.delete(); // 删除对应的文件，可能之前的下载已经残留
            }
            return true;

        } else { // 存在初始化下载信息
        	
            if (!file.exists()) { // 但是文件不存在
                delete();  // 需要清除之前下载配置等信息
                return true;
            }
            
        }
        return false;
    }
    
    // 删除下载任务及相关信息
    private synchronized void delete() {
        // Called from download threads on error, from the handler on cancel or fail, and from
        // excuteEnd; the lock keeps it from interleaving with a thread's write.
        infos.clear();
        downloadSQLHelper.delete(loadInfo.getUrlStr());
        singleDownloadSQLHelper.delete(loadInfo.getUrlStr());
        DownloadFileUtil.checkAndDelFile(loadInfo.getTempPath());
        isInit = false;
    }
    
    // 下载开始操作，创建线程,可重复调用
    synchronized void start() {
    	
        // Ignored once success handling has begun.
        if (isExcuteEndTask == true) {
            return;
        }
        // 如果已经完成，设定相关信息，并发送回调
        if (isComplate()) {
        	
            // The file is already saved, so sizes come from its length; the posted SUCC message
            // then reaches the handler, which runs excuteEnd, finds the save file present and
            // reports successed.
            final File file = new File(loadInfo.getSavePath());
            loadInfo.setStatus(DownloadStatus.SUCC);
            loadInfo.setFileSize((int) file.length());
            loadInfo.setComplete(loadInfo.getFileSize());
            notifyInfo();
            return;
        }
        // 初始化线程下载信息
        if (isInit == false) {
        // 开启异步线程初始化下载信息
            new AsyncTask<Void, Void, Boolean>() {
                protected Boolean doInBackground(Void... unused) {
                    return initLoadInfo();
                }

                // doInBackground
                // 方法体执行完毕后的到的参数result传入，在onPostExecute方法中可以读取到doInBackground的返回结果,在主线程中执行
                protected void onPostExecute(Boolean result) {
                    // When initLoadInfo returns false, isInit stays false, so the next start()
                    // tries to initialise again.
                    if (result == true) {
                        if (loadInfo.getFileSize() <= 0) {
                            // Size 0 or below is a failure with code 3; the handler's FAIL case
                            // calls delete(), removing the saved rows and temp file, before
                            // listener.failed.
                            loadInfo.setStatus(DownloadStatus.FAIL);
                            mHandler.sendEmptyMessage(3);
                        } else {
                            // isInit is set on the main thread just before threads start, and they
                            // read it on every chunk.
                            isInit = true;
                            resume();
                        }
                    }
                };

            }.execute(); // 完成异步方法
        } 
        // 已初始化，直接继续下载
        else {
            resume();
        }
    }

    /**
     * Ranges still in PREPARE are saved as WAIT, then every range not already PROCESS gets a new
     * thread registered in threads. A second call starts no duplicates, because the first call has
     * marked every range PROCESS.
     */
    private synchronized void resume() {
    	
    	try{
    		// 开启尚未在下载中的线程
            for (SingleDownloadInfo info : infos) { 
           	
                if (info.getDownloadStatus() == DownloadStatus.PREPARE) { // 此线程并未开始
                	
                    info.setDownloadStatus(DownloadStatus.WAIT);
                    singleDownloadSQLHelper.updateInfo(info);
                    
                }
                // Set inside the loop, so with no ranges the task status stays as it was.
                loadInfo.setStatus(DownloadStatus.PROCESS);
                if (info.getDownloadStatus() != DownloadStatus.PROCESS) {
                	
                    info.setDownloadStatus(DownloadStatus.PROCESS);
                    Thread thread = new DownloadThread(info);
                    // Replacing the map entry makes any older thread for this same range object
                    // stop at its next write check.
                    threads.put(info, thread);
                    thread.setPriority(priority); 
                    thread.start();
                    
                }
            }
            notifyChanged();
            
    	}catch(Exception e){
    		
    	}
       
    }
    
    // 暂停当前下载任务
    synchronized void pause() {
        // Range states are saved as paused; running threads see a task status at or past PAUSE on
        // their next read and exit, and a later start() resumes each range from its saved
        // completed size.
        if (isExcuteEndTask == true) {
            return;
        }
        for (SingleDownloadInfo info : infos) {
           	
            info.setDownloadStatus(DownloadStatus.PAUSE);
            singleDownloadSQLHelper.updateInfo(info);
            
        }
        loadInfo.setStatus(DownloadStatus.PAUSE);
        notifyInfo();
    }

    // 取消当前下载任务
    synchronized void cancel() {
        // Like pause, but the handler's CANCEL case calls delete() before canceled, removing rows
        // and the temp file and resetting isInit, so a later start() begins from scratch.
        if (isExcuteEndTask == true) {
            return;
        }
        for (SingleDownloadInfo info : infos) { 
            
            info.setDownloadStatus(DownloadStatus.CANCEL);
            singleDownloadSQLHelper.updateInfo(info);
            
        }
        loadInfo.setStatus(DownloadStatus.CANCEL);
        notifyInfo();
    }
    
    // 传递进度信息,已重载，供给新添加的回调
    public void notifyInfo(DownloadListener listener) {
        // what 100 carries one listener in obj for that listener only; what 0 goes to all
        // listeners. Either way the status reported is the one current when the handler runs, not
        // when the message was sent.
        if (listener != null) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.obj = listener;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }
    public void notifyInfo() {
        notifyInfo(null);
    }

    // 下载回调点
    private synchronized void notifyChanged() {
        // 已处于状态5时直接通知
        if (loadInfo.getStatus() == DownloadStatus.SUCC) {
            // Once the task is SUCC, every call just re-posts the state.
            notifyInfo();
            return;
        }
        // No ranges, PAUSE or CANCEL: nothing is posted from here.
        if (infos.isEmpty() || loadInfo.getStatus() == DownloadStatus.PAUSE || loadInfo.getStatus() == DownloadStatus.CANCEL) {
            return;
        }
        // The task takes the status of the first range found in FAIL, CANCEL or PROCESS, else that
        // of the last range: ranges SUCC, PROCESS, SUCC give PROCESS, and all SUCC give SUCC.
        int defaultStatus = infos.get(0).getDownloadStatus();
        // 根据子线程的状态更改整个下载任务的下载状态
        for (SingleDownloadInfo inf : infos) {
            defaultStatus = inf.getDownloadStatus();
            if (inf.getDownloadStatus() == DownloadStatus.FAIL || inf.getDownloadStatus() == DownloadStatus.CANCEL
                    || inf.getDownloadStatus() == DownloadStatus.PROCESS) {
                break;
            }
        }
        loadInfo.setStatus(defaultStatus);
        // Below CANCEL, progress is summed and throttled: with lastComplete 0, a total of 102400
        // posts nothing, 102401 posts and becomes the new lastComplete.
        if (loadInfo.getStatus() < DownloadStatus.CANCEL) {
            int currentComplete = 0;
            for (SingleDownloadInfo inf : infos) {
                currentComplete += inf.getCompleleteSize();
            }
            loadInfo.setComplete(currentComplete);
            if (loadInfo.getComplete() - loadInfo.getLastComplete() > DEFAULT_DOWNLOAD_BYTES) { // 分发进度
                loadInfo.setLastComplete(loadInfo.getComplete());
                mHandler.sendEmptyMessage(0);
            }
        } else {
            // Statuses ordered at or above CANCEL are posted at once without throttling.
            mHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * An overload, not Object.equals: true only when both the URL and the save path match, and
     * false for either argument null.
     */
    public boolean equals(String url, String path) {
        return url != null && url.equals(loadInfo.getUrlStr()) && path != null
                && path.equals(loadInfo.getSavePath());
    }

    // 负责下载任务的handler
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        //传递的是downloadInfo的相关改变信息
        private void notify(Message msg, DownloadListener listener) {
            // Null listeners are skipped; each status maps to one callback, and FAIL and CANCEL
            // call delete() before telling the listener.
            if (listener != null) {
                // 根据最新的状态传递相关的信息
                switch (loadInfo.getStatus()) {
                    case DownloadStatus.PREPARE:
                        listener.prepared(loadInfo);
                        break;
                    case DownloadStatus.WAIT:
                        listener.waited(loadInfo);
                        break;
                    case DownloadStatus.PROCESS:
                        listener.processing(loadInfo);
                        break;
                    case DownloadStatus.PAUSE:
                        listener.paused(Downloader.this, loadInfo);
                        break;
                    case DownloadStatus.CANCEL:
                        delete();
                        listener.canceled(Downloader.this, loadInfo);
                        break;
                    case DownloadStatus.SUCC:
                        // Only the first SUCC delivery starts excuteEnd; later listeners in the
                        // same broadcast return here and hear successed from excuteEnd instead.
                        if (isExcuteEndTask == true) {
                            return;
                        }
                        isExcuteEndTask = true;
                        excuteEnd(listener);
                        break;
                    case DownloadStatus.FAIL:
                        delete();
                        // msg.what is the sender's code: 3 for an unknown size, 4 for a thread
                        // error.
                        listener.failed(Downloader.this, loadInfo, msg.what);
                        break;
                    case DownloadStatus.END_TASK_FAIL:
                        // Reached with what 5 from excuteEnd.
                        listener.failed(Downloader.this, loadInfo, msg.what);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Every message passes through this routing, with what 100 addressed to one listener
            // and all other codes sent to every listener.
            if (msg.what == 100) { // 每次只传递一个监听器，主要用于初始化
                notify(msg, (DownloadListener) msg.obj);
            } else { // 传递消息给所有的监听器对象
                for (int i = 0; i < listeners.size(); i++) {
                    notify(msg, listeners.get(i));
                }
            }
        }
    }
    
    // 下载子线程
    class DownloadThread extends Thread {
        private SingleDownloadInfo downloadInfo;
        public DownloadThread(SingleDownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }
        public void run() {
            // Fetches the rest of one range and writes it at the matching file offset in chunks of
            // up to 100 KiB. It stops when the task reaches PAUSE or a later status, when isInit
            // is cleared, or when resume() has replaced this thread.
            HttpURLConnection con = null;
            RandomAccessFile raf = null;
            InputStream input = null;

            try {
                URL url = new URL(downloadInfo.getUrl());
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(10 * 1000);
                con.setRequestMethod("GET");
                // 是否下载的文件是否存在
                if (!DownloadFileUtil.isFileExist(loadInfo.getTempPath())) {
                    // A missing temp file means earlier bytes are gone, so the range restarts at
                    // its start.
                    downloadInfo.setCompleleteSize(0);
                }
                // 设置此次连接请求的数据范围，即下载这部分数据的位置
                con.setRequestProperty("Range","bytes="+(downloadInfo.getStartPosition()+ downloadInfo.getCompleleteSize())+"-"+downloadInfo.getEndPosition());
                raf = new RandomAccessFile(loadInfo.getTempPath(), "rwd");
                raf.seek((long) downloadInfo.getStartPosition() + downloadInfo.getCompleleteSize());
                input = con.getInputStream();

                byte[] buffer = new byte[1024 * 100];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    // The checks come after a read, so a chunk read just before a stop is dropped
                    // and not counted.
                    if (loadInfo.getStatus() >= DownloadStatus.PAUSE) {
                        break;
                    }
                    if (isInit == false) {
                        break;
                    }
                    // Holding the Downloader lock keeps the write and counter update from
                    // overlapping delete() or a replacing resume().
                    synchronized (Downloader.this) {
                        if (threads.get(downloadInfo) != this) {
                            break;
                        }
                        raf.write(buffer, 0, len);
                        downloadInfo.setCompleleteSize(downloadInfo.getCompleleteSize() + len);
                    }
                    // The range is complete once its written bytes reach its inclusive length end
                    // - start + 1.
                    if (downloadInfo.getCompleleteSize()>= (downloadInfo.getEndPosition() - downloadInfo.getStartPosition() + 1)) {
                        downloadInfo.setDownloadStatus(DownloadStatus.SUCC);
                    }
                    // Saving after each chunk lets a reload resume from the last counted byte.
                    singleDownloadSQLHelper.updateInfo(downloadInfo);
                    if (loadInfo.getStatus() == DownloadStatus.PROCESS) {
                        notifyChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error removes all saved state and the temp file; the status check keeps
                // other failing threads from posting code 4 again.
                delete();
                if (loadInfo.getStatus() != DownloadStatus.FAIL) {
                    loadInfo.setStatus(DownloadStatus.FAIL);
                    mHandler.sendEmptyMessage(4);
                }
            } finally {
                singleDownloadSQLHelper.updateInfo(downloadInfo);
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(raf);
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }
}
