/*
 * Lists the car models passed in the carsType extra and returns the tapped model's name and id.
 * initData wraps the list in the inner adapter and prepares the check-mark drawable. onItemClick
 * marks the row, sets the result and finishes at once.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.vo.CarType;

import java.util.List;

public class CarTypeActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Supplied by the caller as a serializable List<CarType>. Positions in onItemClick index into
	 * it directly.
	 */
	private List<CarType> carsType;
	private Drawable chosenDrawable;
	private CarTypeAdapter adapter;

	@Override
	protected int getContentResId() {
		return R.layout.activity_choose_listview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("选择车型");
		mListView = findView(R.id.choose_listview);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		carsType = (List<CarType>) intent.getSerializableExtra("carsType");
		adapter = new CarTypeAdapter(carsType);
		mListView.setAdapter(adapter);
		chosenDrawable = getResources().getDrawable(R.drawable.chosen);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set here to the
		// drawable's minimum size.
		chosenDrawable.setBounds(0, 0, chosenDrawable.getMinimumWidth(), chosenDrawable.getMinimumHeight());
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped row's first child only if that child is a TextView, so the row layout
		// decides whether a check mark appears.
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getChildAt(0) instanceof TextView) {
				((TextView) ((ViewGroup) view).getChildAt(0)).setCompoundDrawables(null, null, chosenDrawable, null);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("carType", carsType.get(position).getName().toString());
		// carModelId is the key that ChooseDataActivity reads back from this result.
		intent.putExtra("carModelId", carsType.get(position).getId());
		L.d("msg", "carModelId::" + carsType.get(position).getId());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Adapter over the model list that accepts a null list: it then reports zero rows. Rows reuse
	 * a ViewHolder kept in the view tag, so findViewById runs only when a row is inflated.
	 */
	private class CarTypeAdapter extends BaseAdapter {

		private List<CarType> list;

		CarTypeAdapter(List<CarType> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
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
				convertView = LayoutInflater.from(CarTypeActivity.this).inflate(R.layout.choose_listitem, parent, false);
				holder.carTypeTv = (TextView) convertView.findViewById(R.id.choose_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.carTypeTv.setText(list.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView carTypeTv;
		}

	}
}
