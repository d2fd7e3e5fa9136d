/*
 * Keeps values in a size-bounded LRU cache only in encrypted form. put serializes a value with
 * SerializeUtility, encrypts the bytes with SecureUtility and wraps them in a ByteArrayWrapper.
 * get and remove reverse those steps and return a newly deserialized value. Eviction weight is the
 * value's own sizeOf, read back by decrypting the stored bytes.
 */
package com.selnofen.core.util;

import com.selnofen.core.security.SecureUtility;

/*
     Implementation of wrapper around LRU cache that maintains encrypted byte[] values
 */
public class SecuredCache<V extends ISizable> implements ICache<String, V> {
    // Encoded message data, decoded at runtime by decode()
    private static final byte[] ENCODED = {126, -51, 39, -100, -6, 20, -89, 29, 0, -29, 78, 7, -9, 0, -76, 92, 0, -92, 86,
            -21, 11, 9, -16, -69, 29, 0, -29, 78, 7, -9, 0};
    private final SecureUtility encryptor;
    private final SerializeUtility<V> serializer;
    /**
     * Keys map to encrypted serialized bytes rather than to the stored V objects, so get returns a
     * new instance each time.
     */
    private LruCache< String, ByteArrayWrapper > lruStore;

    public SecuredCache(final int maxSize, final String password) {
        // The anonymous sizeOf reads encryptor and serializer, so it depends on both being
        // assigned by the end of this constructor.
        lruStore = new LruCache< String, ByteArrayWrapper >( maxSize ) {
            @Override
            protected final int sizeOf(final String key, final ByteArrayWrapper value ) {
                // Each size query decrypts and deserializes the whole entry, so weights are in
                // units of V.sizeOf, not encrypted byte counts.
                final byte[] encryptedPacket = value.getBytes();
                final byte[] packet = encryptor.decrypt( encryptedPacket );
                return serializer.fromBytes( packet ).sizeOf();
            }
        };

        encryptor = new SecureUtility( password);
        serializer = new SerializeUtility<>();
    }

    @Override
    public V get(String key) {
        // A null key is treated as a miss here, whereas put and remove throw for it.
        if( key == null ) {
            return null;
        }

        final ByteArrayWrapper packet = lruStore.get( key );
        if( packet == null ) {
            return null;
        }

        final byte[] packetBytes = packet.getBytes();
        byte[] decryptedBytes = encryptor.decrypt( packetBytes );

        final V value = serializer.fromBytes( decryptedBytes );
        return value;
    }

    @Override
    public void put(String key, V value) {
        if( key != null ) {
            if( value != null ) {
                final byte[] packet = serializer.toBytes( value );
                final byte[] encryptedPacket = encryptor.encrypt( packet );
                final ByteArrayWrapper securePacket = new ByteArrayWrapper( encryptedPacket );
                lruStore.put( key, securePacket );
            } else {
                // All three throws pass identical arguments to decode, so they share one message.
                throw new NullPointerException(decode(ENCODED[8], ENCODED[8], ENCODED[8]).intern());
            }
        } else {
            throw new NullPointerException(decode(ENCODED[8], ENCODED[8], ENCODED[8]).intern());
        }
    }

    @Override
    public V remove(String key) {
        if( key != null ) {
            // The removed value is decrypted and deserialized before it is returned; an absent key
            // gives null.
            final ByteArrayWrapper securePacket = lruStore.remove( key );
            if( securePacket == null ) {
                return null;
            }
            byte[] encryptedPacket = securePacket.getBytes();
            final byte[] packet = encryptor.decrypt( encryptedPacket );
            final V value = serializer.fromBytes( packet );
            return value;
        } else {
            throw new NullPointerException(decode(ENCODED[8], ENCODED[8], ENCODED[8]).intern());
        }
    }

    @Override
    public int size() {
        return lruStore.size();
    }

    @Override
    public void clearAll() {
        lruStore.clearAll();
    }

    // Rebuilds a string from a running sum of the encoded byte deltas
    private static String decode(byte index, short lengthSeed, int startSeed) {
        // Builds lengthSeed*3+28 bytes, the first being startSeed*4+107 cast to a byte, each later
        // one adding the next ENCODED entry from index*3+4 on; the hibyte String constructor turns
        // each byte b into the char b & 0xff.
        int length = lengthSeed * 3 + 28;
        int value = startSeed * 4 + 107;
        byte[] out = new byte[length];
        int pos = index * 3 + 4;
        int i = 0;
        while (true) {
            out[i] = (byte) value;
            if (i == length - 1) {
                break;
            }
            value += ENCODED[pos];
            pos++;
            i++;
        }
        return new String(out, 0);
    }
}
