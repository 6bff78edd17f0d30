/*
 * Tracks the resource files that one capability key needs and downloads the missing ones. The path
 * constructor asks HciCloudSys which files need updating and records whether everything is already
 * present. downloadCapabilityResources then starts one DownloadTask per missing file. The task
 * callbacks add up the total size and per-task bytes, so the listener gets a combined percentage,
 * and a single finish once the last task removes itself from the list. getDownloadState derives a
 * status from the same list and flags.
 */
package com.velvalia.hcicloud;

import android.util.Log;

import com.velvalia.Utils.DownloadTask;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.CapabilityPropertyItem;
import com.velvalia.hcicloudsdk.common.CheckUpdateResult;
import com.velvalia.hcicloudsdk.common.CheckUpdateResultItem;

import java.util.ArrayList;

/**
 * 能力对象
 */
public class Capability {
	private final String TAG = Capability.class.getSimpleName();

	protected String capKey;
	protected int downloadProgress;
	protected DownloadCapabilityListener downloadCapabilityListener;

	/**
	 * Null when the update check failed or was never run, which getDownloadState reports as
	 * NotNeed.
	 */
	protected ArrayList<CheckUpdateResultItem> checkUpdateResultItemList;

	protected int resourceCount;
	protected ArrayList<DownloadTask> downloadTaskList;
	protected String saveParentPath;
	/**
	 * Bytes downloaded per task, indexed by the task id taken from resourceCount.
	 */
	protected long downloadTaskBytesDownloaded[];
	private long resourcesTotalSize;

	protected boolean isGotAllResources;

	/**
	 * Only records the key and logs the property count. The update list stays null, so the state
	 * reads NotNeed.
	 */
	public Capability(CapabilityItem capItem) {
		String mCapKey = capItem.getCapKey();
		setCapKey(mCapKey);
		Log.i(TAG, "capKey: " + mCapKey);
		ArrayList<CapabilityPropertyItem> propertyList = capItem
				.getPropertyList();
		Log.d(TAG, mCapKey + " CapabilityPropertyItem Count = "
				+ propertyList.size());
	}

	public Capability(String capKey, String saveParentPath) {
		super();
		this.capKey = capKey;
		this.saveParentPath = saveParentPath;

		checkCapResourcesList();
	}

	public String getCapKey() {
		return capKey;
	}

	public void setCapKey(String capKey) {
		this.capKey = capKey;
	}

	public ArrayList<CheckUpdateResultItem> getCheckUpdateResultItemList() {
		return checkUpdateResultItemList;
	}

	public ArrayList<DownloadTask> getDownloadTaskList() {
		return downloadTaskList;
	}

	public void setDownloadTaskList(ArrayList<DownloadTask> downloadTaskList) {
		this.downloadTaskList = downloadTaskList;
	}

	public boolean isAllResourcesDownloaded() {
		return isGotAllResources;
	}

	/**
	 * 获取下载状态
	 */
	public DownloadState getDownloadState() {
		if (checkUpdateResultItemList == null) {
			return DownloadState.NotNeed;
		}

		if (downloadTaskList != null) {
			boolean isWaiting = false;
			for (DownloadTask downloadTask : downloadTaskList) {
				if (downloadTask.isDownloading()) {
					return DownloadState.Downloading;
				}

				// Once any task is waiting the flag stays true. A Downloading task anywhere in the
				// list still returns first; otherwise a single waiting task is enough for Waiting.
				if (isWaiting || downloadTask.isWaitingForDownload()) {
					isWaiting = true;
				} else {
					isWaiting = false;
				}
			}

			if (isWaiting) {
				return DownloadState.Waiting;
			}

			if (isGotAllResources) {
				return DownloadState.Finished;
			}

			// When no task is active or waiting and resources are still missing, the state is
			// NotStarted.
			return DownloadState.NotStarted;
		}

		if (isGotAllResources) {
			return DownloadState.Finished;
		}

		return DownloadState.NotStarted;
	}

	public void setDownloadCapabilityListener(
			DownloadCapabilityListener downloadCapabilityListener) {
		this.downloadCapabilityListener = downloadCapabilityListener;
	}

