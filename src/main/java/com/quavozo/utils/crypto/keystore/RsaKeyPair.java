/*
 * Loads an RSA key pair under an alias from the key store named by a resource, generating the pair
 * first if it is absent. It exposes the pair with a Cipher for the padding named in another
 * resource. KeyStorage reads the package-private fields to wrap and unwrap its AES key.
 */
package com.quavozo.utils.crypto.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.quavozo.R;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class RsaKeyPair {
    final Cipher cipher;
    final KeyPair keyPair;

    public RsaKeyPair(Context context, String alias) throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            NoSuchPaddingException {

        cipher = Cipher.getInstance(context.getApplicationContext().getString(R.string.rsa_padding));

        KeyStore keyStore = KeyStore.getInstance(context.getApplicationContext().getString(R.string.keystore));
        // load(null) sets up the store with no stream or password, which the alias check and
        // lookup below require.
        keyStore.load(null);
        // A pair is generated only when the alias is absent, and later calls reuse the stored
        // entry.
        if (!keyStore.containsAlias(alias)) {

            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            // The certificate is valid from now until 100 years from now.
            end.add(Calendar.YEAR, 100);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();


            // The generator comes from the same provider as the store, so the new pair is stored
            // there. The returned pair is ignored because it is read back from the store below.
            KeyPairGenerator gen = KeyPairGenerator.getInstance(context.getApplicationContext().getString(R.string.rsa), context.getApplicationContext().getString(R.string.keystore));
            gen.initialize(spec);
            gen.generateKeyPair();
        }

        // The entry is read with no protection parameter. If the alias holds anything other than a
        // private-key entry, this cast throws.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

        // The public key is taken from the stored certificate, and the private key from the same
        // entry.
        keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
    }
}
