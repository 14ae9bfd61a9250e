/*
 * Shows a hot-content tab made of five grids and a set of header rows. initData fetches one index
 * response, and setData parses it into a HotIndexBean, gives each grid an adapter over one of the
 * bean's lists and attaches a CustomItemClickListener to four of the grids. Each listener keeps
 * the bean and a type code, and on a tap it reads the item from the same list its grid shows, then
 * starts a detail screen. The header rows open list screens through onViewClick.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HdActivity;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.activity.RankActivity;
import com.belvora.chemoo.adapter.HotGridAdapter;
import com.belvora.chemoo.adapter.HotGridAdapter2;
import com.belvora.chemoo.adapter.HotGridAdapter3;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.HotAPI;
import com.belvora.chemoo.bean.HotIndexBean;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.hot.HotTutorialActivity;
import com.belvora.chemoo.ui.discover.hot.ImmersiveWebViewActivity;
import com.belvora.chemoo.ui.discover.party.PartyFragment;
import com.belvora.chemoo.ui.discover.party.adapter.CompanyPartyAdapter;
import com.belvora.chemoo.ui.game.GameInfoActivity;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.ui.view.CustomRelativeLayout;
import com.belvora.chemoo.ui.view.MyGridView;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class TabHotFragment extends BaseFragment {
	/**
	 * 活动详情的extra key
	 */
	static public final String KEY_EXTRA_COMPANY_PARTY_DETAIL = "CompanyPartyDetail";
	
	protected String TAG = PartyFragment.class.getSimpleName();

	private static final int REQUEST_CODE_PARTY_DETAIL = 110;

	public ListView listView;
	private CompanyPartyAdapter adapter;
	private PullToRefreshListView refreshListView;
	private boolean flag;
	private List<Party> partys;
	private boolean hasMoreData = true;
	private int index;
	private long baseId;
	private long myId;
	private long userId;
	
	private MyGridView gv_dr,gv_hd,gv_tz,gv_spjc,gv_wd;
	private CustomRelativeLayout rl_drb,rl_hd,rl_tz,rl_spjc,rl_wd;
	@Override
	protected int getLayoutResId() {
		return R.layout.tab_fragment_hot;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		
		gv_dr=findView(R.id.gv_dr);
		gv_hd=findView(R.id.gv_hd);
		gv_tz=findView(R.id.gv_tz);
		gv_spjc=findView(R.id.gv_spjc);
		gv_wd=findView(R.id.gv_wd);
		rl_drb= findView(R.id.rl_drb);
		rl_hd= findView(R.id.rl_hd);
		rl_tz= findView(R.id.rl_tz);
		rl_spjc= findView(R.id.rl_spjc);
		rl_wd= findView(R.id.rl_wd);
		
		
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		
		// Progress is shown for the duration of the request, and an empty body is skipped, so
		// setData runs only when the response has text.
		CommonAPI.get(activity, "http://api.carclub.example/popular/index",
				new ResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
					}

					@Override
					public void onSuccess(String responseString) {
						if (!TextUtils.isEmpty(responseString)) {
							setData(responseString);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();
					}

				});
		
	}
	
	private void setData(String responseString) {
		HotIndexBean bean=GsonUtil.GsonToBean(responseString, HotIndexBean.class);
		// Talent and game lists share HotGridAdapter, and activity and video lists share
		// HotGridAdapter2, told apart by the second argument 1 or 2.
		gv_dr.setAdapter(new HotGridAdapter(getActivity(),1,bean.getTalent()));
		gv_tz.setAdapter(new HotGridAdapter(getActivity(),2,bean.getGame()));
		gv_hd.setAdapter(new HotGridAdapter2(getActivity(),1,bean.getActivity()));
		gv_spjc.setAdapter(new HotGridAdapter2(getActivity(),2,bean.getVideo()));
		gv_wd.setAdapter(new HotGridAdapter3(getActivity(),bean.getQuestion()));
		// Type codes 0 to 3 match the switch in CustomItemClickListener, and each listener holds
		// the whole bean so it can index the list its grid was built from.
		gv_dr.setOnItemClickListener(new CustomItemClickListener(0,bean));
		gv_hd.setOnItemClickListener(new CustomItemClickListener(1,bean));
		gv_tz.setOnItemClickListener(new CustomItemClickListener(2,bean));
		gv_spjc.setOnItemClickListener(new CustomItemClickListener(3,bean));
	}

	@Override
	protected void setListener() {
		rl_drb.setOnClickListener(this);
		rl_hd.setOnClickListener(this);
		rl_tz.setOnClickListener(this);
		rl_spjc.setOnClickListener(this);
		rl_wd.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		// A fresh Intent is filled per case; ids without a case start nothing.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.rl_drb:
			intent.setClass(getActivity(), RankActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_hd:
			intent.setClass(getActivity(), HdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_tz:
			intent.setClass(getActivity(), GameInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_spjc:
			intent.setClass(getActivity(), HotTutorialActivity.class);
			startActivity(intent);
			break;	
		default:
			break;
		}
	}

	@Override
	public void onReload() {
		
	}
	/**
	 * Turns a grid tap into navigation: type picks which list of the bean is read and which screen
	 * opens, and position is used directly as the index into that list.
	 */
	class CustomItemClickListener implements AdapterView.OnItemClickListener{

		private int type;
		private HotIndexBean  bean;
		
		public CustomItemClickListener(int type,HotIndexBean bean) {
			this.type=type;
			this.bean=bean;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1,
				int position, long arg3) {
			Intent intent=new Intent();
			switch (type) {
			case 0://达人
				intent.setClass(getActivity(), OthersInfoActivity.class);
				// The talent's id is sent under "userid" to the profile screen.
				intent.putExtra("userid", bean.getTalent().get(position).getId());
				startActivity(intent);
				break;
			case 1://活动
				HotIndexBean.HotIndex subBean=bean.getActivity().get(position);
				// Copies seven fields of the tapped activity into a Party and passes it serialized
				// under KEY_EXTRA_COMPANY_PARTY_DETAIL, the public key declared at the top of this
				// class.
				Party activityBean = new Party(subBean.getId(), subBean.getTopic(), subBean.getBeginTime(), subBean.getRegDeadline(), subBean.isHasParticipant(), subBean.getEndTime(), subBean.getTime());
				intent.setClass(getActivity(), HuoDongDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_EXTRA_COMPANY_PARTY_DETAIL, activityBean);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2://组队
				// Only the game id is carried over, wrapped in a GameCategory under
				// "key_extra_category".
				GameCategory category = new GameCategory(bean.getGame().get(position).getId());
				intent.setClass(getActivity(), MatchingActivity.class);
				intent.putExtra("key_extra_category", category);
				startActivity(intent);
				break;
			case 3://视频教程
				intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
				intent.putExtra("title", "详情");
				// The page address joins the tutorial base URL, a slash and the video id, so for
				// id 42 it ends in "/42".
				intent.putExtra("url",HotAPI.HotUrl.URL_HOT_TUTORIAL.getUrl() + "/" + bean.getVideo().get(position).getId());
				startActivity(intent);
				break;	
			default:
				break;
			};
		}
		
	}
	

}
