/*
 * Pages an ArrayList of image paths as zoomable PhotoViews in a ViewPager, loading each through
 * the shared ImageLoader with the app's photo options behind one shared progress dialog. After a
 * load, the image file is found and, if it is a GIF, replaced with an animated GifDrawable. Files
 * with a file scheme are read from their local path; other sources are looked up in the loader's
 * disk cache. Every page is rebuilt on each data change.
 */
package com.belvora.chemoo.ui.common.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.util.FileTypeUtil;
import com.belvora.chemoo.widget.ProgressDialog;
import com.belvora.chemoo.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class PicturePreviewAdapter extends PagerAdapter {

    /**
     * Kept as an Activity because the shared ProgressDialog is created from it.
     */
    private Activity context;

    private ArrayList<String> paths;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Shared by all pages: shown when any load starts if hidden, dismissed when any load ends or
     * fails.
     */
    private ProgressDialog dialog;

    public PicturePreviewAdapter(Activity context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        loader = ImageLoader.getInstance();
        options = CheMaHeApp.getPhotoOption();
        dialog = new ProgressDialog(context);
    }

    @Override
    public int getCount() {
        // A null path list gives zero pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so edits to the paths list always show up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = paths.get(position);
        final PhotoView photoView = new PhotoView(context);
        // Default ViewPager layout params make the view fill the page.
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        photoView.setLayoutParams(params);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The view is in the container before loading starts, and the same view is returned so
        // isViewFromObject matches by identity.
        container.addView(photoView);
        loader.displayImage(url, photoView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The image uri's scheme decides where the loaded file is found.
                Uri uri = Uri.parse(imageUri);

                String scheme = uri.getScheme();
                File file = null;

                if ("file".equalsIgnoreCase(scheme)) {
                    // The path is taken as the loader reads it, so characters that are not
                    // legal in a URI are kept as they are.
                    file = new File(ImageDownloader.Scheme.FILE.crop(imageUri));
                } else {
                    // Non-file sources are found in the disk cache under the same uri string; a
                    // source that was not cached there gives null.
                    DiskCache diskCache = loader.getDiskCache();
                    file = diskCache.get(imageUri);
                }

                if (file != null) {
                    // The type is read from the file itself; a GIF is shown animated instead of
                    // the single frame that was loaded.
                    String type = FileTypeUtil.getFileType(file);
                    if ("gif".equalsIgnoreCase(type)) {
                        try {
                            GifDrawable draw = new GifDrawable(file);
                            photoView.setImageDrawable(draw);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
