/*
 * Shows one party (activity) passed in through the intent, with a header, a strip of participant
 * avatars, a comment list, and buttons to register, stop registration, comment, share or delete.
 * The header layout is picked by the party type: a company party shows a picture, and a user party
 * shows founder info and icons that depend on status. initView binds views and registers a
 * broadcast receiver, and initData fills the header and fires the comment and participant
 * requests. Pull-down reloads the comments, the participants and the party itself. Pull-up pages
 * comments using the baseId cursor. Registration and new comments arrive as broadcasts that update
 * the shared party, replys and participants state.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.party.adapter.PartyDetailAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyParticipant;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommonDialog;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动详情
 */
public class PartyDetailActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Extra key under which the party id is handed to the comment-publish screen, next to the
	 * "key_extra_postId" key.
	 */
	public static final String KEY_EXTRA_PARTY_ID = "key_party_id";

	private UserLogin userLogin;
	/**
	 * Stays null when the party's type string matches neither enum name, case-insensitively; the
	 * later API calls then receive null.
	 */
	private PartyAPI.PartyType partyType; // 活动类型：USER, COMPNY
	private PullToRefreshScrollView scrollView;
	
	//header
	private View headView;
	private LinearLayout ll;
	// 用户header
	private CircleImageView avatarIv;
	private TextView nameTv;
	private ImageView sexIv;
	private TextView topicTv;
	private TextView timeTv;
	private TextView addressTv;
	private TextView targetTv;
	private TextView feetypeTv;
	private TextView remarkTv;
	private TextView statusTv;
	// 公司活动header
	private ImageView picIv;
	
    /**
     * Copy of the party status taken in setHeadData; onViewClick reads it to decide between
     * stop-registration and register.
     */
    private String status;
    
	//中间布局
	private View middleView;
	private TextView joinNumTv;
	private TextView commentNumTv;
	private RelativeLayout avatarLayout;
	private ListView listView;
	private Button registPub, commentPub;
	
	private PartyDetailAdapter adapter;
	/**
	 * Only the adapter reads this list; refreshComment appends pages to it, the receiver puts new
	 * comments at its head, and pull-down clears it.
	 */
	private List<PartyReply> replys = new ArrayList<>();//评论列表
	/**
	 * refreshJoin and the SIGN_COMPLETE receiver append to this list; setJoinAvatar rebuilds the
	 * avatar strip from it and the more icon passes it on whole.
	 */
	private List<PartyParticipant> participants = new ArrayList<>();//报名信息列表
	/**
	 * Replaced by the receiver with the Party carried in broadcasts, and by refreshParty with the
	 * server copy.
	 */
	private Party party;// 活动对象
	private UsersInfo userinfo;
	private long partyId;
	/**
	 * Stays 0 when no login is stored, so founder and self checks then compare against 0.
	 */
	private long myId;
	/**
	 * Comment paging cursor sent to getComment: 0 on first load and pull-down, the id of the last
	 * loaded reply on pull-up, and -1 in the receiver's null-intent path.
	 */
	private long baseId;
	/**
	 * Position of this party in the list that opened the screen, sent back in broadcasts so that
	 * list can update the matching row.
	 */
	private int index;// 在前一个表中的index
	
	/**
	 * Static and mutable: initData overwrites the width with 40dp in pixels, so the value is
	 * shared by every instance of this activity.
	 */
	public static int AVATAR_WIDTH = 80; // 头像宽
	public static int AVATAR_HEIGHT = 80; // 头像高
	public static int AVATAR_MARGIN = 20; // 头像间隔
	
	private int screenWidth;
	private int addedAvatarCount = 0; // 已经加好的头像数量
	private int addedAvatarsWidth = 0; // 已经加好的头像布局所占的宽度
	/**
	 * Field initializers run when the object is built, before initData rescales AVATAR_WIDTH, so
	 * on a first launch this is 80 + 20 = 100. Only addAvatar reads these field counters, and
	 * setJoinAvatar uses its own locals.
	 */
	private int avatarLayoutWidth = AVATAR_WIDTH + AVATAR_MARGIN; // 头像布局宽度
	private int holdWidth = avatarLayoutWidth * 2; // 保留宽度：保留两个头像的宽度
	/**
	 * Read from the "FLAG" extra; when true the title-bar right action is delete, otherwise it is
	 * share.
	 */
	private boolean flag;// 是否是自己发的帖子

	@Override
	protected int getContentResId() {
		return R.layout.activity_party_detail;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("活动详情");
		setLeftIcon(R.drawable.titlebar_icon_back);
		scrollView = findView(R.id.party_detail_scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// The "party" serializable extra is required, because party.getId() runs at once and
		// throws on a missing extra.
		Intent intent = getIntent();
		party = (Party) intent.getSerializableExtra("party");
		partyId = party.getId();
		index = intent.getIntExtra("key_item_index", 0); // 默认是0
		flag=intent.getBooleanExtra("FLAG", false);
		
		// The type is matched against the enum names ignoring case, so "user" and "USER" both
		// select USER.
		if (PartyAPI.PartyType.COMPNY.name().equalsIgnoreCase(party.getType())) {
			partyType = PartyAPI.PartyType.COMPNY;
		} else if (PartyAPI.PartyType.USER.name().equalsIgnoreCase(party.getType())) {
			partyType = PartyAPI.PartyType.USER;
		}
		
		// header
		if (PartyAPI.PartyType.COMPNY.name().equalsIgnoreCase(party.getType())) { // 公司活动
			// header
			headView = findView(R.id.party_item_company_head);
			headView.setVisibility(View.VISIBLE);
			topicTv = (TextView) headView.findViewById(R.id.party_company_name);
			headView.findViewById(R.id.party_company_detialtv).setVisibility(View.GONE);// 详情
			picIv = (ImageView) headView.findViewById(R.id.party_company_pic);
			ll=(LinearLayout) headView.findViewById(R.id.party_company_ll);
			ll.setVisibility(View.GONE);
			timeTv = (TextView) headView.findViewById(R.id.party_company_time_detail);
			timeTv.setVisibility(View.VISIBLE);
			addressTv = (TextView) headView.findViewById(R.id.party_company_address_detail);
			addressTv.setVisibility(View.VISIBLE);
			remarkTv = (TextView) headView.findViewById(R.id.party_company_remark);
			remarkTv.setVisibility(View.VISIBLE);

		} else if (PartyAPI.PartyType.USER.name().equalsIgnoreCase(party.getType())) { // 用户活动
			headView = findView(R.id.party_item_content);
			headView.setVisibility(View.VISIBLE);
			headView.findViewById(R.id.party_item_detailTv).setVisibility(View.GONE);
			avatarIv = (CircleImageView) headView.findViewById(R.id.party_item_img);
			nameTv = (TextView) headView.findViewById(R.id.party_item_name);
			sexIv = (ImageView) headView.findViewById(R.id.party_item_sex);
			topicTv = (TextView) headView.findViewById(R.id.party_item_topic);
			timeTv = (TextView) headView.findViewById(R.id.party_item_time);
			addressTv = (TextView) headView.findViewById(R.id.party_item_address);
			targetTv = (TextView) headView.findViewById(R.id.party_item_target);
			feetypeTv = (TextView) headView.findViewById(R.id.party_item_feetype);
			remarkTv = (TextView) headView.findViewById(R.id.party_item_remark);
			statusTv = (TextView) headView.findViewById(R.id.party_item_status);
			statusTv.setVisibility(View.GONE);
		}
		
		// 中间布局
		middleView = findView(R.id.party_detail_interacts);
		joinNumTv = (TextView) middleView.findViewById(R.id.interacts_join_num);
		commentNumTv = (TextView) middleView.findViewById(R.id.interacts_join_comment_num);
		avatarLayout = (RelativeLayout) middleView.findViewById(R.id.interacts_join_avatars);
		listView = (ListView) middleView.findViewById(R.id.interacts_listview);
		// The list shows this empty view whenever the adapter has no replies.
		listView.setEmptyView(findViewById(R.id.interacts_emptyview));
		
		registPub = (Button) findView(R.id.party_detail_register_publish);
		commentPub = (Button) findView(R.id.party_detail_comment_publish);
		// Only the register button gets its listener here; the comment button gets it in
		// setListener, and both clicks end in onViewClick.
		registPub.setOnClickListener(this);
		
		// SIGN_COMPLETE is also sent by register(), so this screen hears its own registration and
		// adds the new avatar. onDestroy unregisters the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvora.chemahe.action.PARTY_COMMENT");
		filter.addAction("com.belvora.chemahe.action.SIGN_COMPLETE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		userLogin = UserManager.getInstance().parseUserLogin(PartyDetailActivity.this);
		userinfo = UserManager.getInstance().parseUserInfo(PartyDetailActivity.this);
		if (userLogin != null) {
			myId = userLogin.getId();
		}

		// A reply count of 0 shows as an empty label, while the join count below shows "0".
		commentNumTv.setText(party.getReplyCount() == 0 ? "" : "" + party.getReplyCount());
		adapter = new PartyDetailAdapter(PartyDetailActivity.this, replys, party);
		listView.setAdapter(adapter);
		
		joinNumTv.setText(party.getCurrentParticipantsCount() == 0 ? "0" : "" + party.getCurrentParticipantsCount()); 
		
		screenWidth = ScreenUtil.getScreenW(PartyDetailActivity.this);
		// The static avatar size is reset here to 40dp in pixels, and the height is kept square.
		AVATAR_WIDTH = ScreenUtil.dp2px(PartyDetailActivity.this, 40);
		AVATAR_HEIGHT = AVATAR_WIDTH;
		if (PartyAPI.PartyType.COMPNY.name().equalsIgnoreCase(party.getType())) {
			ViewGroup.LayoutParams onePicParams = picIv.getLayoutParams();
			// Gives the company picture a 16:9 height from the screen width, e.g. 1080 px wide
			// gives 1080 * 9 / 16 = 607 px with integer division.
			onePicParams.height = (screenWidth * 9 / 16);
		}
		
		// The header is filled first; the comment and participant requests that follow are
		// asynchronous and update their views in their callbacks.
		setHeadData();
		refreshComment(partyType);
		refreshJoin(partyType);

	}
	
	/**
	 * Renders the title-bar action, the register button state and the header texts from party. It
	 * runs again after a successful stop-registration, so status is re-read from party here.
	 */
	private void setHeadData() {
		if (party != null) {
			// With flag set, only the founder gets the delete text; a non-founder with flag set
			// gets no right action from this method.
			if(flag){
				if(party.getFounderId()==myId){
					setRigthText(R.string.delete);
				}
			}else{
				setRightIcon(R.drawable.icon_fenxiang);
			}
			status = party.getStatus();
			// The founder of a USER party sees a stop-registration button; everyone else,
			// including the founder of a company party, sees the register button.
			if((myId == party.getFounderId()) && PartyAPI.PartyType.USER.equals(partyType)){
					if (PartyAPI.PartyStatus.REG_STOPPED.name().equalsIgnoreCase(status)) {
						registPub.setTextColor(getResources().getColor(R.color.main_color));
						registPub.setText("已截止报名");
						registPub.setClickable(false);
					} else if (PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(status)) {
						registPub.setText("截止报名");
					}
			}else {
				// A prior registration wins over a stopped status, so a registered user sees the
				// registered label either way.
				if (party.isHasParticipant()) {
					registPub.setText("已报名");
					registPub.setTextColor(getResources().getColor(R.color.main_color));
					registPub.setClickable(false);
				}else{
					if (PartyAPI.PartyStatus.REG_STOPPED.name().equalsIgnoreCase(status)) {
						registPub.setTextColor(getResources().getColor(R.color.main_color));
						registPub.setText("已截止报名");
						registPub.setClickable(false);
					}else{
						registPub.setText("报名");
					}
				}
			}
			
			// The company header shows the picture, the registration deadline and the destination.
			// Tapping the picture opens the gallery with a one-item list at index 0.
			if (PartyAPI.PartyType.COMPNY.name().equalsIgnoreCase(party.getType())) {
				ImageLoader.getInstance().displayImage(party.getPic(), picIv, CheMaHeApp.getPhotoOption());

				timeTv.setText("报名截止时间: " + TimeFormater.formatWithMin(party.getRegDeadline()));
				addressTv.setText("活动地点: " + party.getDestDesc());
				
				picIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PartyDetailActivity.this, PictureGalleryActivity.class);
						ArrayList<String> al = new ArrayList<String>();
						al.add(party.getPic());
						intent.putStringArrayListExtra("imgPaths", al);
						intent.putExtra("key_item_index", 0);
						startActivity(intent);
					}
				});
			} else if (PartyAPI.PartyType.USER.name().equalsIgnoreCase(party.getType())) {
				// Icons are picked by status: REG_STOPPED uses the expired icon set and NORMAL the
				// regular set. Any other status leaves the layout's icons and the target text
				// unchanged.
				if (PartyAPI.PartyStatus.REG_STOPPED.name().equalsIgnoreCase(party.getStatus())) {
					Drawable drawable1 = getResources().getDrawable(R.drawable.icon_guoqi_time);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					timeTv.setCompoundDrawables(drawable1, null, null, null);

					Drawable drawable2 = getResources().getDrawable(R.drawable.icon_guoqi_add);
					drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
					addressTv.setCompoundDrawables(drawable2, null, null, null);

					Drawable drawable3 = getResources().getDrawable(R.drawable.icon_guoqi_money);
					drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
					feetypeTv.setCompoundDrawables(drawable3, null, null, null);

					Drawable drawable4 = getResources().getDrawable(R.drawable.icon_guoqi_bianji);
					drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
					remarkTv.setCompoundDrawables(drawable4, null, null, null);

					// Target gender codes are M, F and A (either); another value leaves the target
					// text as in the layout.
					if ("M".equals(party.getTargetGender())) {

						targetTv.setText("仅限男士");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_guoqi_nan);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					} else if ("F".equals(party.getTargetGender())) {

						targetTv.setText("仅限女士");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_guoqi_nv);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					} else if ("A".equals(party.getTargetGender())) {

						targetTv.setText("男女不限");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_guoqi_nannv);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					}

				} else if (PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(party.getStatus())) {
					Drawable drawable1 = getResources().getDrawable(R.drawable.icon_time);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					timeTv.setCompoundDrawables(drawable1, null, null, null);

					Drawable drawable2 = getResources().getDrawable(R.drawable.icon_add);
					drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
					addressTv.setCompoundDrawables(drawable2, null, null, null);

					Drawable drawable3 = getResources().getDrawable(R.drawable.icon_money);
					drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
					feetypeTv.setCompoundDrawables(drawable3, null, null, null);

					Drawable drawable4 = getResources().getDrawable(R.drawable.icon_bianji);
					drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
					remarkTv.setCompoundDrawables(drawable4, null, null, null);

					if ("M".equals(party.getTargetGender())) {

						targetTv.setText("仅限男士");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_nan);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					} else if ("F".equals(party.getTargetGender())) {

						targetTv.setText("仅限女士");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_nv);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					} else if ("A".equals(party.getTargetGender())) {

						targetTv.setText("男女不限");
						Drawable drawable = getResources().getDrawable(R.drawable.icon_nannv);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						targetTv.setCompoundDrawables(drawable, null, null, null);
					}

				}

				ImageLoader.getInstance().displayImage(party.getFounderAvatar(), avatarIv, CheMaHeApp.getAvatarOption());
				nameTv.setText(party.getFounderNickname());
				// Any founder gender other than "M", including null, gets the women icon.
				sexIv.setImageResource("M".equals(party.getFounderGender()) ? R.drawable.icon_man_small
						: R.drawable.icon_women_small);

				// Fee codes are M, Y and A; another value leaves the fee text unset.
				if ("M".equals(party.getFeeType()))
					feetypeTv.setText("我付费");
				else if ("Y".equals(party.getFeeType())) {
					feetypeTv.setText("你付费");
				} else if ("A".equals(party.getFeeType())) {
					feetypeTv.setText("AA制");
				}

				// For user parties the time line shows the start time, while company parties show
				// the registration deadline.
				timeTv.setText(TimeFormater.formatWithMin(party.getBeginTime()));
				addressTv.setText(party.getDestDesc());
			}
			topicTv.setText(party.getTopic());
			// 如果有相关描述，就设置
			if (!TextUtils.isEmpty(party.getRemark())){
				remarkTv.setVisibility(View.VISIBLE);
				remarkTv.setText(party.getRemark().trim().toString());
			}
		}
	}

	@Override
	protected void setListener() {
		scrollView.setOnRefreshListener(this);
		commentPub.setOnClickListener(this);
	}
	@Override
	protected void onViewClick(View v) {
		// Every button handled here first needs a login; without one the login prompt shows and
		// nothing else runs.
		if (!UserManager.getInstance().isLogin(PartyDetailActivity.this)) {
			DialogHelper.promptShouldLogin(PartyDetailActivity.this);
		} else {
			switch (v.getId()) {
			case R.id.party_detail_comment_publish:
				// The party id is passed under two keys along with the whole party, its type and
				// the list index.
				Intent intent = new Intent(PartyDetailActivity.this, PartyCommentsPublishActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("partyType", partyType);
				intent.putExtra("party", party);
				intent.putExtra("key_extra_postId", partyId);
				intent.putExtra(KEY_EXTRA_PARTY_ID, partyId);
				startActivity(intent);
				break;
			case R.id.party_detail_register_publish:
				if (party != null){
					// Founder of a USER party in NORMAL status: confirming calls stopReg. On
					// success the button is locked, the status is changed to REG_STOPPED and
					// re-rendered, and CANCEL_PARTY is broadcast with the list index.
					if (party.getFounderId() == myId && PartyAPI.PartyType.USER.equals(partyType)) {
						if (PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(status)) {
							CommonDialog dialog = new CommonDialog(
									PartyDetailActivity.this,
									"是否截止报名?",
									"确定",
									new CommonDialog.DialogClickListener() {

										@Override
										public void onClick(CommonDialog dialog) {
											PartyAPI.stopReg(PartyDetailActivity.this, partyId, new ResponseHandler() {
												@SuppressWarnings("unchecked")
												@Override
												public void onSuccess(String responseString) {
													T.showMsgS(PartyDetailActivity.this, "已截止报名");
													registPub.setText("已截止报名");
													registPub.setTextColor(getResources().getColor(R.color.main_color));
													registPub.setClickable(false);
													// setHeadData copies this new status into the status
													// field, so a later tap takes the REG_STOPPED
													// branch.
													party.setStatus(PartyAPI.PartyStatus.REG_STOPPED.name());
													setHeadData();
													Intent intent = new Intent();
													intent.setAction("com.belvora.chemahe.action.CANCEL_PARTY");
													intent.putExtra("index", index);
													sendBroadcast(intent);
												}
												@Override
												public void onFailure(String responseString, String exceptionString) {
												}
											});
										}
									}, "取消", new CommonDialog.DialogClickListener() {

										@Override
										public void onClick(CommonDialog dialog) {
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									});
							dialog.show();
						} else if (PartyAPI.PartyStatus.REG_STOPPED.name().equalsIgnoreCase(status)) {
							registPub.setClickable(false);
						}
					} else {
						// Non-founders can register only while the status is NORMAL; other
						// statuses do nothing on tap.
						if(PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(status)){
							// Target "A" admits everyone; otherwise the user's gender must equal
							// the target, ignoring case. This needs a non-null stored user info
							// with a gender, and on a mismatch break leaves the switch with only a
							// toast.
							if (!"A".equalsIgnoreCase(party.getTargetGender()) && !userinfo.getGender().equalsIgnoreCase(party.getTargetGender())) {
								T.showMsgS(PartyDetailActivity.this, "不好意思,您的性别与帖子要求不符合");
								break;
							}
							if (PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(status)) {
								// Confirming calls register with the current party type.
								CommonDialog dialog = new CommonDialog(PartyDetailActivity.this, "确定报名吗?", "确定", new CommonDialog.DialogClickListener() {
									@Override
									public void onClick(CommonDialog commonDialog) {
										register(partyType);
									}
								}, "取消", new CommonDialog.DialogClickListener() {
									@Override
									public void onClick(CommonDialog commonDialog) {
										if (commonDialog.isShowing())
											commonDialog.dismiss();
									}
								});
								dialog.show();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Registers the current user. On success it locks the button and builds a participant from the
	 * locally stored user info rather than from the server reply. It then bumps the party's
	 * participant count by one and broadcasts SIGN_COMPLETE, which this screen's own receiver and
	 * other listeners handle.
	 */
	private void register(PartyAPI.PartyType type){
		PartyAPI.register(PartyDetailActivity.this, partyId, type, new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				T.showMsgS(PartyDetailActivity.this, "报名成功");
				registPub.setText("已报名");
				registPub.setTextColor(getResources().getColor(R.color.main_color));
				registPub.setClickable(false);
				// 发送广播
				Intent intent = new Intent();
				intent.setAction("com.belvora.chemahe.action.SIGN_COMPLETE");
				PartyParticipant pp = new PartyParticipant();
				pp.setParticipantAvatar(userinfo.getAvatarFile());
				pp.setParticipantId(myId);
				pp.setParticipantNickname(userinfo.getNickname());
				pp.setParticipantGender(userinfo.getGender());
				// The age is worked out from the stored birthday, wrapped in a Date.
				pp.setAge(TimeFormater.getAgeByBirthday(new Date(userinfo.getBirthday())));
				intent.putExtra("SignInfo", pp);
				int currentCount = party.getCurrentParticipantsCount() + 1;
				party.setCurrentParticipantsCount(currentCount);
				// The key "currentCount" carries the whole updated Party, not a number; the
				// receiver reads it back under the same key.
				intent.putExtra("currentCount", party);
				intent.putExtra("index", index);
				sendBroadcast(intent);
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				// A failure shows the handler's exception text as the toast.
				T.showMsgS(PartyDetailActivity.this, exceptionString);
			}
		});
	}
	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}

	@Override
	protected void onRightClick(View rigthTv) {
		// flag decides the action here just as it decided the title-bar label in setHeadData.
		if(flag){
			CommonDialog cd=new CommonDialog(PartyDetailActivity.this, "是否删除该帖子?", "是", new CommonDialog.DialogClickListener() {
				
				@Override
				public void onClick(CommonDialog dialog) {
					// After a successful delete, PARTY_DELETE is broadcast with no extras and the
					// screen closes; a failure only shows a toast.
					PartyAPI.delete(PartyDetailActivity.this, party.getId(), new ResponseHandler() {
						
						@Override
						public void onSuccess(String responseString) {
							T.showMsgS(PartyDetailActivity.this, "删除成功!");
							//发送广播
							Intent mIntent=new Intent("com.belvora.chemahe.action.PARTY_DELETE");
							sendBroadcast(mIntent);
							finish();
						}
						@Override
						public void onFailure(String responseString, String exceptionString) {
							T.showMsgS(PartyDetailActivity.this, "删除失败!");
						}
						
					});
				}
			}, "否", null);
			cd.show();
		}else{
			// The share URL is formatted from the party id using the template for the type, and
			// stays empty when partyType is null.
			String shareUrl = "";
			if (PartyAPI.PartyType.COMPNY.equals(partyType)) {
				shareUrl = String.format(Constants.SHARE_URL_COMPANY, party.getId());
			} else if (PartyAPI.PartyType.USER.equals(partyType)) {
				shareUrl = String.format(Constants.SHARE_URL_USER, party.getId());
			}
 
			String shareText = "";
			// The share text is the remark, or the topic when the remark is empty, capped at 100
			// characters; e.g. a 150-character remark is cut to its first 100.
			if (TextUtils.isEmpty(party.getRemark())) {
				shareText = party.getTopic();
			} else {
				shareText = party.getRemark();
			}

			if (shareText.length() > 100) {
				shareText = shareText.substring(0, 100);
			}
			
			String s="";
			
			// Parties without a picture share a fixed default image URL.
			if(TextUtils.isEmpty(party.getPic())){
				s="http://cdn.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg";
			}else{
				s=party.getPic();
			}
			
			// Any share dialog still attached under the same tag is removed first, so at most one
			// is shown.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"party_share_dialog");
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().remove(fragment)
						.commit();
			}

			Bundle args = new Bundle();
			args.putString("title", party.getTopic());
			args.putString("content", shareText);
			args.putString("image", s);
			args.putString("url", shareUrl);

			ShareDialogFragment dialogFragment = new ShareDialogFragment();
			dialogFragment.setArguments(args);
			dialogFragment.show(getSupportFragmentManager(),
					"party_share_dialog");
		}
	}
	
	/**
	 * Keeps this screen in step with comment and registration broadcasts. Each broadcast carries
	 * the updated Party, and it is applied only when its id equals partyId, so broadcasts for
	 * other parties are ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent resets the cursor to -1 and re-requests comments instead of reading
			// any extras.
			if (intent == null) {
				baseId = -1;
				refreshComment(partyType);
				return;
			}
			String action = intent.getAction();	
			switch (action) {
			case "com.belvora.chemahe.action.PARTY_COMMENT": // 评论
				// Comment broadcasts put the updated Party under "replyCount" and the new reply
				// under "data".
				Party commentParty = (Party) intent.getSerializableExtra("replyCount");
				if (commentParty.getId() != partyId) {
					break;
				}
				PartyReply pr = (PartyReply) intent.getSerializableExtra("data");
				// The new reply goes to the head of the list, and the adapter gets the replaced
				// party through its notifyDataSetChanged overload.
				replys.add(0, pr);
				party = commentParty;
				commentNumTv.setText(party.getReplyCount() == 0 ? "" : "" + party.getReplyCount());
				adapter.notifyDataSetChanged(party);
				break;
				
			case "com.belvora.chemahe.action.SIGN_COMPLETE": // 发布报名成功
				// Registration broadcasts put the Party under "currentCount" and the new
				// participant under "SignInfo"; here a count of 0 shows as an empty label.
				Party signParty = (Party) intent.getSerializableExtra("currentCount");
				if (signParty.getId() != partyId) {
					break;
				}
				PartyParticipant pp = (PartyParticipant) intent.getSerializableExtra("SignInfo");
				participants.add(0, pp);
				party = signParty;
				joinNumTv.setText(party.getCurrentParticipantsCount() == 0 ? "" : "" + party.getCurrentParticipantsCount());
				// The whole avatar strip is rebuilt with the new participant first.
				setJoinAvatar(participants);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Loads one page of comments after baseId and appends it. A blank response only ends the
	 * refresh. A parse error or an empty list both count as no more data: the pull-up labels
	 * become "no more comments" and the spinner drawable is blanked, until onPullDownToRefresh
	 * restores them.
	 */
	private void refreshComment(PartyAPI.PartyType type) {
		PartyAPI.getComment(PartyDetailActivity.this, partyId, baseId, type, new ResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseString) {
				if (TextUtils.isEmpty(responseString)) {
					scrollView.onRefreshComplete();
				} else {
					List<PartyReply> datas = null;
					try {
						datas = JSON.parseArray(responseString, PartyReply.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (datas != null && datas.size() > 0) {
						replys.addAll(datas);
						adapter.notifyDataSetChanged();
					} else {
						ILoadingLayout loadingLayoutProxy = scrollView.getLoadingLayoutProxy(false, true);
						loadingLayoutProxy.setPullLabel("没有更多评论内容");
						loadingLayoutProxy.setRefreshingLabel("没有更多评论内容");
						loadingLayoutProxy.setReleaseLabel("没有更多评论内容");
						loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
						scrollView.onRefreshComplete();
					}
					
				}
				
			}
			
			@Override
			public void onFinish() {
				// onFinish ends the refresh indicator after success or failure, so the pull
				// gesture is never left spinning.
				scrollView.onRefreshComplete();
				super.onFinish();
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
			}
		});
	}
	/**
	 * Appends the server's participant list and rebuilds the avatars. It appends rather than
	 * replaces, so pull-down clears participants before calling it. Unlike refreshComment, a parse
	 * exception here is not caught.
	 */
	private void refreshJoin(PartyAPI.PartyType type) {
		PartyAPI.getRegisters(PartyDetailActivity.this, partyId, type, new ResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					participants.addAll(JSON.parseArray(responseString, PartyParticipant.class));
					setJoinAvatar(participants);
				}
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
			}
			@Override
			public void onFinish() {
				scrollView.onRefreshComplete();
				super.onFinish();
			}
		});
	}
	/**
	 * 更新活动信息：报名人数和评论数
	 */
	private void refreshParty(PartyAPI.PartyType type) {
		PartyAPI.getActivity(PartyDetailActivity.this, partyId, type, new ResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String responseString) {
				// The local party is replaced by the server copy and only the two counters are
				// redrawn; the header and button state are not re-rendered.
				party = JSON.parseObject(responseString, Party.class);
				
				joinNumTv.setText(party.getCurrentParticipantsCount() == 0 ? "0" : "" + party.getCurrentParticipantsCount());
				commentNumTv.setText(party.getReplyCount() == 0 ? "" : "" + party.getReplyCount());
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
			}
		});
	}
	// 添加报名报名头像
	private void addAvatar(final PartyParticipant participant) {
		// Places one avatar using the field counters, which persist across calls. The left margin
		// is count * avatarLayoutWidth, and its id is count + 1 so the gender icon can align to
		// it. With a width of 1080 and slots of 100 (hold 200), nine avatars fit at counts 0 to 8;
		// at count 9, 1080 - 900 = 180 < 200, so the "···" label is added instead.
		if (participant != null) {
			if (screenWidth - addedAvatarsWidth < holdWidth) { // 剩余的宽度小于held宽度，添加...图标
				TextView textView = new TextView(PartyDetailActivity.this);
				textView.setText("···");
				textView.setTextSize(30);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				textView.setLayoutParams(params);
				avatarLayout.addView(textView);
			} else { // 剩余的宽度大于held宽度，添加报名人头像
				CircleImageView avatarView = new CircleImageView(PartyDetailActivity.this);
				avatarView.setTag(participant);
				avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(AVATAR_WIDTH, AVATAR_HEIGHT);
				avatarParams.setMargins(addedAvatarCount * avatarLayoutWidth, 0, AVATAR_MARGIN, 0);
				avatarView.setId(addedAvatarCount + 1);
				avatarView.setLayoutParams(avatarParams);
				String avatarUrl = participant.getParticipantAvatar();
				String sexString = participant.getParticipantGender();
				if (null == avatarUrl) {
					avatarView.setImageResource(R.drawable.default_head);
				} else {
					ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
				}
				avatarLayout.addView(avatarView, 0);
				
				// 添加性别icon
				ImageView sexIv = new ImageView(PartyDetailActivity.this);
				avatarLayout.addView(sexIv);
				sexIv.setImageResource("M".equals(sexString) ? R.drawable.icon_man_small : R.drawable.icon_women_small);
				RelativeLayout.LayoutParams sexParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				sexParams.addRule(RelativeLayout.ALIGN_RIGHT, avatarView.getId());
				sexParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				sexParams.setMargins(0, 0, 0, -5);
				sexIv.setLayoutParams(sexParams);
				addedAvatarCount++;
				addedAvatarsWidth = addedAvatarCount * avatarLayoutWidth;
				L.d("TTAG","addedAvatarsWidth::" + addedAvatarsWidth);
			}
		}
	}
	
	/**
	 * Rebuilds the strip from scratch with local counters, leaving the fields untouched, and
	 * measures against the decor view width. E.g. with 120 px avatars, slots are 140 and hold is
	 * 280; on 1080 px, counts 0 to 5 fit and at 6, 1080 - 840 = 240 < 280, so the more icon is
	 * added and the loop stops. An unmeasured decor view reports width 0, which gives the more
	 * icon at once.
	 */
	private void setJoinAvatar(final List<PartyParticipant> participants) {
		if (participants != null && participants.size() != 0) {

			avatarLayout.removeAllViews();

			int addedAvatarCount = 0; // 已经加好的头像数量
			int addedAvatarsWidth = 0; // 已经加好的头像布局所占的宽度
			int avatarLayoutWidth = AVATAR_WIDTH + PartyDetailActivity.AVATAR_MARGIN; // 头像布局宽度
			int holdWidth = avatarLayoutWidth * 2; // 保留宽度：保留两个头像的宽度
			int decorWidth = getWindow().getDecorView().getWidth();
			L.d("TTAG","DecorWidth::" + decorWidth);
			for (int i = 0; i < participants.size(); i++) {
				final PartyParticipant participant = participants.get(i);
				// Null entries are skipped without using up a slot.
				if (participant != null) {
					addedAvatarsWidth = addedAvatarCount * avatarLayoutWidth;
					L.d("TTAG","addedAvatarsWidth::" + addedAvatarsWidth);
					
					if (decorWidth - addedAvatarsWidth < holdWidth) { // 剩余的宽度小于held宽度，添加更多图标
						ImageView moreView = new ImageView(PartyDetailActivity.this);
						moreView.setImageResource(R.drawable.more);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AVATAR_WIDTH , AVATAR_HEIGHT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						moreView.setLayoutParams(params);
						
						moreView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The more icon opens the full participant list with the party id
								// and type.
								Intent intent = new Intent(PartyDetailActivity.this, PartyJoinDetailActivity.class);
								intent.putExtra("data", (Serializable) participants);
								intent.putExtra("partyId", partyId);
								intent.putExtra("partyType", partyType);
								startActivity(intent);
							}
						});
						avatarLayout.addView(moreView);
						break;
					} else { // 剩余的宽度大于held宽度，添加报名人头像
						CircleImageView avatarIv = new CircleImageView(PartyDetailActivity.this);
						avatarIv.setTag(participant);
						avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(AVATAR_WIDTH, AVATAR_HEIGHT);
						avatarParams.setMargins(addedAvatarCount * avatarLayoutWidth, 0, AVATAR_MARGIN, 0);
						// Ids start at 1 so the gender icon below can align to this avatar with
						// ALIGN_RIGHT.
						avatarIv.setId(addedAvatarCount + 1);
						avatarIv.setLayoutParams(avatarParams);
						
						String avatarUrl = participant.getParticipantAvatar();
						String sexString = participant.getParticipantGender();
						
						ImageLoader.getInstance().displayImage(avatarUrl, avatarIv,CheMaHeApp.getAvatarOption());
						
						avatarIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									// Tapping your own avatar does nothing; other avatars open
									// that user's profile.
									if (participant.getParticipantId() != myId) {
										Intent intent = new Intent(PartyDetailActivity.this, OthersInfoActivity.class);
										intent.putExtra("userid", participant.getParticipantId());
										startActivity(intent);
									}
							}
						});
						
						avatarLayout.addView(avatarIv);
						
						// 添加性别icon
						ImageView sexIv = new ImageView(PartyDetailActivity.this);
						avatarLayout.addView(sexIv);
						sexIv.setImageResource("M".equals(sexString) ? R.drawable.icon_man_small : R.drawable.icon_women_small);
						RelativeLayout.LayoutParams sexParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						sexParams.addRule(RelativeLayout.ALIGN_RIGHT, avatarIv.getId());
						sexParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						sexParams.setMargins(0, 0, 0, -5);
						sexIv.setLayoutParams(sexParams);
						addedAvatarCount++;
					}
				}
			}
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 刷新
		if (replys.size() != 0 || participants.size() != 0) {
			replys.clear();
			participants.clear();
			adapter.notifyDataSetChanged();
		}
		ILoadingLayout loadingLayoutProxy = scrollView.getLoadingLayoutProxy(false, true);
		loadingLayoutProxy.setPullLabel("向上拉动加载更多");
		loadingLayoutProxy.setRefreshingLabel("加载中");
		loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
		Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
		loadingLayoutProxy.setLoadingDrawable(drawable);
		baseId = 0;
		refreshComment(partyType);
		refreshJoin(partyType);
		refreshParty(partyType);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 加载更多
		if (replys != null && replys.size() != 0) {
			// The cursor becomes the id of the oldest loaded reply; with no replies there is
			// nothing to page after, so the refresh just ends.
			baseId = replys.get(replys.size() - 1).getId();
			refreshComment(partyType);
		} else {
			scrollView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
}
