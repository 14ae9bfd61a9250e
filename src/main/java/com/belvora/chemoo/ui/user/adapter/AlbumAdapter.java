/*
 * Shows albums as square thumbnails, each loaded asynchronously through the Universal Image Loader
 * with shared display options. getView inflates or recycles a cell, sizes its image and starts a
 * load. The load callback checks the cached file to show a "GIF" corner label. Once the last
 * position has loaded, the callback requests one extra refresh. The holder and
 * notifiedLastPosition fields are shared between getView calls and those callbacks.
 */
package com.belvora.chemoo.ui.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.FileTypeUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.Album;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private List<Album>  albums;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader loader;
    /**
     * Holds the cell bound most recently and is overwritten on each getView call, so a callback
     * must not rely on it later.
     */
    private ViewHolder holder;
    private int twentyDp, fiveDp, screenW;
    /**
     * Last index for which a refresh was already requested. The value -1 means none yet, so the
     * first load to complete at the last index fires one refresh.
     */
    private int notifiedLastPosition = -1;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.albums = albums;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        options = CheMaHeApp.getPhotoOption();
        loader = ImageLoader.getInstance();
        // The context is cast to Activity, so the adapter must be built with an Activity context
        // or construction throws ClassCastException.
        twentyDp = ScreenUtil.dp2px((Activity) context, 20);
        fiveDp = ScreenUtil.dp2px((Activity) context, 5);
        screenW = ScreenUtil.getScreenW((Activity) context);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums == null ? null : albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.album_item, parent, false);
            holder.pictureIv = (ImageView) convertView
                    .findViewById(R.id.album_image);
            holder.picCornerTv = (TextView) convertView.findViewById(R.id.album_image_corner);
            ViewGroup.LayoutParams params = holder.pictureIv.getLayoutParams();
            // Each side is a third of the screen width after 20dp is removed, e.g. a 1080px screen
            // at 3x density gives (1080 - 60) / 3 = 340px.
            params.width = (screenW - twentyDp) / 3;
            params.height = (screenW - twentyDp) / 3;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which position now owns this image view, so a callback that finishes after the
        // view was recycled reads the newer position.
        holder.pictureIv.setTag(position);
        // Reset before each load so a recycled cell does not keep the GIF label of an earlier
        // album.
        holder.picCornerTv.setVisibility(View.GONE);
        Album album = albums.get(position);
        String url = album.getPath();
        // Captured per call because the holder field changes on the next getView, and the callback
        // must update the cell it was started for.
        final ViewHolder cellHolder = holder;
        loader.displayImage(url, holder.pictureIv, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        DiskCache diskCache = loader.getDiskCache();
                        File file = diskCache.get(imageUri);
                        if (file != null) {
                            String type = FileTypeUtil.getFileType(file);
                            if ("gif".equalsIgnoreCase(type)){
                                cellHolder.picCornerTv.setText("GIF");
                                cellHolder.picCornerTv.setVisibility(View.VISIBLE);
                            }
                            else
                                cellHolder.picCornerTv.setVisibility(View.INVISIBLE);
                        }

                        // The callback reads the holder captured for this cell. A refresh is
                        // requested only once when that view is tagged with the last position.
                        if ((int) cellHolder.pictureIv.getTag() == (albums.size() - 1)
                                && notifiedLastPosition != albums.size() - 1) {
                            // Stored before notifying, because the refresh rebinds and reloads the
                            // last cell, and without the guard each completion would request
                            // another refresh.
                            notifiedLastPosition = albums.size() - 1;
                            notifyDataSetChanged();
                        }
                    }
                });
        return convertView;
    }

    class ViewHolder {
        private ImageView pictureIv;
        private TextView picCornerTv;
    }
}
