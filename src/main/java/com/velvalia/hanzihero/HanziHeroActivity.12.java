package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.database.SAXHelper;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.dialog.DialogsSAXHandler;
import com.velvalia.dialog.MapDialog;
import com.velvalia.dialog.MyDialog;
import com.velvalia.dialog.StageDialog;
import com.velvalia.widget.MapPageView;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.RankingItem;
import com.velvalia.widget.ScoreModeMapView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroActivity extends StatActivity implements
		WeiboAuthListener, IWXAPIEventHandler {
	private final int MAP_COUNT;
	// 各地图背景图片资源ID
	private final int[] MAP_DRAWABLE_ID;
	private int[][] stageNodeXCoordinates, stageNodeYCoordinates;

	// 当前用户信息
	private UserInfo userInfo;
	// 用户等级名称和得分
	private ArrayList<String> userLevelName;
	private ArrayList<Integer> userLevelPoints;
	private List<RankingItem> localRankList;
	// 是否是第一次运行，积分模式是否已解锁
	private boolean isFirstTimeRun, isScoreModeUnlocked;
	// 总得分
	private int totalPointsOfOnePronMultiCharMode;

	private ArrayList<StageNode> stageNodes;
	// 字级模式的各关卡对话
	private ArrayList<StageDialog> stageDialogs;
	// 各地图开始、结束对话
	private ArrayList<MapDialog> mapBeginDialogs, mapEndDialogs;
	private int lastSeenStageDialogIndex, lastSeenMapBeginDialogIndex,
			lastSeenMapEndDialogIndex, lastUnlockMapIndex;
	// 是否跳过剧情，是否显示本地排行榜提示
	private boolean isSkipPlot, isLocalRankListTipShow;
	private Timer stageTimer;
	// 关卡倒计时定时器
	private StageTimeCountdownTask stageTimeCountdownTask;
	private boolean isCountdownTimerRunning;

	private HashMap<String, Bitmap> enemyHeads;

	private View onePronMultiCharModeStageSelectView;
	// 地图页
	private ViewFlipper vfMapPages;
	private MapPageView[] viewMapPages;
	private int curMapPageIndex;
	private ImageView[] ivPageIndexBalls;
	private OnePronMultiCharModeMapView onePronMultiCharModeMapView;
	private ScoreModeMapView scoreModeMapView;

	private StageNode currentOnePronMultiCharModeStage;
	// 开拓模式地图浮层对话框
	private MyDialog currentOnePronMultiCharModeDialog;
	// 当前闯关积分，进入次数
	private int curStagePoints,enterTimes;
	// 当前闯关剩余时间，购买时间次数，购买答案次数，购买恢复全部关卡时间次数
	private int curStageRemainingTime, curStageBuyAddTimeTimes,
			curStageBuyAnswerTimes, curStageBuyRecoverAllStageTimeTimes;
	// 是否正在充值
	private boolean isDoingCharge;
	// 是否正在分享
	private boolean isDoingSharing;

	// 关卡分数和剩余时间UI
	private TextView stageScore, tvRemainingTime, tvBonusTime;
	private ImageView ivClock;
	private ImageView[] ivStars;
	// 开始游戏和继续游戏时设定
	private boolean isGamePaused;

	private View enemyView;

	private ImageView ivEnemyHead;

	private int dialogStep;

	// 提示对话框
	private AlertDialog mTipDialog;

	private String[] logoPath;

	private Handler handler;

	private class StageTimeCountdownTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. Time stops while paused, but message 23 is still posted
			// every tick. When time reaches 0 the task cancels its own timer.
			if (curStageRemainingTime > 0) {
				if (!isGamePaused) {
					curStageRemainingTime--;
				}
				viewChangingHandler
						.sendEmptyMessage(23);
			} else {
				cancelStageTimer();
			}
		}
	}

	private boolean isOnePronMultiCharModeQuestionsImportedIntoDatabase() {
		// This activity's private preferences file, the same one initUserInfo and saveUserInfo
		// use.
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				"IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE",
				false);
	}

	/**
	 * 开拓模式显示关卡地图
	 */

	private void initOnePronMultiCharModeStageMapPages() {
		if (stageNodes == null) {
			stageNodes = DBManager.instance().queryStageNodes();
		}
		// 设置将要闯的关卡为选中的关卡
		if (userInfo.userProgress != Integer.MAX_VALUE) {
			// Ids are 1-based, so list index userProgress is stage id userProgress + 1, the next
			// stage to play.
			stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
		}
		MapPageView.OnStageSelectedListener onStageSelectedListener = new MapPageView.OnStageSelectedListener() {
			@Override
			public void onSelected(StageNode stageNode) {
				// Integer.MAX_VALUE in userProgress means every stage is open. Otherwise a stage
				// is locked when its 1-based id is more than one past the progress, so progress 5
				// allows ids up to 6.
				if (userInfo.userProgress != Integer.MAX_VALUE
						&& stageNode.get_id() > userInfo.userProgress + 1) {
					showShortToast("关卡未解锁");
				} else {
					currentOnePronMultiCharModeStage = stageNode;
					final int curStageDialogIndex = currentOnePronMultiCharModeStage
							.get_id() - 1;
					// With plot skipping on, a stage's dialog is shown only the first time that
					// stage is reached past the furthest dialog already seen. Otherwise the dialog
					// always shows and only the furthest index is recorded.
					if (isSkipPlot) {
						if (lastSeenStageDialogIndex < curStageDialogIndex) {
							showStageDialog(curStageDialogIndex);
							lastSeenStageDialogIndex = curStageDialogIndex;
						} else {
							goToOnePronMultiCharModeStage();
						}
					} else {
						if (lastSeenStageDialogIndex < curStageDialogIndex) {
							lastSeenStageDialogIndex = curStageDialogIndex;
						}
						showStageDialog(curStageDialogIndex);
					}
				}
			}
		};
		vfMapPages = (ViewFlipper) onePronMultiCharModeStageSelectView
				.findViewById(R.id.id_vf_maps);
		viewMapPages = new MapPageView[MAP_COUNT];
		// 每张地图20个关卡
		int _id = 0;
		// Each page takes a 20-stage window of stageNodes; the update runs after index++, so page
		// 2 covers stages 40 to 59. stageNodes needs at least MAP_COUNT * 20 entries, or subList
		// throws.
		for (int index = 0; index < MAP_COUNT; index++, _id = index
				* 20) {
			List<StageNode> stageNodesInMapPage = stageNodes.subList(_id,
					_id + 20);
			viewMapPages[index] = new MapPageView(this,
					MAP_DRAWABLE_ID[index], stageNodeXCoordinates[index],
					stageNodeYCoordinates[index], stageNodesInMapPage);
			viewMapPages[index].setOnStageSelectedListener(onStageSelectedListener);
			vfMapPages.addView(viewMapPages[index]);
		}
		// 初始化手势识别
		final GestureDetector gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A rightward fling (positive velocity) goes to the previous page.
						if (velocityX > 0) {
							showPreviousPage();
						} else if (velocityX < 0) {
							showNextPage();
						}
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Taps go to the visible page so its stage nodes can be selected.
						return viewMapPages[curMapPageIndex].onTouchEvent(e);
					}
				});
		vfMapPages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					gestureDetector.onTouchEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every touch is consumed so the flipper gets the whole gesture. Errors from the
				// detector are swallowed.
				return true;
			}
		});
		curMapPageIndex = 0;
		LinearLayout pageIndex = (LinearLayout) onePronMultiCharModeStageSelectView
				.findViewById(R.id.id_layout_viewPageIndex);
		final int COUNT = vfMapPages.getChildCount();
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float DENSITY = dm.density;
		final int BALL_SIZE = (int) DENSITY * 15;
		final int BALL_GAP = (int) DENSITY * 5;
		ivPageIndexBalls = new ImageView[COUNT];
		for (int n = 0; n < COUNT; n++) {
			ivPageIndexBalls[n] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					BALL_SIZE, BALL_SIZE);
			lp.setMargins(BALL_GAP, 0, BALL_GAP, 0);
			ivPageIndexBalls[n].setLayoutParams(lp);
			if (n == 0) {
				ivPageIndexBalls[n]
						.setBackgroundResource(R.drawable.ic_page_selected);
			} else {
				ivPageIndexBalls[n]
						.setBackgroundResource(R.drawable.ic_page_unselected);
			}
			pageIndex.addView(ivPageIndexBalls[n]);
		}
	}

	private void resetStage() {
		TxPopupWindowManager.instance().clearAllWindow();
		isDoingSharing = false;
		// isDoingCharge is cleared only when the tip dialog was actually showing.
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
			isDoingCharge = false;
		}

		// 更新关卡状态为进行关卡
		isGamePaused = false;
		// 清空关卡积分，设置[剩余时间]，购买时间次数归零，购买答案次数归零，购买恢复全部关卡时间次数归零
		curStagePoints = 0;
		stageScore.setText(String.valueOf(curStagePoints));

		curStageRemainingTime = 150;
		tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
		tvBonusTime.setVisibility(View.INVISIBLE);
		tvBonusTime.clearAnimation();
		ivClock.setImageResource(R.drawable.alarm_clock);
		curStageBuyAddTimeTimes = 0;
		curStageBuyAnswerTimes = 0;
		curStageBuyRecoverAllStageTimeTimes = 0;
		for (ImageView ivStar : ivStars) {
			ivStar.setImageResource(R.drawable.star_big_dark);
		}
		scoreModeMapView.setVisibility(View.GONE);
		onePronMultiCharModeMapView.setVisibility(View.VISIBLE);
		// The stage object is reset after the UI, so that currentOnePronMultiCharModeStage is
		// already set by selection.
		currentOnePronMultiCharModeStage.reset();
	}

	/**
	 * 关闭定时器，隐藏关卡界面，保存关卡记录
	 */
	private void endStage() {
		TxPopupWindowManager.instance().clearAllWindow();
		// The timer stops before the view resets, so no tick updates a view that has been cleared.
		// The record is saved last.
		cancelStageTimer();
		resetPlayView();
		// 当前关卡结束，如果当前闯关出现过得字数多于该关卡创建的历史记录的话，则替换该记录
		currentOnePronMultiCharModeStage
				.saveWrittenCharactersCountRecordIfNecessary();
	}

	/**
	 * 设置并启动关卡定时器
	 * */
	private void startStageTimer() {
		// The flag keeps a second Timer from being scheduled. The first tick comes after 1000 ms,
		// then one every 1000 ms, so 150 ticks make 150 seconds.
		if (!isCountdownTimerRunning) {
			isCountdownTimerRunning = true;
			stageTimer = new Timer();
			stageTimeCountdownTask = new StageTimeCountdownTask();
			stageTimer.schedule(stageTimeCountdownTask, 1000, 1000);
			isGamePaused = false;
		}
	}

	/**
	 * 取消关卡定时器
	 */
	private void cancelStageTimer() {
		// A cancelled java.util.Timer cannot be scheduled again. The references are dropped so
		// startStageTimer builds a new one.
		if (isCountdownTimerRunning) {
			isCountdownTimerRunning = false;
			stageTimer.cancel();
			stageTimer.purge();
			stageTimer = null;
			stageTimeCountdownTask = null;
		}
	}

	/**
	 * 读取记录关卡小方块坐标的文件
	 */
	private void loadStageNodeCoordinates() {
		try {
			InputStream in = getResources().getAssets().open(
					"stage_node_coordinates.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			int indexMap = 0, indexStage = 0;
			while (temp != null) {
				// Lines starting with '#' and blank lines are skipped, and so are lines without
				// exactly two fields. A non-numeric field throws NumberFormatException, which is
				// not caught here.
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] coordinates = temp.split(",");
					if (coordinates.length == 2) {
						stageNodeXCoordinates[indexMap][indexStage] = Integer
								.parseInt(coordinates[0]);
						stageNodeYCoordinates[indexMap][indexStage] = Integer
								.parseInt(coordinates[1]);
						indexStage++;
						// Every 20 coordinate pairs fill one map. Lines after MAP_COUNT maps are
						// ignored.
						if (indexStage >= 20) {
							indexStage = 0;
							indexMap++;
							if (indexMap >= MAP_COUNT) {
								break;
							}
						}
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取用户等级名称和分数
	 */
	private void loadUserLevels() {
		try {
			InputStream in = getResources().getAssets().open(
					"user_levels.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			userLevelName = new ArrayList<String>();
			userLevelPoints = new ArrayList<Integer>();
			while (temp != null) {
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] userLevelInfo = temp.split(",");
					// Each line is "name,points". The order of the lines sets the order of the
					// levels used by getUserLevelIndex.
					if (userLevelInfo.length == 2) {
						userLevelName.add(userLevelInfo[0]);
						userLevelPoints.add(Integer.parseInt(userLevelInfo[1]));
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取位于assets下的local_rank.txt获取本地排行榜信息
	 */
	private void loadLocalRank() {
		try {
			InputStream in = getResources().getAssets().open(
					"local_rank.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			localRankList = new ArrayList<RankingItem>();
			while (temp != null) {
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] localRankInfo = temp.split(",");
					// Fields are ranking, name, score and success rate; the percent sign is
					// stripped from the success rate. Lines with any other field count are
					// skipped.
					if (localRankInfo.length == 4) {
						RankingItem rankItem = new RankingItem();
						rankItem.setRanking(Integer.parseInt(localRankInfo[0]));
						rankItem.setGameUserName(localRankInfo[1]);
						rankItem.setScore(Integer.parseInt(localRankInfo[2]));
						rankItem.setSuccessRate(Tools
								.losePercentageSign(localRankInfo[3]));
						localRankList.add(rankItem);
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化用户数据
	 */
	private void initUserInfo() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		userInfo = UserInfo.getInstance();
		userInfo.userName = sharedPreferences.getString(
				"KEY_USER_NAME",
				"\u672a\u547d\u540d");
		userInfo.userSubmitCount = sharedPreferences.getInt(
				"KEY_USER_SUBMIT_COUNT", 0);
		userInfo.userWrongCount = sharedPreferences.getInt(
				"KEY_USER_WRONG_COUNT", 0);
		// 0 is the default progress; Integer.MAX_VALUE is the all-unlocked value.
		userInfo.userProgress = sharedPreferences.getInt(
				"KEY_USER_PROGRESS", 0);
		userInfo.txId = sharedPreferences.getInt("KEY_TX_ID", 0);
		userInfo.eId = sharedPreferences.getInt("KEY_EP_ID", 0);
		
		totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
		isSkipPlot = sharedPreferences.getBoolean("KEY_IS_SKIP_PLOT",
				false);
		lastSeenStageDialogIndex = sharedPreferences.getInt(
				"KEY_LAST_SEEN_STAGE_DIALOG_INDEX", -1);
		lastSeenMapBeginDialogIndex = sharedPreferences.getInt(
				"KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX", -1); // 已看过的地图开始剧情
		lastSeenMapEndDialogIndex = sharedPreferences.getInt(
				"KEY_LAST_SEEN_MAP_END_DIALOG_INDEX", -1);
		lastUnlockMapIndex = sharedPreferences
				.getInt("KEY_LAST_UNLOCK_MAP_INDEX", 0);
		isFirstTimeRun = sharedPreferences.getBoolean(
				"KEY_IS_FIRST_TIME_RUN", true);
		isLocalRankListTipShow = sharedPreferences.getBoolean(
				"KEY_IS_LOCAL_RANK_LIST_TIP_SHOW", true);
		// There is one logo slot, and "LOGO_PATH_NULL" marks it unset. The bound must match the
		// save loop in saveUserInfo.
		logoPath = new String[1];
		for (int index = 0; index < 1; ++index) {
			logoPath[index] = sharedPreferences.getString(
					"KEY_LOGO_PATH" + (index + 1),
					"LOGO_PATH_NULL");
		}
		enterTimes=sharedPreferences.getInt("KEY_ENTER_TIMES",0);
		isScoreModeUnlocked = sharedPreferences.getBoolean(
				"KEY_IS_SCORE_MODE_UNLOCKED", false);
	}

	/**
	 * 保存用户数据
	 */
	private void saveUserInfo() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("KEY_USER_NAME", userInfo.userName);
		editor.putInt("KEY_USER_SUBMIT_COUNT", userInfo.userSubmitCount);
		editor.putInt("KEY_USER_WRONG_COUNT", userInfo.userWrongCount);
		editor.putInt("KEY_USER_PROGRESS", userInfo.userProgress);
		editor.putInt("KEY_TX_ID", userInfo.txId);
		editor.putInt("KEY_EP_ID", userInfo.eId);
		editor.putBoolean("KEY_IS_SKIP_PLOT", isSkipPlot);
		editor.putInt("KEY_LAST_SEEN_STAGE_DIALOG_INDEX", lastSeenStageDialogIndex);
		editor.putInt("KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX", lastSeenMapBeginDialogIndex);
		editor.putInt("KEY_LAST_SEEN_MAP_END_DIALOG_INDEX", lastSeenMapEndDialogIndex);
		editor.putInt("KEY_LAST_UNLOCK_MAP_INDEX", lastUnlockMapIndex);
		editor.putBoolean("KEY_IS_FIRST_TIME_RUN", isFirstTimeRun);
		editor.putBoolean("KEY_IS_LOCAL_RANK_LIST_TIP_SHOW",
				isLocalRankListTipShow);
		editor.putInt("KEY_ENTER_TIMES",enterTimes);
		for (int index = 0; index < 1; ++index) {
			editor.putString("KEY_LOGO_PATH" + (index + 1),
					logoPath[index]);
		}
		editor.putBoolean("KEY_IS_SCORE_MODE_UNLOCKED", isScoreModeUnlocked);
		// commit writes synchronously and returns only after the write.
		editor.commit();
	}

	/**
	 * 根据用户得分获取其当前等级下标，即最后一个分数<=用户得分的等级；得分低于最低等级时返回-1。
	 */
	private int getUserLevelIndex(int points) {
		int levelCount = userLevelName.size();
		int index = 0;
		// This assumes the level thresholds rise in file order. With thresholds 0, 100, 300 and
		// 150 points, the loop stops at 2 and returns 1.
		while (index < levelCount && points >= userLevelPoints.get(index)) {
			index++;
		}
		return --index;
	}

	/**
	 * 用户名是否过长（超过6个字符）
	 * @param pName
	 *            传入要检查的用户名
	 * @return 用户名过长，返回true；反之false
	 */
	private boolean isUserNameTooLong(String pName) {
		return pName.length() > 6;
	}

	// 用户名为空，或仅由1到6个半角空格组成
	private boolean isUserNameEmpty(String pName) {
		// Together with isUserNameTooLong, a name of seven or more spaces is rejected as too long
		// rather than as empty. Tabs and other whitespace do not count as empty.
		return pName == null || pName.length() == 0 || pName.equals(" ")
				|| pName.equals("  ") || pName.equals("   ")
				|| pName.equals("    ") || pName.equals("     ")
				|| pName.equals("      ");
	}

	/**
	 * 载入字级模式关卡坐标、名称等级和分数、本地排行榜及关卡对话框
	 */
	private void loadData() {
		// 字级模式关卡坐标
		initStageNodesCoordinates();
		// 用户等级名称和得分
		loadUserLevels();
		// 本地排行榜
		loadLocalRank();
		// 关卡对话框
		loadDialog();
	}
	
	private void loadDialog() {
		try {
			InputStream is = getAssets().open("LocalDialogue.xml");
			DialogsSAXHandler handler = new DialogsSAXHandler();
			// If the asset cannot be opened, the dialog lists stay unassigned.
			SAXHelper.getInstance().parse(is, handler);

			// 各关卡的对话
			stageDialogs = handler.getStageDialogs();
			// 各地图开始、结束对话
			mapBeginDialogs = handler.getMapBeginDialogs();
			mapEndDialogs = handler.getMapEndDialogs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void beginDialog(MyDialog dialog) {
		currentOnePronMultiCharModeDialog = dialog;
		final String imageName = currentOnePronMultiCharModeDialog.getImageName();
		// The step is reset before proceedDialogStep so the dialog starts from its first step.
		dialogStep = 0;

		try {
			// 头像图片缓存，未缓存时从assets读取
			Bitmap headImg = enemyHeads.get(imageName);
			if(headImg == null) {
				InputStream is = getAssets().open(imageName + ".png");
				headImg = BitmapFactory.decodeStream(is);
				enemyHeads.put(imageName, headImg);
			}
			ivEnemyHead.setImageBitmap(headImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		enemyView.setVisibility(View.VISIBLE);
		proceedDialogStep();
	}


}
