/*
 * Lists game categories as single text rows and highlights one of them. The highlighted row is
 * checkedPosition, or row 0 while nothing has been chosen. The highlight is decided in getView, so
 * a change to checkedPosition shows on rows as they are next bound.
 */
package com.belvora.chemoo.ui.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.vo.GameCategory;

import java.util.List;

public class GameCategoryAdapter extends BaseAdapter {

	private List<GameCategory> categories;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * -1 means nothing chosen yet; getView then highlights row 0.
	 */
	private int checkedPosition = -1;
	
	public GameCategoryAdapter(Context context, List<GameCategory> categories) {
		this.context = context;
		this.categories = categories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return categories == null? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories == null? null : categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		GameCategory category = categories.get(position);
		// Reuses a recycled row and its holder when one is given, and inflates a new row only
		// otherwise.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.game_category_item, parent, false);
			holder.categoryTv = (TextView) convertView.findViewById(R.id.game_category_desc);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.categoryTv.setText(category.getParameterValue());
		// Each row gets either the highlight colour or the gray drawable. Setting one of them
		// every time stops a recycled row from keeping a stale highlight.
		if (checkedPosition >= 0 && checkedPosition == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.game_category));
		} else if (checkedPosition < 0 && position == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.game_category));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_gray));
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView categoryTv;
	}

}
