package com.selnofen.core.io;

/**
 * Reads a stream on its own thread.
 */
public interface IStreamGobbler extends Runnable {

    void start();

    void join() throws InterruptedException;
}