	/**
	 * 下载能力执行接口
	 */
	public void downloadCapabilityResources() {
		// Replaces any earlier task list. Each missing file gets a task with the next id from
		// resourceCount, and the task is started at once.
		if (checkUpdateResultItemList != null) {
			downloadTaskList = new ArrayList<DownloadTask>();
			for (final CheckUpdateResultItem item : checkUpdateResultItemList) {
				final DownloadTask downloadTask;
				String url = item.getDownloadUrl();
				String fileName = item.getFileName();
				boolean isMissingFile = item.isMissingFile();
				if (isMissingFile) {
					downloadTask = new DownloadTask(url, fileName,
							saveParentPath);
					downloadTask.setId(resourceCount);
					downloadTask
							.setDownloadTaskListener(new DownloadTask.DownloadTaskListener() {

								@Override
								public void onStart(long fileSize) {
									// Each task adds its own size when it starts, so the total
									// grows as tasks begin and early percentages are relative only
									// to the tasks started so far.
									resourcesTotalSize += fileSize;
									notifyDownloadCapabilityListenerOnStart();
								}

								@Override
								public void onProgress(int progress,
										long bytesDownloaded) {
									downloadTaskBytesDownloaded[downloadTask
											.getId()] = bytesDownloaded;
									notifyDownloadCapabilityListenerOnProgress();
								}

								@Override
								public void onFinish() {
									// Finish is reported only when the last task leaves the list,
									// and isGotAllResources is set just after the listener call.
									downloadTaskList.remove(downloadTask);
									item.setIsMissingFile(false);
									if (downloadTaskList.isEmpty()) {
										notifyDownloadCapabilityListenerOnFinish();
										isGotAllResources = true;
									}
								}

								@Override
								public void onError(int errorCode) {
									notifyDownloadCapabilityListenerOnError(errorCode);
								}
							});
					resourceCount++;
					downloadTaskList.add(downloadTask);
					downloadTask.execute();
				} else {
					downloadCapabilityListener.onError(1);
				}
			}

			// The array is sized after the loop from resourceCount, giving one slot per id handed
			// out.
			downloadTaskBytesDownloaded = new long[resourceCount];
		}
	}

	public void cancelDownload() {
		if (downloadTaskList != null) {
			for (DownloadTask downloadTask : downloadTaskList) {
				if (downloadTask.isWaitingForDownload()
						|| downloadTask.isDownloading()) {
					downloadTask.cancelDownload();
				}
			}
		}
	}

	public void notifyDownloadCapabilityListenerOnStart() {
		if (downloadCapabilityListener != null) {
			downloadCapabilityListener.onStart();
		}
	}

	public void notifyDownloadCapabilityListenerOnProgress() {
		if (downloadCapabilityListener != null) {
			int length = downloadTaskBytesDownloaded.length;
			long resourcesDownloadedSize = 0;
			for (int i = 0; i < length; i++) {
				resourcesDownloadedSize += downloadTaskBytesDownloaded[i];
			}
			// Sums every slot and divides by the started total. With slots of 300 and 200 bytes
			// and a total of 1000, progress is 0.5 and the listener gets 50.
			float progress = resourcesDownloadedSize * 1.0f / resourcesTotalSize;
			int downloadProgress = (int) (progress * 100);
			downloadCapabilityListener.onProgress(downloadProgress);
		}
	}

	public void notifyDownloadCapabilityListenerOnFinish() {
		if (downloadCapabilityListener != null) {
			downloadCapabilityListener.onFinish();
		}
	}

	public void notifyDownloadCapabilityListenerOnError(int errorCode) {
		if (downloadCapabilityListener != null) {
			downloadCapabilityListener.onError(errorCode);
		}
	}

	public boolean checkCapResourcesList() {
		CheckUpdateResult outResult = new CheckUpdateResult();
		// A nonzero return leaves the list as it was, so on a fresh object it stays null and the
		// capability counts as complete.
		int errCode = HciCloudSys.hciCheckUpdate(capKey, saveParentPath,
				outResult);
		if (errCode == 0) {
			checkUpdateResultItemList = outResult.getUpdateItemList();
		}
		if (checkUpdateResultItemList == null
				|| checkUpdateResultItemList.size() == 0) {
			isGotAllResources = true;
		} else {// TODO 检测文件大小
			isGotAllResources = false;
		}

		return isGotAllResources;
	}

	/**
	 * 能力下载结果的回调
	 */
	public interface DownloadCapabilityListener {
		void onStart();

		void onProgress(int progress);

		void onFinish();

		void onError(int errorCode);
		
	}

	public static enum DownloadState {
		NotNeed, NotStarted, Waiting, Downloading, Finished
	}
}
