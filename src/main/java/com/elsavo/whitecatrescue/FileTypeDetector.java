/*
 * Sniffs a stream's format from its first bytes. getType reads up to 28 header bytes, turns them
 * into a hex string and returns the first FileType whose code that string starts with.
 * GameActivity uses it to pick a response content type.
 */
package com.elsavo.whitecatrescue;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTypeDetector {
    private static final String TAG = "FileTypeDetector";

	/**
	 * Each byte is masked to 0..255 and padded to two lowercase hex digits, so 0x0A gives "0a" and
	 * 0xFF gives "ff". Returns null for a null or empty array.
	 */
	private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }

        for (byte b : src) {
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

	/**
	 * 将文件头转换成16进制字符串
	 * 
	 * @param is 输入流
	 * @return 16进制字符串
	 */

    private static String getFileContent(InputStream is) throws IOException {
        // A short read leaves the rest of the 28 bytes at zero, and those bytes are still
        // hex-encoded.
        byte[] b = new byte[28];
        try {
            is.read(b, 0, b.length);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return bytesToHexString(b);
    }

	/**
	 * 得到文件类型
	 * 
	 * @param is 输入流
	 * @return see {@link FileType}
	 * @throws IOException
	 */
	public static FileType getType(InputStream is) throws IOException {
		String fileCode = getFileContent(is);

        Log.d(TAG, fileCode);

        if (fileCode == null || fileCode.length() == 0) {
            return null;
        }

        // Matching runs in FileType declaration order, so the first prefix that matches wins.
        for (FileType type : FileType.values()) {
            if (fileCode.startsWith(type.code)) {
                return type;
            }
        }

		return null;
	}

    /**
     * Copies the input until end of stream into memory, 1024 bytes at a time, and leaves the input
     * open.
     */
    public static ByteArrayOutputStream cloneInputStream(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > -1 ) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        return baos;
    }
}
