package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.ScreenShot;
import com.velvalia.Utils.TXAsyncTask;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.net.ServerConnector;
import com.velvalia.othersdk.WechatMgr;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.widget.GridViewAdapterPerson;
import com.velvalia.widget.MainMenuButton;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.ShareView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
	private final String TAG = "HanziHeroActivity";
	private final int STAGE_TIME_TO_ACTIVATE_CHARGE_POINTS = 60;
	private final String AIQIYI_EMAIL_ADDRESS = "feedback@videopartner.example";
	
	private final String IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE = "IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE";
	private final int[] MAP_DRAWABLE_ID = { R.drawable.map_shangqiu, R.drawable.map_luoyang, R.drawable.map_chengdu,
			R.drawable.map_hangzhou, R.drawable.map_changan };
	private final int[] HEAD_DRAWABLE_ID = { R.drawable.head_xuetong, R.drawable.head_xiucai, R.drawable.head_juren,
			R.drawable.head_jieyuan, R.drawable.head_gongshi, R.drawable.head_huiyuan, R.drawable.head_jinshi,
			R.drawable.head_tanhua, R.drawable.head_bangyan, R.drawable.head_zhuangyuan };
	/**
	 * MAP_COUNT follows the drawable array, so adding a map drawable raises it. There are 5 maps
	 * now, each with STAGE_NUMBER_PER_MAP stages.
	 */
	private final int MAP_COUNT = MAP_DRAWABLE_ID.length;
	private final int STAGE_NUMBER_PER_MAP = 20;
	private final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final String HWR_DIR_PATH = SD_CARD_PATH + "/HanziHero/files/";
	
	private Context context;
	private ProgressDialog pBar;

	private HanziStage currentStage;
	private Animation viewGoInAnimation;
	private Animation viewGoOutAnimation;

	private View playView;
	private int dialogType = -1;

	private MainMenuButton buttonMatch;
	private MyButton buttonPassedMatch;
	private MyButton buttonOnePronMultiCharMode;
	private MyButton buttonBaoMing;
	private MyButton buttonGotoWeb;
	private MyButton buttonScore;
	private MyImageButton buttonSetting;

	private ScoreModeMapView scoreModeMapView;
	private OnePronMultiCharModeMapView onePronMultiCharModeMapView;

	private boolean isSkipPlot = false;
	private final int BONUS_TIME_FOR_ONE_CHAR = 5;
	public static boolean isInHall = true;
	private boolean touchLock = false;

	private View settingView;
	private ShareView shareView;

	/**
	 * These lists are static and shared across instances. The reload in case 110002 clears and
	 * refills them.
	 */
	public static List<Phase> phaseListQuestionPassedMode = new ArrayList<Phase>();

	public static List<Phase> phaseListLiveMatchMode = new ArrayList<Phase>();
	

	private List<StageAndScore> stageAndScoresListScoreMode = new ArrayList<StageAndScore>();
	private int scoreModeTotalScore = 0;
	private int questionPassedModeTotalScore = 0;
	private int liveMatchModeTotalScore = 0;
	private int gridID = -1;

	private HanziQuestionSet tempSet = new HanziQuestionSet();
	private HanziQuestion tempQuestion = new HanziQuestion();

	
	private LinearLayout layoutBottomInQuestionPassedPerson;
	private TextView scoreTotalAllInMain;
	private View questionPassedPersonSelectView;
	

	private View viewAiqiyiAd;
	
	
	private ImageView ivClock;
	private TextView tvRemainingTime;
	private int curStageRemainingTime;
	private int totalPointsOfOnePronMultiCharMode;
	private int curStageBuyAddTimeTimes;
	private int enterTimes;

	private boolean isCanScreenShot = true;
	private final String WEB_URL_VOICE_BOOK = "http://downloads.example/public/download/VoiceBook.apk";
	private final String WEB_URL_TIANXINGINPUT = "http://downloads.example/public/download/AlriLioInput.apk";
	private final String WEB_URL_DRIVER_ASS = "http://downloads.example/public/download/ChineseDragonForDriver.apk";
	private final String WEB_URL_VOICE_DDZ = "http://www.downloads.example/public/download/Voice_DouDiZhu.apk";
	private final String WEB_URL_IQIYI_BEST = "";
	private final String WEB_URL_IQIYI_VIDEO = "http://app.videopartner.example/common/video317.apk";
	private final String WEB_URL_IQIYI_MUSIC = "";
	private final String WEB_URL_IQIYI_DOWNLOAD_APK = "http://ota.videopartner.example/adf/DOWNLOAD_ID";

	private int currentDialogType = -1;

	private boolean isGamePaused;
	private boolean isDoingSharing;

	public static int dataVersionQuestions = 0;
	public static int dataVersionTimeLine = 0;

	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			int responseCode = msg.what;
			String txt = (String) msg.obj;

			// A what value of 1 means a newer version exists, and obj carries the text shown in
			// the update dialog.
			if (responseCode == 1) {
				Log.e(TAG, "Service got the result : Has new version!");
				showUpdateDialog(txt);
			}
		};
	};

	private boolean isCancelDialog = false;
	
	private Handler handler = new Handler();;

	public Handler questionResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 equal to 1 means the answer was correct. Any other value counts as wrong.
				boolean isOK = (msg.arg1 == 1);
				dealQuestionResult(isOK);
				break;
			case 1:
				TxPopupWindowManager.instance().clearAllWindow();
			default:
				break;
			}
		}
	};

	/**
	 * This handler is created while the activity is constructed on the main thread. Messages
	 * posted from loader and share threads are therefore handled on the UI thread.
	 */
	public Handler loadingHandler = new Handler() {
		AlertDialog alertDialog;
		AlertDialog.Builder builder;
		Dialog dialog;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// Normal loading
				pBar.setCancelable(false);
				pBar.setMessage("正在加载数据，请稍候...");
				pBar.show();
				break;

			case 1:
				pBar.setCancelable(false);
				pBar.setMessage("正在加载游戏资源，请稍候...");
				pBar.show();
				break;

			case 2:
				View viewCurr = (View) msg.obj;
				viewCurr.startAnimation(viewGoOutAnimation);
				break;

			case 3:
				View viewNext = (View) msg.obj;
				viewNext.startAnimation(viewGoInAnimation);
				break;

			case 4:
				View view = (View) msg.obj;
				TXAsyncTask asyncTask = new TXAsyncTask();
				asyncTask.setActivity(HanziHeroActivity.this);
				asyncTask.setTargetView(view);
				asyncTask.execute(null);
				break;
			case 5:
				View viewToSet = (View) msg.obj;
				pushView(viewToSet);
				break;
			case 10:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载本地题库失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								// Looper.prepare gives this worker thread a message queue, and
								// Looper.loop at the end of the success path blocks and keeps the
								// thread alive. Failure paths return before looping, so the thread
								// ends there. The retry threads in cases 11 and 12 follow the same
								// pattern.
								Looper.prepare();
								// Message -1 adds a cancel button to the progress dialog and shows
								// it, before any slow import starts. Every later step reports back
								// through this handler.
								loadingHandler.sendEmptyMessage(-1);
								LocalQuestions.importLocalQuestionsFromServer(HanziHeroActivity.this);
								// Each import is checked again right after it runs. If the data is
								// still needed, the same error code is posted, which shows this
								// retry dialog again. Retrying repeats until the import succeeds
								// or the user picks the negative button.
								if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(10);
								} else {
									// The steps run in a fixed order: local questions, score-mode
									// stage list, passed questions, time line, then the phase
									// list. Each failure code resumes from its own step. Code 11
									// starts at passed questions and code 12 starts at the time
									// line.
									initScoreModeStageList();
									if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
										LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(11);
											return;
										}
									}
									if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
										LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(12);
											return;
										}
									}
									// If the phase list cannot be built, the app returns to the
									// hall state and shows the network failure notice instead of
									// closing the progress dialog.
									boolean isInitSuc = initQuestionPassedPhaseList();
									if (!isInitSuc) {
										isInHall = true;
										loadingHandler.sendEmptyMessage(300);
									} else {
										loadingHandler.sendEmptyMessage(9999);
										Looper.loop();
									}
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 11:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载往期题库失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								loadingHandler.sendEmptyMessage(-1);
								LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
								if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(11);
								} else {
									if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
										LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(12);
											return;
										}
									}
									boolean isInitSuc = initQuestionPassedPhaseList();
									if (!isInitSuc) {
										isInHall = true;
										loadingHandler.sendEmptyMessage(300);
									} else {
										loadingHandler.sendEmptyMessage(9999);
										Looper.loop();
									}
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 12:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载游戏数据失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								loadingHandler.sendEmptyMessage(-1);
								LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
								if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(12);
								} else {
									startOneMatch();
									startTimer();
									loadingHandler.sendEmptyMessage(9999);
									Looper.loop();
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 22:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("SD卡未装载，请装载SD卡后重试");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 300:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("网络异常，同步服务器数据失败");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 498:
				// The share view is closed before the deferred share runs, and the game stays
				// paused while sharing.
				closeShareView();
				shareView.doShareAfterViewClose();
				isGamePaused = true;
				break;
			case 499:
				pBar.setCancelable(false);
				pBar.setMessage("分享中...");
				pBar.show();
				isGamePaused = true;
				break;
			case 9999:
				// Both checks make message 9999 harmless to send when nothing is showing.
				if(pBar != null && pBar.isShowing()){
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case -1:
				pBar.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button only acts when currentLoadingThread is set. It flags
						// that thread as cancelled and finishes the activity.
						if (currentLoadingThread != null) {
							currentLoadingThread.isForcedCanceled = true;
							pBar.dismiss();
							finish();
						}
					}
				});
				pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Every dismissal replaces pBar with a fresh ProgressDialog. The cancel
						// button and this listener therefore apply only to the dialog shown here,
						// not to later uses of pBar.
						pBar = new ProgressDialog(context);
					}
				});
				pBar.setCancelable(false);
				pBar.setMessage("正在加载数据，请稍候...点击取消将退出应用");
				pBar.show();
				break;
			case 9998:
				if(pBar != null && pBar.isShowing()){
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Finishing a load re-enables every main-menu button.
				buttonSetting.setEnabled(true);
				buttonBaoMing.setEnabled(true);
				buttonGotoWeb.setEnabled(true);
				buttonMatch.setEnabled(true);
				buttonOnePronMultiCharMode.setEnabled(true);
				buttonScore.setEnabled(true);
				buttonPassedMatch.setEnabled(true);
				// The ad view is shown only while enterTimes is negative. Each showing adds one
				// and saves the result, so a stored value of -2 shows it on the next two loads and
				// never after that.
				if (enterTimes < 0) {
					enterTimes++;
					viewAiqiyiAd.setVisibility(View.VISIBLE);
					Animation aiqiyiAdAnim = AnimationUtils.loadAnimation(HanziHeroActivity.this,
							R.anim.push_in_from_bottom);
					viewAiqiyiAd.startAnimation(aiqiyiAdAnim);
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the Timer's own thread, so hiding the view is
							// posted back to the UI thread. The view stays visible for 10000 ms.
							runOnUiThread(new Runnable() {
								public void run() {
									viewAiqiyiAd.clearAnimation();
									viewAiqiyiAd.setVisibility(View.GONE);
								};
							});

						}
					};
					timer.schedule(task, 10000);
					saveEnterTimes(enterTimes);
				}
				break;
			case 40000:
				// The cloud controller is re-initialised before the failure notice is shown, so a
				// later attempt starts from a fresh state.
				HciCloudController.instance().reInit();
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("初始化失败，请联网获取授权后重试");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 50000:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微信分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 50001:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微博分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 50002:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微博分享成功");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 50003:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("朋友圈分享成功");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 50004:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("朋友圈分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 110000:/** New version of the question sets found */
				// The need-update flag is cleared as soon as this prompt appears, whether or not
				// the user accepts. The dialog is not cancelable, so the user must choose one of
				// the two buttons.
				HanziHeroMatch.instance().setNeedUpdate(false);
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("题库有更新，是否现在进行更新？不进行更新可能无法参与直播互动。");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingHandler.sendEmptyMessage(110002);
					}
				});
				builder.setNegativeButton("取消", null);
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
				break;
			case 110001:/** Check whether the question sets need updating */
				ServerConnector.instance().isNeedUpdate();
				break;
			case 110002:/** Re-import questions from the server */
				
				// Both static data versions are zeroed before the loader thread starts, so the
				// import checks in that thread run against zero.
				dataVersionQuestions = 0;
				dataVersionTimeLine = 0;
				
				currentLoadingThread = new LoadingThread() {
					@Override
					public void run() {
						Looper.prepare();
						loadingHandler.sendEmptyMessage(-1);
						if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
							LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
							if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
								// Once the user has cancelled, no retry dialog is posted, because
								// the activity is already finishing.
								if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
									loadingHandler.sendEmptyMessage(11);
								}
								return;
							}
						}
						if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
							LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
							if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
								if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
									loadingHandler.sendEmptyMessage(12);
								}
								return;
							}
						}
						initScoreModeStageList();
						initQuestionPassedPhaseList();
						startOneMatch();
						startTimer();
						// Both static phase lists are emptied and refilled from the same table.
						// After this block they hold the same rows.
						phaseListQuestionPassedMode.clear();
						phaseListLiveMatchMode.clear();
						
						DBManager.instance().alterTable("passed_match_mode_stage");
						DBManager.instance().queryQuestionPassed(phaseListQuestionPassedMode);
						
						DBManager.instance().alterTable("passed_match_mode_stage");
						DBManager.instance().queryQuestionPassed(phaseListLiveMatchMode);

						HanziHeroMatch.instance().setLiveMatchInfoForce();
						
						// The total-score label is refreshed through viewChangingHandler so the
						// text change happens on the UI thread, not on this loader thread.
						viewChangingHandler.sendEmptyMessage(15);
						
						// The progress dialog is closed, and the thread kept alive, only when the
						// user has not cancelled.
						if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
							loadingHandler.sendEmptyMessage(9999);
							Looper.loop();
						}
					}
				};
				currentLoadingThread.start();
				break;
			}
		}
	};
	
	/**
	 * This handler keeps its own dialog field, separate from the one in loadingHandler. Cases 13,
	 * 21 and 200 replace the field, so only the newest dialog can be dismissed through it.
	 */
	public Handler viewChangingHandler = new Handler() {
		AlertDialog alertDialog;
		AlertDialog.Builder builder;
		Dialog dialog;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				View viewToSet = (View) msg.obj;
				pushView(viewToSet);
				break;
			case 6:
				// enter the person selection of question passed mode

				int stageNumber = msg.arg1;
				initQuestionPassedPersonList(stageNumber);

				// Pages hold four persons each. For example, 9 persons gives ceil(9 / 4.0) = 3
				// pages, and an empty list gives 0 pages.
				int page = (int) Math.ceil(GridViewAdapterPerson.mData.size() / 4.0f);

				createStagePageNumber(layoutBottomInQuestionPassedPerson, page);

				setContentView(questionPassedPersonSelectView);
				break;
			case 8:// 不滚动的切换比赛场次
				int nextStageID = msg.arg1;
				stageChangeSilence(nextStageID);
				unlockTouch();
				break;
			case 9:// 进入下一关（直播答题）
				int nextStageAllID = msg.arg1;
				// currentStage must already be set, because its phase number picks the next
				// live-match stage.
				startLiveMatchPersonStage(currentStage.getPhaseNumber(), nextStageAllID);
				HanziHeroMatch.instance().cancelWaittingViewInMatchGround();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				unlockTouch();
				break;
			case 13:// 互动直播中正在参与提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 3);
				dialog.show();
				break;
			case 14:// 直播中答错的提示框
				// A new wrong-answer dialog is built only when type 4 is not already showing, so
				// repeated messages do not stack copies. The stored person and phase IDs are reset
				// to 0 each time one is shown.
				if(dialog == null || !dialog.isShowing() || currentDialogType != 4){
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					dialog = new Dialog(context, R.style.translucent);
					initDialogView(getLayoutInflater(), dialog, 4);
					dialog.show();
					SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("HanziHero_Key_Person_ID", 0);
					editor.putInt("HanziHero_Key_Phase_ID", 0);
					editor.commit();
				}
				break;
			case 15:// 总积分提示
				totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
				scoreTotalAllInMain.setText("总积分：" + computeTotalScoreAll());
				scoreTotalAllInMain.postInvalidate();
				break;
			case 16:
				// Window slot 1 is the one filled by case 99, and cases 16 and 100 clear that same
				// slot.
				TxPopupWindowManager.instance().clearStoredWindow(1);
				break;
			case 17:
				boolean isOK = (Boolean) msg.obj;
				dealQuestionResult(isOK);
				break;
			case 18:// 计时器控制重绘
				if (playView != null) {
					playView.invalidate();
				}
				if (scoreModeMapView != null && scoreModeMapView.getVisibility() == View.VISIBLE) {
					scoreModeMapView.invalidate();
				}
				if (onePronMultiCharModeMapView != null&&onePronMultiCharModeMapView.getVisibility() == View.VISIBLE) {
					onePronMultiCharModeMapView.invalidate();
				}

				break;
			case 19:// 直播互动中出错的提示框
				// An existing dialog is dismissed only when it is type 8. Any other showing dialog
				// stays open under the new type 7 dialog. The waiting-for-selection flag is
				// cleared with it.
				if(dialog == null || !dialog.isShowing() || currentDialogType != 7){
					if(dialog != null && dialog.isShowing() && currentDialogType == 8){
						dialog.dismiss();
					}
					dialog = new Dialog(context, R.style.translucent);
					initDialogView(getLayoutInflater(), dialog, 7);
					dialog.show();
					SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
					editor.commit();
				}
				break;
			case 20:// 返回主页面
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				goBack();
				break;
			case 21:// 日常练习中提示广告提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 8);
				dialog.show();
				break;
			case 23:
				tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
				// Under 60 seconds the clock animation depends on how many times extra time was
				// bought, from 0 to 2. At 3 or more purchases the current image is kept.
				if (curStageRemainingTime < 60) {
					switch (curStageBuyAddTimeTimes) {
					case 0:
						ivClock.setImageResource(R.anim.add_time_green);
						break;
					case 1:
						ivClock.setImageResource(R.anim.add_time_blue);
						break;
					case 2:
						ivClock.setImageResource(R.anim.add_time_red);
						break;

					default:
						break;
					}

					if (ivClock.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) ivClock.getDrawable()).start();
					}
				}

				// The stage is finished before the end dialog is shown. The dialog therefore sees
				// the final state of the stage.
				if (curStageRemainingTime == 0) {

					onePronMultiCharModeStageFinished();
					showStageEndDialog();

				}
				break;
			case 24:
				proceedDialogStep();
				break;
			case 25:
				getHighiestScoreList();
				break;
			case 26:
				if (settingView != null) {
					showRecommendIfNecessary();
				}
				break;
			case 30001:/** Recommend Apk view */
				// The URL is kept in a field because the click listener reads it later. Another
				// 30001 message that arrives before the click replaces it.
				currentRecUrl = (String) msg.obj;
				builder = new AlertDialog.Builder(context);
				builder.setMessage("下载应用将产生流量，是否下载？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoWeb(currentRecUrl);
					}
				});
				builder.setNegativeButton("取消", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 99:
				buttonMatch.showLiveTips();
				TxPopupWindowManager.instance().showStoreTXPopupWindow(1, "河南卫视正在热播!");
				break;
			case 100:
				buttonMatch.hideLiveTips();
				TxPopupWindowManager.instance().clearStoredWindow(1);
				break;
			case 200:// 内购提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 2);
				dialog.show();
				break;
			case 400:
				closeShareView();
				break;
			case 401:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("您尚未安装微信客户端或者当前客户端版本不支持分享功能");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 402:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("您尚未安装微信客户端或者当前客户端版本不支持分享到朋友圈功能");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 9999:
				if (pBar != null) {
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(alertDialog != null && alertDialog.isShowing()){
					alertDialog.dismiss();
				}
				break;
			case 20000:// send feedback mail
				pBar.dismiss();
				sendEmail();
				isCanScreenShot = true;
				break;
			case 20001:// screenshot in progress
				pBar.setCancelable(false);
				pBar.setMessage("正在截屏，请稍候...");
				pBar.show();
				break;
			case 30000:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("正在开发中，敬请期待");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 99999:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("所需资源加载失败，请断开数据线或将USB模式切换到“仅充电”后重启游戏");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case 100000:// show ad dialog
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 9);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};
	private String currentRecUrl = "";

	public Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Exceptions from the debug time popup are ignored, so a formatting failure never
			// stops the timer messages.
			if (HanziHeroMatch.instance().isRun) {
				try {
					TxPopupWindowManager.instance().showDebugTimePopupWindow(null,
							HanziHeroMatch.instance().getCurrentTime().toTimeStringFormatted());
				} catch (Exception e) {

				}

			}
		};
	};

	ShareView.OnItemSelectedListener onOnePronMultiCharModeShareItemSelectedListener = new ShareView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(int type) {
			// Share item types are: 3 closes the share view, -1 is ignored, 0 sends to a chat, 1
			// sends to the friend circle, and 2 shares to Weibo.
			if (type == 3) {
				viewChangingHandler.sendEmptyMessage(400);
			} else if (type != -1) {
				if (type == 0) {
					// Without a supporting client, a notice is shown and nothing is shared. That
					// notice's OK button unpauses the game.
					if (!WechatMgr.instance().isSupportWX()) {
						viewChangingHandler.sendEmptyMessage(401);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							// Message 499 shows the sharing progress and pauses the game. The
							// screenshot is taken one second after that message is posted.
							loadingHandler.sendEmptyMessage(499);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentInOnePronMultiCharMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
							// A non-zero return from the share call means failure. The 50000
							// dialog clears isGamePaused and isDoingSharing only when its OK
							// button is pressed. The bitmap is recycled only on the success path.
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(50000);
							} else {
								loadingHandler.sendEmptyMessage(9999);
								isGamePaused = false;
								isDoingSharing = false;
								shareContentImg.recycle();
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 1) {
					if (!WechatMgr.instance().isSupportFriendCircle()) {
						viewChangingHandler.sendEmptyMessage(402);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(499);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentInOnePronMultiCharMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWXFriendCircle(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(50000);
							} else {
								shareContentImg.recycle();
								loadingHandler.sendEmptyMessage(9999);
								isGamePaused = false;
								isDoingSharing = false;
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 2) {
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							WeiboMgr.instance().shareToWeibo();
							Looper.loop();
						}
					}.start();
				}
			}
		}
	};

	ShareView.OnItemSelectedListener onScoreModeShareItemSelectedListener = new ShareView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(int type) {
			if (type == 3) {
				viewChangingHandler.sendEmptyMessage(400);
			} else if (type != -1) {
				if (type == 0) {
					if (!WechatMgr.instance().isSupportWX()) {
						viewChangingHandler.sendEmptyMessage(401);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(499);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentScoreMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(50000);
							} else {
								loadingHandler.sendEmptyMessage(9999);
								shareContentImg.recycle();
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 1) {
					if (!WechatMgr.instance().isSupportFriendCircle()) {
						viewChangingHandler.sendEmptyMessage(402);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(499);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentScoreMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWXFriendCircle(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(50000);
							} else {
								shareContentImg.recycle();
								loadingHandler.sendEmptyMessage(9999);
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 2) {
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							WeiboMgr.instance().shareToWeibo();
							Looper.loop();
						}
					}.start();
				}
			}
		}
	};
			
	private LoadingThread currentLoadingThread;

	public HanziHeroActivity() {
	}
	
	/**
	 * A loader thread that carries a cancel flag. The flag is written from the UI thread when the
	 * user cancels and read by the loader thread before it posts results.
	 */
	private class LoadingThread extends Thread{
		// set when the user cancels the loading dialog
		boolean isForcedCanceled = false;

		public LoadingThread() {
		}
	}
}
