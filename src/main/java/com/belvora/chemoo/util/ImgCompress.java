/*
 * Shrinks a photo in two stages. getimage decodes only the bounds, picks a whole-number sample
 * size from the longer side, and decodes the reduced bitmap. compressImage then re-encodes it as
 * JPEG at falling quality and decodes the result back into a bitmap. saveBitmap2file writes any
 * bitmap as a quality-100 JPEG.
 */
package com.belvora.chemoo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩: scale down to about 480x800, then lower the JPEG quality until it is under 100 KB.
 */
public class ImgCompress {

    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;
    private static final int MAX_KB = 100;

    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int be = 1;
        // The longer side decides: landscape is checked against 480 and portrait against 800. E.g.
        // 3264x2448 gives be = (int)(3264/480) = 6, which the decoder rounds down to the power of
        // two 4, giving 816x612.
        if (w >= h && w > MAX_WIDTH) {
            be = (int) (w / MAX_WIDTH);
        } else if (w < h && h > MAX_HEIGHT) {
            be = (int) (h / MAX_HEIGHT);
        }
        if (be <= 0) {
            be = 1;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = be;
        // An unreadable file decodes to null, which compressImage passes on as null.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        return compressImage(bitmap);
    }

    private static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 90 and so on down to 10 at most. Integer division keeps any length up
        // to 103,423 bytes at 100 KB, so the loop stops just under 101 KB, or at quality 10
        // whatever the size.
        while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
            // Empties the buffer so each attempt measures only its own output.
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the JPEG bytes gives a bitmap carrying the compression loss; if that decode
        // fails, the uncompressed image is returned.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap == null ? image : bitmap;
    }

    /**
     * Writes the bitmap as a JPEG to filePath; a null bitmap leaves the file as it is.
     */
    public static void saveBitmap2file(Bitmap bmp, String filePath) {
        if (bmp == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // Quality 100 means the saved file can be larger than the size reached in
            // compressImage.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
