/*
 * Keeps the state of a timed live match in one shared instance: a clock synced with the server,
 * the persons of the current match and flags that steer the match views. initOneMatch must run
 * before startTimer, since it stores the activity that later steps use for preferences and handler
 * messages. The timer loop then ticks each second. It advances and resyncs the clock, asks for
 * update checks and, once match data is loaded, starts and ends matches and moves between persons.
 * Progress is kept in the SP_MATCH_DATA preferences, and views learn of changes only through
 * handler messages.
 */
package com.velvalia.match;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velvalia.Utils.NetWorkStateMgr;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.HanziStage;
import com.velvalia.net.ConnectionCallBack;
import com.velvalia.net.ServerConnector;
import com.velvalia.net.ServiceReturnInfo;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroMatch implements Runnable {
	/**
	 * Name of the preferences file; the done flag, done phase id, person id and debug time offset
	 * are read from and written to it under the keys below.
	 */
	public static final String SP_MATCH_DATA = "HanziHero_SP_Match_Data";

	public static final String KEY_MATCH_DIR = "HanziHero_Key_Dir";
	public static final String KEY_MATCH_LEVEL = "HanziHero_Key_Level";
	public static final String KEY_MATCH_PHASE_ID = "HanziHero_Key_Phase_ID";
	public static final String KEY_MATCH_PERSON_ID = "HanziHero_Key_Person_ID";
	public static final String KEY_MATCH_DONE_MATCH = "HanziHero_Key_Done_Match";
	public static final String KEY_MATCH_DONE_PERSON = "HanziHero_Key_Done_Person";
	public static final String KEY_MATCH_DONE_MATCH_PHASE_ID = "HanziHero_Key_Done_Match_Phase_ID";

	public static final String KEY_DATA_VERSION_TIME_LINE = "HanziHero_Key_Data_Version_Time_Line";
	public static final String KEY_DATA_VERSION_QUESTION = "HanziHero_Key_Data_Version_Question";

	public static final String KEY_MATCH_DEBUG_TIME_ADD = "HanziHero_Key_Debug_Time_Add";
	public static final String KEY_MATCH_WAITTING_FOR_SELECTION = "HanziHero_Key_Waitting_For_Selection";

	public static int NO_MATCH = -1;

	// person count per match
	protected static final int PERSON_COUNT_PER_MATCH = 8;
	private static HanziHeroMatch instance = null;

	public boolean isRun = false;
	private final String TAG = "HanziHeroMatch";
	private Timer timer;

	/**
	 * =========================================================================
	 * ==== para match
	 * =========================================================================
	 * ====
	 */
	private TXTime currentTime = new TXTime("00000000000000");
	/**
	 * Window of the live match tested by isLiveMatchStart; these defaults are replaced only
	 * through setNextLiveMatchTime and setNextLiveMatchEndTime.
	 */
	private TXTime nextLiveMatchTime = new TXTime("20000101000001");
	private TXTime nextLiveMatchEndTime = new TXTime("20010101000020");

	/**
	 * Index into the match time lists; setLiveMatchInfo and setLiveMatchInfoForce overwrite this
	 * start value, setting it to the list size when no match is found.
	 */
	private int currentMatchID = 15;
	private int maxID = 15;
	/**
	 * Pending match id that syncMatchID copies into currentMatchID while isNeedSyncMatchID is set;
	 * it is set only to one past the id of the match that just ended.
	 */
	private int syncMatchID = 0;
	private int currentPersonID = 0;
	/**
	 * Number of persons in a match; the last index, personCount - 1, is where isGotoNextPerson and
	 * playerDoneCurrentPersonQuestions end the match.
	 */
	private int personCount = PERSON_COUNT_PER_MATCH;
	private boolean isInMatch = false;
	private boolean isInMatchGround = false;
	private boolean isInMatchWaitting = false;
	private boolean isDoneMatch = false;
	/**
	 * Persons in show order, each with a showTime and quitTime window; currentPersonID indexes
	 * this list.
	 */
	private List<MatchPerson> personList = new ArrayList<MatchPerson>();
	private boolean isWattingForNextPerson = false;

	/**
	 * =========================================================================
	 * ==== time server
	 * =========================================================================
	 * ====
	 */
	public static TXTime timeAdd = new TXTime("00000000000000");

	/**
	 * =========================================================================
	 * ==== temp
	 * =========================================================================
	 * ====
	 */
	private boolean timeNeedInit = true;
	/**
	 * Set after each successful server sync so the next tick marks the time as initialised and
	 * reloads the match info.
	 */
	private boolean timeWaittingForInit = true;
	private boolean isTimeInit = false;
	/**
	 * Counts ticks since the last sync. TIME_NEED_SYNC (-1) makes the next tick request server
	 * time, and a failed request sets -5, so four ticks pass before the count climbs back to -1
	 * and retries.
	 */
	private int syncCounter = TIME_NEED_SYNC;
	/**
	 * Ticks since the last update check; reaching UPDATE_FREQUENCY sends MSG_CHECK_IS_NEED_UPDATE,
	 * and the debug time shifts add to it so the check comes sooner.
	 */
	private int updateCounter = 0;
	private boolean isNeedUpdate = false;
	private boolean isFirstTime = true;
	/**
	 * Stays false until match info has been loaded; while false the tick loop skips match start,
	 * end and person logic.
	 */
	private boolean isLogicGo = false;
	/**
	 * Set when a periodic resync starts and cleared by a successful reply, holding back update
	 * checks while the clock is being resynced.
	 */
	private boolean isSyncLock = false;
	private boolean isNeedSyncMatchID = false;

	private boolean isLoadMatchInfo;

	private HanziHeroActivity activity;
	/**
	 * Ticks between resyncs at one tick per second, so 120 gives the two-minute interval.
	 */
	private static final int SYNC_FREQUENCY = 120;
	private static final int UPDATE_FREQUENCY = 165;
	private static final int TIME_NEED_SYNC = -1;

	// debug
	public static boolean debug = false;

	private HanziHeroMatch() {
		timeNeedInit = true;
		syncCounter = TIME_NEED_SYNC;
		isRun = false;
		isNeedSyncMatchID = false;
		isInMatchGround = false;
		isWattingForNextPerson = false;
		isFirstTime = true;
		isLogicGo = false;

		updateCounter = 0;
	}

	/**
	 * Lazily creates the shared object; synchronized so two threads calling at once do not create
	 * two instances.
	 */
	public static synchronized HanziHeroMatch instance() {
		if (null == instance)
			instance = new HanziHeroMatch();
		return instance;
	}

	/*
	 * init match once
	 */
	public void initOneMatch(HanziHeroActivity actv) {
		// The activity is stored even when the timer already runs, so a recreated activity
		// replaces the old one used by the timer loop.
		activity = actv;

		if (isRun)
			return;

		// Restores the saved debug offset; it is added to server time in every sync while debug is
		// set.
		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);
		String addTime = sp.getString(KEY_MATCH_DEBUG_TIME_ADD,
				"00000000000000");

		timeAdd = new TXTime(addTime);
		isDoneMatch = false;

		int count = 0;

		// Sends at most five server-time requests, stopping early only if a success callback has
		// already cleared timeNeedInit before the loop checks again.
		while (timeNeedInit && count < 5) {
			count++;
			// Copy of the attempt number for the failure log, since the callback can only read
			// effectively final locals.
			final int COUNT = count;

			ServerConnector.instance().connectForServerTime(
					new ConnectionCallBack() {

						@Override
						public void serverReturnSucceed(int purpose,
								ServiceReturnInfo svrInfo) {

							// sync current time
							if (debug) {
								TXTime timeNow = new TXTime(
										svrInfo.getTimeCurrent());
								timeNow.addTime(timeAdd);

								HanziHeroMatch.instance().requestSyncTime(
										timeNow.toTimeString());
							} else {
								HanziHeroMatch.instance().requestSyncTime(
										svrInfo.getTimeCurrent());
							}
							JTLog.d(TAG,
									"Request server time SUCCEED, current time will sync with the return time.");
							// Clearing timeNeedInit lets the timer loop start advancing the clock,
							// and timeWaittingForInit makes its next tick load match info.
							timeNeedInit = false;
							timeWaittingForInit = true;
						}

						@Override
						public void serverReturnFailed(int purpose,
								ServiceReturnInfo svrInfo) {
							JTLog.d(TAG, "Request server time FAILED, "
									+ COUNT + " tries");
						}
					});
		}
	}

	/**
	 * Applies a pending id change queued when a match ended; calls with nothing queued leave
	 * currentMatchID unchanged.
	 */
	public void syncMatchID() {
		if (isNeedSyncMatchID) {
			JTLog.e(TAG, "[SYNC MATCH ID] currentMatchID -> " + currentMatchID
					+ " Sync to ID -> " + syncMatchID);
			currentMatchID = syncMatchID;
			isNeedSyncMatchID = false;
		}
	}

	public boolean isTimeInit() {
		return isTimeInit;
	}

	public void saveMatchData() {
		activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);
	}

	public void setCurrentTime(String time) {
		currentTime = new TXTime(time);
	}

	public TXTime getCurrentTime() {
		return currentTime;
	}

	/**
	 * Builds a person whose window runs from startTime to endTime and appends it, so call order
	 * sets person order.
	 */
	public void initPerson(String startTime, String endTime, HanziStage stage) {
		MatchPerson person = new MatchPerson();
		person.showTime = new TXTime(startTime);
		person.quitTime = new TXTime(endTime);

		personList.add(person);
	}

	public void clearPerson() {
		personList.clear();
	}

	/**
	 * Makes personCount match the list, so the last index checked by the end-of-match tests is the
	 * list size minus one.
	 */
	public void computePersonCount() {
		if (null != personList) {
			personCount = personList.size();
		}
	}

	public void addPerson(MatchPerson person) {
		personList.add(person);
	}

	/**
	 * Returns the index of the first person whose window satisfies both comparisons against
	 * currentTime; if none does, the previous index is returned unchanged. Moving to a new index
	 * clears the waiting flag, so a wait set for the old person is not carried over.
	 */
	public int getCurrentPersonID() {
		for (int idx = 0; idx < personList.size(); idx++) {
			MatchPerson matchPerson = personList.get(idx);

			if (currentTime.isOlderThan(matchPerson.showTime)
					&& matchPerson.quitTime.isOlderThan(currentTime)) {
				if (currentPersonID != idx) {
					isWattingForNextPerson = false;
				}
				currentPersonID = idx;
				break;
			}
		}

		return currentPersonID;
	}

	public int getCurrentLiveMatchID() {
		return currentMatchID;
	}

	/**
	 * Passes the server time string to the clock object, the same object that getCurrentTime hands
	 * out.
	 */
	public void requestSyncTime(String serverTime) {
		currentTime.requestSyncTime(serverTime);
	}

	/**
	 * Forces a server time request on the next tick by resetting the counter to TIME_NEED_SYNC.
	 */
	public void syncImm() {
		syncCounter = TIME_NEED_SYNC;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	/**
	 * Only a change into true sends the hall message: a repeated true is ignored, while false
	 * always clears. Example: false then true sends MSG_NEED_UPDATE_DATA once, and a second true
	 * does nothing. The message goes only while HanziHeroActivity.isInHall is set.
	 */
	public void setNeedUpdate(boolean isNeedUpdate) {
		if (!(isNeedUpdate && this.isNeedUpdate)) {
			// data...
			this.isNeedUpdate = isNeedUpdate;

			// tooltip...
			if (this.isNeedUpdate) {
				if (HanziHeroActivity.isInHall)
					HanziHeroActivity.self.loadingHandler
							.sendEmptyMessage(HanziHeroActivity.MSG_NEED_UPDATE_DATA);
			}
		}
	}

	/**
	 * Starts the background loop once per isRun cycle; the task runs a single time after one
	 * second and loops by itself instead of being rescheduled.
	 */
	public void startTimer() {
		if (isRun)
			return;

		isRun = true;

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Gives the timer thread a Looper; this may happen only once per thread, and the
				// task is scheduled only once.
				Looper.prepare();

				while (isRun) {
					// request server synchronize time
					if (syncCounter == TIME_NEED_SYNC || timeNeedInit) {
						// Requests server time while the counter is TIME_NEED_SYNC or the time was
						// never initialised. In the latter case the counter is not advanced, so a
						// request goes out every tick until one succeeds.
						ServerConnector.instance().connectForServerTime(
								new ConnectionCallBack() {

									@Override
									public void serverReturnSucceed(int purpose,
											ServiceReturnInfo svrInfo) {

										// sync current time
										if (debug) {
											TXTime timeNow = new TXTime(
													svrInfo.getTimeCurrent());
											timeNow.addTime(timeAdd);

											HanziHeroMatch
													.instance()
													.requestSyncTime(
															timeNow.toTimeString());
										} else {
											HanziHeroMatch
													.instance()
													.requestSyncTime(
															svrInfo.getTimeCurrent());
										}
										JTLog.d(TAG,
												"Request server time SUCCEED, current time will sync with the return time.");
										// Restarts the two-minute count and releases the sync lock
										// so update checks resume.
										syncCounter = 0;
										timeNeedInit = false;
										timeWaittingForInit = true;
										isSyncLock = false;
									}

									@Override
									public void serverReturnFailed(int purpose,
											ServiceReturnInfo svrInfo) {
										// Four ticks then pass before the next retry, as traced at
										// the syncCounter field.
										syncCounter = -5;
										JTLog.d(TAG,
												"Request server time FAILED");
									}
								});
					}

					// The clock advances only after a successful sync; before that the loop just
					// posts the tick message and sleeps.
					if (!timeNeedInit) {
						try {
							currentTime.addSeconds(1);
						} catch (Exception e) {
							syncCounter = TIME_NEED_SYNC;
							Log.e(TAG, e.getMessage() + "Error");
							// continue skips the tick message and the sleep, so the next pass
							// starts straight away with a sync request.
							continue;
						}

						updateCounter++;
						// Example: after 165 ticks with no resync in progress, the counter resets
						// to 0 and the activity is asked to check for new data. During a resync
						// the counter keeps growing, and the check fires on the first tick after
						// the lock clears.
						if (updateCounter >= UPDATE_FREQUENCY && !isSyncLock) {
							updateCounter = 0;
							HanziHeroActivity.self.loadingHandler
									.sendEmptyMessage(HanziHeroActivity.MSG_CHECK_IS_NEED_UPDATE);
						}

						syncCounter++;

						// First tick after a successful sync: marks the time as ready and lets
						// setLiveMatchInfo decide whether match data must be loaded.
						if (timeWaittingForInit) {
							timeWaittingForInit = false;
							isTimeInit = true;

							// match
							setLiveMatchInfo();
						}

						// sync every 2 min
						if (syncCounter == SYNC_FREQUENCY) {
							// At 120 the count goes back to -1 so the next tick requests the time,
							// and isSyncLock blocks update checks until the reply arrives.
							syncCounter = TIME_NEED_SYNC;
							isSyncLock = true;
						}

						// Match logic runs only after match info was loaded; person changes and
						// the waiting view also need a network connection.
						if (isLogicGo) {
							isLiveMatchStart();
							if (NetWorkStateMgr.instance().isConnected()) {
								isGotoNextPerson();
								isShowWaittingViewCorrectly();
							}
						}
					}

					if (!isRun)
						return;

					// Posts one message per tick to the activity's timer handler, whether or not
					// the clock is ready.
					activity.timerHandler.sendEmptyMessage(0);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Looper.loop();
			}
		}, 1000);
	}

	/**
	 * Debug shift of the clock by seconds. It also marks the time as uninitialised, so the loop
	 * stops advancing and re-requests server time, to which the saved offset is added in debug
	 * mode. The offset is saved at once so it survives restarts.
	 */
	public void requestSyncTimeAddSec(int sec) {
		updateCounter += sec;

		timeNeedInit = true;
		timeWaittingForInit = true;
		currentTime.addSeconds(sec);

		timeAdd.addSeconds(sec);
		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_MATCH_DEBUG_TIME_ADD, timeAdd.toTimeString());
		editor.commit();
		TxPopupWindowManager.instance().showDebugTimePopupWindow(null,
				currentTime.toTimeStringFormatted());
	}

	/**
	 * Same shift by minutes, but the clock keeps running without a new server request;
	 * updateCounter grows by the same number of seconds, e.g. 2 minutes adds 120.
	 */
	public void requestSyncTimeAddMin(int min) {
		updateCounter += (min * 60);
		currentTime.addMinutes(min);

		timeAdd.addMinutes(min);
		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_MATCH_DEBUG_TIME_ADD, timeAdd.toTimeString());
		editor.commit();
		TxPopupWindowManager.instance().showDebugTimePopupWindow(null,
				currentTime.toTimeStringFormatted());
	}

	/**
	 * Hour version; one hour adds 3600 to updateCounter, so the next tick triggers an update check
	 * unless a resync is in progress.
	 */
	public void requestSyncTimeAddHour(int hour) {
		updateCounter += (hour * 3600);
		currentTime.addHours(hour);

		timeAdd.addHours(hour);
		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_MATCH_DEBUG_TIME_ADD, timeAdd.toTimeString());
		editor.commit();
		TxPopupWindowManager.instance().showDebugTimePopupWindow(null,
				currentTime.toTimeStringFormatted());
	}

	/**
	 * The outer test passes only in the match ground, with the match not done, a next person
	 * awaited and the waiting view not yet shown. The view is then brought to front and marked
	 * shown, so the message is sent once.
	 */
	private void isShowWaittingViewCorrectly() {
		if (isInMatchGround
				&& !isDoneMatch
				&& !(isWattingForNextPerson && isInMatchWaitting)
				&& isWattingForNextPerson) {

			if (isWattingForNextPerson && !isInMatchWaitting) {
				// show waiting view
				activity.viewChangingHandler
						.sendEmptyMessage(HanziHeroActivity.MSG_WAITTING_VIEW_BRING_TO_FRONT);
				isInMatchWaitting = true;
			} else if (!isWattingForNextPerson && isInMatchWaitting) {
				// hide waiting view
				activity.viewChangingHandler
						.sendEmptyMessage(9999);
				isInMatchWaitting = false;
			}
		}
	}

	/**
	 * Returns true only in the match ground with the match not done, a next person awaited and the
	 * waiting view not yet shown; every other combination gives false.
	 */
	public boolean isWaittingForDialogShowUp() {
		if (isInMatchGround
				&& !isDoneMatch
				&& !(isWattingForNextPerson && isInMatchWaitting)
				&& !(!isWattingForNextPerson && !isInMatchWaitting)) {

			if (isWattingForNextPerson && !isInMatchWaitting) {
				return true;
			} else if (!isWattingForNextPerson && isInMatchWaitting) {
				return false;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Same loading as setLiveMatchInfo without its guards, so it runs even before the clock is
	 * synced and when no done flag is saved; loading still happens only while isFirstTime is set.
	 */
	public void setLiveMatchInfoForce() {
		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);

		isLoadMatchInfo = false;
		List<String> listStartTime = DBManager.instance()
				.getLiveMatchStartTime();
		List<String> listEndTime = DBManager.instance().getLiveMatchEndTime();

		// change matchID to maxIndex
		currentMatchID = listStartTime.size();
		maxID = currentMatchID;

		// The list size left in currentMatchID stands for no match. The loop replaces it with the
		// first index whose start or end time passes its comparison with currentTime. It reads the
		// end list at the same index, so that list must be at least as long.
		for (int idx = 0; idx < listStartTime.size(); idx++) {
			String matchTimeStart = listStartTime.get(idx);
			TXTime timeStart = new TXTime(matchTimeStart);

			String matchTimeEnd = listEndTime.get(idx);
			TXTime timeEnd = new TXTime(matchTimeEnd);

			if (timeStart.isOlderThan(currentTime)
					|| timeEnd.isOlderThan(currentTime)) {
				currentMatchID = idx;
				isLoadMatchInfo = true;
				break;
			}
		}

		// correct currentMatchID
		// ID need plus 1 if is done the phase
		int savedChanPionID = sp.getInt(KEY_MATCH_DONE_MATCH_PHASE_ID, -1);

		// Read before the editor writes below, so the field keeps the saved value even when the
		// stored flag is reset.
		isDoneMatch = sp.getBoolean(HanziHeroMatch.KEY_MATCH_DONE_MATCH, false);

		// Example with three matches: if index 1 is found and phase 1 is saved with the done flag
		// set, the id moves to 2 and nothing loads. If phase 0 is saved instead, the stored done
		// flag is cleared. If no match is found, giving index 3, the flag is stored as true.
		if (savedChanPionID == currentMatchID && isDoneMatch) {
			currentMatchID++;
			JTLog.e(TAG, "[ID NEED PLUS 1] Saved phaseID -> "
					+ savedChanPionID + " CurrentID -> " + currentMatchID);

			isLoadMatchInfo = false;
		} else if (savedChanPionID != currentMatchID
				&& currentMatchID < listStartTime.size()) {
			SharedPreferences.Editor editor = sp.edit();
			// reset match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, false);
			editor.commit();
		} else if (savedChanPionID != currentMatchID
				&& currentMatchID >= listStartTime.size()) {
			JTLog.e(TAG, "[NO MATCHES LEFT] Saved phaseID -> "
					+ savedChanPionID + " CurrentID -> " + currentMatchID);

			// no more matches
			SharedPreferences.Editor editor = sp.edit();
			// set match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, true);
			editor.commit();
		}

		// Match data loads only once until hideLiveEffect sets isFirstTime again.
		if (!isFirstTime) {
			isLoadMatchInfo = false;
		}

		if (isLoadMatchInfo) {
			currentPersonID = sp.getInt(HanziHeroMatch.KEY_MATCH_PERSON_ID, 0);

			isDoneMatch = false;
			isWattingForNextPerson = false;
			isInMatchWaitting = false;
			isFirstTime = false;

			// Hands this object to the database layer, then enables the per-tick match logic.
			DBManager.instance().query(this);

			isLogicGo = true;

			JTLog.e(TAG, "[LOAD MATCH INFO] CurrentID -> " + currentMatchID);
		}
	}

	/**
	 * Called by the timer on the first tick after each successful sync. It does nothing until the
	 * clock is synced, and then acts only if a finished match is stored or no data was loaded
	 * since the last live effect ended. Otherwise it matches setLiveMatchInfoForce step for step.
	 */
	public void setLiveMatchInfo() {

		if (timeNeedInit)
			return;

		SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
				Context.MODE_PRIVATE);

		if (!(sp.getBoolean(HanziHeroMatch.KEY_MATCH_DONE_MATCH, false)
				|| isFirstTime))
			return;

		isLoadMatchInfo = false;
		List<String> listStartTime = DBManager.instance()
				.getLiveMatchStartTime();
		List<String> listEndTime = DBManager.instance().getLiveMatchEndTime();

		// change matchID to maxIndex
		currentMatchID = listStartTime.size();
		maxID = currentMatchID;

		for (int idx = 0; idx < listStartTime.size(); idx++) {
			String matchTimeStart = listStartTime.get(idx);
			TXTime timeStart = new TXTime(matchTimeStart);

			String matchTimeEnd = listEndTime.get(idx);
			TXTime timeEnd = new TXTime(matchTimeEnd);

			if (timeStart.isOlderThan(currentTime)
					|| timeEnd.isOlderThan(currentTime)) {
				currentMatchID = idx;
				isLoadMatchInfo = true;
				break;
			}
		}

		// correct currentMatchID
		// ID need plus 1 if is done the phase
		int savedChanPionID = sp.getInt(KEY_MATCH_DONE_MATCH_PHASE_ID, -1);

		isDoneMatch = sp.getBoolean(HanziHeroMatch.KEY_MATCH_DONE_MATCH, false);

		if (savedChanPionID == currentMatchID && isDoneMatch) {
			currentMatchID++;
			JTLog.e(TAG, "[ID NEED PLUS 1] Saved phaseID -> "
					+ savedChanPionID + " CurrentID -> " + currentMatchID);

			isLoadMatchInfo = false;
		} else if (savedChanPionID != currentMatchID
				&& currentMatchID < listStartTime.size()) {
			SharedPreferences.Editor editor = sp.edit();
			// reset match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, false);
			editor.commit();
		} else if (savedChanPionID != currentMatchID
				&& currentMatchID >= listStartTime.size()) {
			JTLog.e(TAG, "[NO MATCHES LEFT] Saved phaseID -> "
					+ savedChanPionID + " CurrentID -> " + currentMatchID);

			// no more matches
			SharedPreferences.Editor editor = sp.edit();
			// set match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, true);
			editor.commit();
		}

		if (!isFirstTime) {
			isLoadMatchInfo = false;
		}

		if (isLoadMatchInfo) {
			currentPersonID = sp.getInt(HanziHeroMatch.KEY_MATCH_PERSON_ID, 0);

			isDoneMatch = false;
			isWattingForNextPerson = false;
			isInMatchWaitting = false;
			isFirstTime = false;

			DBManager.instance().query(this);

			isLogicGo = true;

			JTLog.e(TAG, "[LOAD MATCH INFO] CurrentID -> " + currentMatchID);
		}
	}

	/**
	 * Runs each tick once match data is loaded. Losing the network ends the live effect at once;
	 * in the match ground, while the activity is in match mode, it also shows the network dialog.
	 */
	private void isLiveMatchStart() {
		if (!NetWorkStateMgr.instance().isConnected()) {
			hideLiveEffect();
			isInMatch = false;

			// popup dialog
			if (isInMatchGround && HanziHeroActivity.isMatch()) {
				NetWorkStateMgr.instance().showDialog();
			}
		}

		// The end branch is tested first and only one branch runs per tick. While in a match, if
		// either window comparison holds, the match is marked done, the done flag and phase id are
		// saved and the next id is queued.
		if (isInMatch
				&& ((currentTime.isOlderThan(nextLiveMatchEndTime) || nextLiveMatchTime
						.isOlderThan(currentTime)))) {
			if (isInMatch) {
				hideLiveEffect();
				isInMatch = false;
				isDoneMatch = true;
				isLoadMatchInfo = false;

				SharedPreferences sp = activity.getSharedPreferences(
						SP_MATCH_DATA, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// set match done flag
				editor.putBoolean(KEY_MATCH_DONE_MATCH, true);
				editor.putInt(KEY_MATCH_DONE_MATCH_PHASE_ID,
						correctMatchID(currentMatchID));
				editor.commit();

				// Only the first end queues an id, so a second end before syncMatchID runs cannot
				// push it further.
				if (!isNeedSyncMatchID) {
					syncMatchID = currentMatchID + 1;
					isNeedSyncMatchID = true;
				}

				// is in match, so send handler
				if (HanziHeroActivity.isMatch()) {
					activity.viewChangingHandler
							.sendEmptyMessage(HanziHeroActivity.MSG_LIVE_MATCH_OVER_ALREADY);
				}

				// sync matchID when in hall
				if (HanziHeroActivity.isInHall) {
					// In the hall the queued id is applied at once; elsewhere it waits for a later
					// syncMatchID call.
					syncMatchID();
				}
			}
		} else if (currentTime.isOlderThan(nextLiveMatchTime)
				&& nextLiveMatchEndTime.isOlderThan(currentTime) && !isInMatch
				&& !isDoneMatch && NetWorkStateMgr.instance().isConnected()) {

			// The start branch needs the window, no match running, the match not done and a
			// connection; the match ground view is notified first, then the live effect starts.
			if (isInMatchGround) {
				activity.viewChangingHandler
						.sendEmptyMessage(20);
			}
			isInMatch = true;
			showLiveEffect();
		}
	}

	/**
	 * Called when the player finishes the current person's questions. Nothing happens before the
	 * last person; at index personCount - 1, which is 7 with eight persons, the match ends and is
	 * saved like a timed end. With personCount 0 the limit is -1, so any index ends it.
	 */
	public void playerDoneCurrentPersonQuestions() {
		if (isDoneMatch)
			return;

		if (currentPersonID >= personCount - 1) {
			activity.viewChangingHandler
					.sendEmptyMessage(HanziHeroActivity.MSG_LIVE_MATCH_OVER);
			isDoneMatch = true;
			isLoadMatchInfo = false;
			isInMatch = false;

			SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			// set match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, true);
			editor.putInt(KEY_MATCH_DONE_MATCH_PHASE_ID,
					correctMatchID(currentMatchID));
			editor.commit();

			if (!isNeedSyncMatchID) {
				syncMatchID = currentMatchID + 1;
				isNeedSyncMatchID = true;
			}

			hideLiveEffect();
		}
	}

	/**
	 * Returns its argument unchanged, so the saved phase id equals currentMatchID.
	 */
	private int correctMatchID(int currentMatchID) {
		return currentMatchID;
	}

	public void inMatchGround() {
		isInMatchGround = true;
	}

	public void outMatchGround() {
		isInMatchGround = false;
	}

	/**
	 * Runs each tick while connected. It leaves early unless in the match ground with the match
	 * not done, and unless currentTime passes the comparison with the current person's quitTime.
	 */
	private void isGotoNextPerson() {
		if (isDoneMatch || !isInMatchGround)
			return;

		try {
			// An index outside the list, such as any index on an empty list, throws here; the
			// index is then reset to 0 and the tick ends.
			if (!currentTime.isOlderThan(personList.get(currentPersonID).quitTime))
				return;
		} catch (Exception e) {
			currentPersonID = 0;
			return;
		}

		// Example with eight persons: reaching the quit time of index 7 ends the match, while
		// indexes 0 to 6 move on to the next person.
		if (currentPersonID >= personCount - 1) {
			JTLog.e(TAG, "[GOTO NEXT PERSON] currentMatchID -> "
					+ currentMatchID);

			isDoneMatch = true;
			isLoadMatchInfo = false;
			isInMatch = false;
			hideLiveEffect();

			SharedPreferences sp = activity.getSharedPreferences(SP_MATCH_DATA,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// set match done flag
			editor.putBoolean(KEY_MATCH_DONE_MATCH, true);
			editor.putInt(KEY_MATCH_DONE_MATCH_PHASE_ID,
					correctMatchID(currentMatchID));
			editor.commit();

			if (!isNeedSyncMatchID) {
				syncMatchID = currentMatchID + 1;
				isNeedSyncMatchID = true;
			}

			// is in match, so send handler
			if (HanziHeroActivity.isMatch()) {
				activity.viewChangingHandler
						.sendEmptyMessage(HanziHeroActivity.MSG_LIVE_MATCH_OVER_ALREADY);
			}
		} else {
			// tell view to show next person
			currentPersonID++;
			// With no waiting player, the move is undone while touch is locked, so the same person
			// is retried on the next tick; otherwise the slower-player message is sent and the new
			// index is saved.
			if (!isWattingForNextPerson) {
				if (activity.isLockTouch()) {
					currentPersonID--;
					return;
				}

				activity.viewChangingHandler
						.sendEmptyMessage(HanziHeroActivity.MSG_PLAYER_SLOWER);

				SharedPreferences sp = activity.getSharedPreferences(
						SP_MATCH_DATA, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// set person
				editor.putInt(KEY_MATCH_PERSON_ID, currentPersonID);
				editor.commit();
			} else {
				// A waiting player instead gets the new index in arg1; this branch does not save
				// the index.
				Message msg = new Message();
				msg.what = HanziHeroActivity.MSG_CHANGE_NEXT_PERSON_ALL;
				msg.arg1 = currentPersonID;

				activity.viewChangingHandler.sendMessage(msg);
			}

			// Both waiting flags are cleared after a move, so the waiting view can be shown again
			// for the next person.
			isWattingForNextPerson = false;
			isInMatchWaitting = false;
		}
	}

	public boolean isMatchDone() {
		return isDoneMatch;
	}

	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	private void showLiveEffect() {
		activity.viewChangingHandler
				.sendEmptyMessage(HanziHeroActivity.MSG_START_LIVE);
	}

	/**
	 * Besides ending the live effect, re-arms isFirstTime so the next setLiveMatchInfo call may
	 * load match data again.
	 */
	private void hideLiveEffect() {
		activity.viewChangingHandler
				.sendEmptyMessage(HanziHeroActivity.MSG_END_LIVE);

		isFirstTime = true;
	}

	/**
	 * Clearing isRun lets the loop exit at its next check and lets startTimer run again; with no
	 * timer yet, isRun is left unchanged.
	 */
	public void stopTimer() {
		if (timer != null) {
			isRun = false;
			timer.cancel();
		}
	}

	public TXTime getNextLiveMatchTime() {
		return nextLiveMatchTime;
	}

	public void setNextLiveMatchTime(TXTime nextLiveMatchTime) {
		this.nextLiveMatchTime = nextLiveMatchTime;
	}

	public TXTime getNextLiveMatchEndTime() {
		return nextLiveMatchEndTime;
	}

	public void setNextLiveMatchEndTime(TXTime nextLiveMatchEndTime) {
		this.nextLiveMatchEndTime = nextLiveMatchEndTime;
	}

	public void setCurrentMatchID(int currentMatchID) {
		this.currentMatchID = currentMatchID;
	}

	public void setCurrentTime(TXTime currentTime) {
		this.currentTime = currentTime;
	}

	public void setCurrentPersonID(int currentPersonID) {
		this.currentPersonID = currentPersonID;
	}

	public void setInMatch(boolean isInMatch) {
		this.isInMatch = isInMatch;
	}

	/**
	 * Stops the loop and clears the match flags; the clock, counters, person list and ids stay in
	 * the singleton for the next start.
	 */
	public void recycle() {
		stopTimer();
		timer = null;

		isInMatch = false;
		isInMatchGround = false;
		isInMatchWaitting = false;
		isDoneMatch = false;
	}

	public boolean isInMatch() {
		return isInMatch;
	}

	@Override
	public void run() {
	}

	/**
	 * Ignored once the match is done, so no waiting view is requested after the end.
	 */
	public void waittingForNextPerson() {
		if (!isDoneMatch)
			isWattingForNextPerson = true;
	}

	/**
	 * Marks the waiting view hidden, so isShowWaittingViewCorrectly may show it again while a
	 * person is awaited.
	 */
	public void cancelWaittingViewInMatchGround() {
		isInMatchWaitting = false;
	}

	/**
	 * Also leaves the match ground, which stops person changes and waiting-view checks.
	 */
	public void cancelWaittingView() {
		isInMatchWaitting = false;
		isInMatchGround = false;
	}
}
