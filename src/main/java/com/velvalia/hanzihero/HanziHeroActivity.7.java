package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.ScreenShot;
import com.velvalia.database.UserInfo;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.io.File;
import java.util.ArrayList;

public class HanziHeroActivity extends StatActivity implements 
		IWXAPIEventHandler, WeiboAuthListener {
	/**
	 * Static, so these values are shared by every instance and persist across activity recreation
	 * while the process lives.
	 */
	public static boolean isInHall = true;
	public static int currentPlayMode = 0;
	public static boolean isMissingDic = false;
	
	// 变量
	private boolean isScoreModeUnlocked;
	private int totalPointsOfOnePronMultiCharMode;
	private int[] mapStarCount;
	private int curMapPageIndex;
	private UserInfo userInfo;
	private ArrayList<String> userLevelName;
	private Dialog updateAlertDialog;
	private boolean isCancelDialog;
	private PopupWindow popupWindowShare;
	
	//定义常量
	private final int[] HEAD_DRAWABLE_ID;
	
	// view
	private View currentView;

	private boolean isGamePaused;
	private boolean isSkipPlot;
	private boolean isCanScreenShot;

	// Handler
	public Handler loadingHandler;
	public Handler viewChangingHandler;

	// 计费
	private boolean isDoingCharge;

	private boolean isDoingSharing;

	// 计费回调
	private GameInterface.IPayCallback billingCallback;
	
	// 全局上下文
	private Context context;

	// 关卡模式的关卡选择界面
	private MyButton buttonOnePronMultiCharMode;
	private MyButton buttonScore;
	private View onePronMultiCharModeStageSelectView;
	private TextView tvStarCount;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvName;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvPoints;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvLevel;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvCorrectRatio;
	private ImageView ivHead;
	private ImageView cbButtonSkipPlot;
	private MyButton buttonBackToMainMenuInQuestionPassed;
	private MyButton buttonBackToMainMenuInQuestionPassedPerson;
	private MyButton buttonBackToMainMenuInScoreMode;
	private MyImageButton buttonSetting;
	private MyButton buttonGotoWeb;
	private MyButton buttonBaoMing;
	// 初始化事件监听器
	private void initOnClickListener() {
		buttonOnePronMultiCharMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: the cloud capability is checked before the dictionary, and the
				// mode is entered only when both pass.
				if (!HciCloudController.instance().isCapabilityOk()) {
					loadingHandler.sendEmptyMessage(40000);
				} else if (isMissingDic) {
					viewChangingHandler.sendEmptyMessage(99999);
				} else {
					isInHall = false;
					viewChangingHandler.sendEmptyMessage(16);
					currentPlayMode = 3;
					Message msg = new Message();
					msg.what = 5;
					msg.obj = onePronMultiCharModeStageSelectView;
					viewChangingHandler.sendMessage(msg);
					tvName.setText(getResources().getString(R.string.name) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							trimUserName(userInfo.userName));
					tvPoints.setText(getResources().getString(R.string.points) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							String.valueOf(totalPointsOfOnePronMultiCharMode));
					// One index picks both the level name and the head image, so userLevelName and
					// HEAD_DRAWABLE_ID need an entry for every index getUserLevelIndex can return.
					int userLevelIndex = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
					tvLevel.setText(getResources().getString(R.string.level) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							userLevelName.get(userLevelIndex));
					tvCorrectRatio.setText(getResources().getString(R.string.correct_ratio) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							userInfo.calculateCorrectRatio());
					ivHead.setImageResource(HEAD_DRAWABLE_ID[userLevelIndex]);
					// curMapPageIndex must be a valid index into mapStarCount.
					tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));
					cbButtonSkipPlot.setImageResource(isSkipPlot ? R.drawable.checkbox_checked : 
						R.drawable.checkbox_normal);
					refreshMapData();
				}
			}
		});
		buttonScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isScoreModeUnlocked) {
					goToScoreMode();
				} else {
					// The message text and the billing index both use entry 2, so those two arrays
					// must stay aligned.
					new AlertDialog.Builder(context).setMessage(ChargePoints.
							CHARGING_POINTS_TEXT[2]).setPositiveButton(
							R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									GameInterface.doBilling(HanziHeroActivity.this, true, false,
											ChargePoints.CHARGING_POINTS_BILLING_INDEX[2], "",
											billingCallback);
								}
							}).setNegativeButton(R.string.cancel, null).create().show();
				}
			}
		});
		buttonBackToMainMenuInScoreMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		buttonBackToMainMenuInQuestionPassed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		buttonBackToMainMenuInQuestionPassedPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPhaseSelectView();
			}
		});
		buttonGotoWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameInterface.viewMoreGames(HanziHeroActivity.this);
			}
		});
		buttonSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSettingView();
			}
		});
		buttonBaoMing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSendEmailView();
			}
		});
	}

	// 获得SD卡剩余空间
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			// 获取单个数据块的大小(Byte)
			long blockSize = sf.getBlockSize();
			// 空闲的数据块的数量
			long freeBlocks = sf.getAvailableBlocks();
			// 返回SD卡空闲大小
			return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
		} catch (Exception e) {
			// Any failure reports 0 MB, which makes screenShot refuse to capture.
			return 0;
		}
	}
	
	public void openShareView() {
		currentView.getWidth();
		currentView.getHeight();
	    // Showing the share popup pauses the game; closeShareView clears both flags, so the game
	    // resumes even if it was paused before sharing.
	    popupWindowShare.showAtLocation(currentView, Gravity.CENTER, 0, 0); 
	    isGamePaused = true;
	    isDoingSharing = true;
	}
	
	public void closeShareView() {
		popupWindowShare.dismiss();
		isGamePaused = false;
		isDoingSharing = false;
	}

	// 跳转到网页
	private void gotoWeb(String url) {
		// A null or empty URL goes to the view handler instead of starting an activity.
		if (TextUtils.isEmpty(url)) {
			viewChangingHandler.sendEmptyMessage(30000);
		} else {
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {
				JTLog.e("HanziHeroActivity", "No browsers");
			}
		}
	}

	// 截图并通知分享界面
	private void screenShot() {
		if (isCanScreenShot) {
			// 如果SD卡空间不足1MB，不能截屏
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& getSDFreeSize() > 1) {
				viewChangingHandler.sendEmptyMessage(20001);
				ScreenShot.shoot(this);
				// Cleared after one capture, so later calls take no shot until the flag is set
				// true again.
				isCanScreenShot = false;
			} else {
				loadingHandler.sendEmptyMessage(22);
			}
		}		
	}

	//弹出更新文本框
	private void showUpdateDialog(String msgStr) {
		// Reset on every call so that choosing update on an earlier dialog does not stop this one
		// from recording a postponement.
		isCancelDialog = false;
		final Context mContext = context;
		View v = View.inflate(mContext, R.layout.update_dialog_view, null);
		TextView msg = (TextView) v.findViewById(R.id.update_msg);
		if (!TextUtils.isEmpty(msgStr)) {
			msg.setText(msgStr);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				JTLog.i("HanziHeroActivity", "更新");
				isCancelDialog = true;
				UpdateCheck.instance(mContext).directDownLoad();
			}
		});
		
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getSharedPreferences(
						"VoiceDDZ_Update_Interval", 3);
				SharedPreferences.Editor edit = sp.edit();
				// Next check time is now plus the interval in milliseconds; with an interval of
				// 86,400,000 the next check falls one day later.
				edit.putLong("VoiceDDZ_Update_Next_Time", (System.currentTimeMillis() + 
						UpdateCheck.instance(mContext).getUpdateInterval()));
				edit.commit();
				
				UpdateCheck.instance(mContext).deleteInputStream();
				JTLog.i("HanziHeroActivity", "暂不更新");
			}
		});
		builder.setView(v);
		updateAlertDialog = builder.create();
		// The window type must be set before show(); a system alert window needs the system alert
		// window permission.
		updateAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		updateAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the update button sets isCancelDialog, so any other dismissal (back key,
				// cancel, or the negative button) records a postponement here as well.
				if (!isCancelDialog) {
					SharedPreferences sp = getSharedPreferences(
							"VoiceDDZ_Update_Interval", 3);
					SharedPreferences.Editor edit = sp.edit();
					edit.putLong("VoiceDDZ_Update_Next_Time", (System.currentTimeMillis() + 
							UpdateCheck.instance(mContext).getUpdateInterval()));
					edit.commit();
					
					UpdateCheck.instance(mContext).deleteInputStream();
					JTLog.i("HanziHeroActivity", "返回 - 暂不更新");
				}
			}
		});
		updateAlertDialog.show();
	}

	// 计费启动和停止
	private void setDoingChargeFlags(boolean isOn) {
		// The pause flag follows billing state, so ending billing also resumes the game.
		isDoingCharge = isOn;
		isGamePaused = isOn;
	}
}
