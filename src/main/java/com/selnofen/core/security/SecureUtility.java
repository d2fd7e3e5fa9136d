/*
 * Encrypts and decrypts strings and byte arrays with a symmetric cipher whose key is a digest of
 * the constructor's seed, and builds an SSL socket factory from a Base64-encoded key store. The
 * constructor derives the key and a fixed IV once. Every encrypt or decrypt call then creates its
 * own cipher, initialises it with those two fields and hands it to runCipher. The string forms
 * wrap the byte forms, passing text through a charset named by decode and then through Base64
 * without line wrapping. Algorithm, charset, class and method names are rebuilt at run time by
 * decode from the encodedData table. Many library calls go through reflection, and their failures
 * are unwrapped with getCause and rethrown through sneakyThrow.
 */
package com.selnofen.core.security;

import android.util.Base64;

import com.selnofen.core.Exceptions.SecureUtilityException;
import com.selnofen.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/*****
 * Класс шифрования, дешифрования
 */
public class SecureUtility implements ISecureUtility {
    /**
     * decode reads this table as a chain of differences. Each output byte is the previous byte
     * minus one entry plus one, so changing any entry alters every name rebuilt from the entries
     * after it.
     */
    private static final byte[] encodedData = {53, -55, -25, -113, 10, -20, 22, -22, 75, -63, 10, -14, 71, -68, 1, 8, 63, -36, 1,
            8, 10, -43, 2, -5, 16, -18, 5, 10, -20, 22, 52, -68, 15, 3, -17, 4, 10, -10, -4, 76, -30, -23, -13, 1, 19,
            -5, 3, 34, -36, 3, 3, -13, 0, -5, 9, -14, 3, 2, 16, -11, -12, 5, 13, 2, 4, -14, 18, -14, 8, 7, -3, 7, -14,
            19, -13, 10, -12, 12, 8, -19, 16, -2, 2, 8, -2, -14, 14, 10, -20, 22, -22, 75, -52, -14, -6, 10, -3, 6, 66,
            -20, -37, -6, 9, 4, -12, -10, 42, -34, -4, 14, -10, 10, -20, 22, -22, 75, -52, -14, -6, 10, -3, 6, 66, -68,
            4, 12, 3, 54, -26, -44, 39, -16, -16, 18, -11, 9, -14, 16, -12, 32, -28, 12, 3, -4, 3, 3, -13, 0, 3, -14,
            49, -32, 0, 6, -19, 10, -7, 52, -42, 6, -7, -2, 10, -10, 13, -4, 9, -6, -3, -13, 37, -19, 2, 0, 21, -32, 6,
            9, -15, 31, -26, -16, -2, 1, -4, -4, 8, -4, 6, -10, 10, -20, 22, -22, 75, -63, 10, -14, 71, -68, 1, 8, 63,
            -37, -29, -2, 3, 0, 40, -19, -12, 14, -5, 3, -12, 45, -26, -1, -16, 6, -2, -6, 2, 15, 26, -10, -8, -7, 3,
            -14, 34, -27, 13, -7, 7, -14, 47, -26, -1, -16, 6, -2, -6, -11, 2, -7, 18, -12, -1, 77, 0, 10, -12, 14, -68,
            -12, 1, 4, -2, 83, -86, 15, -10, 13, 73, -47, -33, 4, 13, -1, -13, 1, 15, -13, 84, -83, 13, 4, 70, -65, -22,
            6, 16, -13, 84, -72, -4, 79, -72, -4, -1, -4, 2, 85, -65, -18, 16, 1, 2, -12, 69, 15, -82, 11, -16, 22, 44,
            22, -77, -8, 12, -14, -6, 10, -3, 77, 0, 10, -12, 14, -68, -8, 12, -14, -6, 10, -3, 16, 2, 69, -85, 22, -10,
            -8, 17, 44, 22, -77, 12, 8, 21, -4, -2, 0, 3, -14, 44, -36, -4, 0, 20, -12, 12, -1, 3, -14, 33, -29, -2, 3,
            0, 40, -19, -12, 14, -5, 3, -12, 0};

    static {
        // Runs Logger's constructor once when the class is initialised, before any instance is
        // made.
        new Logger();
    }

