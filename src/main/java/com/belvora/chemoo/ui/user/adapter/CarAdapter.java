/*
 * Binds car brands to rows that show a name, an icon looked up by name among drawable resources,
 * and a letter header. A row shows its header only when it is the first row whose acronym starts
 * with that row's section character. getPositionForSection finds that first row by a linear scan,
 * so rows with the same initial must be adjacent for one header per group.
 */
package com.belvora.chemoo.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ResourceUtil;
import com.belvora.chemoo.vo.CarBrandVO;

import java.util.List;

public class CarAdapter extends BaseAdapter {
	private List<CarBrandVO> carDatas;
	private Context mContext;
	private String packageName;

    public CarAdapter(Context mContext, List<CarBrandVO> carDatas) {
        this.mContext = mContext;
        this.carDatas = carDatas;
        packageName = mContext.getPackageName();
    }

	@Override
	public int getCount() {
		return carDatas == null ? 0 : carDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return carDatas == null ? null : carDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarBrandVO data = carDatas.get(position);
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_car, null);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.letter);
			holder.tvCarName = (TextView) convertView.findViewById(R.id.car_name);
			holder.ivCarIcon = (ImageView) convertView.findViewById(R.id.car_icon);
			// 将ViewHolder存起来  
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For example, with acronyms A, A, B the section of position 1 is 65, and
		// getPositionForSection(65) returns 0, so headers appear only at positions 0 and 2.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section) ){
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(data.getAcronym());
		}else{
			holder.tvLetter.setVisibility(View.GONE);
		}
		
		holder.tvCarName.setText(data.getName());
		// The "u:" spelling becomes "v" before the string is used as a resource name, e.g. "lu:"
		// turns into "lv".
		String pinyin = data.getNamePinyin().replace("u:","v");
        holder.ivCarIcon.setImageResource(ResourceUtil.getDrawableId(pinyin, mContext, packageName));
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvLetter;
		ImageView ivCarIcon;
		TextView tvCarName;
	}
	
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The first char is widened to its int code, e.g. 'B' gives 66.
		return carDatas.get(position).getAcronym().charAt(0);
	}
	
	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call and returns -1 when no acronym starts with the given
		// character.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = carDatas.get(i).getAcronym();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Only the first character after trimming counts, e.g. " audi" gives "A", while "3" gives
		// "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
