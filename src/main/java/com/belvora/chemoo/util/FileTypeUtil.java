/*
 * Identifies an image format from the file's leading bytes rather than its name. Up to twelve
 * bytes are read once, then compared with each format's signature in turn, and the first match
 * wins.
 */
package com.belvora.chemoo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据文件头判断图片类型
 */
public class FileTypeUtil {

    /**
     * "jpg", "png", "gif", "bmp" or "webp" from the first bytes of the file; null when the type is
     * not one of these or the file can't be read.
     */
    public static String getFileType(File file) {
        byte[] head = new byte[12];
        int n;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // One read may return fewer bytes than asked, or -1 for an empty file; n records how
            // many are valid, and each check requires enough of them.
            n = in.read(head);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // JPEG starts FF D8 FF; & 0xff turns Java's signed byte into 0-255 before comparing.
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        // GIF headers begin GIF8 followed by 7a or 9a, so both versions match.
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // WebP is a RIFF container: bytes 0-3 read RIFF, 4-7 hold a size, 8-11 read WEBP, so the
        // size bytes are skipped.
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return null;
    }
}
