/*
 * Fills a grid of GameCategory entries. Each cell shows the category image, loaded through
 * ImageLoader with the app's big-photo options, and its parameter value as the title. Cells are
 * fixed at 55dp wide with content height. Only the position chosen through setSelection is
 * highlighted light gray. setSelection just stores the position, so a redraw needs
 * notifyDataSetChanged.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.GameCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TzZhlGridAdapter extends BaseAdapter{

	List<GameCategory> commenCates;
	private Context context;
	private int itemWidth ;

	/**
	 * -1 matches no position, so nothing is highlighted until setSelection is called.
	 */
	private int clickTemp = -1;
	public TzZhlGridAdapter(Activity context, List<GameCategory> commenCates) {
		this.context = context;
		this.commenCates = commenCates;
		itemWidth = ScreenUtil.dp2px(context, 55);
	}

	@Override
	public int getCount() {
		return commenCates.size();
	}

	@Override
	public GameCategory getItem(int position) {
		return commenCates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_tz_zhl, null);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Width is reapplied on every bind, whether the cell is new or recycled.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		holder.rl.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(commenCates.get(position).getImgUrl(), holder.iv_pic, CheMaHeApp.getBigPhotoOption());
		holder.tv_title.setText(commenCates.get(position).getParameterValue());

		// Both branches set a color so a recycled cell drops a highlight left from its earlier
		// position; 0xffdddddd is opaque light gray and 0x00000000 is fully transparent.
		if(clickTemp==position){
			holder.rl.setBackgroundColor(0xffdddddd);
		}else{
			holder.rl.setBackgroundColor(0x00000000);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		private RelativeLayout rl;
		private ImageView iv_pic;
		private TextView tv_title;
	}
	
	public void setSelection(int position){
		clickTemp=position;
	}
	
}
