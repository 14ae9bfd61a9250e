/*
 * Feeds a grid of picked image paths for a post being composed, plus one trailing add-photo cell.
 * Every cell is built in code as a square whose size comes from the screen width, and convertView
 * is never reused. Image cells get a red clear button in the top-right corner that removes that
 * path from the shared list and refreshes the grid. The add cell is hidden once nine paths are
 * present.
 */
package com.belvora.chemoo.ui.discover.moment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MomentPublishImagesAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<String> paths;
	/**
	 * Side of each square cell in pixels: a quarter of the screen width left after 50dp of margin.
	 */
	private int imageW;
	
	public MomentPublishImagesAdapter(Activity context,ArrayList<String> paths) {
		super();
		this.context=context;
		this.paths=paths;
		
		/*计算图片宽度*/
		int margin=ScreenUtil.dp2px(context, 50);
		int screenW=ScreenUtil.getScreenW(context);
		// Integer division truncates: on a 1080px screen where 50dp is 150px, each cell is
		// (1080-150)/4 = 232px.
		imageW=(screenW-margin)/4;
	}

	@Override
	public int getCount() {
		// The extra cell is the add-photo cell at index paths.size().
		return paths.size()+1;
	}

	@Override
	public  Object getItem(int position) {
		// The add-photo cell, and any position of an empty list, has no item and yields null.
		return (paths==null||paths.size()==0||position==paths.size())?null:paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RelativeLayout ll = new RelativeLayout(context);
	    AbsListView.LayoutParams llp = new AbsListView.LayoutParams(imageW, imageW);
	    ll.setLayoutParams(llp);
		final ImageView imgView = new ImageView(context);
		RelativeLayout.LayoutParams imgP = new RelativeLayout.LayoutParams(imageW, imageW);
		imgView.setLayoutParams(imgP);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ImageView clearImg = new ImageView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Padding in raw pixels enlarges the tap area of the clear icon beyond its image.
		clearImg.setPadding(20, 10, 10, 20);
		clearImg.setLayoutParams(p);
		clearImg.setImageResource(R.drawable.clear_red);
		ll.addView(imgView);
		clearImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes from the list the caller passed in, using the position captured when
				// this cell was built, then rebuilds every cell.
				paths.remove(position);
				notifyDataSetChanged();
			}
		});
		if(position==paths.size()){
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgView.setImageResource(R.drawable.add_photo);
			imgView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_gray));
			// With nine paths the add cell sits at index 9 and is hidden, so no add button is
			// shown once nine images are picked.
			if(position == 9){
				imgView.setVisibility(View.GONE);
			}
		}else{
			ll.addView(clearImg);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(paths.get(position), imgView);
		}
		return ll;
	}
	
	/**
	 * Replaces the list reference without copying and redraws the grid, including the trailing add
	 * cell.
	 */
	public void updateData(ArrayList<String> paths){
		this.paths=paths;
		this.notifyDataSetChanged();
	}
}
