/*
 * Keeps a random AES key in a file under the app files directory, wrapped with an RSA key pair
 * held in the platform key store. create builds the object and calls getKey once, so the file
 * exists from then on. Each getKey call loads or creates the RSA pair, writes a new wrapped key if
 * the file is missing, then unwraps the file and returns the key bytes in Base64.
 */
package com.quavozo.utils.crypto.keystore;

import android.app.Application;
import android.security.KeyChain;
import android.util.Base64;

import com.quavozo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStorage {
    private boolean keyChainSupported;
    private File keyFile;
    private Application application;

    private KeyStorage(Application application, String path) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        this.application = application;

        keyChainSupported = KeyChain.isKeyAlgorithmSupported(application.getApplicationContext().getString(R.string.rsa));
        // path is taken relative to the app files directory.
        keyFile = new File(application.getFilesDir(), path);

        // Calling getKey here creates the key file during construction, so any failure surfaces
        // from create.
        getKey();
    }

    public static KeyStorage create(Application application, String path) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        return new KeyStorage(application, path);
    }

    public final String getKey() throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        // The alias is fixed, so every instance shares one RSA pair whatever its path.
        RsaKeyPair rsaKeyPair = new RsaKeyPair(application, "KeyGenerator");

        // An existing file is reused as it is. Deleting it makes the next call generate a
        // different AES key.
        if (!keyFile.exists()) {
            // 64 random bytes make a 512-bit key, and SecretKeySpec does not check the length
            // against AES key sizes.
            byte[] aesKey = new byte[64];
            new SecureRandom().nextBytes(aesKey);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, application.getApplicationContext().getString(R.string.aes));

            OutputStream fileOutputStream;

            // Wrapping uses the public key, and unwrapping below uses the matching private key.
            rsaKeyPair.cipher.init(Cipher.WRAP_MODE, rsaKeyPair.keyPair.getPublic());
            byte[] wrappedKey = rsaKeyPair.cipher.wrap(aesKeySpec);

            fileOutputStream = new FileOutputStream(keyFile);
            try {
                fileOutputStream.write(wrappedKey);
            } finally {
                fileOutputStream.close();
            }
        }

        // The file is read back even right after it is written, so both branches go through the
        // same unwrap.
        byte[] wrappedKey = FileUtils.readBytes(keyFile);

        rsaKeyPair.cipher.init(Cipher.UNWRAP_MODE, rsaKeyPair.keyPair.getPrivate());
        // The unwrap names the algorithm literally as "AES", while the wrapped spec took its name
        // from a resource.
        SecretKey key = (SecretKey) rsaKeyPair.cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);

        byte[] keyBytes = key.getEncoded();
        // Base64.DEFAULT wraps lines and adds a newline at the end; for example, 64 bytes give 88
        // characters, split as 76 plus 12, each followed by a newline.
        return Base64.encodeToString(keyBytes, Base64.DEFAULT);
    }
}
