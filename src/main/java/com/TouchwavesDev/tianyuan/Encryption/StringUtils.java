/*
 * Encrypts and decrypts the bytes of each request and reply with DES in ECB mode and PKCS5 padding
 * under one fixed key; callers wrap the result in Base64 for the alldata field.
 */
package com.TouchwavesDev.tianyuan.Encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES wrapping of every request and reply of the server protocol.
 */
public class StringUtils {

    public static class DES {
        private static final String KEY = "tw_mrx01";

        /**
         * Builds a new cipher and key on every call, so calls share no cipher state; any failure,
         * such as bad padding when decrypting, comes back as an IllegalStateException.
         */
        private static byte[] run(int mode, byte[] data) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
                return cipher.doFinal(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static byte[] encrypt(byte[] data) {
            return run(Cipher.ENCRYPT_MODE, data);
        }

        public static String decrypt(byte[] data) throws Exception {
            // Decodes the plaintext as UTF-8 before the caller parses it as JSON.
            return new String(run(Cipher.DECRYPT_MODE, data), "UTF-8");
        }
    }
}
