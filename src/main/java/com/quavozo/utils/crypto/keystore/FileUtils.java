/*
 * Reads a whole file into memory in 1 KB chunks and returns its bytes. The finally block closes
 * the stream even when a read throws.
 */
package com.quavozo.utils.crypto.keystore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    public static byte[] readBytes(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bytesRead;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file. A shorter chunk copies only the bytes that were
            // actually read.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, bytesRead);
            }
            return byteBuffer.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