    /**
     * Built once from the table rather than from the seed, so instances with the same seed share
     * both key and IV and can decrypt each other's output.
     */
    private final IvParameterSpec iv;
    /**
     * A digest of the constructor's seed, shared by both cipher modes of this instance.
     */
    private final SecretKeySpec secretKey;

    /**
     * Checked security and encoding errors are wrapped in SecureUtilityException. Anything else,
     * including a null seed's NullPointerException, escapes unchanged through sneakyThrow.
     */
    public SecureUtility(String seed) throws SecureUtilityException, NullPointerException {
        try {
            try {
                // Called with the same arguments in getSecretKey, so the key's algorithm string
                // always equals this cipher spec.
                String cipherSpec = decode(encodedData[52], (short) (encodedData[52] | 186), encodedData[236]);
                Cipher cipher;
                try {
                    // The result of a static String-argument method on a class named by decode,
                    // cast to Cipher. It is needed here only for its block size.
                    cipher = (Cipher) Class.forName(decode((byte) 41, (short) 267, (byte) (encodedData[150] - 1)))
                            .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                            .invoke(null, new Object[]{cipherSpec});
                } catch (Throwable e) {
                    // Unwraps the reflective wrapper so callers see the underlying exception type.
                    throw e.getCause();
                }
                iv = getIv(cipher);
                // Must follow getIv, which only needs the cipher, while this step can fail on the
                // seed.
                secretKey = getSecretKey(seed);
            } catch (GeneralSecurityException e) {
                throw new SecureUtilityException(e);
            } catch (UnsupportedEncodingException e) {
                throw new SecureUtilityException(e);
            }
        } catch (Throwable e) {
            // The outer catch also receives the SecureUtilityException thrown above and rethrows
            // it unchanged.
            throw sneakyThrow(e);
        }
    }

