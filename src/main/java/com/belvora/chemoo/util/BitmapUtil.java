package com.belvora.chemoo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 生成缩略图: the picture at srcPath is scaled to fit width x height and written as a JPEG with
     * the same name into destDir. A picture already small enough, or one that can't be decoded,
     * is returned as its own file, and so is a GIF (so it stays animated).
     */
    public static File createThumbnailFile(String srcPath, String destDir, int width, int height) {
        File src = new File(srcPath);
        // Checked before decoding, because re-encoding a GIF as JPEG would keep only one frame.
        if ("gif".equals(FileTypeUtil.getFileType(src))) {
            return src;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the size, so no pixel memory is used yet.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        // A non-positive size means the file could not be decoded.
        if (w <= 0 || h <= 0 || (w <= width && h <= height)) {
            return src;
        }
        int sample = 1;
        // The sample doubles only while halving again still keeps both sides at or above the
        // target. For 4000x3000 to 800x600, sample 4 gives 1000x750, while 8 would give 500x375.
        while (w / (sample * 2) >= width && h / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return src;
        }
        // The smaller ratio keeps the aspect and fits both sides. For 1000x750, min(0.8, 0.8)
        // gives 800x600.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same object, which must not be recycled here.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Uses the source's name, so a file of that name in destDir is overwritten even if its
        // extension isn't .jpg.
        File dest = new File(dir, src.getName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still recycles the bitmap before src is returned.
            return src;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dest;
    }
}
