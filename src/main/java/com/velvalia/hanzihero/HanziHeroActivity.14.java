package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.FastClicksProtectionOnClickListener;
import com.velvalia.Utils.ScreenShot;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.UserInfo;
import com.velvalia.othersdk.WechatMgr;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.selfupdate.SelfUpdateConfig;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.SettingButton;
import com.velvalia.widget.ShareView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows its screens by pushing views that are inflated on first use, and also handles the Weibo
 * auth and WeChat callbacks.
 */
public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {

    /**
     * Static, so it holds the latest instance and is shared with code outside this instance.
     */
    public static HanziHeroActivity self;
    public static boolean isInHall = true;

    private Context context;
    private View currentView;
    private View settingView;
    private SettingButton buttonRecommend;
    private View sendEmailView;
    private UserInfo userInfo;
    private int totalPointsOfOnePronMultiCharMode;

    public Handler loadingHandler;
    public Handler viewChangingHandler;

    private LayoutInflater layoutInflater;


    private boolean isOutLinkOpen;



    private void showRecommendIfNecessary() {
        LinearLayout linearLayout = (LinearLayout) settingView.findViewById(R.id.setting_item_panel);
        if (isOutLinkOpen) {
            // The open layout pins the panel to 270 x 240 dip, centred. The closed branch changes
            // only the background and the button, so params set by an earlier open call stay in
            // place.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Tools.dip2px(this, 270.0F), Tools.dip2px(this, 240.0F));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundResource(R.drawable.bg_in_setting_show_recommend_item);
            buttonRecommend.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bg_in_setting);
            buttonRecommend.setVisibility(View.GONE);
        }


        // Redraws only when settings is the visible view. Otherwise the change shows the next time
        // it is pushed.
        if (currentView == settingView) {
            settingView.invalidate();
        }
    }


    private View helpView;
    private TextView helpTextView1;
    private TextView helpTextView2;
    private MyButton buttonBackToMainMenuInHelp;

    private void goToHelpView() {
        // Inflated and wired only once. Later visits reuse the same view and listeners.
        if (helpView == null) {
            helpView = layoutInflater.inflate(R.layout.help_view, null);

            buttonBackToMainMenuInHelp = (MyButton) helpView.findViewById(R.id.button_back_to_menu_in_help);
            buttonBackToMainMenuInHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before popView. The back buttons here all do this except the
                    // join-game one, which calls goBack.
                    isInHall = false;
                    popView();
                }
            });

            helpTextView1 = (TextView) helpView.findViewById(R.id.help_text_1);
            helpTextView2 = (TextView) helpView.findViewById(R.id.help_text_2);

            TextView tvAboutText = (TextView) helpView.findViewById(R.id.id_tv_about_text);
            String aboutText = getString(R.string.about_content);
            String versionNamePlaceHolder = getString(R.string.version_name_place_holder);
            String versionName = SelfUpdateConfig.getVerName(this);
            // replace() swaps every occurrence of the placeholder. Because this runs only on first
            // inflation, the text keeps the version read at that time.
            aboutText = aboutText.replace(versionNamePlaceHolder, versionName);
            tvAboutText.setText(aboutText);
        }
        pushView(helpView);
    }

    private void goToTxBossRecommendView() {
        // Uses the static self rather than this, so self must already point to a live instance.
        Intent intent = new Intent(self, TxBossRecommendActivity.class);
        self.startActivity(intent);
    }

    private View recommendView;
    private MyImageButton buttonRecItem1, buttonRecItem2, buttonRecItem3,
            buttonRecItem4, buttonRecItem5, buttonRecItem6, buttonRecItem7;
    private MyButton buttonBackToMainMenuInRecommend;

    private void goToRecommendView() {
        if (recommendView == null) {
            recommendView = layoutInflater.inflate(R.layout.recommend_view, null);

            buttonBackToMainMenuInRecommend = (MyButton) recommendView.findViewById(R.id.button_back_to_menu_in_recommend);
            buttonBackToMainMenuInRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInHall = false;
                    popView();
                }
            });

            buttonRecItem1 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_1);
            buttonRecItem2 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_2);
            buttonRecItem3 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_3);
            buttonRecItem4 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_4);
            buttonRecItem5 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_5);
            buttonRecItem6 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_6);
            buttonRecItem7 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_7);

            // 30001: the view handler opens the link carried in msg.obj
            buttonRecItem1.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem2.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "http://app.qiyi.com/common/qiyi317.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem3.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem4.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "http://download.example/public/download/VoiceBook.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem5.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "http://download.example/public/download/AlriLioInput.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });


            buttonRecItem6.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "http://download.example/public/download/ChineseDragonForDriver.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem7.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = 30001;
                    msg.obj = "http://www.download.example/public/download/Voice_DouDiZhu.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });
        }
        pushView(recommendView);
    }

    private void goToSendEmailView() {
        if (sendEmailView == null) {
            sendEmailView = layoutInflater.inflate(R.layout.view_send_email, null);

            initSendEmailView(sendEmailView);
        }


        // The view is inflated once, but these figures are refreshed on every visit. The text
        // views must have been bound by the first-time setup, or these calls throw.
        tvOnePronMultiCharModePoints.setText(String.valueOf(totalPointsOfOnePronMultiCharMode));
        tvOnePronMultiCharModeCorrectRatio.setText(userInfo.calculateCorrectRatio());

        tvScoreModePoints.setText(String.valueOf(computeScoreModeTotalScore()));


        // All four fields lose focus, so the form reopens with none of them focused.
        etSenderEmailAddress.clearFocus();
        etAge.clearFocus();
        etContactNumber.clearFocus();
        etAdvice.clearFocus();

        // Open popup windows are closed before the form is pushed.
        TxPopupWindowManager.instance().clearAllWindow();
        isInHall = false;
        pushView(sendEmailView);
    }


    private View joinGameView;
    private TextView scoreTotalAllInJoinGame;
    private MyButton buttonBackToMainMenuInJoinGame;
    private MyButton buttonScreenShot;

    private void goToJoinGameView() {
        if (joinGameView == null) {
            joinGameView = layoutInflater.inflate(R.layout.screen_shot_and_join_game_view, null);

            buttonBackToMainMenuInJoinGame = (MyButton) joinGameView.findViewById(R.id.button_back_to_menu_in_join_game);
            buttonBackToMainMenuInJoinGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            buttonScreenShot = (MyButton) joinGameView.findViewById(R.id.button_screen_shot);
            buttonScreenShot.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    screenShot();
                }
            });

            scoreTotalAllInJoinGame = (TextView) joinGameView.findViewById(R.id.total_score_in_join_game);
        }
        isInHall = false;
        TxPopupWindowManager.instance().clearAllWindow();
        // Refreshed on every call, because the total may have changed since the view was inflated.
        scoreTotalAllInJoinGame.setText("总积分：" + totalPointsOfOnePronMultiCharMode);
    }

    private View rankView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvUserNameInRankView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvUserPointsInRankView;
    private ImageView ivHeadInRankView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvUserCorrectRatioInRankView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvUserLevelInRankView;

    private boolean isLocalRankListTipShow;
    private boolean isLocalRankList; //表示当前查询到的列表是否是本地排行榜显示


    private Button btnRankMe;
    private Button btnRankTop;
    private boolean isAlriLioSDKInited;

    private ShareView shareView;
    private MyImageButton btnRankShare;

    private final int[] HEAD_DRAWABLE_ID;


    private ArrayList<String> userLevelName;

    private void goToRankView() {
        if (rankView == null) {
            rankView = layoutInflater.inflate(R.layout.view_rank, null);
            initRankView(rankView);
        }

        tvUserNameInRankView.setText(userInfo.userName);
        tvUserPointsInRankView.setText(String.valueOf(totalPointsOfOnePronMultiCharMode));


        // Both the level name and the head image are chosen from this one index.
        int userLevelIndex = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
        tvUserLevelInRankView.setText(userLevelName.get(userLevelIndex));

        tvUserCorrectRatioInRankView.setText(userInfo.calculateCorrectRatio());

        // The same index reads userLevelName above and HEAD_DRAWABLE_ID here, so both must have an
        // entry for every value getUserLevelIndex can return, or one of these lookups throws.
        ivHeadInRankView.setImageResource(HEAD_DRAWABLE_ID[userLevelIndex]);

        boolean isNetWorkConnected = Tools.isNetworkConnected(this);

        // isAlriLioSDKInited is set only by the SDK init callbacks, so until one of them has run,
        // the rank view shows the local list even with a working network.
        if (isNetWorkConnected && isAlriLioSDKInited) {
            clearRemoteRankList();
            uploadHighScore();

            btnRankTop.setVisibility(View.VISIBLE);
            btnRankMe.setVisibility(View.VISIBLE);
            isLocalRankList = false;
        } else {

            generateLocalListIncludeMe();
            btnRankTop.setVisibility(View.INVISIBLE);
            btnRankMe.setVisibility(View.INVISIBLE);


            btnRankShare.setVisibility(View.INVISIBLE);
            isLocalRankList = true;
            // Only "不再提示" clears this flag and stores it under KEY_IS_LOCAL_RANK_LIST_TIP_SHOW in
            // this activity's private preferences. "确定" or a touch outside only dismisses, so the
            // tip shows again on the next offline visit.
            if (isLocalRankListTipShow) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("当前显示的是本地排行榜，如需查看联机排行榜，请在确认已连接网络后重新启动“汉字英雄”")
                        .setPositiveButton("确定", null)
                        .setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isLocalRankListTipShow = false;
                                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("KEY_IS_LOCAL_RANK_LIST_TIP_SHOW", isLocalRankListTipShow);
                                // commit() writes synchronously and returns whether it succeeded,
                                // and that result is not checked.
                                editor.commit();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        // Set on every visit, replacing the listener from the previous visit.
        shareView.setOnItemSelectedListener(new ShareView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int shareType) {
                // 3: e-mail, -1: cancelled, 0: WeChat friend, 1: WeChat moments, 2: Weibo
                if (shareType == 3) {
                    viewChangingHandler.sendEmptyMessage(400);
                } else if (shareType != -1) {


                    // Types 0 and 1 use separate ifs but never both match. Each returns before any
                    // thread starts when the client check fails, posting 401 or 402 instead.
                    if (shareType == 0) {
                        if (!WechatMgr.instance().isSupportWX()) {
                            viewChangingHandler.sendEmptyMessage(401);
                            return;
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                // Gives this worker thread its own Looper, so code run on it that
                                // creates a Handler without naming a looper does not throw.
                                Looper.prepare();
                                loadingHandler.sendEmptyMessage(499);
                                try {
                                    // The pause comes after 499 is queued and before the screen
                                    // shot, so the shot captures the screen one second after the
                                    // tap. An interrupt is only logged and the share goes on.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String shareContent = getShareContentInRank();
                                Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
                                int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
                                // A nonzero result posts 50000 and ends the thread without
                                // entering the loop. Zero posts 9999, frees the bitmap and keeps
                                // the thread looping.
                                if (ret != 0) {
                                    loadingHandler.sendEmptyMessage(50000);
                                } else {
                                    loadingHandler.sendEmptyMessage(9999);
                                    shareContentImg.recycle();
                                    // Reached only after a successful send. loop() does not return
                                    // until this thread's looper is quit, so the thread stays
                                    // alive serving its queue.
                                    Looper.loop();
                                }
                            }
                        }.start();
                    }
                    if (shareType == 1) {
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
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String shareContent = getShareContentInRank();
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

                    // Weibo sharing has no client check. Its thread enters the loop
                    // unconditionally.
                    if (shareType == 2) {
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
        });


        pushView(rankView);
    }

    private TextView tvScoreModePoints;
    private TextView tvOnePronMultiCharModePoints;
    private TextView tvOnePronMultiCharModeCorrectRatio;
    private EditText etSenderEmailAddress;
    private EditText etAge;
    private EditText etContactNumber;
    private EditText etAdvice;


    private void initAlriLioSDK() {
        InitListener initListener = new InitListener() {
            @Override
            public void onSdkError(TxError error) {
                // Either failure keeps later rank visits on the local list.
                isAlriLioSDKInited = false;
            }

            @Override
            public void onFail(int code, String message) {
                Log.e("HanziHeroActivity", "onFail (" + code + ") " + message);
                isAlriLioSDKInited = false;
            }

            @Override
            public void onSuccess(int code, String message, List<BindUserInfo> bindUserInfos) {

                Log.i("HanziHeroActivity", "onSuccess (" + code + ") " + message);
                // When several bind records arrive, the last one wins. An empty list leaves eId
                // and txId unchanged, and a null list throws from this loop.
                for (BindUserInfo bui : bindUserInfos) {
                    int eid;
                    int txid;
                    int type;
                    eid = bui.getEid();
                    txid = bui.getTxid();
                    type = bui.getType();

                    Log.w("HanziHeroActivity", "eid = " + eid);
                    Log.w("HanziHeroActivity", "txid = " + txid);
                    Log.w("HanziHeroActivity", "type = " + type);

                    userInfo.eId = eid;
                    userInfo.txId = txid;
                }

                // Success and onBindedAlready run the same three steps. The flag is set first, so
                // later rank visits take the online branch.
                isAlriLioSDKInited = true;
                getAppSwitchState();
                linkToHighScoreServerIfCan();
            }

            @Override
            public void onBindedAlready() {
                Log.i("HanziHeroActivity", "onBindedAlready");
                isAlriLioSDKInited = true;
                getAppSwitchState();
                linkToHighScoreServerIfCan();
            }
        };
        // The listener may be called after this returns. Until then, isAlriLioSDKInited keeps its
        // current value.
        TxBossAccount.init(this, "producation", 30, "YOUR_TXBOSS_APP_KEY", 39, initListener);
    }


}