    protected IvParameterSpec getIv(Cipher c) {
        try {
            // The IV length always equals the cipher's block size.
            byte[] iv = new byte[c.getBlockSize()];
            // Takes the first blockSize bytes of a decoded string, encoded with the platform
            // default charset. That string must yield at least blockSize bytes, or arraycopy
            // throws.
            System.arraycopy(decode(encodedData[170], (short) (encodedData[170] | 264), encodedData[139]).getBytes(), 0, iv, 0, c.getBlockSize());
            try {
                // The instance comes from a byte[] constructor of a class named by decode and is
                // cast to IvParameterSpec.
                return (IvParameterSpec) Class.forName(decode((byte) 41, (short) 243, encodedData[47]))
                        .getDeclaredConstructor(byte[].class)
                        .newInstance(new Object[]{iv});
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    protected SecretKeySpec getSecretKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(password);
        // The key length equals the digest length, whatever the length of the password string.
        return new SecretKeySpec(keyBytes, decode(encodedData[52], (short) (encodedData[52] | 186), encodedData[236]));
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            // Decoded name of the digest, passed to the reflective static lookup below.
            String digestSpec = decode(encodedData[66], encodedData[24], (byte) (encodedData[24] | 44));
            MessageDigest md;
            try {
                md = (MessageDigest) Class.forName(decode((byte) 41, (short) 327, encodedData[208]))
                        .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                        .invoke(null, new Object[]{digestSpec});
            } catch (Throwable e) {
                throw e.getCause();
            }
            // Clears any state on the digest object before the single call that hashes the
            // password bytes.
            md.reset();
            // Uses the same decoded charset as the string encrypt and decrypt methods.
            byte[] keyBytes = key.getBytes(decode(encodedData[350], (short) 132, (byte) (encodedData[16] - 1)));
            try {
                // Calls a byte[]-argument method on the digest and returns its byte[] result as
                // the raw key.
                return (byte[]) Class.forName(decode((byte) 41, (short) 327, encodedData[208]))
                        .getMethod(decode((byte) 35, (short) 211, (byte) 61), byte[].class)
                        .invoke(md, new Object[]{keyBytes});
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            // A null key gives a NullPointerException, which passes through here unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String encrypt(String data) throws SecureUtilityException {
        String result;
        byte[] encrypted;
        try {
            // A null data argument throws NullPointerException here. It is not wrapped, since only
            // the encoding error is caught.
            byte[] dataBytes = data.getBytes(decode(encodedData[350], (short) 132, (byte) (encodedData[16] - 1)));
            encrypted = encrypt(dataBytes);
        } catch (UnsupportedEncodingException e) {
            throw new SecureUtilityException(e);
        }
        // NO_WRAP keeps the result on one line, and decrypt(String) expects the same flag.
        result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        decode((byte) -encodedData[17], (short) encodedData[215], encodedData[170]);
        return result;
    }

    @Override
    public String decrypt(String str) throws SecureUtilityException, NullPointerException {

        // The Base64 flag must match the one used by encrypt(String).
        byte[] encrypt = Base64.decode(str, Base64.NO_WRAP);
        try {
            // Decoding the result with the same charset as encrypt(String) means a round trip
            // returns the original text.
            return new String(decrypt(encrypt), decode(encodedData[350], (short) 132, (byte) (encodedData[16] - 1)));
        } catch (UnsupportedEncodingException e) {
            throw new SecureUtilityException(e);
        } catch (NullPointerException e) {
            // Null failures inside decrypt(byte[]) surface as SecureUtilityException.
            throw new SecureUtilityException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws SecureUtilityException {
        try {
            try {
                // A new cipher per call keeps no Cipher state between calls.
                String cipherSpec = decode(encodedData[52], (short) (encodedData[52] | 186), encodedData[236]);
                Cipher cipher;
                try {
                    cipher = (Cipher) Class.forName(decode((byte) 41, (short) 267, (byte) (encodedData[150] - 1)))
                            .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                            .invoke(null, new Object[]{cipherSpec});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Uses the key and IV fields set by the constructor. Those fields stay the same,
                // so equal input always gives equal output.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                return runCipher(cipher, data);
            } catch (NullPointerException e) {
                throw new SecureUtilityException(e);
            } catch (NoSuchPaddingException e) {
                throw new SecureUtilityException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new SecureUtilityException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new SecureUtilityException(e);
            } catch (InvalidKeyException e) {
                throw new SecureUtilityException(e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws SecureUtilityException {
        try {
            try {
                String cipherSpec = decode(encodedData[52], (short) (encodedData[52] | 186), encodedData[236]);
                Cipher cipher;
                try {
                    cipher = (Cipher) Class.forName(decode((byte) 41, (short) 267, (byte) (encodedData[150] - 1)))
                            .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                            .invoke(null, new Object[]{cipherSpec});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The same key and IV as encrypt, so only data produced by an instance with the
                // same seed decrypts correctly.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                return runCipher(cipher, data);
            } catch (NullPointerException e) {
                throw new SecureUtilityException(e);
            } catch (NoSuchPaddingException e) {
                throw new SecureUtilityException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new SecureUtilityException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new SecureUtilityException(e);
            } catch (InvalidKeyException e) {
                throw new SecureUtilityException(e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Runs a byte[]-argument method on an already initialised cipher, looked up by decoded name,
     * and returns its byte[] result.
     */
    private static byte[] runCipher(Cipher c, byte[] data) throws SecureUtilityException {
        try {
            try {
                return (byte[]) Class.forName(decode((byte) 41, (short) 267, (byte) (encodedData[150] - 1)))
                        .getMethod(decode((byte) 35, (short) 249, (byte) 60), byte[].class)
                        .invoke(c, new Object[]{data});
            } catch (Throwable e) {
                try {
                    // Rethrows the unwrapped cause. An Exception is wrapped in
                    // SecureUtilityException, while an Error skips the inner catch and reaches
                    // sneakyThrow.
                    throw e.getCause();
                } catch (Exception cause) {
                    if (data != null)
                        decode(encodedData[47], (short) (encodedData[47] | 77), encodedData[52]);
                    throw new SecureUtilityException(cause);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static SSLSocketFactory sslSocketFactory(String d, char[] password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException {
        try {
            final KeyStore ks;
            // The key store type is decoded from the table. This call uses int literals instead of
            // table entries for k2 and length.
            ks = KeyStore.getInstance(decode((byte) 1, 128, (byte) 64));
            // DEFAULT mode, unlike the NO_WRAP used for cipher text, so the argument may contain
            // line breaks.
            final byte[] decodedKey = Base64.decode(d, Base64.DEFAULT);
            InputStream in = new ByteArrayInputStream(decodedKey);
            try {
                ks.load(in, password);
            } finally {
                // Closes the stream even when load fails on a wrong password or bad data.
                in.close();
            }

            // The result of a static no-argument method, passed straight on as the String argument
            // of the next lookup.
            Object factoryArgument;
            try {
                factoryArgument = Class.forName(decode((byte) 41, (short) 164, encodedData[47]))
                        .getMethod(decode((byte) (encodedData[130] - 1), 206, (byte) (encodedData[150] - 1)))
                        .invoke(null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            Object trustFactory;
            try {
                trustFactory = Class.forName(decode((byte) 41, (short) 164, encodedData[47]))
                        .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                        .invoke(null, new Object[]{factoryArgument});
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Initialises the trust factory with the loaded key store. This must happen before its
            // managers are fetched below.
            try {
                Class.forName(decode((byte) 41, (short) 164, encodedData[47]))
                        .getMethod(decode(encodedData[208], (short) 167, encodedData[16]), KeyStore.class)
                        .invoke(trustFactory, new Object[]{ks});
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Protocol-style argument for the static lookup of the context object.
            String contextArgument = decode(encodedData[44], 188, (byte) (encodedData[16] + 1));
            Object sslContext;
            try {
                sslContext = Class.forName(decode((byte) 41, 350, (byte) -encodedData[21]))
                        .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[4], (byte) 56), String.class)
                        .invoke(null, new Object[]{contextArgument});
            } catch (Throwable e) {
                throw e.getCause();
            }

            Object trustManagers;
            try {
                trustManagers = Class.forName(decode((byte) 41, (short) 164, encodedData[47]))
                        .getMethod(decode((byte) (encodedData[130] - 1), (short) encodedData[52], (byte) (encodedData[52] | 0x33)))
                        .invoke(trustFactory);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Passes null for the key-manager and random arguments, so the key store feeds only
            // the trust managers.
            try {
                Class.forName(decode((byte) 41, 350, (byte) -encodedData[21]))
                        .getMethod(decode(encodedData[208], (short) 167, encodedData[16]),
                                KeyManager[].class, TrustManager[].class, SecureRandom.class)
                        .invoke(sslContext, new Object[]{null, trustManagers, null});
            } catch (Throwable e) {
                throw e.getCause();
            }

            // The socket factory is taken from the context only after the call above has set it
            // up.
            try {
                byte nameKey = (byte) (encodedData[130] - 1);
                return (SSLSocketFactory) Class.forName(decode((byte) 41, 350, (byte) -encodedData[21]))
                        .getMethod(decode(nameKey, (short) (nameKey | 0x58), (byte) 51))
                        .invoke(sslContext);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Восстанавливает строку из закодированной таблицы
    private static String decode(byte k1, int k2, byte length) {
        // The length argument must stay below 67. For example, 60 gives a 7-byte result.
        byte[] res = new byte[67 - length];
        // Because of the pre-increment, the first table entry read is 354 - k2. For example, k2 =
        // 300 starts at index 54. Together with the result length, k2 must keep every read inside
        // the table.
        int maskIdx = 353 - k2;
        // The first byte is k1 plus 65. Each later byte is the previous one minus the next table
        // entry plus one, so a wrong entry corrupts the rest of the string.
        res[0] = (byte) (k1 + 65);
        for (int i = 0; i != res.length - 1; i++) {
            res[i + 1] = (byte) (res[i] - encodedData[++maskIdx] + 1);
        }
        // The hibyte form of the String constructor with 0 turns each byte into the char with the
        // same low 8 bits. intern makes repeated decodes return the same canonical instance.
        return new String(res, 0).intern();
    }

    // Пробрасывает любое исключение без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so a checked exception leaves without being
        // declared. Callers write throw sneakyThrow(e) only to satisfy the compiler, because this
        // method never returns.
        throw (T) thrown;
    }
}
