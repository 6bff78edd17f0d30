/*
 * Adapts one page of up to nine phase entries into phase buttons whose rows are a third of the
 * grid height. It uses the same paging scheme and the same "stageNumber" and "stageScore" keys as
 * the person adapter. In match mode each cell shows a state label derived from the current live
 * match id; otherwise it shows the stage score. In live match play a click starts the live match
 * person stage, and in other modes it sends the stage number to the activity's handler to switch
 * to the person list.
 */
package com.velvalia.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.R;
import com.velvalia.match.HanziHeroMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewAdapterPhase extends BaseAdapter {
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> mDataPerPage = new ArrayList<Map<String, Object>>();

	private static boolean isNeedUpdate = true;

	public HanziHeroActivity activity;

	public final class ViewHolder {
		public PhaseButton buttonPhase;
		public TextView textViewScore;
		public TextView phaseState;
	}

	private LayoutInflater mInflater;
	public GridView gridView;
	private View convertView;

	public GridViewAdapterPhase(Context context) {
		activity = (HanziHeroActivity) context;
		mInflater = LayoutInflater.from(context);
	}

	public GridViewAdapterPhase(Context context,
			List<Map<String, Object>> data, int pageNumber) {
		init(context, data, pageNumber);
	}

	public void init(Context context, List<Map<String, Object>> data,
			int pageNumber) {
		mInflater = LayoutInflater.from(context);
		activity = (HanziHeroActivity) context;
		mDataPerPage = new ArrayList<Map<String, Object>>();

		int firstEntryIndex = pageNumber * SIZE;
		int lastEntryIndex = firstEntryIndex + SIZE;

		int i = firstEntryIndex;
		while (i < data.size() && i < lastEntryIndex) {
			mDataPerPage.add(data.get(i));
			i++;
		}
	}

	public void updateData(int pageNumber) {
		int firstEntryIndex = pageNumber * SIZE;
		int lastEntryIndex = firstEntryIndex + SIZE;

		int i = firstEntryIndex;
		while (i < mData.size() && i < lastEntryIndex) {
			mDataPerPage.set(i % SIZE, mData.get(i));
			i++;
		}
	}

	public void update(int stageNumber, Map<String, Object> stageInformation) {
		mDataPerPage.set(stageNumber, stageInformation);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return this.mDataPerPage.size();
	}

	/**
	 * Nine entries per page, with row height taken as a third of the grid height in getView.
	 */
	public static final int SIZE = 9, PADDING_VERTICAL = 5;
	private static int counter = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		try {
			convertView = mInflater.inflate(
					R.layout.questions_passed_phase_grid_view, null);
			this.convertView = convertView;

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.buttonPhase = (PhaseButton) convertView
					.findViewById(R.id.phase_button_in_question_passed);
			holder.textViewScore = (TextView) convertView
					.findViewById(R.id.question_passed_grid_text);
			holder.phaseState = (TextView) convertView
					.findViewById(R.id.live_match_phase_state_grid_text);

		} catch (Exception e) {
			e.printStackTrace();
		}

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, gridView.getHeight() / 3
						- PADDING_VERTICAL);
		convertView.setLayoutParams(param);

		holder.buttonPhase.getBackground().setAlpha(255);
		holder.buttonPhase.postInvalidate();
		// Displayed number is one-based; the click handlers use the zero-based value.
		holder.buttonPhase.setStageNumber(((Integer) mDataPerPage.get(position)
				.get("stageNumber")) + 1);
		if (HanziHeroActivity.isMatch()) {
			String mess;
			// Stages after the current live match id are labeled as not yet open, earlier ones as
			// completed, and the current one gets an empty label.
			if (((Integer) mDataPerPage.get(position).get("stageNumber")) > HanziHeroMatch
					.instance().getCurrentLiveMatchID()) {
				mess = "未开启";
			} else if (((Integer) mDataPerPage.get(position).get("stageNumber")) == HanziHeroMatch
					.instance().getCurrentLiveMatchID()) {
				mess = "";
			} else {
				mess = "已完成";
			}

			holder.phaseState.setText(mess);
			holder.phaseState.setTextColor(0xBF736D69);
			// On screens taller than 900 px the label is lifted by 10 extra px of bottom margin;
			// because each row is freshly inflated, the extra margin is added once rather than
			// piling up.
			if (HanziHeroActivity.screenHeight > 900) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.phaseState
						.getLayoutParams();
				lp.bottomMargin += 10;
				holder.phaseState.setLayoutParams(lp);
			}
		} else {
			holder.textViewScore.setText("积分："
					+ ((Integer) mDataPerPage.get(position).get("stageScore")));
			if (HanziHeroActivity.screenHeight > 900) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.textViewScore
						.getLayoutParams();
				lp.bottomMargin += 10;
				holder.textViewScore.setLayoutParams(lp);
			}
		}

		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH) {
			holder.buttonPhase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closes any open popup windows before starting the stage.
					TxPopupWindowManager.instance().clearAllWindow();

					final int phaseNumber;
					phaseNumber = (Integer) mDataPerPage.get(position).get(
							"stageNumber");
					activity.startLiveMatchPersonStage(phaseNumber,
							HanziHeroMatch.instance().getCurrentPersonID());
				}
			});

			// only the current live match stage stays clickable
			if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH
					&& ((Integer) mDataPerPage.get(position).get("stageNumber")) != HanziHeroMatch
							.instance().getCurrentLiveMatchID()) {
				// This must come after setOnClickListener, because setting a click listener makes
				// the view clickable again.
				holder.buttonPhase.setClickable(false);
			}
		} else {
			holder.buttonPhase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final int phaseNumber;
					phaseNumber = (Integer) mDataPerPage.get(position).get(
							"stageNumber");

					// The zero-based stage number travels in arg1, and the activity's handler
					// performs the view switch.
					Message msg = new Message();
					msg.what = HanziHeroActivity.MSG_GO_TO_PERSON_LIST;
					msg.arg1 = phaseNumber;
					activity.viewChangingHandler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}

	public static void needUpdate() {
		isNeedUpdate = true;
	}

	public static void updateFinish() {
		isNeedUpdate = false;
	}
}
