/*
 * Decrypts Base64 text with AES, using a key made from the SHA-256 of the static secret. The
 * cipher transformation, key algorithm and charset come from string resources that getInstance
 * stores, so getInstance must run before decrypt. The decoded input holds a 16-byte IV followed by
 * the ciphertext.
 */
package com.quavozo.utils.crypto;

import android.content.Context;
import android.util.Base64;

import com.quavozo.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public static final Object lock = new Object();
    public static final CountDownLatch latch = new CountDownLatch(2);
    /**
     * Must be set before decrypt; its bytes in the resource charset are hashed into the key.
     */
    public static String secret = "";
    private static byte[] keyBytes = null;
    private static byte[] iv = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * These names stay null until getInstance runs, and decrypt fails while they are null.
     */
    private static String charsetName = null;
    private static String paddingName = null;
    private static String algorithmName = null;
    private static AesCipher instance = null;

    private AesCipher()
    {
        SecureRandom random = new SecureRandom();
        iv = new byte[16];
        random.nextBytes(iv);
    }

    public static AesCipher getInstance(Context mContext) {

        // The resource names are read again on every call, even when the instance already exists.
        charsetName = mContext.getString(R.string.utf8);
        paddingName = mContext.getString(R.string.aes_padding);
        algorithmName = mContext.getString(R.string.aes);

        if(instance == null)
            instance = new AesCipher();
        return instance;
    }

    public static String decrypt(String cypherText)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] encryptedData = Base64.decode(cypherText, Base64.DEFAULT);

        keyBytes = secret.getBytes(charsetName);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(keyBytes);
        // SHA-256 always gives 32 bytes, so the key is 256-bit AES whatever the length of the
        // secret.
        keyBytes = sha256.digest();

        // The first 16 bytes are the IV. For input under 16 bytes this copy pads with zeros, and
        // the next copy throws.
        byte[] ivData = Arrays.copyOfRange(encryptedData, 0, 16);
        byte[] actualCipherTextBytes = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);

        IvParameterSpec ivSpec = new IvParameterSpec(ivData);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithmName);

        Cipher cipher = Cipher.getInstance(paddingName);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] decrypted = cipher.doFinal(actualCipherTextBytes);

        // Builds the string with the platform default charset, not charsetName.
        return new String(decrypted);
    }
}
