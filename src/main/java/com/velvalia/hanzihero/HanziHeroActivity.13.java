package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.ScreenShot;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.dialog.MapDialog;
import com.velvalia.dialog.MyDialog;
import com.velvalia.dialog.StageDialog;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.selfupdate.SelfUpdateConfig;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.RankListAdapter;
import com.velvalia.widget.RankingItem;
import com.velvalia.widget.SettingButton;
import com.velvalia.widget.SettingDownloadVoiceLibButton;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity. Screens are swapped with pushView/goBack, and the story dialogs step through
 * their lines on a timer.
 */
public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
	
	public static boolean isInHall = true;
	
	private static final int CLOSE_DIALOG = 24;
	
	private int dialogType;
	
	private LayoutInflater layoutInflater;
	
	private ArrayList<StageNode> stageNodes;
	
	private int curMapPageIndex;
	private int lastSeenStageDialogIndex;
	private boolean isGoToNextStage;
	private boolean isSkipPlot;
	private int[] mapStarCount;
	
	private UserInfo userInfo;
	
	private Capability ttsCap;
	
	private View enemyView;
	private TextView tvMeTalk;
	private TextView tvEnemyTalk;
	private int dialogStep;
	private Timer dialogTimer;
	private TimerTask dialogTimerTask;
	private ArrayList<StageDialog> stageDialogs;
	private ArrayList<MapDialog> mapBeginDialogs;
	private ArrayList<MapDialog> mapEndDialogs;
	
	private StageNode currentOnePronMultiCharModeStage;
		
	private Handler checkUpdateHandler;
	
	private EditText etName;
	
	private View settingView;
	
	private MyButton buttonBackToMainMenuInSetting;
	
	
	private SettingButton buttonHelp;
	private SettingButton buttonRecommend;
	private SettingButton buttonSelfUpdate;
	private SettingDownloadVoiceLibButton buttonVoiceLibDownload;
	private SettingButton buttonUserNameSetting;
	
	private String logoPath[];
	private ImageView[] ivLogoSlotInSettingView;
	
	private ListView lvRank;
	private List<RankingItem> localRankList;
	private List<RankingItem> remoteRankList;
	private RankListAdapter rankListAdapter;
	private boolean isNoMoreDataUpwardsFromHighScoreServer;
	private boolean isNoMoreDataDownwardsFromHighScoreServer;
	
	private int totalPointsOfOnePronMultiCharMode;
	
	private View changeNameView;
	
	private Context context;
	
	public Handler viewChangingHandler;
	
	private MyDialog currentOnePronMultiCharModeDialog;
	
	/**
	 * Shows the next line of currentOnePronMultiCharModeDialog, or ends the dialog once dialogStep
	 * has passed the last line. dialogType selects the follow-up: 0 enters the stage, 1 may move
	 * to the next stage, and 2 may open the next map page.
	 */
	private void proceedDialogStep() {
		ArrayList<String> dialogTexts = currentOnePronMultiCharModeDialog.getDialogTexts();
		ArrayList<Integer> dialogOwners = currentOnePronMultiCharModeDialog.getDialogOwners();
		if ( dialogStep >= dialogTexts.size() ) {
			endDialog();
			// dialogType is set back to -1 before acting, so a late extra call after the end does
			// not repeat the follow-up.
			switch ( dialogType ) {
			case 0:
				dialogType = -1;
				goToOnePronMultiCharModeStage();
				break;
			case 1:
				dialogType = -1;
				if ( isGoToNextStage ) {
					// stage ids start at 1, so the id of the current stage is the index of the next one
					int nextStageIndex = currentOnePronMultiCharModeStage.get_id() - 1 + 1;
		    		currentOnePronMultiCharModeStage = stageNodes.get(nextStageIndex);		    		
		    		// With plot skipping on, a stage's dialog is shown only the first time it is
		    		// reached. lastSeenStageDialogIndex only ever grows.
		    		if ( isSkipPlot ) {
		    			if ( lastSeenStageDialogIndex < nextStageIndex ) {
		    				showStageDialog(nextStageIndex);
		    				lastSeenStageDialogIndex = nextStageIndex;
		    			} else {
		    				goToOnePronMultiCharModeStage();
		    			}
		    		} else {
		    			if ( lastSeenStageDialogIndex < nextStageIndex ) {
		    				lastSeenStageDialogIndex = nextStageIndex;
		    			}
		    			showStageDialog(nextStageIndex);
		    		}
					isGoToNextStage = false;
				}
				break;
			case 2:
				dialogType = -1;
				// Moving on needs at least 40 stars on the current map page. Below that, the
				// player stays on the page and sees a notice.
				if ( mapStarCount[curMapPageIndex] >= 40 ) {
					showNextPage();
				} else {
					showLongToast("在本张地图中获得40颗星及以上才能进入下一张地图");
				}
				break;
			default: break;
			}
		} else {			
			// Owner 0 is the player's bubble and 1 is the enemy's. Any other value leaves both
			// bubbles as they were, but the step still advances.
			switch ( dialogOwners.get(dialogStep) ) {
			case 0: 
				tvMeTalk.setText(dialogTexts.get(dialogStep));
				tvMeTalk.setVisibility(View.VISIBLE);
				tvEnemyTalk.setVisibility(View.INVISIBLE);
				break;
			case 1: 
				tvMeTalk.setVisibility(View.INVISIBLE);
				tvEnemyTalk.setText(dialogTexts.get(dialogStep));
				tvEnemyTalk.setVisibility(View.VISIBLE);
				break;
			default: break;
			}
			dialogStep++;
			// A cancelled Timer cannot be rescheduled, so each line gets a new one. Cancelling the
			// old one leaves at most one close pending.
			if ( dialogTimer != null ) {
				dialogTimer.cancel();
			}
			dialogTimer = new Timer();
			dialogTimerTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the UI change goes through the
					// handler.
					viewChangingHandler.sendEmptyMessage(CLOSE_DIALOG);
				}			
			};
			// Each line stays on screen for 3000 ms.
			dialogTimer.schedule(dialogTimerTask, 3000);
		}

	}
	
	private void showStageDialog(int curStageDialogIndex) {
		dialogType = 0;
		beginDialog(stageDialogs.get(curStageDialogIndex));
	}
	private void showMapBeginDialog(int curMapPageIndex) {
		dialogType = 1;
		beginDialog(mapBeginDialogs.get(curMapPageIndex));
	}
	private void showMapEndDialog(int curMapPageIndex) {
		dialogType = 2;
		beginDialog(mapEndDialogs.get(curMapPageIndex));
	}

	/**
	 * Cancelling the timer here stops any further CLOSE_DIALOG from being scheduled after the
	 * dialog is hidden.
	 */
	private void endDialog() {
		tvMeTalk.setVisibility(View.INVISIBLE);
		tvEnemyTalk.setVisibility(View.INVISIBLE);
		enemyView.setVisibility(View.INVISIBLE);
		if ( dialogTimer != null ) {
			dialogTimer.cancel();
		}
	}
	
	private void sendEmail() {
		String subject = "我要报名";// 标题  
		String body = "";// 正文  
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		emailIntent.setType("plain/text");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  
		           new String[] { "signup@mail.example" });// 收件人  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
		
		 // With a screenshot attached, the type becomes image/png so the chooser offers apps that
		 // take an attachment.
		 if (ScreenShot.uri != null) {  
		     emailIntent.putExtra(Intent.EXTRA_STREAM, ScreenShot.uri);  
		     emailIntent.setType("image/png");  
		 }  
		  
		 startActivity(Intent.createChooser(emailIntent, "发送邮件..."));  
	}

	/**
	 * Puts the player's entry into localRankList, which is taken to be sorted by score and then by
	 * success rate, both descending. Example: with scores 90, 80 (rate 50) and 70, a player with
	 * 80 at rate 60 goes second. At 80 with rate 50, the player goes after the existing 80.
	 */
	private void generateLocalListIncludeMe() {
		int localListLen = localRankList.size();
		List<RankingItem> localRankListIncludeMe = new ArrayList<RankingItem>();
		boolean isAdded = false;
		RankingItem myRankingItem = new RankingItem();
		myRankingItem.setGameUserName(userInfo.userName);
		myRankingItem.setScore(totalPointsOfOnePronMultiCharMode);
		// The correct ratio is compared as an int against each entry's success rate.
		int correctRatio = Tools.losePercentageSign(userInfo.calculateCorrectRatio());
		myRankingItem.setSuccessRate(correctRatio);
		for ( int i = 0; i < localListLen; ++i ) {
			RankingItem rankingItem = localRankList.get(i);
			int score = rankingItem.getScore();
			int successRate = rankingItem.getSuccessRate();
			if ( isAdded ) {
				localRankListIncludeMe.add(rankingItem);
			} else {
				if ( totalPointsOfOnePronMultiCharMode > score ) {
					isAdded = true;
					localRankListIncludeMe.add(myRankingItem);
					localRankListIncludeMe.add(rankingItem);
				} else if ( totalPointsOfOnePronMultiCharMode == score ) {
					if ( correctRatio > successRate ) {
						isAdded = true;
						localRankListIncludeMe.add(myRankingItem);
						localRankListIncludeMe.add(rankingItem);
					}
				} else {
					localRankListIncludeMe.add(rankingItem);
				}
			}
		}
		// The player was not ahead of anyone, or the list is empty, so they go last.
		if ( !isAdded ) {
			localRankListIncludeMe.add(myRankingItem);
		}
		int len = localRankListIncludeMe.size();
		// Rankings run from 1. The items are the same objects as in localRankList, so their stored
		// ranking changes too.
		for ( int i = 0; i < len; ++i ) {
			RankingItem rankingItem = localRankListIncludeMe.get(i);
			rankingItem.setRanking(i + 1);
		}
		
		rankListAdapter = new RankListAdapter(HanziHeroActivity.this
				, localRankListIncludeMe);
		
		lvRank.setAdapter(rankListAdapter);
	}

	private void clearRemoteRankList() {
		if ( remoteRankList != null ) {
			remoteRankList.clear();
			remoteRankList = null;
		}
		// Both paging flags are reset so the next server fetch can page in either direction again.
		isNoMoreDataUpwardsFromHighScoreServer = false;
		isNoMoreDataDownwardsFromHighScoreServer = false;
	}
	
	private void goToChangeNameView() {
		// The view and its listeners are built only once. Later visits only refresh the field.
		if ( changeNameView == null ) {
			changeNameView = layoutInflater.inflate(R.layout.view_change_name, null);
			etName = (EditText)changeNameView.findViewById(R.id.id_et_user_name);
			Button btnConfirm = (Button)changeNameView.findViewById(R.id.id_btn_send_email);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userName = etName.getText().toString();
					// The empty check comes before the length check.
					if ( isUserNameEmpty(userName) ) {
						showLongToast("用户名不能为空");
					} else if ( isUserNameTooLong(userName) ) {
						showLongToast("用户名不能超过6个字符");
					} else {
						// An unchanged name is not written back.
						if ( userInfo.userName.equals(userName) ) {
							showShortToast("用户名没有修改");
						}										
						else {
							userInfo.userName = userName;
							// The name is stored under KEY_USER_NAME in this activity's private
							// preferences.
							SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = preference.edit();
				    		editor.putString("KEY_USER_NAME", userInfo.userName);
				    		editor.commit();
				    		showShortToast("用户名修改成功");
						}
					}
				}			
			});
			
			MyButton btnBack = (MyButton)changeNameView.findViewById(R.id.button_back_to_menu);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)HanziHeroActivity.this.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The soft keyboard is hidden before leaving, so it does not stay over the
					// previous screen.
					imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
					goBack();
				}
			});
		}
		// The field is refilled on every visit, with the cursor after the last character.
		etName.setText(userInfo.userName);
		etName.setSelection(userInfo.userName.length());
		etName.clearFocus();
		
		pushView(changeNameView);
	}
	
	private void goToSettingView() {
		// Built once. Button types 0 to 4 are fixed here and never changed afterwards.
		if ( settingView == null ) {
			settingView = layoutInflater.inflate(R.layout.setting_view, null);
			
			TextView tvVersion = (TextView) settingView.findViewById(
					R.id.id_tv_version);
			String versionName = SelfUpdateConfig.getVerName(this);
			tvVersion.setText("Android " + versionName + " 版");
			
			ivLogoSlotInSettingView = new ImageView[1];
			ivLogoSlotInSettingView[0] = (ImageView)settingView.findViewById(R.id.id_iv_logo_slot_1);
			
			buttonHelp = (SettingButton) settingView.findViewById(R.id.button_help);
			buttonHelp.setButtonType(0);
			
			buttonRecommend = (SettingButton) settingView.findViewById(R.id.button_recommend);
			buttonRecommend.setButtonType(1);
			showRecommendIfNecessary();
			
			buttonSelfUpdate = (SettingButton) settingView.findViewById(R.id.button_self_update);
			buttonSelfUpdate.setButtonType(2);
			
			buttonVoiceLibDownload = (SettingDownloadVoiceLibButton) settingView.findViewById(R.id.button_voice_lib_download);
			buttonVoiceLibDownload.setButtonType(3);
			if ( ttsCap.isAllResourcesDownloaded() ) {
				buttonVoiceLibDownload.setDownloaded(true);
			}
			
			buttonUserNameSetting = (SettingButton) settingView.findViewById(R.id.button_user_name_setting);
			buttonUserNameSetting.setButtonType(4);
			
			buttonBackToMainMenuInSetting = (MyButton) settingView.findViewById(R.id.button_back_to_menu_in_setting);
			buttonBackToMainMenuInSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			
			buttonHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToHelpView();
				}
			});
			
			buttonRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToTxBossRecommendView();
				}
			});
			
			buttonSelfUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateCheck.instance(context).checkUpdate(checkUpdateHandler);
				}
			});
			
			buttonVoiceLibDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in this order: slow CPU, already downloaded, no network, then the
					// current download state.
					if ( Tools.isCpuTooSlow() ) {
						showLongToast("您的手机配置较低，无法使用该功能");
					} else if ( ttsCap.isAllResourcesDownloaded() ) {
						showShortToast("音库已下载");
					} else if ( !Tools.isNetworkConnected(HanziHeroActivity.this) ) {
						showShortToast("网络未连接");
					} else {
						switch ( ttsCap.getDownloadState() ) {
						// a download is already running: offer to cancel it
						case Downloading:
						case Waiting: {
							AlertDialog cancelDownloadDialog = new AlertDialog.Builder(HanziHeroActivity.this)
								.setTitle("取消下载")
								.setMessage("是否取消下载？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ttsCap.cancelDownload();
									}
								})
								.setNegativeButton("否", null)
								.create();
							cancelDownloadDialog.setCanceledOnTouchOutside(false);
							cancelDownloadDialog.show();
							break;
						}
						
						default:
							// Callbacks may arrive off the UI thread, so every button update is
							// posted with runOnUiThread.
							ttsCap.setDownloadCapabilityListener(new Capability.DownloadCapabilityListener() {
								
								@Override
								public void onStart() {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.downloadStarted();
										}
									});
								}
								
								@Override
								public void onProgress(final int progress) {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.setDownloadProgress(progress);
										}
									});
								}
								
								@Override
								public void onFinish() {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.downloadFinished();
										}
									});
									// TTS is initialised once the resources are complete.
									HciCloudTTSController.getInstance().init(HanziHeroActivity.this);
								}
								
								@Override
								public void onError(final int errorCode) {
									Log.e("HanziHeroActivity", "errorCode = " + errorCode);
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											
											// Codes 2 to 5 each get their own message. Every
											// error, including cancelling, returns the button to
											// its idle state.
											switch ( errorCode ) {
											case 2:
												showShortToast("没有SD卡，无法下载");
												break;
											case 3:
												showShortToast("无法连接服务器");
												break;
											case 4:
												showShortToast("连接中断");
												break;
											case 5:
												showShortToast("取消下载");
												break;
											default: break;
											}
											buttonVoiceLibDownload.downloadStoppedOrCancelled();
										}
									});
								}
							});
							ttsCap.downloadCapabilityResources();
							break;
						}
					}
				}
			});			
			
			buttonUserNameSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToChangeNameView();
				}
			});
		}
		// Leaving the hall also removes any popup windows that are still open.
		isInHall = false;
		TxPopupWindowManager.instance().clearAllWindow();
		for ( int i = 0; i < 1; ++i ) {
			// LOGO_PATH_NULL marks an empty slot, and that slot keeps whatever image it already
			// shows.
			if ( !logoPath[i].equals("LOGO_PATH_NULL") ) {
				ivLogoSlotInSettingView[i].setImageBitmap(getScaledBitmap(logoPath[i]));
			}
		}
		// While a download is running or waiting, the button keeps its progress display. Otherwise
		// the resource list is checked again on each visit.
		switch(ttsCap.getDownloadState()) {
		case Downloading:
		case Waiting:
			break;
		default:
			boolean isAllResourcesDownloaded = ttsCap.checkCapResourcesList();
			buttonVoiceLibDownload.setDownloaded(isAllResourcesDownloaded);
			break;
		}
		
		pushView(settingView);
	}
	
}
