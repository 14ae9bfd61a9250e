/*
 * Shows one quiz question in a two-player match and colors the answers both players pick. initData
 * reads the question and its index from the arguments. initQuestion fills either a text-only
 * layout of options or an image layout whose options sit in nested rows. initAnswerView tags each
 * option with its index, so a click maps straight to an answer number. A local click goes through
 * updateMyAnswerView and is reported to the host activity, and the opponent's pick arrives through
 * updateRivalAnswerView. updateRightAnswerView then marks the correct option and fades the rest
 * after a one-second delay, and each of these three steps runs at most once per fragment, guarded
 * by its own flag.
 */
package com.belvora.chemoo.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.vo.GameMessageInfo;
import com.belvora.chemoo.vo.GameQuestionInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FightingQuestionFragment extends BaseFragment {
	/**
	 * The same index addresses both option lists. So lockAnswerView and toggleView need the image
	 * list to be at least as long as the text list.
	 */
	private List<TextView> answerViewsOne;
	private List<TextView> answerViewsTwo;
	private OnAnswerSelectListener answerSelectListener;
	private OnAnswerViewAnimationEndListener answerViewAnimationEndListener;
	private TextView questionTv;
	private ImageView questionImage;
	private LinearLayout answerOneLayout;
	private TextView answerOneA;
	private TextView answerOneB;
	private TextView answerOneC;
	private TextView answerOneD;

	private LinearLayout answerTwoLayout;
	private TextView answerTwoA;
	private TextView answerTwoB;
	private TextView answerTwoC;
	private TextView answerTwoD;

	private GameQuestionInfo currentQuestionInfo;
	private int questionNum;
	/**
	 * This is the correct option's index as the question gives it. updateRightAnswerViewDelay may
	 * replace it with a random index when it is out of range.
	 */
	private int result;
	private int layerType;
	private boolean isViewLocked;
	private boolean hasShowResult;
	private boolean isMeSelected;
	private boolean isRivalSelected;

	private final int MESSAGE_CODE_ANSWER_SELECTED = 110;

	private static final int MSG_WHAT_SELECTED_ME = 272;
	private static final int MSG_WHAT_SELECTED_RIVAL = 273;
	private static final int MSG_WHAT_UPDATE_RIGHT_ANSWER = 513;
	/**
	 * 4 lies outside the tags 0 to 3 of options A to D, so a pick not yet made never equals a real
	 * one when the two picks are compared.
	 */
	private int myChoice = 4;
	private int rivalChoice = 4;
	private long TIME_WAIT = 1000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host gets answer and animation callbacks only if it implements the matching
		// interface.
		if (activity instanceof OnAnswerSelectListener) {
			answerSelectListener = (OnAnswerSelectListener) activity;
		}
		if (activity instanceof OnAnswerViewAnimationEndListener) {
			answerViewAnimationEndListener = (OnAnswerViewAnimationEndListener) activity;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_fighting_question;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		questionTv = (TextView) findView(R.id.question_tv);

		questionImage = (ImageView) findView(R.id.question_image);

		answerOneLayout = (LinearLayout) findView(R.id.question_answer_one);
		answerOneA = (TextView) findView(R.id.question_answer_one_a);
		answerOneB = (TextView) findView(R.id.question_answer_one_b);
		answerOneC = (TextView) findView(R.id.question_answer_one_c);
		answerOneD = (TextView) findView(R.id.question_answer_one_d);
		answerViewsOne = new ArrayList<TextView>();

		answerTwoLayout = (LinearLayout) findView(R.id.question_answer_two);
		answerTwoA = (TextView) findView(R.id.question_answer_two_a);
		answerTwoB = (TextView) findView(R.id.question_answer_two_b);
		answerTwoC = (TextView) findView(R.id.question_answer_two_c);
		answerTwoD = (TextView) findView(R.id.question_answer_two_d);
		answerViewsTwo = new ArrayList<TextView>();

	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		currentQuestionInfo = (GameQuestionInfo) arguments.getSerializable("data");
		if (currentQuestionInfo != null) {
			questionNum = arguments.getInt("key_item_index", 0);
			result = currentQuestionInfo.getResult();
			initQuestion();
		}
	}

	public void initQuestion() {
		// questionNum is zero-based, so index 0 shows as "1. " followed by the topic.
		questionTv.setText((questionNum + 1) + ". " + currentQuestionInfo.getTopic());
		String imageUrl = currentQuestionInfo.getTopicUrl();

		// This is true when the question has no image URL, and that case uses the text-only
		// layout. Otherwise the image layout is shown and the picture is loaded.
		boolean hasImg = TextUtils.isEmpty(imageUrl);
		if (hasImg) {
			answerOneLayout.setVisibility(View.VISIBLE);
			answerTwoLayout.setVisibility(View.GONE);
			questionImage.setVisibility(View.GONE);

			answerOneA.setText(currentQuestionInfo.getOption1());
			answerOneB.setText(currentQuestionInfo.getOption2());
			answerOneC.setText(currentQuestionInfo.getOption3());
			answerOneD.setText(currentQuestionInfo.getOption4());
		} else {
			answerOneLayout.setVisibility(View.GONE);
			answerTwoLayout.setVisibility(View.VISIBLE);
			questionImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(currentQuestionInfo.getTopicUrl(), questionImage, CheMaHeApp.getPhotoOption());

			answerTwoA.setText(currentQuestionInfo.getOption1());
			answerTwoB.setText(currentQuestionInfo.getOption2());
			answerTwoC.setText(currentQuestionInfo.getOption3());
			answerTwoD.setText(currentQuestionInfo.getOption4());
		}
	}

	@Override
	protected void setListener() {
		initAnswerView();
	}

	private void initAnswerView() {
		int childcount = answerOneLayout.getChildCount();
		for (int i = 0; i < childcount; i++) {
			TextView temp = (TextView) answerOneLayout.getChildAt(i);
			temp.setTag(i);
			temp.setOnClickListener(this);
			answerViewsOne.add(temp);
		}

		childcount = answerTwoLayout.getChildCount();
		// Image-layout options sit inside row groups, so they are flattened row by row and then
		// tagged. Two rows of two, for example, would give tags 0 and 1 across the first row and 2
		// and 3 across the second.
		for (int i = 0; i < childcount; i++) {
			ViewGroup childGroup = (ViewGroup) answerTwoLayout.getChildAt(i);
			for (int j = 0; j < childGroup.getChildCount(); j++) {
				TextView temp = (TextView) childGroup.getChildAt(j);
				answerViewsTwo.add(temp);
			}
		}

		for (int i = 0; i < answerViewsTwo.size(); i++) {
			TextView temp = answerViewsTwo.get(i);
			temp.setTag(i);
			temp.setOnClickListener(this);
		}
	}

	@Override
	protected void onViewClick(View v) {
		// A missing or non-Integer tag makes the cast throw. The exception is printed and the
		// click falls back to option 0.
		int choice = 0;
		try {
			choice = (Integer) v.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The options lock before the choice is applied. A tag outside the option range locks the
		// views without recording an answer.
		lockAnswerView();
		for (int i = 0; i < answerViewsOne.size(); i++) {
			if (choice == i) {
				updateMyAnswerView(choice);
				break;
			}
		}
	}

	public void lockAnswerView() {
		if (!isViewLocked) {
			for (int i = 0; i < answerViewsOne.size(); i++) {
				answerViewsOne.get(i).setClickable(false);
				answerViewsTwo.get(i).setClickable(false);
			}
			isViewLocked = true;
		}
	}

	public void toggleView(boolean isClickable) {
		for (int i = 0; i < answerViewsOne.size(); i++) {
			answerViewsOne.get(i).setClickable(isClickable);
			answerViewsTwo.get(i).setClickable(isClickable);
		}
	}

	private void updateMyAnswerView(int option) {
		// isMeSelected is set before the listener check. So without a listener, the one allowed
		// selection is used up with no color change and no report.
		if (getActivity() != null && !isMeSelected) {
			isMeSelected = true;
			if (answerSelectListener != null) {
				myChoice = option;
				boolean isRight = myChoice == currentQuestionInfo.getResult() ? true : false;
				if (TextUtils.isEmpty(currentQuestionInfo.getTopicUrl())) {
					TextView tv = answerViewsOne.get(myChoice);
					tv.setTextColor(getResources().getColor(android.R.color.white));
					// If the opponent already picked this option, the shared "all" background is
					// used; otherwise the "me" one is. Right or wrong comes from comparing the
					// pick with the question's result.
					if (rivalChoice == myChoice) {
						if (isRight) {
							tv.setBackgroundResource(R.drawable.game_answer_one_right_all);
						} else {
							tv.setBackgroundResource(R.drawable.game_answer_one_wrong_all);
						}
					} else {
						if (isRight) {
							tv.setBackgroundResource(R.drawable.game_answer_one_right_me);
						} else {
							tv.setBackgroundResource(R.drawable.game_answer_one_wrong_me);
						}
					}
				} else {
					TextView tv = answerViewsTwo.get(myChoice);
					tv.setTextColor(getResources().getColor(android.R.color.white));
					if (rivalChoice == myChoice) {
						if (isRight) {
							tv.setBackgroundResource(R.drawable.game_answer_two_right_all);
						} else {
							tv.setBackgroundResource(R.drawable.game_answer_two_wrong_all);
						}
					} else {
						if (isRight) {
							tv.setBackgroundResource(R.drawable.game_answer_two_right_me);
						} else {
							tv.setBackgroundResource(R.drawable.game_answer_two_wrong_me);
						}
					}
				}

				answerSelectListener.onAnswerSelect(currentQuestionInfo, questionNum, myChoice, isRight);
			}
		}
	}

	public void updateRivalAnswerView(GameMessageInfo message, GameQuestionInfo gameQuestionInfo) {
		// The flag is set before the question check, so a message for another question still uses
		// up this fragment's single opponent update.
		if (getActivity() != null && !isRivalSelected) {
			isRivalSelected = true;
			if (this.currentQuestionInfo.equals(gameQuestionInfo)) {
				rivalChoice = message.getOption();
				if (rivalChoice >= 0 && rivalChoice < answerViewsOne.size()) {
					boolean isRight = message.isRight();
					// Correctness is worked out again from the question's own result, which
					// replaces the flag carried in the message.
					isRight = rivalChoice == gameQuestionInfo.getResult() ? true : false;
					L.d("TTAG", "updateRivalAnswerView::::rivalChoice::" + rivalChoice + "::isRight::" + isRight);
					if (TextUtils.isEmpty(currentQuestionInfo.getTopicUrl())) {
						TextView tv = answerViewsOne.get(rivalChoice);
						tv.setTextColor(getResources().getColor(android.R.color.white));
						if (rivalChoice == myChoice) {
							if (isRight) {
								tv.setBackgroundResource(R.drawable.game_answer_one_right_all);
							} else {
								tv.setBackgroundResource(R.drawable.game_answer_one_wrong_all);
							}
						} else {
							if (isRight) {
								tv.setBackgroundResource(R.drawable.game_answer_one_right_rival);
							} else {
								tv.setBackgroundResource(R.drawable.game_answer_one_wrong_rival);
							}
						}
					} else {
						TextView tv = answerViewsTwo.get(rivalChoice);
						tv.setTextColor(getResources().getColor(android.R.color.white));
						if (rivalChoice == myChoice) {
							if (isRight) {
								tv.setBackgroundResource(R.drawable.game_answer_two_right_all);
							} else {
								tv.setBackgroundResource(R.drawable.game_answer_two_wrong_all);
							}
						} else {
							if (isRight) {
								tv.setBackgroundResource(R.drawable.game_answer_two_right_rival);
							} else {
								tv.setBackgroundResource(R.drawable.game_answer_two_wrong_rival);
							}
						}
					}
				}
			}
		}
	}

	public void updateRightAnswerView() {
		// This only schedules the reveal. The handler runs it after TIME_WAIT, and by then the
		// fragment may be detached, which the reveal checks.
		handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_RIGHT_ANSWER, TIME_WAIT);
	}

	private void updateRightAnswerViewDelay() {
		L.d("TTAG","updateRightAnswerView::myChoice::"+ myChoice +"::rivalChoice::"+rivalChoice+"::hasShowResult::"+hasShowResult);
		if (getActivity() != null && !hasShowResult) {
			// The correct option is painted green only when neither player chose it, since a
			// player's pick on it already shows as right.
			boolean setRight = myChoice != result && rivalChoice != result;
			if (setRight) {
				// An out-of-range result is replaced by a random option index, so the reveal and
				// fade still keep exactly one option.
				if (result < 0 || result >= answerViewsOne.size()) {
					Random rand = new Random();
					result = rand.nextInt(answerViewsOne.size());
				}
				if (TextUtils.isEmpty(currentQuestionInfo.getTopicUrl())) {
					TextView tv = answerViewsOne.get(result);
					tv.setTextColor(getResources().getColor(android.R.color.white));
					tv.setBackgroundResource(R.drawable.rounded_rect_green_solid);
				} else {
					TextView tv = answerViewsTwo.get(result);
					tv.setTextColor(getResources().getColor(android.R.color.white));
					tv.setBackgroundResource(R.drawable.rounded_rect_green_solid);
				}
			}
			// The other options fade from full to no opacity over 500 ms after a 500 ms wait, and
			// fillAfter keeps them hidden. For example, with result 2, me on 0 and no opponent
			// pick, option 2 turns green while options 0, 1 and 3 fade.
			AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
			am.setDuration(500);
			am.setStartOffset(500);
			am.setFillAfter(true);

			if (TextUtils.isEmpty(currentQuestionInfo.getTopicUrl())) {
				for (int i = 0; i < answerViewsOne.size(); i++) {
					if (i != result) {
						answerViewsOne.get(i).startAnimation(am);
					}
				}
			} else {
				for (int i = 0; i < answerViewsTwo.size(); i++) {
					if (i != result) {
						answerViewsTwo.get(i).startAnimation(am);
					}
				}
			}
			hasShowResult = true;
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// When the superclass gives no transition animation, one is loaded from the nextAnim
		// resource, if there is one.
		Animation am = super.onCreateAnimation(transit, enter, nextAnim);
		if (am == null && nextAnim != 0) {
			am = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		layerType = getView().getLayerType();

		if (am != null) {
			// The view is put on a hardware layer whenever an animation will run.
			if (layerType != View.LAYER_TYPE_HARDWARE) {
				layerType = View.LAYER_TYPE_HARDWARE;
				getView().setLayerType(layerType, null);
			}

			// Answers are not clickable while the transition runs. They become clickable again at
			// its end, when the host is told. isMeSelected, not clickability, is what stops a
			// second local answer from counting.
			am.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					toggleView(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toggleView(true);
					if (answerViewAnimationEndListener != null) {
						answerViewAnimationEndListener.onAnswerViewAnimationEnd();
					}
				}
			});
		}
		return am;
	}

	public interface OnAnswerViewAnimationEndListener {
		public void onAnswerViewAnimationEnd();
	}

	public interface OnAnswerSelectListener {
		public void onAnswerSelect(GameQuestionInfo questionInfo, int questionNum, int selectedAnswer, boolean isRight);
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, and it only acts
	 * on the reveal message. Returning false lets the Handler fall through to its own empty
	 * handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_UPDATE_RIGHT_ANSWER:
					updateRightAnswerViewDelay();
					break;
				default:
					break;
			}
			return false;
		}
	});
}
