/*
 * Pages a list of image paths as zoomable PhotoViews inside a ViewPager. Each page loads through
 * the shared ImageLoader with the app's photo options while one shared progress dialog is shown.
 * When a load completes, the downloaded file is looked up in the disk cache and, if it is a GIF,
 * replaced with an animated GifDrawable. Tapping a photo finishes the host screen, so the context
 * must be an Activity.
 */
package com.belvora.chemoo.ui.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.util.FileTypeUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.widget.ProgressDialog;
import com.belvora.chemoo.widget.photoview.PhotoView;
import com.belvora.chemoo.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PictureGalleryAdapter extends PagerAdapter {

    private List<String> imgPaths;
    private Context context;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * One dialog for all pages: a page shows it when its load starts if hidden, and any page's
     * finished or failed load dismisses it.
     */
    private ProgressDialog dialog;

    public PictureGalleryAdapter(Context context, List<String> imgPaths) {
        this.context = context;
        this.imgPaths = imgPaths;
        loader = ImageLoader.getInstance();
        options = CheMaHeApp.getPhotoOption();
        dialog = new ProgressDialog(context);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final String url = imgPaths.get(position);

        L.d("TTAG", "ImgPath::"+url);

        final PhotoView photoView = new PhotoView(context);
        // Three zoom steps for a double-tap cycle: 1x, 3.5x and 7x.
        photoView.setScaleLevels(1.0f, 3.5f, 7.0f);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Tapping the image closes the screen; the cast throws ClassCastException if the adapter
        // was built with a non-Activity context.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((Activity) context).finish();
            }
        });

        loader.displayImage(url, photoView, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // The cache is keyed by the same url, so a source that was not downloaded into it
                // yields null and the still bitmap stays.
                DiskCache diskCache = loader.getDiskCache();
                File file = diskCache.get(url);
                if(file != null){
                    // The type is read from the file itself; a GIF is swapped in animated because
                    // the loaded bitmap is a single frame.
                    String type = FileTypeUtil.getFileType(file);
                    if("gif".equalsIgnoreCase(type)){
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

        // The same view is added and returned so isViewFromObject can match by identity.
        container.addView(photoView);

        return photoView;
    }

    @Override
    public int getCount() {
        // A null path list gives zero pages.
        return imgPaths == null ? 0 : imgPaths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



}
