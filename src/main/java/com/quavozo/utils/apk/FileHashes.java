/*
 * Checks files and streams: it detects a ZIP signature, hashes whole files with MD5 or SHA-256
 * through Guava, and takes an MD5 of only the first read chunk when that chunk has one of three
 * sizes. Errors turn into false, an empty string or null instead of exceptions.
 */
package com.quavozo.utils.apk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public final class FileHashes {
    /**
     * Compares the first four bytes of the file at path with the three ZIP
     * signatures. A missing file or any read error gives false.
     */
    public static Boolean isZipFile(String path) {
        // A file shorter than four bytes leaves zeros at the end of this buffer, so it matches
        // none of the signatures.
        byte[] buffer = new byte[4];
        Boolean isZipFileResult = false;

        byte[] zipCommonLocalFileHeader = hexToBytes("504B0304");
        byte[] zipEmptyArchiveFileHeader = hexToBytes("504B0506");
        byte[] zipSpannedArchiveFileHeader = hexToBytes("504B0708");

        try {
            FileInputStream f = new FileInputStream(path);
            f.read(buffer);
            f.close();

            if (        Arrays.equals(buffer, zipCommonLocalFileHeader) ||
                        Arrays.equals(buffer, zipEmptyArchiveFileHeader) ||
                        Arrays.equals(buffer, zipSpannedArchiveFileHeader)
                        ) {

                isZipFileResult = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return  isZipFileResult;
    }

    public static String partialMd5(InputStream inputStream) {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] bytes = new byte[308];
            // One read call fills at most 308 bytes and may return fewer than the stream holds, so
            // the size check below depends on what this single read delivers.
            int size = inputStream.read(bytes);

            // Only reads of exactly 68, 184 or 308 bytes are hashed. Any other count, including -1
            // at end of stream, returns "".
            if(size == 68 || size == 184 || size == 308) {
                md.update(bytes, 0, size);
                byte[] digest = md.digest();
                // Signum 1 makes the digest a positive number, and toString(16) drops leading
                // zeros, so a digest whose first byte is 0x0A gives 31 hex digits, not 32.
                return new BigInteger(1, digest).toString(16);
            }
            else {
                return "";
            }
        }
        catch (Exception ignored)
        {
        }

        // Reached only after a swallowed exception, such as MD5 being unavailable or the read
        // failing.
        return null;
    }

    public static String md5OfFile(String file) {
        String hashHex;
        try {
            // Guava reads the whole file. A missing or unreadable file gives "" below.
            hashHex = com.google.common.io.Files.hash(new File(file), com.google.common.hash.Hashing.md5()).toString();
        } catch (Exception e){
            hashHex="";
        }
        return hashHex;
    }

    public static String sha256OfFile(String file) {
        String hashHex;
        try {
            hashHex = com.google.common.io.Files.hash(new File(file), com.google.common.hash.Hashing.sha256()).toString();
        } catch (Exception e){
            hashHex="";
        }
        return hashHex;
    }

    /**
     * Turns an even-length hex string into bytes, two digits per byte; for example, "504B" gives
     * {0x50, 0x4B}, since '5' shifted left 4 is 80 and 80 plus 0 is 0x50.
     */
    private static byte[] hexToBytes(String s) {
        int i=s.length();
        byte[] b=new byte[i/2];

        for(int l=0; l<i; l+=2)
            b[l/2]=(byte)((Character.digit(s.charAt(l),16)<<4)+Character.digit(s.charAt(l+1),16));
        return b;
    }
}
