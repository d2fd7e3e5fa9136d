package com.selnofen.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A file read and written as a whole, as text or as bytes.
 */
public interface IFile {

    String filePath();

    String read();

    byte[] readBytes() throws FileNotFoundException;

    void save(String data) throws IOException;

    void save(byte[] dataInBytes, int offset, int size) throws IOException;

    void deleteFile() throws IOException;

    boolean exists();

    long lastModified();
}
