package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.DownloadTask;
import com.velvalia.Utils.Tools;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.hanzihero.txboss.CheckHighScoreServerStateTask;
import com.velvalia.hanzihero.txboss.DeleteMyScoreTask;
import com.velvalia.hanzihero.txboss.GetAppSwitchStateTask;
import com.velvalia.hanzihero.txboss.GetHighScoreListTask;
import com.velvalia.hanzihero.txboss.GetLogoUrlTask;
import com.velvalia.hanzihero.txboss.GetMyRankingScoreListTask;
import com.velvalia.hanzihero.txboss.Logo;
import com.velvalia.hanzihero.txboss.AlriLioSDKTask;
import com.velvalia.hanzihero.txboss.UploadHighScoreTask;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.widget.GridViewAdapterStageInScoreMode;
import com.velvalia.widget.RankListAdapter;
import com.velvalia.widget.RankingItem;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

// This file is an excerpt of the activity class. It covers ranking-list loading and refresh,
// logo and app-switch fetching, toast and display helpers, score-mode entry, and the stage countdown timer.
// Members used here but declared elsewhere in the class:
//   public void initScoreModeLite()
//   private void initScoreModeStageList()
//   private void createStagePageNumber(LinearLayout layoutBottom, int pageCount)
//   private void setDoingChargeFlags(boolean isOn)
//   private void cancelStageTimer()
//   private void saveUserInfo()
public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
    private List<Logo> logoList;
    private String[] logoPath;
	private void getLogo() {
		ArrayList<Integer> locationIdList = new ArrayList<Integer>();
		// Only location id 1 is requested.
		for (int i = 0; i < 1; i++) {
			locationIdList.add(i+1);
		}
		final GetLogoUrlTask getLogoUrlTask = new GetLogoUrlTask(this, locationIdList);
		getLogoUrlTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					logoList = getLogoUrlTask.getLogoList();
					if (logoList != null) {
						for (final Logo logo : logoList) {
							String strUrl = logo.getUrl();
							final int locationIndex = logo.getLocationId() - 1;
							// Location ids are 1-based. Ids that fall outside either the path
							// array or the slot array are skipped, so the indexing below stays in
							// range.
							if (locationIndex < 0 || locationIndex >= logoPath.length || locationIndex >= ivLogoSlot.length) {
								continue;
							}
							if (!Tools.isStringEmpty(strUrl)) {
								// With no slash, lastIndexOf gives -1 and the whole string is used
								// as the file name.
								int lastSlashIndex = strUrl.lastIndexOf("/");
								final String fileName = strUrl.substring(lastSlashIndex + 1, strUrl.length());
								// Empty, "." or ".." names and names with a backslash are skipped,
								// so the download can't step out of the Logo folder.
								if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)
										|| fileName.indexOf('\\') >= 0) {
									continue;
								}
								String path = DownloadTask.DOWNLOAD_PATH + File.separator + "Logo";
								DownloadTask downloadTask = new DownloadTask("http://" + strUrl, fileName, path);
								final String downloadPath = path;
								downloadTask.setDownloadTaskListener(new DownloadTask.DownloadTaskListener() {
									@Override
									public void onStart(long fileSize) {
									}
									@Override
									public void onProgress(int percent,
											long downloadSize) {
									}
									@Override
									public void onFinish() {
										// store logo save path
										final String logoSavePath = downloadPath + File.separator + fileName;
										logoPath[locationIndex] = logoSavePath;
										// Views are touched only through runOnUiThread; the path
										// array and preferences are written directly.
										runOnUiThread(new Runnable() {
		        							@Override
		        						    public void run() {
		        						    	int index = locationIndex;
		        						    	ivLogoSlot[index].setImageBitmap(getScaledBitmap(logoSavePath));
		        						    	if (ivLogoSlotInSettingView != null && index < ivLogoSlotInSettingView.length
		        						    			&& ivLogoSlotInSettingView[index] != null) {
		        						    		//setting view might be removed
		        						    		ivLogoSlotInSettingView[index].setImageBitmap(getScaledBitmap(logoSavePath));
		        						    	}
		        						    }
		    							}); 
										
										// update share preference
										SharedPreferences preferences = getPreferences(MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										// The key uses the 1-based id, e.g. "KEY_LOGO_PATH1".
										editor.putString("KEY_LOGO_PATH" + logo.getLocationId(), logoSavePath);
										editor.commit();
									}
									@Override
									public void onError(int errorCodeId) {
									}
								});
								downloadTask.execute();
							}
						}
					}
				}
			}
		});
		getLogoUrlTask.execute();
	}
	
	private boolean isOutLinkOpen;
	private void getAppSwitchState() {
		final GetAppSwitchStateTask getAppSwitchStateTask = new GetAppSwitchStateTask(this);
		getAppSwitchStateTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				// Read and message 26 sent whether or not the task succeeded.
				isOutLinkOpen = getAppSwitchStateTask.getAppSwitchState(0);
				viewChangingHandler.sendEmptyMessage(26);
			}
		});
		getAppSwitchStateTask.execute();
	}
	
    private boolean isNoMoreDataUpwardsFromHighScoreServer;
    private boolean isNoMoreDataDownwardsFromHighScoreServer;
    private boolean isHighScoreServerOn;
    private boolean isFirstTimeRun;
    private void deleteMyScoreInHighScoreServer() {
    	DeleteMyScoreTask deleteTask = new DeleteMyScoreTask(this);
    	deleteTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				Log.i("HanziHeroActivity", "deleteMyScoreInHighScoreServer() return " + isSuccessful);
			}
		});
    	deleteTask.execute();
    }
	
	private AlertDialog mTipDialog;
	private boolean isDoingCharge;
	private boolean isDoingSharing;
	public static boolean isInHall = true;
	public static int currentPlayMode = 0;
	public static boolean isMissingDic = false;
	public static boolean isLoadingCanceled = false;
	private View scoreStageSelectView;
	private LinearLayout layoutBottomInScoreMode;
	private int totalPointsOfOnePronMultiCharMode;
	
    private void linkToHighScoreServerIfCan() {
    	CheckHighScoreServerStateTask checkTask = new CheckHighScoreServerStateTask(this);
    	checkTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				isHighScoreServerOn = isSuccessful;
				// On the first run our own server score is deleted, only once. The logo is fetched
				// whether the server is on or not.
				if (isFirstTimeRun) {
					isFirstTimeRun = false;
					deleteMyScoreInHighScoreServer();
				}
				getLogo();
			}
		});
    	checkTask.execute();
    }
    
    // upload high score
    private void uploadHighScore() {
    	startLoadingData();
    	UploadHighScoreTask uplaodTask = new UploadHighScoreTask(this, 
    			userInfo.userName, totalPointsOfOnePronMultiCharMode, Tools.losePercentageSign(userInfo.calculateCorrectRatio()));
    	uplaodTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					Log.i("HanziHeroActivity", "积分上传成功");
				}
				 else {
						Log.e("HanziHeroActivity", "积分上传失败");
					}
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
				// Message 25 is sent on both success and failure.
				viewChangingHandler.sendEmptyMessage(25);
			}
		});
    	uplaodTask.execute();
    }
    
    private void getHighiestScoreList() {
    	// get highest 50 records 
    	getHighScoreList(1, 0, 49);
    	// This runs right away, before the request returns, so it only resets the current list
    	// position.
    	lvRank.setSelection(0);
    }
    
    private List<RankingItem> remoteRankList;
    private void getHighScoreList(final int startRanking, final int stepUp, final int stepDown) {
    	// Only one ranking request runs at a time; later calls are dropped, not queued. The flag
    	// is cleared only by finishLoadingData, which is posted on both success and failure.
    	if (isLoadingData) {
    		// loading data, so drop the request
    		return;
    	}
    	startLoadingData();
    	final GetHighScoreListTask getTask = new GetHighScoreListTask(this, startRanking, stepUp, stepDown);
    	getTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					List<RankingItem> rankList =  getTask.getRankingList();
					// A result shorter than the requested window (stepUp + stepDown + 1 rows)
					// means the server ran out of rows in the paging direction. stepDown == 0
					// marks an upward page, e.g. (r, 20, 0) returning 12 rows ends upward paging.
					if (rankList == null || rankList.size() < (stepUp + stepDown + 1)) {
						if (stepDown == 0) {
							isNoMoreDataUpwardsFromHighScoreServer = true;
						} else {
							isNoMoreDataDownwardsFromHighScoreServer = true;
						}
					}
					// The first result becomes the list itself. After that, upward pages are
					// prepended at index 0 and downward pages are appended, so the list stays in
					// ranking order.
					if (remoteRankList == null) {
						remoteRankList = rankList;
					} else if (stepDown == 0) {
						// add to 0 index
						remoteRankList.addAll(0, rankList);
					} else {
						remoteRankList.addAll(rankList);
					}
					
					final int rankListLength = rankList.size();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshRankList(remoteRankList);
							int length = remoteRankList.size();
							for (int i = 0; i < length; i++) {
								RankingItem item = remoteRankList.get(i);
								if (item.isSelf()) {
									rankListAdapter.setMyRanking(item.getRanking());
									break;
								}
							} 
							if (stepDown == 0) {
								// After a prepend, the rows shown before now start at index
								// rankListLength. Selecting just past that keeps the view near
								// where it was, instead of jumping to the new top.
								lvRank.setSelection(rankListLength+1);
							}
						}
						
					});
					
				}
				else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLongToast(R.string.high_score_synchronizing);	
						}
					});
				}	
				
				// Posted after the refresh runnable, so the list is filled before it is shown
				// again.
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
			}
		});
    	getTask.execute();
    }

	private void getMyRankingScoreList() {
    	if (isLoadingData) {
    		// loading data, so drop the request
    		return;
    	}
    	startLoadingData();
    	
    	// 20 above + 29 below + our own row = 50 rows, the same size as the top-50 list.
    	final int stepUp = 20;
    	final int stepDown = 29;
    	final GetMyRankingScoreListTask getMyRankTask = new GetMyRankingScoreListTask(this, stepUp, stepDown);
    	getMyRankTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					remoteRankList = getMyRankTask.getRankingList();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshRankList(remoteRankList);
							int length = remoteRankList.size();
							// ends at length when no own entry is found
							int myRankingIndex;
							for (myRankingIndex = 0; myRankingIndex < length; myRankingIndex++) {
								RankingItem item = remoteRankList.get(myRankingIndex);
								if (item.isSelf()) {
									rankListAdapter.setMyRanking(item.getRanking());
									break;
								}
							} 
							// Fewer than stepUp rows above our own entry means the top was
							// reached. With own index 5 < 20, upward paging stops.
							if (myRankingIndex < stepUp) {
								isNoMoreDataUpwardsFromHighScoreServer = true;
							}
							// Rows below our own entry are (length-1) - myRankingIndex. With
							// length 40 and index 20, that is 19 < 29, so downward paging stops.
							// If no own entry is found, the index equals length, the result is -1,
							// and downward paging always stops.
							if ( ((length-1) - myRankingIndex) < stepDown) {
								isNoMoreDataDownwardsFromHighScoreServer = true;
							}
							lvRank.setSelection(myRankingIndex);
						}
					});
					
				}
				else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLongToast(R.string.high_score_synchronizing);	
						}
					});
				}
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
			}
		});
    	getMyRankTask.execute();
    }
    
    private RankListAdapter rankListAdapter;
    private void refreshRankList(List<RankingItem> rankList) {
    	if (rankListAdapter == null) {	
        	rankListAdapter = new RankListAdapter(this, rankList);
        	lvRank.setAdapter(rankListAdapter);
    	}
    	else {
    		rankListAdapter.setRankList(rankList);
    		rankListAdapter.notifyDataSetChanged();
    	}	
    }
    

    @Override
    public void onPause()
    {
        super.onPause();
        isGamePaused = true;
        saveUserInfo();
        if (currentView == playView) {
            if (currentPlayMode == 3) {
            	// save record
            	currentOnePronMultiCharModeStage.saveWrittenCharactersCountRecordIfNecessary();
            }
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // While sharing or charging, the game stays paused after resume. The flags are cleared
        // elsewhere, e.g. setDoingChargeFlags(false) in dismissChargeTipDialog.
        if ( !(isDoingSharing || isDoingCharge) ) {
        	// while sharing or charging the game stays paused
        	isGamePaused = false;
        }
    }
    
	private Toast toast;
	private void showShortToast(int strId) {
	    showShortToast(getString(strId));
	}
	private void showShortToast(String text) {
		// One Toast is reused, so a new message replaces the current one instead of queueing
		// behind it.
		if(toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	private void showLongToast(int strId) {
	    showLongToast(getString(strId));
	}
	
    private void showLongToast(String text) {
        if(toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
    
    private void cancelToast() {
        // Cancelling happens only below API 14; on newer versions this does nothing.
        if(Build.VERSION.SDK_INT < 14) {
	    	if (toast != null) {
	    		toast.cancel();
	    	}
	    }
    }
    
    private String trimUserName(String userName) {
    	// "abcdefg" becomes "abcd.."; names of 4 or fewer characters are returned as is. A null
    	// name throws.
    	if (userName.length() > 4) {
			userName = userName.substring(0, 4);
			userName = userName + "..";
		}
    	return userName;
    }
    
    private void saveEnterTimes(int enterTimes) {
        // store enterTimes
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_ENTER_TIMES", enterTimes);
        editor.commit();
    }
    
    private Bitmap getScaledBitmap(String path) {
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes as if the file were 160 dpi and scales to the screen. With density 2.0 the
        // target is 320, so a 100 px wide image becomes 200 px.
        options.inDensity = 160;
        options.inTargetDensity = (int) (160 * dm.density);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    private int curStageRemainingTime;
    private class StageTimeCountdownTask extends TimerTask {

		@Override
		public void run() {
			// Time decreases only while the game is not paused, but message 23 is still sent every
			// tick. Once the time reaches 0, the timer cancels itself.
			if (curStageRemainingTime > 0) {
				if (!isGamePaused) {
					curStageRemainingTime--;
				}
				viewChangingHandler.sendEmptyMessage(23);
			} else {
				cancelStageTimer();
			}
		}
    }
    
    private StageNode currentOnePronMultiCharModeStage;
    private View currentView;
	public  Handler loadingHandler;
	public  Handler viewChangingHandler;
	private View playView;
	
    private void goToScoreMode() {
    	if (!HciCloudController.instance().isCapabilityOk()) {
    		loadingHandler.sendEmptyMessage(40000);
    	} else {
    		if (isMissingDic) {
    			viewChangingHandler.sendEmptyMessage(99999);
    			return;
    		}
        	new Thread() {
            	public void run() {
        			// The thread gets its own Looper, and Looper.loop() at the end keeps it
        			// running its queue. The cancel path returns before loop() and never sends
        			// 9999.
        			Looper.prepare();
        			currentPlayMode = 0; 
        			loadingHandler.sendEmptyMessage(0);
        			if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
        				LocalQuestions.importLocalQuestions(HanziHeroActivity.this);
        				// The flag is reset here so the next entry is not cancelled. The view
        				// switch (16, then 5) is skipped.
        				if (isLoadingCanceled) {
        	        		isLoadingCanceled = false;
        	        		return;
        	        	}
        				isInHall = false;
        				initScoreModeStageList();
        				// 12 stages per page
        				int maxPage = (int)Math.ceil(GridViewAdapterStageInScoreMode.mData.size()/12.0F);
            			createStagePageNumber(layoutBottomInScoreMode, maxPage);
            			viewChangingHandler.sendEmptyMessage(16);
            			Message msg = new Message();
            			msg.what = 5;
            			msg.obj = scoreStageSelectView;
            			viewChangingHandler.sendMessage(msg);
        			} else {
        				isInHall = false;
        				// A reload rebuilds the full stage list; otherwise the lighter init is
        				// used.
        				if (DataLoader.isNeedReloadData(0)) {
                	        initScoreModeStageList();
        				} else {
        					initScoreModeLite();
        				}
        				int maxPage = (int)Math.ceil(GridViewAdapterStageInScoreMode.mData.size()/12.0F);
            			createStagePageNumber(layoutBottomInScoreMode, maxPage);
            			viewChangingHandler.sendEmptyMessage(16);
            			Message msg = new Message();
            			msg.what = 5;
            			msg.obj = scoreStageSelectView;
            			viewChangingHandler.sendMessage(msg);
        			}	
        			loadingHandler.sendEmptyMessage(9999);
                    Looper.loop(); // Loop in the message queue  
     
            	}

            }.start();
    	}
    }

    
    public int getDisplayScreenHeight() 
    { 
        Method mGetDisplay; 
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics); 
        int ver = Build.VERSION.SDK_INT; 
        // Below 13, heightPixels is used; 13 uses getRealHeight and later versions getRawHeight,
        // both by reflection. If reflection fails, 0 is returned.
        if (ver < 13) {
        	height = metrics.heightPixels;
		} 
        else if (ver == 13) {
			try {
				mGetDisplay = display.getClass().getMethod("getRealHeight");
				height = (Integer)mGetDisplay.invoke(display); 
			} catch (Exception e) { 
	            e.printStackTrace(); 
	        }
		}
        else if (ver > 13) {
			try {
				mGetDisplay = display.getClass().getMethod("getRawHeight");
				height = (Integer)mGetDisplay.invoke(display); 
			} catch (Exception e) { 
	            e.printStackTrace(); 
	        }
		}
        return height; 
    }

    private boolean isStatusBarVisible(){ 
        Rect rc = new Rect(); 
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rc); 
        int screenHeight = getDisplayScreenHeight();
        // Any nonzero difference counts as a visible status bar. A screen height of 0 gives a
        // negative value and also returns true.
        int statusbarHeight = screenHeight - rc.height();
        if (statusbarHeight == 0) {
			return false;
		} else {
			return true;
		}
    } 
    
	private void dismissChargeTipDialog() {
		// The charge flags are cleared only when the dialog was actually showing.
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
    		setDoingChargeFlags(false);
		}
	}
	
	private class LoadingThread extends Thread {
		boolean isForcedCanceled = false;

		public LoadingThread() {
		}
	}
	
    private boolean isLoadingData;
	private ListView lvRank;
	private ProgressBar pbLoadingRankList;
	private void startLoadingData() {
		// The list is hidden while loading so a half-updated list is not shown.
		isLoadingData = true;
		pbLoadingRankList.setVisibility(View.VISIBLE);
		lvRank.setVisibility(View.INVISIBLE);
	}
	
	private void finishLoadingData() {
		isLoadingData = false;
		pbLoadingRankList.setVisibility(View.GONE);
		lvRank.setVisibility(View.VISIBLE);
	}
	
    private boolean isGamePaused;
    // for logo setting
    private ImageView[] ivLogoSlot;
    private ImageView[] ivLogoSlotInSettingView;	// for set logo
    private UserInfo userInfo;

}
