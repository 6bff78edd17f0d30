package com.velvalia.hanzihero;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.Tools;
import com.velvalia.database.DBManager;
import com.velvalia.database.UserInfo;
import com.velvalia.othersdk.WechatMgr;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.RankingItem;
import com.velvalia.widget.TextSizeSelfAdaptButton;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import java.util.HashMap;
import java.util.List;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener,
		IWXAPIEventHandler {
	

	private List<RankingItem> remoteRankList;
	private boolean isNoMoreDataUpwardsFromHighScoreServer;
	private boolean isNoMoreDataDownwardsFromHighScoreServer;
	private boolean isLocalRankList;


	@Override
	public void onCancel() {
		WeiboMgr.instance().onCancel();
	}

	@Override
	public void onComplete(Bundle values) {
		WeiboMgr.instance().onComplete(values);

	}

	@Override
	public void onError(WeiboDialogError e) {
		// Both the dialog error and the SDK exception are reported to WeiboMgr the same way, by
		// message text only.
		WeiboMgr.instance().weiboDown(e.getMessage());
	}

	@Override
	public void onWeiboException(WeiboException e) {
		WeiboMgr.instance().weiboDown(e.getMessage());
	}

	@Override
	public void onReq(BaseReq req) {
		JTLog.i("HanziHeroActivity", "onRep");
	}

	@Override
	public void onResp(BaseResp resp) {
		JTLog.i("HanziHeroActivity", "onResp");
		switch (resp.errCode) {
		// Only ERR_OK sends the success message. Every other errCode, whatever its cause, sends
		// the same second message.
		case BaseResp.ErrCode.ERR_OK:
			this.loadingHandler.sendEmptyMessage(50003);
			break;
		default:
			this.loadingHandler.sendEmptyMessage(50004);
			break;
		}
	}
	
    /**
     * Keeps the latest intent and passes it on to WechatMgr
     */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This replaces the stored intent, so later getIntent calls see this intent rather than
		// the one that first started the activity.
		setIntent(intent);
		WechatMgr.instance().setHandleIntent(intent, this);
	}
	

	
	/*****************************. 排行榜界面 *********************************/
	
	private ViewFlipper vfMapPages;
	
	private ProgressBar pbLoadingRankList;
	private ListView lvRank;

	private Button btnRankTop;
	private Button btnRankMe;
	private MyImageButton btnRankShare;

	private TextSizeSelfAdaptButton btnRank;

	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserNameInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserLevelInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserPointsInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserCorrectRatioInRankView;
	private ImageView ivHeadInRankView;

	private FixedCharacterCountTextSizeSelfAdaptTextView tvName;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvLevel;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvPoints;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvCorrectRatio;
	private TextView tvStarCount;
	private int[] mapStarCount;
	
	
	private View layoutSkipPlot;
	private ImageView cbTextSkipPlot;
	private ImageView cbButtonSkipPlot;

	private ImageView ivLeftArrow;
	private ImageView ivRightArrow;
	private ImageView[] ivPageIndexBalls;

	private UserInfo userInfo;
	private boolean isSkipPlot;

	
	/** 从上次地图完成到当前地图完成，依次切换地图页面若显示的地图界面不相同，则会播放地图开场对话，这里记录上次已播放的对话所属地图 */
	private int lastSeenMapBeginDialogIndex;
	private int curMapPageIndex;
	private final int MAP_COUNT;

	/** 初始化排行榜界面 */
	private void initRankView(View view) {

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.id_btn_back:
					goBack();
					break;
				case R.id.id_btn_top:
					// The old rows are dropped before a new anchor is loaded, so the scroll paging
					// continues from the new list rather than mixing in the old one.
					clearRemoteRankList();
					getHighiestScoreList();
					break;
				case R.id.id_btn_me:
					clearRemoteRankList();
					getMyRankingScoreList();
					break;
				case R.id.id_btn_share:
					openShareView();
					break;
				default:
					break;
				}
			}
		};

		pbLoadingRankList = (ProgressBar) view.findViewById(R.id.id_pb_loading);
		lvRank = (ListView) view.findViewById(R.id.id_rank_list);

		btnBackInRankView = (MyImageButton) view.findViewById(R.id.id_btn_back);
		btnBackInRankView.setOnClickListener(onClickListener);
		btnRankTop = (Button) view.findViewById(R.id.id_btn_top);
		btnRankTop.setOnClickListener(onClickListener);
		btnRankMe = (Button) view.findViewById(R.id.id_btn_me);
		btnRankMe.setOnClickListener(onClickListener);
		btnRankShare = (MyImageButton) view.findViewById(R.id.id_btn_share);
		btnRankShare.setOnClickListener(onClickListener);

		tvUserNameInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_name);
		tvUserNameInRankView.setTextColor(Color.BLACK);
		tvUserNameInRankView.setCharacterCount(6);
		tvUserNameInRankView.setTextAlign(Align.CENTER);
		tvUserNameInRankView.setTextBold(true);
		tvUserLevelInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_level);
		tvUserLevelInRankView.setTextColor(Color.BLACK);
		tvUserLevelInRankView.setCharacterCount(3);
		tvUserLevelInRankView.setTextAlign(Align.RIGHT);
		tvUserLevelInRankView.setTextBold(true);
		tvUserPointsInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_points);
		tvUserPointsInRankView.setTextColor(Color.BLACK);
		tvUserPointsInRankView.setCharacterCount(3);
		tvUserPointsInRankView.setTextAlign(Align.RIGHT);
		tvUserPointsInRankView.setTextBold(true);
		tvUserCorrectRatioInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_correct_ratio);
		tvUserCorrectRatioInRankView.setTextColor(Color.BLACK);
		tvUserCorrectRatioInRankView.setCharacterCount(3);
		tvUserCorrectRatioInRankView.setTextAlign(Align.RIGHT);
		tvUserCorrectRatioInRankView.setTextBold(true);
		ivHeadInRankView = (ImageView) view.findViewById(R.id.id_iv_head);

		// 绑定监听器
		lvRank.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 只有在网络已经连接，天行SDK已经初始化，使用的是从服务器动态下载的排行榜(可下载的时候)时，此监听器才起作用
				if (Tools.isNetworkConnected(HanziHeroActivity.this) && isAlriLioSDKInited && !isLocalRankList && remoteRankList != null && totalItemCount != 0) {
					// 检查当前是否已经到达了最底部
					if (firstVisibleItem + visibleItemCount >= totalItemCount + 0) {
						// 只有当之前已经获取的数据还不是最后一批数据的时候才重新执行下载
						if (!isNoMoreDataDownwardsFromHighScoreServer) {
							// This assumes remoteRankList holds exactly the rows the list shows,
							// so the last visible row's ranking is the point to continue from. For
							// example, after rank 50 the next request starts at 51.
							int lastRanking = remoteRankList.get(totalItemCount - 1).getRanking();
							// 从服务器下载数据
							getHighScoreList(lastRanking + 1, 0, 49);
						}
					} else if (firstVisibleItem <= 0){
						// 只有第一条可见条目的排名大于1才能继续拉取更高的排名数据
						if (!isNoMoreDataUpwardsFromHighScoreServer) {
							// This branch is reached only with firstVisibleItem at 0, so this
							// reads the topmost row.
							int firstRanking = remoteRankList.get(firstVisibleItem).getRanking();
							// Rank 1 has nothing above it. For example, a top row of rank 51 asks
							// from 50, while a top row of rank 1 asks nothing.
							if ((firstRanking - 1) > 0) {
								// 尝试从服务器动态获取更高排行数据
								getHighScoreList(firstRanking - 1, 49, 0);
							}
						}
					}
				}
			}
		});
	}
	
	/***************************** 排行榜界面. *********************************/
	
	
	/*****************************. 发送邮件界面 *********************************/

	private EditText etSenderEmailAddress;
	private EditText etAge;
	private EditText etContactNumber;
	private EditText etAdvice;

	private MyButton buttonBackToMainMenuInSendEmailView;
	private Button buttonSendEmail;

	private TextView tvOnePronMultiCharModePoints;
	private TextView tvOnePronMultiCharModeCorrectRatio;
	private TextView tvScoreModePoints;

	private void initSendEmailView(View view) {
		buttonBackToMainMenuInSendEmailView = (MyButton) view.findViewById(R.id.button_back_to_menu);
		buttonBackToMainMenuInSendEmailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		buttonSendEmail = (Button) view.findViewById(R.id.button_send_email);
		buttonSendEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenShot();
			}
		});
		
		
		etSenderEmailAddress = (EditText) view.findViewById(R.id.id_et_sender_email_address);
		etAge = (EditText) view.findViewById(R.id.id_et_age);
		etContactNumber = (EditText) view.findViewById(R.id.id_et_contact_number);
		etAdvice = (EditText) view.findViewById(R.id.id_et_advice);
		
		tvOnePronMultiCharModePoints = (TextView) view.findViewById(R.id.id_tv_one_pron_multi_char_mode_points);
		tvOnePronMultiCharModeCorrectRatio = (TextView) view.findViewById(R.id.id_tv_one_pron_multi_char_mode_correct_ratio);
		tvScoreModePoints = (TextView) view.findViewById(R.id.id_tv_score_mode_points);
	}
	
	/***************************** 发送邮件界面 .*********************************/
	
	
	/*****************************. 一音多字模式的关卡选择界面 *********************************/
	private TextSizeSelfAdaptButton btnReturn;

	private MyImageButton btnBackInRankView;

	private TextSizeSelfAdaptButton btnHelp;

	private ImageView ivHead;

	private void initOnePronMultiCharModeStageSelectView(View view) {

		ivHead = (ImageView) view.findViewById(R.id.id_iv_head);
		tvName = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_name);
		tvName.setTextColor(getResources().getColor(R.color.user_info_text));
		tvName.setCharacterCount(7);
		tvName.setTextAlign(Align.LEFT);
		tvName.setTextBold(true);
		
		tvLevel = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_level);
		tvLevel.setTextColor(getResources().getColor(R.color.user_info_text));
		tvLevel.setCharacterCount(7);
		tvLevel.setTextAlign(Align.LEFT);
		tvLevel.setTextBold(true);
		tvPoints = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_points);
		tvPoints.setTextColor(getResources().getColor(R.color.user_info_text));
		tvPoints.setCharacterCount(7);
		tvPoints.setTextAlign(Align.LEFT);
		tvPoints.setTextBold(true);
		tvCorrectRatio = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_correct_ratio);
		tvCorrectRatio.setTextColor(getResources().getColor(R.color.user_info_text));
		tvCorrectRatio.setCharacterCount(7);
		tvCorrectRatio.setTextAlign(Align.LEFT);
		tvCorrectRatio.setTextBold(true);
		tvStarCount = (TextView) view.findViewById(R.id.id_tv_star_count);
		
		// The array index is 0-based, while the map numbers passed to DBManager are 1-based (i +
		// 1).
		mapStarCount = new int[MAP_COUNT];
		for (int i = 0; i < MAP_COUNT; i++) {
			mapStarCount[i] = DBManager.instance().queryMapStarCount(i + 1);
		}
		
		layoutSkipPlot = view.findViewById(R.id.id_layout_skip_plot);
		cbButtonSkipPlot = (ImageView) view.findViewById(R.id.id_iv_check_box_button);
		cbTextSkipPlot = (ImageView) view.findViewById(R.id.id_iv_check_box_text);
		layoutSkipPlot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cbTextSkipPlot.performClick();//触发cbTextSkipPlot的点击事件
				// The flag and the checkbox image are flipped together, so the image always shows
				// the current isSkipPlot value.
				isSkipPlot = !isSkipPlot;
				cbButtonSkipPlot.setImageResource((isSkipPlot)?R.drawable.checkbox_checked:R.drawable.checkbox_normal);
			}
		});


		OnClickListener onePronMultiCharModeStageSelectViewClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.id_btn_return:
					goBack();
					break;
				case R.id.id_btn_help:
					goToHelpView();
					break;
				case R.id.id_btn_rank:
					goToRankView();
					break;
				case R.id.id_iv_left_arrow:
					showPreviousPage();
					break;
				case R.id.id_iv_right_arrow:
					showNextPage();
				default:
					break;
				}
			}
		};

		int strokeColor = getResources().getColor(R.color.stage_select_btn_text);
		btnReturn = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_return);
		btnReturn.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnReturn.setText("返回");
		btnReturn.setTextColor(strokeColor);
		btnReturn.setTextBold(true);
		
		btnHelp = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_help);
		btnHelp.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnHelp.setText("帮助");
		btnHelp.setTextColor(strokeColor);
		btnHelp.setTextBold(true);
		
		btnRank = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_rank);
		btnRank.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnRank.setText("榜单");
		btnRank.setTextBold(true);
		btnRank.setTextColor(strokeColor);
		
		ivLeftArrow = (ImageView) view.findViewById(R.id.id_iv_left_arrow);
		ivLeftArrow.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		ivRightArrow = (ImageView) view.findViewById(R.id.id_iv_right_arrow);
		ivRightArrow.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);

		enemyHeads = new HashMap<String, Bitmap>();

		tvMeTalk = (TextView) view.findViewById(R.id.id_tv_me_talk);
		tvEnemyTalk = (TextView) view.findViewById(R.id.id_tv_enemy_talk);
		enemyView = view.findViewById(R.id.id_layout_dialog);
		ivEnemyHead = (ImageView) view.findViewById(R.id.id_iv_enemy_head);
		enemyView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the whole gesture, so the ACTION_UP that follows
				// ACTION_DOWN reaches this listener. Each release advances the dialog by exactly
				// one step.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					proceedDialogStep();
				}
				return true;
			}
		});
	}

	private TextView tvMeTalk;
	private TextView tvEnemyTalk;
	private View enemyView;
	private ImageView ivEnemyHead;
	
	private HashMap<String, Bitmap> enemyHeads;

	private void refreshMapData() {

		// mapStarCount is filled in initOnePronMultiCharModeStageSelectView, so that method must
		// run before any page change.
		tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));

		final int pre = curMapPageIndex - 1;// 由于第一张地图没有前一张地图，所以有pre<0的特殊情况
		if (pre >= 0) {
			// Each map holds 20 stages, so progress equal to curMapPageIndex * 20 means the player
			// stands on this map's first stage. For example, page 2 starts at progress 40. This
			// map opens only when the previous map has at least 40 stars.
			if (userInfo.userProgress == (curMapPageIndex) * 20) {// 在当前关卡为当前地图第一关的时候，检查前一张地图是否获得足够数量的星星
				if (mapStarCount[pre] >= 40) {// 前一张地图获得够数量的星星
					// The opening dialog of a map plays once. lastSeenMapBeginDialogIndex only
					// grows, so paging back and forth does not replay it.
					if (lastSeenMapBeginDialogIndex < curMapPageIndex) {
						showMapBeginDialog(curMapPageIndex);
						lastSeenMapBeginDialogIndex = curMapPageIndex;
					}
					cancelToast();
				} else {// 前一张地图获得的星星个数不够
					showLongToast("地图未解锁，尚未在上一张地图中获得40颗星及以上");
				}
			} else if (userInfo.userProgress < (curMapPageIndex) * 20) {
				if (mapStarCount[pre] >= 40) {// 前一张地图获得够数量的星星，但还没通过所有的关卡
					showLongToast("地图未解锁，尚未在上一张地图中通过全部关卡");
				} else {// 前一张地图获得的星星个数不够，且还没通过所有的关卡
					showLongToast("地图未解锁，需要在上一张地图中通过全部关卡并且获得40颗星以上");
				}
			} else {// 在当前地图中已经解锁的关卡
				cancelToast();
			}
		} else {// 在第一张地图中的时候
			if (lastSeenMapBeginDialogIndex < curMapPageIndex) {
				showMapBeginDialog(curMapPageIndex);
				lastSeenMapBeginDialogIndex = curMapPageIndex;
			}
			cancelToast();
		}
	}

	private void showNextPage() {

		// The animations are set before showNext so the slide direction matches the arrow pressed.
		vfMapPages.setInAnimation(this, R.anim.slide_in_right_anim);
		vfMapPages.setOutAnimation(this, R.anim.slide_out_left_anim);

		int pageCount = vfMapPages.getChildCount();
		// The index never moves past the last child, so ivPageIndexBalls and mapStarCount stay in
		// range.
		if (curMapPageIndex < pageCount - 1) {

			// The old ball is cleared before the index changes and the new ball is lit after, so
			// exactly one ball shows as selected.
			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_unselected);
			curMapPageIndex++;
			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_selected);
			vfMapPages.showNext();
			refreshMapData();
		}

		// The right arrow is hidden on the last page. Any forward move leaves a page behind, so
		// the left arrow is shown.
		if (curMapPageIndex == pageCount - 1) {
			ivRightArrow.setVisibility(View.GONE);
		}
		ivLeftArrow.setVisibility(View.VISIBLE);
	}

	private void showPreviousPage() {

		vfMapPages.setInAnimation(this, R.anim.slide_in_left_anim);
		vfMapPages.setOutAnimation(this, R.anim.slide_out_right_anim);

		// Page 0 is the lower bound. At page 0 only the arrow visibility is updated.
		if (curMapPageIndex > 0) {

			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_unselected);
			curMapPageIndex--;
			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_selected);

			vfMapPages.showPrevious();
			refreshMapData();
		}

		// The left arrow is hidden on the first page. Any backward move leaves a page ahead, so
		// the right arrow is shown.
		if (curMapPageIndex == 0) {
			ivLeftArrow.setVisibility(View.GONE);
		}
		ivRightArrow.setVisibility(View.VISIBLE);
	}

	private int[][] stageNodeXCoordinates;
	private int[][] stageNodeYCoordinates;
	

	private void initStageNodesCoordinates() {
		// Twenty node slots per map, matching the 20 stages per map that refreshMapData assumes.
		stageNodeXCoordinates = new int[MAP_COUNT][20];
		stageNodeYCoordinates = new int[MAP_COUNT][20];
		
		loadStageNodeCoordinates();
	}

	public Handler loadingHandler;
	private boolean isAlriLioSDKInited;
}
