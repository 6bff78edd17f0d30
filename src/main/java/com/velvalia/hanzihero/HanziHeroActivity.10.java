package com.velvalia.hanzihero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.NetWorkStateMgr;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.database.Question;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.hcicloud.HciCloudHWRController;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.MainMenuButton;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.StrokeView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.alrilio.txboss.TxBossAccount;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler
{
    private UserInfo						userInfo;

    private ArrayList<String>				userLevelName;

    public static boolean					isInHall			= true;

    private ArrayList<StageNode>			stageNodes;

    private int								curMapPageIndex;

    private TextView						tvStarCount;

    private FixedCharacterCountTextSizeSelfAdaptTextView	tvPoints;

    private FixedCharacterCountTextSizeSelfAdaptTextView	tvLevel;

    private FixedCharacterCountTextSizeSelfAdaptTextView	tvCorrectRatio;

    private ImageView						ivHead;

    private final int[]						HEAD_DRAWABLE_ID;

    // for onePronMultiChar gaming-------------------------------------
    private OnePronMultiCharModeMapView		onePronMultiCharModeMapView;

    private StageNode						currentOnePronMultiCharModeStage;

    private List<StageAndScore>				stageAndScoresListScoreMode;

    // for scoreMode gaming-------------------------------------
    private int								scoreModeTotalScore;

    private TextView						scoreTotalAllInMain;

    private int								totalPointsOfOnePronMultiCharMode;

    // for questionPassedMode gaming------------------------------------
    public static List<Phase>				phaseListQuestionPassedMode	= new ArrayList<Phase>();

    private int								questionPassedModeTotalScore;

    // for liveGame gaming--------------------------------------
    public static List<Phase>				phaseListLiveMatchMode		= new ArrayList<Phase>();

    private int								liveMatchModeTotalScore;

    // for current gaming-----------------------------------
    private int								dialogType;

    private MainMenuButton					buttonMatch;

    private boolean							isSkipPlot;

    /**
     * This selects the back path in goBack: 0 score mode, 1 phase select, 2 person select, 3 stage
     * select.
     */
    public static int						currentPlayMode				= 0;

    private Context							context;

    private ScoreModeMapView				scoreModeMapView;

    private CandidateView					candidateView;

    private StrokeView						strokeView;

    private HanziStage						currentStage;

    private boolean							isGoToNextStage;

    private View							currentView;

    private View							settingView;

    private View							sendEmailView;

    private Capability						ttsCap;

    private EditText						etSenderEmailAddress;

    private EditText						etAge;

    private EditText						etContactNumber;

    private EditText						etAdvice;

    private boolean							touchLock;

    private View							playView;

    private View							onePronMultiCharModeStageSelectView;

    private int[]							mapStarCount;

    // 缓存我们使用过的View
    private Stack<View>						viewStack;

    /**
     * These hold the highest stage dialog index and map-end dialog index already shown, so each
     * dialog appears once.
     */
    private int								lastSeenStageDialogIndex;

    private int								lastSeenMapEndDialogIndex;

    private int								lastUnlockMapIndex;

    private final int	MAP_COUNT;

    private boolean		isAlriLioSDKInited;

    private boolean loadQuestionsPassedData()
    {
        boolean initYear = true;

        // 需要时从服务器导入过关题目和时间线，导入失败则通知loadingHandler
        if (LocalQuestions.isNeedImportPassedQuestions(context))
        {
            LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);

            // The same check is repeated after the import. If it still reports true, the import
            // failed: message 11 tells loadingHandler, and the timeline is not tried.
            if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this))
            {
                loadingHandler.sendEmptyMessage(11);
                initYear = false;
            }
            else if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this))
            {
                LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);

                if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this))
                {
                    // Message 12 marks a failed timeline import, as opposed to 11 for questions.
                    loadingHandler.sendEmptyMessage(12);
                    initYear = false;
                }
            }
        }

        return initYear;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            HanziHeroMatch.instance().recycle();

            TxPopupWindowManager.instance().clearAll();

            if (scoreModeMapView != null)
            {
                scoreModeMapView.recylcle();
            }

            if (onePronMultiCharModeMapView != null)
            {
                onePronMultiCharModeMapView.recylcle();
            }

            // 反初始化手写识别
            HciCloudHWRController.instance().uninitCloudHWR();

            // 反初始化云API
            HciCloudController.instance().uninitCloudAPI();

            // 注销网络状态监听
            NetWorkStateMgr.instance().recycle();

            DBManager.instance().closeDB();

            if (ttsCap.getDownloadState() != Capability.DownloadState.Finished)
            {
                ttsCap.cancelDownload();
            }

            if (isAlriLioSDKInited)
            {
                TxBossAccount.release();
            }
        }
        catch (Exception ex)
        {
            Log.e("HanziHeroActivity", "error -> \n " + ex.getMessage());
        }
        finally
        {
            // This runs even when cleanup throws, so the process always ends after this activity
            // is destroyed. Any cleanup left after the failing call is skipped.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = false;
        // Back is always consumed. With no pushed views it asks to confirm exit, and cancelling
        // leaves the activity as is.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            res = true;
            if (viewStack.isEmpty())
            {
                GameInterface.exit(this, new GameInterface.GameExitCallback()
                {
                    public void onConfirmExit()
                    {
                        finish();
                    }

                    public void onCancelExit()
                    {

                    }
                });
            }
            else
            {
                goBack();
            }
        }

        return res;
    }

    private void goBack()
    {
        // A stack of one means this pop returns to the main hall. The hall state is refreshed
        // first, then the branches below still pop the view.
        if (viewStack.size() == 1)
        {
            // 释放游戏资源
            resetGameRes();
            isInHall = true;

            HanziHeroMatch.instance().outMatchGround();

            // 更新总积分
            scoreTotalAllInMain.setText("总积分：" + computeTotalScoreAll());

            // 显示比赛提示
            if (buttonMatch.isShowLiveTips)
            {
                buttonMatch.showLiveTipsOnlyPopupWindow();
            }

            // 每次从子界面返回到游戏主界面，都进行一次匹配ID的同步
            HanziHeroMatch.instance().syncMatchID();

            // 需要更新时通知loadingHandler
            if (HanziHeroMatch.instance().isNeedUpdate())
            {
                loadingHandler.sendEmptyMessage(110000);
            }
        }

        // The else-if chain below falls through to a plain popView for any other view.
        if (currentView == playView)
        {
            switch (currentPlayMode)
            {
                case 0:
                    backToScoreModeView();
                    break;
                case 1:
                    backToPhaseSelectView();
                    break;
                case 2:
                    backToPersonSelectView();
                    break;
                case 3:
                    // 用户跳界面时保存
                    onePronMultiCharModeStageFinished();
                    backToStageSelectView();
                    break;
            }
        }
        else if (currentView == onePronMultiCharModeStageSelectView)
        {
            endDialog();
            popView();
        }
        else

        // 退出设置
        if (currentView == settingView)
        {
            popView();
        }
        else

        // 退出发送邮件
        if (currentView == sendEmailView)
        {
            etSenderEmailAddress.setText("");
            etAge.setText("");
            etContactNumber.setText("");
            etAdvice.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etAdvice.getWindowToken(), 0);
            popView();
        }
        else
        {
            popView();
        }
    }

    private void backToScoreModeView()
    {
        // 释放游戏资源
        resetGameRes();
        initScoreModeStageList();
        popView();
    }

    private void backToPersonSelectView()
    {
        initQuestionPassedPersonList(currentStage.getPhaseNumber());
        // 释放游戏资源
        resetGameRes();
        popView();
    }

    private void backToStageSelectView()
    {
        // 如果声音还没放完，则关掉
        if (HciCloudTTSController.getInstance().isPlaying())
        {
            HciCloudTTSController.getInstance().stop();
        }

        popView();

        tvPoints.setText(getResources().getString(R.string.points) + getResources().getString(R.string.sign_chinese_colon) + String.valueOf(totalPointsOfOnePronMultiCharMode));
        // mapStarCount is indexed by the 0-based page, but the database query takes the 1-based
        // map number.
        mapStarCount[curMapPageIndex] = DBManager.instance().queryMapStarCount(curMapPageIndex + 1);
        tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));
        // userLevelID indexes both userLevelName and HEAD_DRAWABLE_ID, so the two must stay the
        // same length.
        final int userLevelID = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
        tvLevel.setText(getResources().getString(R.string.level) + getResources().getString(R.string.sign_chinese_colon) + userLevelName.get(userLevelID));
        tvCorrectRatio.setText(getResources().getString(R.string.correct_ratio) + getResources().getString(R.string.sign_chinese_colon) + userInfo.calculateCorrectRatio());
        // 依据等级更新头像
        ivHead.setImageResource(HEAD_DRAWABLE_ID[userLevelID]);

        // 在本张地图的最后关卡
        if (userInfo.userProgress == (curMapPageIndex + 1) * 20)
        {
            // 显示本张地图的结束对话框
            if (lastSeenMapEndDialogIndex < curMapPageIndex)
            {
                showMapEndDialog(curMapPageIndex);
                lastSeenMapEndDialogIndex = curMapPageIndex;
            }

            if (mapStarCount[curMapPageIndex] >= 40)
            {
                // 解锁下一张地图
                if (lastUnlockMapIndex < curMapPageIndex + 1)
                {
                    lastUnlockMapIndex = curMapPageIndex + 1;
                    showShortToast("下一张地图已解锁");
                    // 解锁本张地图的最后一个关卡，使下一关卡可被点击
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
                }
            }
            else
            {
                // 提示过关条件
                if (currentOnePronMultiCharModeStage.get_id() == (curMapPageIndex + 1) * 20 && dialogType != 2)
                {
                    showLongToast("在本张地图中获得40颗星及以上才能进入下一张地图");
                }
            }
        }
    }

    private void goToNextStage()
    {
        TxPopupWindowManager.instance().clearAllWindow();

        // 未过关，不让进行下一关
        if (currentOnePronMultiCharModeStage.get_id() == (curMapPageIndex + 1) * 20 && mapStarCount[curMapPageIndex] < 40)
        {
            backToStageSelectView();
        }
        else
        {
            isGoToNextStage = true;
            // get_id() is 1-based while stageNodes is 0-based, so the current stage sits at index
            // id - 1 and the next stage at index id. For example, finishing stage 5 moves to
            // stageNodes.get(5).
            int nextStageNodeIndex = currentOnePronMultiCharModeStage.get_id() - 1 + 1;

            // When the plot is skipped, a dialog not yet seen still stops play at stage select. A
            // dialog already seen lets the next stage start directly.
            if (isSkipPlot)
            {
                // 下一关的对话还没看过，先退到选关并显示对话
                if (lastSeenStageDialogIndex < nextStageNodeIndex)
                {
                    backToStageSelectView();

                    if (dialogType != 2)
                    {
                        currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                        showStageDialog(nextStageNodeIndex);
                        lastSeenStageDialogIndex = nextStageNodeIndex;
                    }
                }
                else
                {
                    // 直接开始下一关
                    currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                    startOnePronMultiCharModeStage(currentOnePronMultiCharModeStage);
                }
            }
            else
            {
                backToStageSelectView();

                if (dialogType != 2)
                {
                    if (lastSeenStageDialogIndex < nextStageNodeIndex)
                    {
                        lastSeenStageDialogIndex = nextStageNodeIndex;
                    }

                    currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                    showStageDialog(nextStageNodeIndex);
                }
            }
        }
    }

    private void backToPhaseSelectView()
    {
        if (isMatch())
        {
            HanziHeroMatch.instance().outMatchGround();
            initLiveMatchPhaseList();
        }
        else
        {
            initQuestionPassedPhaseList();
        }

        resetGameRes();
        popView();
    }

    // 退出资源重新初始化
    private void resetGameRes()
    {
        if (scoreModeMapView != null)
        {
            scoreModeMapView.reset();
        }

        TxPopupWindowManager.instance().clearAllWindow();

        resetPlayView();

        // currentStage is nulled after quit(). Calling this twice, as goBack does on the way back
        // to the hall, therefore quits the stage once.
        if (currentStage != null)
        {
            currentStage.quit();
            currentStage = null;
        }

    }

    public void lockTouch()
    {
        touchLock = true;
    }

    public void unlockTouch()
    {
        touchLock = false;
    }

    public boolean isLockTouch()
    {
        return touchLock;
    }

    private void resetPlayView()
    {
        if (playView != null)
        {
            playView.invalidate();
        }

        if (scoreModeMapView != null)
        {
            scoreModeMapView.invalidate();
        }

        if (onePronMultiCharModeMapView != null)
        {
            onePronMultiCharModeMapView.invalidate();
        }

        if (candidateView != null)
        {
            candidateView.clear();
            candidateView.invalidate();

        }

        if (strokeView != null)
        {
            strokeView.clear();
            strokeView.invalidate();
        }
    }

    // 计算本关积分：每答对一题100分，5题全对另加300分，比赛模式加倍
    public int computeScore(HanziStage stage, boolean isMatchMode)
    {
        int continuousSum = 0;
        int bonusOfContinuous = 0;
        int RIGHT_SCORE_PER_TIME = 100;
        boolean isNeverWrong = true;

        HanziQuestionSet questionSet = stage.getHanziQuestionSet();
        for (int i = 0; i < questionSet.getCount(); i++)
        {
            HanziQuestion question = questionSet.getQuestionByID(i);
            if (isMatchMode)
            {
                if (question.getStateInLive() == 3)
                {
                    continuousSum++;
                }
                else if (question.getStateInLive() != 0)
                {
                    // 有答错的题
                    isNeverWrong = false;
                }
            }
            else
            {
                if (question.getState() == 3)
                {
                    continuousSum++;
                }
                else if (question.getState() != 0)
                {
                    // 有答错的题
                    isNeverWrong = false;
                }
            }
        }

        // State 3 counts as correct. Any state other than 0 or 3 counts as wrong, and state 0
        // counts as neither. Five correct gives 5*100+300 = 800, or 1600 in match mode. Four
        // correct and one unanswered gives 400 with no bonus, because the count is not 5.
        if (isNeverWrong && continuousSum == 5)
        {
            bonusOfContinuous = 300;
        }
        return (isMatchMode ? 2 : 1) * (continuousSum * RIGHT_SCORE_PER_TIME + bonusOfContinuous);
    }

    public int computeTotalScoreAll()
    {
        int scoreModeTotalPoint = computeScoreModeTotalScore();

        return totalPointsOfOnePronMultiCharMode + scoreModeTotalPoint;
    }

    public int computeScoreModeTotalScore()
    {
        // This resets and refills the scoreModeTotalScore field as a side effect, so
        // computeTotalScoreAll also refreshes it.
        scoreModeTotalScore = 0;
        for (int i = 0; i < stageAndScoresListScoreMode.size(); i++)
        {
            StageAndScore stageList = stageAndScoresListScoreMode.get(i);
            scoreModeTotalScore += stageList.stageScore;
        }

        return scoreModeTotalScore;
    }

    public int computeQuestionPassedModeTotalScore()
    {
        questionPassedModeTotalScore = 0;
        for (int i = 0; i < phaseListQuestionPassedMode.size(); i++)
        {
            questionPassedModeTotalScore += phaseListQuestionPassedMode.get(i).totalScoreInPassedMode;
        }

        return questionPassedModeTotalScore;
    }

    public int computeLiveMatchModeTotalScore()
    {
        liveMatchModeTotalScore = 0;
        for (int i = 0; i < phaseListLiveMatchMode.size(); i++)
        {
            liveMatchModeTotalScore += phaseListLiveMatchMode.get(i).totalScoreInLiveMatchMode;
        }

        return liveMatchModeTotalScore;
    }

    public Handler loadingHandler;

    private void scoreGameOver()
    {
        int stageDBScore = stageAndScoresListScoreMode.get(currentStage.getId()).stageScore;
        int stageNewScore = computeScore(currentStage, false);
        // Only a better score replaces the stored one and is written to the database; lower
        // replays change nothing.
        if (stageDBScore < stageNewScore)
        {
            stageAndScoresListScoreMode.get(currentStage.getId()).stageScore = stageNewScore;

            HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

            List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, currentStage.getId());

            // Every database write here is preceded by alterTable naming the table, immediately
            // before updateState; keep the pair together and in this order.
            DBManager.instance().alterTable("score_mode_stage");

            DBManager.instance().updateState(questions, false);
        }
    }

    // 在本关获得1颗及以上星才能进入下一关
    private void unlockNextStageIfNecessary()
    {
        if (currentOnePronMultiCharModeStage.getCurRating() >= 1)
        {
            final int finishedProgress = currentOnePronMultiCharModeStage.get_id();
            if (finishedProgress > userInfo.userProgress)
            {
                // Every map holds 20 stages, so MAP_COUNT * 20 is the id of the very last stage.
                // Finishing it sets progress to Integer.MAX_VALUE, so the greater-than check above
                // can never pass again.
                if (finishedProgress < MAP_COUNT * 20)
                {
                    // 解锁下一关
                    stageNodes.get(finishedProgress - 1).setCurrentProgress(false);
                    userInfo.userProgress = finishedProgress;
                    // 过了本张地图的最后一关
                    if (finishedProgress == (curMapPageIndex + 1) * 20)
                    {
                        // 本张地图星数达标才解锁下一张地图的第一关
                        if (mapStarCount[curMapPageIndex] >= 40)
                        {
                            // 解锁下一关
                            stageNodes.get(finishedProgress).setCurrentProgress(true);
                        }
                    }
                    else
                    {
                        // 解锁下一关
                        stageNodes.get(finishedProgress).setCurrentProgress(true);
                    }
                }
                else
                {
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(false);
                    userInfo.userProgress = Integer.MAX_VALUE;
                }
            }
            else if (userInfo.userProgress == ((curMapPageIndex + 1) * 20 - 1))
            {
                // 重玩后本张地图星数达标，解锁下一张地图
                if (mapStarCount[curMapPageIndex] >= 40)
                {
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(false);
                    userInfo.userProgress++;
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
                }
            }
        }
    }

    private void onePronMultiCharModeStageFinished()
    {
        endStage();
        // The total is re-read from the database after endStage rather than added up locally, then
        // saved with the user info.
        totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
        saveUserInfo();
    }

    private void showStageEndDialog()
    {
        Dialog dialog = new Dialog(context, R.style.translucent);
        // 没过关
        if (currentOnePronMultiCharModeStage.getCurRating() < 1)
        {
            initDialogView(getLayoutInflater(), dialog, 0);
        }
        else
        {
            initDialogView(getLayoutInflater(), dialog, 1);
        }
        dialog.show();
    }

    private void questionPassedGameOver()
    {
        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        int stageDBScore = phaseListQuestionPassedMode.get(phaseId).getStageAndScoreInPassedMode(stageId).stageScore;
        int stageNewScore = computeScore(currentStage, false);

        if (stageDBScore < stageNewScore)
        {
            phaseListQuestionPassedMode.get(phaseId).getStageAndScoreInPassedMode(stageId).stageScore = stageNewScore;
            // The phase total is recomputed right after the stage score changes, so phase totals
            // stay in step with their stages.
            phaseListQuestionPassedMode.get(phaseId).computePassedTotalScore();

            HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

            List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, phaseId, stageId);

            DBManager.instance().alterTable("passed_match_mode_stage");

            DBManager.instance().updateState(questions, false);
        }
    }

    public void liveMatchGameOver()
    {
        // liveMatchQuestionOver writes Done_Person as false; the keys are written again below with
        // true. This call must come first so that true is the final value.
        liveMatchQuestionOver();
        HanziHeroMatch.instance().playerDoneCurrentPersonQuestions();
        HanziHeroMatch.instance().waittingForNextPerson();

        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        SharedPreferences mSP = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor SPEditor = mSP.edit();
        SPEditor.putInt("HanziHero_Key_Person_ID", stageId);
        SPEditor.putInt("HanziHero_Key_Phase_ID", phaseId);
        SPEditor.putInt("HanziHero_Key_Level", currentStage.getLevel());
        SPEditor.putInt("HanziHero_Key_Dir", currentStage.getDirection());
        SPEditor.putBoolean("HanziHero_Key_Done_Person", true);
        // commit() writes synchronously, so the match state is on disk before the next person's
        // questions.
        SPEditor.commit();
    }

    public void liveMatchQuestionOver()
    {
        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        // Unlike the other modes, the live score always overwrites the stored one, even when
        // lower, and uses the doubled match scoring.
        int stageNewScore = computeScore(currentStage, true);

        phaseListLiveMatchMode.get(phaseId).getStageAndScoreInLiveMode(stageId).stageScore = stageNewScore;
        phaseListLiveMatchMode.get(phaseId).computeLiveTotalScore();

        HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

        List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, phaseId, stageId);

        DBManager.instance().alterTable("passed_match_mode_stage");
        DBManager.instance().updateState(questions, true);

        SharedPreferences mSP = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor SPEditor = mSP.edit();
        SPEditor.putInt("HanziHero_Key_Person_ID", stageId);
        SPEditor.putInt("HanziHero_Key_Phase_ID", phaseId);
        SPEditor.putInt("HanziHero_Key_Level", currentStage.getLevel());
        SPEditor.putInt("HanziHero_Key_Dir", currentStage.getDirection());
        SPEditor.putBoolean("HanziHero_Key_Done_Person", false);

        SPEditor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // All activity results go only to the Weibo authorization callback.
        WeiboMgr.instance().authorizeCallBack(requestCode, resultCode, data);
    }

}
