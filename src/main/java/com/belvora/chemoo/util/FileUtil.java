/*
 * File helpers for copying, finding a folder one level down, and reading bundled assets as text.
 * copy and readAssets log any IOException and turn it into false or null. Both close their streams
 * in finally through closeQuietly. readAssets builds on streamToString, which reads the stream but
 * leaves closing it to the caller.
 */
package com.belvora.chemoo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 复制文件; the folders of dest are made first. False when anything fails.
     */
    public static boolean copy(File src, File dest) {
        // If mkdirs fails, opening the output throws and copy returns false.
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at the end; len may be smaller than the buffer, so only len
            // bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even when opening dest failed after src was opened; a failed
            // close is only logged and does not change the returned value.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The path of the sub folder "name" that sits one level below root (root/X/name), e.g. the
     * IM store under files/&lt;appKey&gt;/&lt;userId&gt;; root/name when no such folder exists.
     */
    public static String getSecondaryPath(String root, String name) {
        // listFiles gives null when root is missing or not a folder, which leads straight to the
        // fallback path.
        File[] children = new File(root).listFiles();
        if (children != null && name != null) {
            // The first child holding name wins; listFiles has no fixed order, so with several
            // matches which one is found isn't fixed.
            for (File child : children) {
                if (child.isDirectory()) {
                    File target = new File(child, name);
                    if (target.exists()) {
                        return target.getAbsolutePath();
                    }
                }
            }
        }
        // A null name makes String.valueOf produce the folder root/null.
        return new File(root, String.valueOf(name)).getAbsolutePath();
    }

    // 读取assets中的文本文件(UTF-8)
    public static String readAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // A missing asset makes open throw, so null is returned.
            return streamToString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream is not closed.
     */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Bytes are decoded only at the end, so a multi-byte character split across two reads
        // stays whole.
        return out.toString("UTF-8");
    }

    /**
     * Accepts null so finally blocks can pass streams that were never opened.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
