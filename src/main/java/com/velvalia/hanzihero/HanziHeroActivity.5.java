package com.velvalia.hanzihero;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.NetWorkStateMgr;
import com.velvalia.database.StageNode;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageAndTextButton;
import com.velvalia.widget.ScoreModeMapView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {

    private ScoreModeMapView scoreModeMapView;

    private List<StageAndScore> stageAndScoresListScoreMode;
    public static List<Phase> phaseListQuestionPassedMode = new ArrayList<Phase>();

    public static int currentPlayMode = 0;
    private StageNode currentOnePronMultiCharModeStage;
    private HanziStage currentStage;

    public Handler viewChangingHandler;
    
    public static int screenWidth;
    
    private final int MAP_COUNT;
    private int curStagePoints;

	private View dialogViewRoundSucceed;
	private View dialogViewRoundFailed;
    private View dialogViewMatchWaittingNextPerson;
    private View dialogViewMatchDonePlayerFirst;
    private View dialogViewMatchDoneBeforePlayer;
    private View dialogViewPlayerSlower;
    private View dialogSideSelection;
    private View dialogNetWorkDown;
    
    
    private int currentDialogType;
    
    private void initDialogView(LayoutInflater lf, final Dialog dialog, int type) {
    	currentDialogType = type;
        closeShareView();
    	
    	// 判断是否本轮最后一关，是的话需要修改type
        if (type == 1) {
            if (currentPlayMode == 0) {
                if (currentStage.getId() >= stageAndScoresListScoreMode.size() - 1) {
                	type = 6;
                }
            } else if (currentPlayMode == 1) {
                if (currentStage.getId() >= phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                	type = 6;
                }
            }
        }
        if (type == 0) {
        	// 判断是否本轮最后一关，是的话需要修改type
            if (currentPlayMode == 0) {
                if (currentStage.getId() >= stageAndScoresListScoreMode.size() - 1) {
                    type = 5;
                }
            } else if (currentPlayMode == 1) {
                if (currentStage.getId() >= phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                    type = 5;
                }
            }
        }

        if(type == 9) { // network down
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogNetWorkDown = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogNetWorkDown);

            ImageView iv = (ImageView)dialogNetWorkDown.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);

            TextView tv = (TextView)dialogNetWorkDown.findViewById(R.id.dialog_info_view);
            tv.setText("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u540e\u7ee7\u7eed\u73a9\u513f");

            LinearLayout ll = (LinearLayout)dialogNetWorkDown.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogNetWorkDown.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogNetWorkDown.findViewById(R.id.dialog_button_one_button);
            button.setText("\u786e\u5b9a");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    NetWorkStateMgr.instance().cancelDialog();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    NetWorkStateMgr.instance().cancelDialog();
                    unlockTouch();
                }
            });
        	
        } else if (type == 7) { // player too slow
            dialogViewPlayerSlower = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewPlayerSlower);
            ImageView iv = (ImageView)dialogViewPlayerSlower.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);
            TextView tv = (TextView)dialogViewPlayerSlower.findViewById(R.id.dialog_info_view);
            tv.setText("\u60a8\u7b54\u5f97\u592a\u6162\u5566\uff0c\u548c\u65b0\u9009\u624b\u4e00\u8d77\u73a9\u5427");
            LinearLayout ll = (LinearLayout)dialogViewPlayerSlower.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewPlayerSlower.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewPlayerSlower.findViewById(R.id.dialog_button_one_button);
            button.setText("\u786e\u5b9a");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetPlayView();
                    startLiveMatchPersonStage(HanziHeroMatch.instance().getCurrentLiveMatchID(), HanziHeroMatch.instance().getCurrentPersonID());
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPlayView();
                    startLiveMatchPersonStage(HanziHeroMatch.instance().getCurrentLiveMatchID(), HanziHeroMatch.instance().getCurrentPersonID());
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    resetPlayView();
                    unlockTouch();
                }
            });
        } else if (type == 8) { // match direction selection
            dialogSideSelection = lf.inflate(R.layout.dialog_image_button_view, null);
            dialog.setContentView(dialogSideSelection);
            ImageView iv = (ImageView)dialogSideSelection.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_selection);
            TextView tv = (TextView)dialogSideSelection.findViewById(R.id.dialog_info_view);
            tv.setText("\u5411\u5de6\u8d70\uff1f\u5411\u53f3\u8d70\uff1f");
            LinearLayout ll = (LinearLayout)dialogSideSelection.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.VISIBLE);
            ll = (LinearLayout)dialogSideSelection.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.GONE);
            final MyImageAndTextButton matchDirectionSelectButtonLeft = (MyImageAndTextButton)dialogSideSelection.findViewById(R.id.dialog_button_group_item_1);
            matchDirectionSelectButtonLeft.setText("\u5de6");
            matchDirectionSelectButtonLeft.setTypeLeft();
            final MyImageAndTextButton matchDirectionSelectButtonRight = (MyImageAndTextButton)dialogSideSelection.findViewById(R.id.dialog_button_group_item_2);
            matchDirectionSelectButtonRight.setText("\u53f3");
            matchDirectionSelectButtonRight.setTypeRight();
            
            dialog.setCancelable(false);

            final Dialog temp = dialog;
            matchDirectionSelectButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStage != null) {
                        currentStage.setDirection(1); // left
                        dismissChargeTipDialog();
                        temp.dismiss();
                        unlockTouch();
                    }
                }

            });
            matchDirectionSelectButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStage != null) {
                        currentStage.setDirection(2); // right

                        dismissChargeTipDialog();
                        temp.dismiss();
                        unlockTouch();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (currentStage != null) {
                        // no direction chosen yet
                        if (currentStage.getDirection() == 0) {
                            currentStage.randomDirection();
                        }
                        currentStage.clearWaittingFlag();
                        Message msg = new Message();
                        msg.what = 17;
                        msg.obj = false;
                        viewChangingHandler.sendMessage(msg);
                        if (currentPlayMode == 2) {
                            SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_WORLD_WRITEABLE);
                            android.content.SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
                            editor.commit();
                        }
                        unlockTouch();
                    }
                }

            });
                        
        } else if (type == 0) { // stage failed
        	if (currentPlayMode == 3) {
                dialogViewRoundFailed = lf.inflate(R.layout.dialog_view_one_pron_multi_char_mode_fail, null);
                dialog.setContentView(dialogViewRoundFailed);
                
                TextView points_tv = (TextView)dialogViewRoundFailed.findViewById(R.id.iv_dialog_points);
                points_tv.setText(String.valueOf(curStagePoints));
                
                Button bt1 = (Button)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                Button bt2 = (Button)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u8fd4\u56de");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unlockTouch();
                        backToStageSelectView();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	endStage();
                    	resetStage();
                    	startStageTimer();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	backToStageSelectView();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	} else {
                dialogViewRoundFailed = lf.inflate(R.layout.dialog_view, null);
                dialog.setContentView(dialogViewRoundFailed);
                ImageView iv = (ImageView)dialogViewRoundFailed.findViewById(R.id.dialog_image_view);
                iv.setImageResource(R.drawable.dialog_icon_failed);
                TextView tv = (TextView)dialogViewRoundFailed.findViewById(R.id.dialog_info_view);
                tv.setText("\u672c\u8f6e\u5931\u8d25\uff0c\u52a0\u6cb9\u54e6~");
                LinearLayout ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_button_group);
                ll.setVisibility(View.VISIBLE);
                ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_one_button);
                ll.setVisibility(View.GONE);
                MyButton bt1 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                MyButton bt2 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u4e0b\u4e00\u5173");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	if (currentPlayMode == 0) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == 1) {
                    		backToPersonSelectView();
                    	}
                        unlockTouch();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == 0) {
                    		scoreModeMapView.reset();
                            currentStage.reset();
                            startStage(currentStage.getId());
                            resetPlayView();
                    	} else if (currentPlayMode == 1) {
                            scoreModeMapView.reset();
                            currentStage.reset();
                            startPersonStage(currentStage.getPhaseNumber(), currentStage.getId());
                            resetPlayView();
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == 0) {
                    		if (currentStage.getId() < stageAndScoresListScoreMode.size() - 1) {
                                startStage(currentStage.getId() + 1);
                                resetPlayView();
                            } else {
                                backToScoreModeView();
                            }
                    	} else if (currentPlayMode == 1) {
                    		if (currentStage.getId() < phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                                startPersonStage(currentStage.getPhaseNumber(), currentStage.getId() + 1);
                            } else {
                            	backToPersonSelectView();
                            }
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	}
        } else if (type == 1) { // stage succeeded
        	if (currentPlayMode == 3) {
                dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view_one_pron_multi_char_mode_succeed, null);
                dialog.setContentView(dialogViewRoundSucceed);
                ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_dialog_title);
                iv.setImageResource(R.drawable.dialog_icon_stage_passed);
                
                ImageView iv_s1 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star1);
                ImageView iv_s2 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star2);
                ImageView iv_s3 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star3);
                int ratingStarCount = currentOnePronMultiCharModeStage.getCurRating();
                if (ratingStarCount >= 1) {
                	iv_s1.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                }
                if (ratingStarCount >= 2) {
                	iv_s2.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                }
                if (ratingStarCount >= 3) {
                	iv_s3.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                	iv.setImageResource(R.drawable.dialog_icon_stage_passed_perfect);
                }

                
                TextView points_tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.tv_dialog_points);
                points_tv.setText(String.valueOf(curStagePoints));

                Button bt1 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                Button bt2 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u8fd4\u56de");
                Button bt3 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_3);
                bt3.setText("\u4e0b\u4e00\u5173");
                
                // 最后一关不显示"下一关"
                if (currentOnePronMultiCharModeStage.get_id() == MAP_COUNT * 20) {
                	bt3.setVisibility(View.GONE);
                } else {
                	bt3.setVisibility(View.VISIBLE);
                }

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unlockTouch();
                        backToStageSelectView();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	endStage();
                    	resetStage();
                    	startStageTimer();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp.dismiss();
                        unlockTouch();
                        backToStageSelectView();
                    }
                });
                bt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	temp.dismiss();
                        unlockTouch();
                    	goToNextStage();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	} else {
                dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view, null);
                dialog.setContentView(dialogViewRoundSucceed);
                ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.dialog_image_view);
                iv.setImageResource(R.drawable.dialog_icon_succeed);
                TextView tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.dialog_info_view);
                tv.setText("\u606d\u559c\u60a8\uff0c\u672c\u8f6e\u6210\u529f\uff01");
                LinearLayout ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group);
                ll.setVisibility(View.VISIBLE);
                ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_one_button);
                ll.setVisibility(View.GONE);
                MyButton bt1 = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u8fd4\u56de");
                MyButton bt2 = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u4e0b\u4e00\u5173");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	if (currentPlayMode == 0) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == 1) {
                    		backToPersonSelectView();
                    	}
                        unlockTouch();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == 0) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == 1) {
                    		backToPersonSelectView();
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == 0) {
                    		if (currentStage.getId() < stageAndScoresListScoreMode.size() - 1) {
                                startStage(currentStage.getId() + 1);
                                resetPlayView();
                            } else {
                                backToScoreModeView();
                            }
                    	} else if (currentPlayMode == 1) {
                    		if (currentStage.getId() < phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                                startPersonStage(currentStage.getPhaseNumber(), currentStage.getId() + 1);
                            } else {
                            	backToPersonSelectView();
                            }
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	}
        } else if (type == 2) { // waiting for next person
            dialogViewMatchWaittingNextPerson = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchWaittingNextPerson);
            ImageView iv = (ImageView)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);
            TextView tv = (TextView)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_info_view);
            tv.setText("\u52a0\u8f7d\u65b0\u9009\u624b\u9898\u5e93...");
            LinearLayout ll = (LinearLayout)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_button_one_button);
            button.setText("\u4e0d\u7b49\u4e86");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    backToPhaseSelectView();
                    HanziHeroMatch.instance().cancelWaittingView();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HanziHeroMatch.instance().cancelWaittingView();
                    temp.dismiss();
                    backToPhaseSelectView();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == 3) { // player finished all questions
            dialogViewMatchDonePlayerFirst = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchDonePlayerFirst);
            ImageView iv = (ImageView)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_done);
            TextView tv = (TextView)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_info_view);
            tv.setText("\u60a8\u5df2\u5b8c\u6210\u6240\u6709\u9898\u76ee\uff01\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\uff01");
            LinearLayout ll = (LinearLayout)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_button_one_button);
            button.setText("\u8fd4\u56de");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == 4) { // match is over
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogViewMatchDoneBeforePlayer = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchDoneBeforePlayer);
            ImageView iv = (ImageView)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_over);
            TextView tv = (TextView)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_info_view);
            tv.setText("\u672c\u671f\u6d3b\u52a8\u5df2\u7ed3\u675f\u3002\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\uff01");
            LinearLayout ll = (LinearLayout)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_button_one_button);
            button.setText("\u8fd4\u56de");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == 5) { // last stage failed
            dialogViewRoundFailed = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewRoundFailed);
            ImageView iv = (ImageView)dialogViewRoundFailed.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_failed);
            TextView tv = (TextView)dialogViewRoundFailed.findViewById(R.id.dialog_info_view);
            tv.setText("\u672c\u8f6e\u5931\u8d25\uff0c\u52a0\u6cb9\u54e6~");
            LinearLayout ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.VISIBLE);
            ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.GONE);
            MyButton bt1 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
            bt1.setText("\u518d\u8bd5\u4e00\u6b21");
            MyButton bt2 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
            bt2.setText("\u8fd4\u56de\u5217\u8868");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	if (currentPlayMode == 0) {
                		backToScoreModeView();
                	} else if (currentPlayMode == 1) {
                		backToPersonSelectView();
                	}
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == 0) {
                		scoreModeMapView.reset();
                        currentStage.reset();
                        startStage(currentStage.getId());
                        resetPlayView();
                	} else if (currentPlayMode == 1) {
                        scoreModeMapView.reset();
                        currentStage.reset();
                        startPersonStage(currentStage.getPhaseNumber(), currentStage.getId());
                        resetPlayView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == 0) {
                		backToScoreModeView();
                	} else if (currentPlayMode == 1) {
                		backToPersonSelectView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });        	
        } else if (type == 6) { // last stage succeeded
            dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewRoundSucceed);
            ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_succeed);
            TextView tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.dialog_info_view);
            tv.setText("\u606d\u559c\u60a8\uff0c\u672c\u8f6e\u6210\u529f\uff01");
            LinearLayout ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            MyButton bt = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_one_button);
            bt.setText("\u8fd4\u56de\u5217\u8868");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	if (currentPlayMode == 0) {
                		backToScoreModeView();
                	} else if (currentPlayMode == 1) {
                		backToPersonSelectView();
                	}
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == 0) {
                		backToScoreModeView();
                	} else if (currentPlayMode == 1) {
                		backToPersonSelectView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });        	
        }
        
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        switch (currentPlayMode) {
		case 0:
	        lp.width = (int) (screenWidth * 0.5416667f);//dialog的宽度
	        lp.height = (int) (screenWidth * 0.5416667f);
			break;
		case 3:
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			break;
		default:
			break;
		}
        lp.alpha = 1.0f; // 透明度
        window.setAttributes(lp);
    }

}
