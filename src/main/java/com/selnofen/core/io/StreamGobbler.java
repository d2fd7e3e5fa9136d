package com.selnofen.core.io;

import com.selnofen.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Drains an InputStream line by line on its own thread, passing each line to a list, a listener,
 * or both.
 */
public class StreamGobbler implements IStreamGobbler {
    /**
     * An internal {@link BufferedReader} that is used to read {@link InputStream}.
     */
    private BufferedReader reader = null;

    /**
     * A {@link List} that stores lines read from {@link InputStream}.
     */
    private List<String> lines = null;

    /**
     * An {@link IOnLineListener} that set to run when new line read.
     */
    private IOnLineListener listener = null;

    /**
     * Thread which used to read {@link InputStream}.
     */
    private Thread thread = null;

    static {
        new Logger();
    }

    /**
     * Initialize {@link StreamGobbler} with {@link InputStream} and {@link IOnLineListener}, in order to run
     * {@link IStreamGobbler}'s thread.
     *
     * @param is The {@link InputStream} that used as ground for {@link BufferedReader}.
     * @param listener The {@link IOnLineListener} that set to run when new line read.
     *
     * @throws NullPointerException if {@code is} is {@code null}.
     */
    public StreamGobbler(InputStream is, IOnLineListener listener) throws NullPointerException {
        // InputStreamReader uses the platform default charset. A null stream throws here.
        reader = new BufferedReader(new InputStreamReader(is));

        // lines stays null, so run() only notifies the listener.
        this.listener = listener;
    }

    /**
     * Initialize {@link StreamGobbler} with {@link InputStream} and {@link List of Strings}, in order to run
     * {@link IStreamGobbler}'s thread.
     *
     * @param is The {@link InputStream} that used as ground for {@link BufferedReader}.
     * @param lines The {@link List of Strings} that fetched from {@link InputStream}.
     *
     * @throws NullPointerException if {@code is} is {@code null}.
     */
    public StreamGobbler(InputStream is, List<String> lines) throws NullPointerException {
        reader = new BufferedReader(new InputStreamReader(is));

        this.lines = lines;
    }

    /**
     * Used to start {@link IStreamGobbler} to read {@link InputStream} in the background.
     */
    @Override
    public void start() {
        // Each call creates a new thread that reads from the same reader.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Used to join the main thread to {@link IStreamGobbler} thread.
     *
     * @throws InterruptedException if any thread has interrupted the current thread. The
     * {@code interrupted status} of the current thread is cleared when this exception
     * is thrown.
     */
    @Override
    public void join() throws InterruptedException {
        // Calling this before start() throws NullPointerException, because thread is still null.
        thread.join();
    }

    @Override
    public void run() {
        try {
            String line = null;

            // readLine strips line terminators and returns null at end of stream.
            while ((line = reader.readLine()) != null) {
                if (lines != null) {
                    // Lines are added from the reading thread, so read the list only after join()
                    // returns.
                    lines.add(line);
                }

                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException e) {
        }

        try {
            // Closing the reader also closes the underlying stream, even after a read error.
            reader.close();
        } catch (IOException e) {
        }
    }
}
