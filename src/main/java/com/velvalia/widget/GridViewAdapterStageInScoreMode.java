/*
 * Splits a list of stage records into pages of twelve and feeds one page at a time to a GridView
 * in score mode, each cell showing a stage button and its score. init copies one page's slice into
 * mDataPerPage; updateData and update later overwrite slots of that slice in place, so they depend
 * on init having already filled those slots. getView reads the "stageNumber" and "stageScore"
 * entries of each map. It needs gridView assigned beforehand, because it sizes cells from the
 * grid's height.
 */
package com.velvalia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewAdapterStageInScoreMode extends BaseAdapter {

	/**
	 * Pixels taken off each cell's height so that four rows fit inside the grid with a small
	 * margin.
	 */
	public static final int PADDING_VERTICAL = 5;
	public static final int SIZE = 12;
	public GridView gridView;
	/**
	 * Static, so it is shared by all instances; updateData copies pages from it.
	 */
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> mDataPerPage = new ArrayList<Map<String, Object>>();
	public HanziHeroActivity activity;
	private LayoutInflater mInflater;
	private View convertView;
	private static boolean isNeedUpdate = true;
	private static int counter = 0;
	
	public GridViewAdapterStageInScoreMode(Context context){
		activity = (HanziHeroActivity) context;
		mInflater = LayoutInflater.from(context);
	}
	public GridViewAdapterStageInScoreMode(Context context,
		List<Map<String, Object>> data, int currentPageCount) {
		init(context, data , currentPageCount);
	}
	
	public void init(Context context,
		List<Map<String, Object>> data, int currentPageCount) {
		mInflater = LayoutInflater.from(context);
		activity = (HanziHeroActivity)context;
		mDataPerPage = new ArrayList<Map<String, Object>>();
		// Copies indices page*12 up to page*12+11, stopping at the end of data: with 30 records,
		// page 2 yields indices 24 to 29, six cells, and a page past the end yields an empty list.
		for (int i = currentPageCount * SIZE, size = i + SIZE; i < data.size() && i < size; i++) {
			mDataPerPage.add(data.get(i));
		}
	}
	public void updateData(int currentPageCount){
		for (int i = currentPageCount * SIZE, size = i + SIZE; i < mData.size() && i < size; i++) {
			// The slot is the index within the page, so page 1 writes mData[12..23] into slots
			// 0..11; List.set throws if the page currently holds fewer slots than that.
			mDataPerPage.set(i%SIZE, mData.get(i));
		}
	}
	public void update(int stageNumber,Map<String, Object> map){
		// stageNumber here is a position within the current page, not the global stage number.
		mDataPerPage.set(stageNumber, map);
	}
	@Override
	public int getCount() {
		return mDataPerPage.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		try {
			convertView = mInflater.inflate(R.layout.score_mode_grid_view,
					null);
			this.convertView = convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.buttonStage = (StageButton)convertView.findViewById(R.id.score_grid_stage);
			holder.textViewScore = (TextView)convertView.findViewById(R.id.score_grid_text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each cell takes a quarter of the grid's current height, minus the padding.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,gridView.getHeight()/4-PADDING_VERTICAL);
		convertView.setLayoutParams(param);

		// Stored stage numbers start at zero, so the label shows one more; the click handler below
		// passes the stored zero-based value.
		holder.buttonStage.setStageNumber((Integer) mDataPerPage.get(position).get("stageNumber") + 1);
		holder.buttonStage.getBackground().setAlpha(255);
		holder.buttonStage.postInvalidate();
		
		holder.textViewScore.setText("积分："+(Integer) mDataPerPage.get(position).get("stageScore"));
		holder.textViewScore.setTextColor(0x70FFFFFF);
		
		// A perfect score is checked first; any other non-zero score counts as played, and zero as
		// unplayed.
		if (activity.isPerfect((Integer) mDataPerPage.get(position).get("stageScore"))) {
			holder.buttonStage.setState(StageButton.STATE_BG_PLAYED_AND_PERFECT);
		} else if (((Integer) mDataPerPage.get(position).get("stageScore")) != 0){
			holder.buttonStage.setState(StageButton.STATE_BG_PLAYED_BUT_NOT_PERFECT);
		} else{
			holder.buttonStage.setState(StageButton.STATE_BG_UNPLAYED);
		}
		
		holder.buttonStage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startStage((Integer) mDataPerPage.get(position).get("stageNumber"));
			}
		});
	

		return convertView;
	}

	public final class ViewHolder {
		public StageButton buttonStage;
		public TextView textViewScore;
	}
	
	public static void needUpdate(){
		isNeedUpdate = true;
	}
	public static void updateFinish(){
		isNeedUpdate = false;
	}

}
