/*
 * Converts objects to and from byte arrays using Java object serialization layered over GZIP
 * compression; SecuredCache encrypts this format. Failures are not thrown: toBytes reports an
 * IOException to CaughtExceptionManager and returns null, and fromBytes returns null for any
 * exception. Only a null argument throws a NullPointerException.
 */
package com.selnofen.core.util;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SerializeUtility<T> implements ISerialize<T> {
    // Encoded message data, decoded at runtime by decode()
    private static final byte[] ENCODED = {100, -59, 108, 10, 13, -8, 5, 2, -17, 84, -67, 2, -13, 71, -77, 84, -66, -3, 69,
            -46, -7, 9, 0, 13, -8, 5, 2, -17, 84, -66, -23, 5, 15, -14, 83, -67, 2, -13, 71, -77, 84, -66, -3, 69, -46,
            -7, 9, 0, 5, 45, -55, 5, 15, -14, 75, -1, 9, -13, 13, -69, -13, 0, 3, -3, 82, -84, 2, -7, 16, -5, 7, 71,
            -84, 5, 79, -67, -12, 1, -8, 17, -13, -2, 84, -84, 5, 79, -66, -23, 5, 15, -14, 69, -12, 3, 2, 43, -55, 5,
            15, -14, 75, -1, 9, -13, 13, -69, -13, 0, 3, -3, 82, -84, 2, -7, 16, -5, 7, 71, -84, 5, 79, -67, -12, 1, -8,
            17, -13, -2, 84, -70, -12, 3, 2, 77, -66, -23, 5, 15, -14, 69};

    static {
        // A Logger is constructed once, when the class is loaded, and the instance is not kept.
        new Logger();
    }

    @Override
    public byte[] toBytes(T obj) throws NullPointerException
    {
        if( obj != null) {

            byte[] buffer = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(bos);
                ObjectOutputStream oos = new ObjectOutputStream(gz);
                oos.writeObject(obj);
                oos.flush();
                // Closing the object stream also closes the GZIP stream, which writes the
                // compressed trailer, so bos must be read only after this.
                oos.close();
                buffer = bos.toByteArray();
            } catch (IOException e) {
                // buffer is still null after a failure, so the caller gets null instead of an
                // exception.
                CaughtExceptionManager.handleException(e);
            }

            return buffer;
        } else {
            throw new NullPointerException(decode(ENCODED[21], ENCODED[22], ENCODED[55]).intern());
        }
    }

    @Override
    public T fromBytes(byte[] buffer) throws NullPointerException
    {
        if( buffer != null) {

            T result = null;
            try (final ByteArrayInputStream byteBuffer = new ByteArrayInputStream( buffer );
                 GZIPInputStream gz = new GZIPInputStream(byteBuffer);
                 ObjectInputStream ois = new ObjectInputStream(gz )) {
                // The cast to T is unchecked, so a stream holding another type is not rejected
                // here.
                result = (T) ois.readObject();
                return result;
            }
            catch( Exception e )
            {
                // Unreadable data yields null
            }

            return result;
        } else {
            byte start = ENCODED[21];
            throw new NullPointerException(decode(start, (byte) (start - 3), (byte) (ENCODED[79] + 1)).intern());
        }
    }

    // Rebuilds a string by successively subtracting the encoded byte deltas
    private static String decode(int start, short lengthSeed, int offset) {
        // Builds lengthSeed+20 bytes, the first being start+102 cast to a byte. pos is advanced
        // before each read, so the first delta subtracted is ENCODED[offset+5]. Each byte b
        // becomes the char b & 0xff.
        int length = lengthSeed + 20;
        int value = start + 102;
        byte[] out = new byte[length];
        int pos = offset + 4;
        int i = 0;
        while (true) {
            out[i] = (byte) value;
            if (i == length - 1) {
                break;
            }
            pos++;
            value -= ENCODED[pos];
            i++;
        }
        return new String(out, 0);
    }
}
