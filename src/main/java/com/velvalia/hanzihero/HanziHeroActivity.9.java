package com.velvalia.hanzihero;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.database.Question;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.hcicloud.HciCloudHWRController;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.QuestionInfoView;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.StageButtonInPlayView;
import com.velvalia.widget.StrokeMgr;
import com.velvalia.widget.StrokeView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
	private static int[] $SWITCH_TABLE$com$velvalia$database$StageNode$AnswerResult;

	private final int MAP_COUNT;
	
	// 手写识别相关数据文件路径
	private final String HWR_DIR_PATH;

	public static int screenWidth;

	/**
	 * Indexed by phase number, so every phase in use needs an entry here.
	 */
	public static List<Phase> phaseListLiveMatchMode = new ArrayList<Phase>();

	// 汉字小英雄当前玩法
	public static int currentPlayMode = 0;

	private StageButtonInPlayView stageButtonInPlayView;

	private Context context;
	
	private View currentView;
	private View playView;

	public QuestionInfoView questionView;

	private StrokeView strokeView;
	private CandidateView candidateView;

	public Handler questionResultHandler;
	public Handler viewChangingHandler;

	private ScoreModeMapView scoreModeMapView;
	private OnePronMultiCharModeMapView onePronMultiCharModeMapView;

	private TextView stageScore;

	// 当前关卡
	private HanziStage currentStage;

	// 奖励时间动画
	private Animation animTimeBonus;

	// 保存数据相关
	private UserInfo userInfo;

	private int curMapPageIndex;
	private int[] mapStarCount;

	// 一音多字模式相关
	private StageNode currentOnePronMultiCharModeStage;
	private int curStagePoints;
	private TextView tvRemainingTime;
	private int curStageRemainingTime;
	private TextView tvBonusTime;
	private ImageView ivNextStageUnlocked;
	
	// 是否在暂停游戏中
	private boolean isGamePaused;
	// 是否正在分享
	private boolean isDoingSharing;
	
	// 当前关卡的星星图标
	private ImageView[] ivStars;

	public void startLiveMatchPersonStage(int phaseNumber, int stageNumber) {
		boolean startNewStage = false;

		final SharedPreferences sp = getSharedPreferences(
				"HanziHero_SP_Match_Data", 2);

		int startedID = sp.getInt("HanziHero_Key_Person_ID", -1);
		int startedPhaseID = sp.getInt("HanziHero_Key_Phase_ID", -1);
		int startedLevel = sp.getInt("HanziHero_Key_Level", -1);
		int startedDirection = sp.getInt("HanziHero_Key_Dir", 0);
		boolean isDoneMatch = sp.getBoolean("HanziHero_Key_Done_Person", false);

		if (startedID == -1 || startedID != stageNumber
				|| phaseNumber != startedPhaseID || startedLevel == -1) {
			startNewStage = true;
		}

		// In the resume branch startedID equals stageNumber, so this check and the resume below
		// look at the same stage. A new stage is also started when nothing is resumable or no
		// question is currently shown.
		if (HanziStageMgr.instance().resumePersonStage(phaseNumber, startedID) == null
				|| HanziStageMgr.instance().resumePersonStage(phaseNumber, startedID).getQuestionByCurrentShown() == null) {
			startNewStage = true;
		}

		if (startNewStage) {
			SharedPreferences.Editor editor = sp.edit();
			// The waiting flag is cleared first so the read near the end of this method yields
			// false for a freshly started stage.
			editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
			editor.commit();

			stageScore.setText("0");
			currentStage = HanziStageMgr.instance().startPersonStage(
					phaseNumber, stageNumber);
			currentStage.setPhaseNumber(phaseNumber);
			HanziQuestion firstQuestion = currentStage.getQuesionByID(0);

			currentStage.setCurrentQuestion(firstQuestion);

			String questionInfo = firstQuestion.getInfo();
			questionView.setQuestionInfo(questionInfo);

			scoreModeMapView.startStage(currentStage);

			editor.putBoolean("HanziHero_Key_Done_Person", false);
			editor.commit();
		} else {
			currentStage = HanziStageMgr.instance().resumePersonStage(
					phaseNumber, stageNumber);

			currentStage.setPhaseNumber(phaseNumber);

			HanziQuestion currentQuestion = currentStage
					.getQuestionByCurrentShown();
			if (currentQuestion != null) {
				int state = currentQuestion.getStateInLive();

				// The live state is read before the question is made current and written back
				// afterwards, so the question keeps the state it had.
				currentStage.setCurrentQuestion(currentQuestion);
				currentQuestion.setStateInLive(state);

				String questionInfo = currentQuestion.getInfo();
				questionView.setQuestionInfo(questionInfo);
			}

			currentStage.setLevel(startedLevel);
			currentStage.setDirection(startedDirection);

			scoreModeMapView.startStage(currentStage);

			if (isDoneMatch) {
				HanziHeroMatch.instance().waittingForNextPerson();
			}
		}

		int score = computeScore(currentStage, isMatch());
		stageScore.setText(String.valueOf(score));
		// In a match the phase total replaces the stage score that was just shown.
		if (isMatch()) {
			stageScore.setText(phaseListLiveMatchMode.get(
					currentStage.getPhaseNumber()).totalScoreInLiveMatchMode);
		}

		stageButtonInPlayView.setStageNumber(phaseNumber + 1);
		pushView(playView);

		HanziHeroMatch.instance().inMatchGround();

		// This flag is set when the question flow returns -1 in play mode 2. Resuming then brings
		// back the waiting dialog, marks the question with live state 2 and locks touch.
		boolean isWaitting = sp.getBoolean(
				"HanziHero_Key_Waitting_For_Selection", false);
		if (isWaitting) {
			if (currentStage.getCurrentQuestion() != null) {
				currentStage.getCurrentQuestion().setStateInLive(2);
			}

			currentStage.setWaittingFlag();
			currentStage.showWaittingDialog(false);

			lockTouch();
		}

		if (HanziHeroMatch.instance().isWaittingForDialogShowUp()) {
			lockTouch();
		}
	}

	private HanziQuestionSet tempSet;
	private HanziQuestion tempQuestion;

	private void stageChangeSilence(int nextStage) {
		if (currentStage != null) {
			int phaseNumber = currentStage.getPhaseNumber();
			int nextStageID = nextStage;
			int currentStageID = currentStage.getId();

			// set score to 0
			phaseListLiveMatchMode.get(phaseNumber)
					.getStageAndScoreInLiveMode(currentStageID).stageScore = 0;
			phaseListLiveMatchMode.get(phaseNumber).computeLiveTotalScore();

			HanziQuestionSet currentQuestionSet = currentStage
					.getHanziQuestionSet();
			int dir = currentStage.getDirection();
			int level = currentStage.getLevel();

			// The current set and question are copied before the loop below clears every live
			// state, because the new stage's states and the visible question are restored from
			// these copies.
			tempSet.clone(currentQuestionSet);
			tempQuestion.clone(currentStage.getCurrentQuestion());
			for (int i = 0; i < currentQuestionSet.getCount(); i++) {
				currentQuestionSet.getQuestionByID(i).setStateInLive(0);
			}

			List<Question> writingListIfTheStageOver = LocalQuestions
					.convertHanziQuestionSetToQuestionList(currentQuestionSet,
							phaseNumber, currentStageID);

			DBManager.instance().alterTable("passed_match_mode_stage");

			DBManager.instance().updateState(writingListIfTheStageOver, true);

			currentStage = HanziStageMgr.instance().startPersonStage(
					phaseNumber, nextStageID);

			currentStage.setPhaseNumber(phaseNumber);

			// Copies the live state of the first 13 questions into the new stage, so both stages
			// must hold at least 13 questions.
			for (int i = 0; i < 13; i++) {
				int state = tempSet.getQuestionByID(i).getStateInLive();
				currentStage.getQuesionByID(i).setStateInLive(state);
			}

			HanziQuestion newCurrentQuestion = currentStage
					.getQuesionByID(tempQuestion.getId());

			currentStage.setCurrentQuestion(newCurrentQuestion);
			// The same-id question in the new stage takes the previous question's info and answer,
			// so the displayed question does not change when the stage is swapped.
			newCurrentQuestion.changeToFakeInfo(tempQuestion.getInfo(),
					tempQuestion.getAnwser());

			currentStage.setDirection(dir);
			currentStage.setLevel(level);

			String questionInfo = newCurrentQuestion.getPriorityInfo();
			questionView.setQuestionInfo(questionInfo);

			liveMatchQuestionOver();

			scoreModeMapView.startStage(currentStage);
		}
	}

	/**
	 * 分场景初始化问题信息
	 * 
	 * @param problemInfo 问题
	 * @param viewWidth 显示问题的宽度
	 * @param viewHeight 显示问题的高度
	 */
	public void initStageQuestionInfo(String problemInfo, int viewWidth,
			int viewHeight) {
		float fSize = Tools.getBiggestFontSizeToFillTheView(
				Tools.sp2px(HanziHeroActivity.this, 18.0F), problemInfo,
				viewWidth, viewHeight);
		fSize = Tools.px2sp(HanziHeroActivity.this, fSize);
		// On 240-pixel-wide screens the fitted size is raised by 1 sp.
		if (HanziHeroActivity.screenWidth == 240) {
			fSize = fSize + 1;
		}

		questionView.setTextSize(fSize);

		questionView.setText(problemInfo);
	}

	/**
	 * 初始化手写识别相关文件
	 * 
	 * @param rawId
	 * @param exportFileName
	 */
	private void copyDicToSdcard(int[] rawId, String exportFileName) {
		// A null name copies nothing.
		if (exportFileName == null) {
			return;
		}

		exportFileName = HWR_DIR_PATH + exportFileName;

		// All raw resources are appended in array order into one file under HWR_DIR_PATH, and any
		// existing file is overwritten. An empty rawId array leaves an empty file.
		File file = new File(exportFileName);

		JTLog.i("Copy to SD Card", "Copy " + rawId.length + " data to "
				+ exportFileName);

		try {
			FileOutputStream fos = new FileOutputStream(exportFileName);
			InputStream is;
			int len = 0;
			byte[] buff = new byte[1024];

			for (int i = 0; i < rawId.length; i++) {
				is = getResources().openRawResource(rawId[i]);
				while ((len = is.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}

				is.close();
			}

			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only play modes 0 and 3 are handled; any other mode ignores the answer.
	 */
	public void commitAnwser(String anwser) {
		switch (currentPlayMode) {
		case 0:
			int result = currentStage.getCurrentQuestion().commitAnwserAndReturnResult(
					anwser, isMatch());
			// Only a result of 3 counts as right. Every other value shows the wrong-answer notice.
			if (result == 3) {
				showTopNotifyRightAnwser();
			} else {
				showTopNotifyWrongAnwser();
			}
			break;
		case 3:
			userInfo.userSubmitCount++;
			StageNode.AnswerResult answerResult = currentOnePronMultiCharModeStage.checkAnswer(anwser);
			String notifyStr;
			// The table maps the AnswerResult ordinal to the case labels below. Any other value
			// changes nothing except the submit count.
			switch ($SWITCH_TABLE$com$velvalia$database$StageNode$AnswerResult()[answerResult.ordinal()]) {
			case 1:
				curStagePoints = currentOnePronMultiCharModeStage.getPoints();
				stageScore.setText(String.valueOf(curStagePoints));

				onePronMultiCharModeMapView.invalidate();

				notifyStr = "恭喜你答对了！";
				// Ratings 1 and 2 only light a star. Rating 3 lights the third star, stops the
				// timer and ends the stage.
				switch (currentOnePronMultiCharModeStage.getCurRating()) {
				case 1:
					ivStars[0].setImageResource(R.drawable.star_big_light);
					break;
				case 2:
					ivStars[1].setImageResource(R.drawable.star_big_light);
					break;
				case 3:
					ivStars[2].setImageResource(R.drawable.star_big_light);
					cancelStageTimer();
					onePronMultiCharModeStageFinished();
					showStageEndDialog();
					break;
				}

				// The unlock check runs only when exactly 4 characters have been written.
				if (currentOnePronMultiCharModeStage.getWrittenCharacters().size() == 4) {
					boolean showAnim = true;
					boolean unlockNextStage = true;
					
					// A stage above the saved progress is a first clear and plays the unlock
					// animation. A replayed stage never animates but may still unlock.
					if (currentOnePronMultiCharModeStage.get_id()  > userInfo.userProgress) {
						// This is the last stage of the current 20-stage page, e.g. page index 0
						// gives 19 and page index 1 gives 39. The next stage is unlocked only if
						// that page has at least 40 stars.
						if (userInfo.userProgress == (curMapPageIndex + 1) * 20 - 1) {
							if (mapStarCount[curMapPageIndex] < 40) {
								unlockNextStage = false;
								showAnim = false;
							}
						}
					} else {
						showAnim = false;
						if (userInfo.userProgress == (curMapPageIndex + 1) * 20 - 1) {
							if (mapStarCount[curMapPageIndex] < 40) {
								unlockNextStage = false;
							}
						}
					}
					
					// The final stage is MAP_COUNT * 20. There is no next stage to unlock, so only
					// the completion toast is shown.
					if (currentOnePronMultiCharModeStage.get_id() == MAP_COUNT * 20) {
						showShortToast("恭喜你，已通关");

						showAnim = false;

						unlockNextStage = false;
					}

					if (unlockNextStage) {
						unlockNextStageIfNecessary();
					}

					if (showAnim) {
						final PopupWindow nextStageUnlockedPopupWindow = new PopupWindow(ivNextStageUnlocked, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						Tools.fixPopupWindow(nextStageUnlockedPopupWindow);
						nextStageUnlockedPopupWindow.setAnimationStyle(R.style.next_stage_unlocked_popwindow_anim_style);

						nextStageUnlockedPopupWindow.showAtLocation(
								currentView, Gravity.CENTER, 0, 0);
						
						// The game stays paused for 1000 ms while the popup shows. If sharing
						// started in the meantime, the timer leaves it paused.
						isGamePaused = true;
						
						Timer next_stage_unlocked_timer = new Timer();
						next_stage_unlocked_timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (!isDoingSharing) {
									isGamePaused = false;
								}
								
								// TimerTask runs on the timer's own thread, so the popup is
								// dismissed on the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nextStageUnlockedPopupWindow.dismiss();
									}
								});
							}
						}, 1000);
					}
				}

				TxPopupWindowManager.instance().showNotifyCorrectPopupWindow(
						playView, notifyStr,
						currentOnePronMultiCharModeStage.getWrittenCharacters()
								.size());

				// Every correct answer adds 5 seconds, e.g. 30 remaining becomes 35.
				curStageRemainingTime += 5;
				tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
				tvBonusTime.setText("+ 5 秒");
				tvBonusTime.setVisibility(View.VISIBLE);
				tvBonusTime.startAnimation(animTimeBonus);

				clearCandidateView();
				strokeView.clear();
				break;
			case 2:
				notifyStr = "答错了，还有机会，加油！";

				TxPopupWindowManager.instance().showNotifyWrongPopupWindow(
						playView, notifyStr);

				playView.invalidate();

				clearCandidateView();
				strokeView.clear();

				userInfo.userWrongCount++;
				break;
			case 3:
				notifyStr = "重复了，还有机会，加油！";

				TxPopupWindowManager.instance().showNotifyWrongPopupWindow(
						playView, notifyStr);

				playView.invalidate();

				clearCandidateView();
				strokeView.clear();

				userInfo.userWrongCount++;
				break;
			}
			break;
		}
	}

	/**
	 * 开启汉字识别
	 */
	public void startRecog() {
		short[] strokeData = StrokeMgr.instance().getStroke();
		int strokeCount = StrokeMgr.instance().getStrokeCount();

		HciCloudHWRController.instance().recog(strokeData, strokeCount);

		JTLog.i("HanziHeroActivity", "--jtFW_Recognize--");

		List<String> outList = HciCloudHWRController.instance().getRecogRet();

		// With no result the candidate view is still shown, keeping whatever it already holds.
		if (outList == null || outList.size() == 0) {
			candidateView.show();
			return;
		}

		char[] array = new char[outList.size()];
		for (int i = 0; i < outList.size(); i++) {
			String stringItem = outList.get(i);
			// Only the first character of each recognition result is kept.
			array[i] = stringItem.charAt(0);
		}

		candidateView.setResult(array);
		candidateView.show();
	}

	public HanziStage getCurrentStage() {
		return currentStage;
	}

	public boolean isCandidateViewShown() {
		return candidateView.isWindowShown();
	}

	public void clearCandidateView() {
		candidateView.clear();
		candidateView.invalidate();
	}

	public void showTopNotifyRightAnwser() {
		String notifyString = "恭喜你答对了！";
		if (scoreModeMapView.isRightAndInLastGrid()) {
			notifyString = "恭喜您，本轮成功！";
		}

		int score = computeScore(currentStage, isMatch());

		boolean isPerfect = false;
		// A perfect round means a score of 1600 in a match and 800 otherwise.
		if (score == 1600 && isMatch()) {
			isPerfect = true;
		}
		if (score == 800 && !isMatch()) {
			isPerfect = true;
		}

		TxPopupWindowManager.instance().showTopNotifyPopupWindow(playView,
				notifyString, true, isPerfect);

		
		playView.invalidate();
	}

	public void showTopNotifyWrongAnwser() {
		String notifyString = "答错了，还有机会，加油！";
		if (scoreModeMapView.isWrongAndNearBorder()) {
			notifyString = "本轮失败，加油哦~";
		}

		TxPopupWindowManager.instance().showTopNotifyPopupWindow(playView,
				notifyString, false, false);

		playView.invalidate();
	}

	/**
	 * Both result callbacks send message 0 with arg1 set to 1 or 0. They do nothing when no stage
	 * is active.
	 */
	public void questionResultCallBack(boolean isOk) {
		if (currentStage != null) {
			Message message = new Message();
			message.what = 0;
			message.arg1 = (isOk ? 1 : 0);

			questionResultHandler.sendMessage(message);
		}
	}

	public void roundResultCallBack(boolean isOk) {
		if (currentStage != null) {
			Message message = new Message();
			message.what = 0;
			message.arg1 = (isOk ? 1 : 0);

			questionResultHandler.sendMessage(message);
		}
	}

	public void dismissAllPopupWindow() {
		// Message 1 on the same handler that carries the answer results.
		questionResultHandler.sendEmptyMessage(1);
	}

	/**
	 * 处理答题结果
	 * 
	 * @param isOk
	 */
	private void dealQuestionResult(boolean isOk) {
		// The return value picks the path. -1 only stores the waiting flag, 0 moves on to the next
		// question, and 1 and 2 end the round.
		int result = currentStage.gotoNextQuestion(isOk);

		int score = computeScore(currentStage, isMatch());
		stageScore.setText(String.valueOf(score));

		if (result == -1) {

			if (currentPlayMode == 2) {
				SharedPreferences sp = getSharedPreferences(
						"HanziHero_SP_Match_Data", 2);

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("HanziHero_Key_Waitting_For_Selection",
						true);
				editor.commit();
			}

		} else if (result == 0) {
			if (currentPlayMode == 2) {
				liveMatchQuestionOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber()).totalScoreInLiveMatchMode);
				}
			}

			HanziQuestion question = currentStage.getCurrentQuestion();
			String questionInfo = question.getPriorityInfo();

			questionView.setQuestionInfo(questionInfo);

			// The text is fitted to the question view width minus a 5 dp margin.
			initStageQuestionInfo(questionInfo, questionView.getWidth() - Tools.dip2px(HanziHeroActivity.this, 5.0F), 
					questionView.getHeight());

			resetPlayView();

			unlockTouch();

		} else if (result == 1) {
			// Only result 1 reveals the answer on the map before the dialog appears, and it builds
			// the dialog with 1 instead of 0.
			if (currentPlayMode == 0) {
				scoreGameOver();
				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 1);

				resetPlayView();

				scoreModeMapView.showAnswer();
				scoreModeMapView.invalidate();

				dialog.show();
			} else if (currentPlayMode == 1) {
				questionPassedGameOver();
				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 1);

				resetPlayView();

				scoreModeMapView.showAnswer();
				scoreModeMapView.invalidate();

				dialog.show();
			} else {
				// Message 14 is sent only when the whole match is done, before the live game-over
				// step.
				if (HanziHeroMatch.instance().isMatchDone()) {
					viewChangingHandler.sendEmptyMessage(14);
				}

				liveMatchGameOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber())
							.totalScoreInLiveMatchMode);
				}

				resetPlayView();
			}
		} else if (result == 2) {

			if (currentPlayMode == 0) {
				scoreGameOver();

				resetPlayView();

				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 0);

				dialog.show();

				resetPlayView();

			} else if (currentPlayMode == 1) {
				questionPassedGameOver();

				resetPlayView();

				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, 0);

				dialog.show();

				resetPlayView();

			} else {
				if (HanziHeroMatch.instance().isMatchDone()) {
					viewChangingHandler.sendEmptyMessage(14);
				}

				liveMatchGameOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber())
							.totalScoreInLiveMatchMode);
				}

				resetPlayView();
			}
		}
	}
}
