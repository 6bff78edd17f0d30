package com.velvalia.hanzihero;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatActivity;
import com.velvalia.database.UserInfo;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.MapPageView;
import com.velvalia.widget.ShareView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * As an Activity, this class itself receives Weibo authorization callbacks and WeChat request and
 * response events, so those interface methods run here.
 */
public class HanziHeroActivity extends StatActivity implements
		WeiboAuthListener, IWXAPIEventHandler {
	/**
	 * Each final field must be assigned exactly once while the activity is constructed and cannot
	 * change afterwards.
	 */
	private final String TAG;

	private final int STAGE_TIME_TO_ACTIVATE_CHARGE_POINTS;
	private final String AIQIYI_EMAIL_ADDRESS;

	private final String IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE;

	private final int[] MAP_DRAWABLE_ID;
	private final int[] HEAD_DRAWABLE_ID;

	private final int MAP_COUNT;
	private final int STAGE_NUMBER_PER_MAP;

	private final String SD_CARD_PATH;
	private final String HWR_DIR_PATH;

	private int dialogType;
	private boolean isSkipPlot;
	private final int BONUS_TIME_FOR_ONE_CHAR;
	private boolean touchLock;
	private List<StageAndScore> stageAndScoresListScoreMode;
	private int gridID;
	private HanziQuestionSet tempSet;
	private HanziQuestion tempQuestion;

	private boolean isCanScreenShot;

	private final String WEB_URL_VOICE_BOOK;
	private final String WEB_URL_TIANXINGINPUT;
	private final String WEB_URL_DRIVER_ASS;
	private final String WEB_URL_VOICE_DDZ;
	private final String WEB_URL_IQIYI_BEST;
	private final String WEB_URL_IQIYI_VIDEO;
	private final String WEB_URL_IQIYI_MUSIC;
	private final String WEB_URL_IQIYI_DOWNLOAD_APK;

	private int currentDialogType;
	private Dialog updateAlertDialog;
	private boolean isCancelDialog;
	private String currentRecUrl;
	private Handler handler;

	private ViewFlipper vfMapPages;
	private View viewRatingStars;
	private View viewCountdownTimer;
	private View viewAiqiyiAd;
	private MapPageView[] viewMapPages;
	/**
	 * Views come off this stack in last-in, first-out order, so the most recently pushed view is
	 * the first one popped.
	 */
	private Stack<View> viewStack;
	private TextView tvRemainingTime;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvPoints;
	private TextView tvOnePronMultiCharModePoints;
	private TextView tvOnePronMultiCharModeCorrectRatio;
	private TextView tvScoreModePoints;
	private int scoreModeTotalScore;
	private int questionPassedModeTotalScore;
	private int liveMatchModeTotalScore;
	private TextView tvStarCount;

	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserPointsInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserNameInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserLevelInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserCorrectRatioInRankView;

	private ArrayList<String> userLevelName;
	private ArrayList<Integer> userLevelPoints;
	private Animation viewGoInAnimation;
	private Animation viewGoOutAnimation;
	private UserInfo userInfo;
	private Handler checkUpdateHandler;
	/**
	 * These handlers are public so other classes can post messages to them. Each one runs its
	 * messages on the thread of the Looper it was created with.
	 */
	public Handler questionResultHandler;
	public Handler loadingHandler;
	public Handler viewChangingHandler;
	public Handler timerHandler;
	ShareView.OnItemSelectedListener onOnePronMultiCharModeShareItemSelectedListener;
	ShareView.OnItemSelectedListener onScoreModeShareItemSelectedListener;
}
