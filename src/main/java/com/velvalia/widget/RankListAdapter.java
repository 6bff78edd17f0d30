/*
 * Adapts a list of RankingItem objects to leaderboard rows showing position, name, score and
 * success rate, and colours red every row whose rank equals the caller's own rank. Rows are
 * recycled through a ViewHolder, so each call rewrites every text and colour. Replacing the list
 * clears the highlighted rank.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvalia.hanzihero.R;

import java.util.List;

public class RankListAdapter extends BaseAdapter{

	/**
	 * Ranks above this value are shown as not ranked instead of as a number.
	 */
	public static final int LIST_MAX_ITEM_COUNT = 99999;
	
	/**
	 * Value of myRanking when the caller is not on the list.
	 */
	public static final int NOT_IN_THE_LIST = 0;
	
	private List<RankingItem> rankList;
	
	private int myRanking;// 与之相同排名的条目文字醒目显示//0:表示没有上榜
	
	protected Context context;
	protected LayoutInflater mInflater;
	
	public RankListAdapter(Context context,List<RankingItem> rankList){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		
		this.rankList = rankList;
		
		myRanking = NOT_IN_THE_LIST;
	}
	
	/**
	 * Resets the highlight, so setMyRanking must be called again after each new list.
	 */
	public void setRankList(List<RankingItem> rankList) {
		this.rankList = rankList;
		myRanking = NOT_IN_THE_LIST;
	}

	public int getMyRanking() {
		return myRanking;
	}

	public void setMyRanking(int myRanking) {
		this.myRanking = myRanking;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the ID, so IDs follow position rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// Character counts, 3 for position, points and rate and 6 for the name, are set once
			// when the row is inflated and kept on recycle.
			convertView = mInflater.inflate(R.layout.view_rank_item, null);
			holder.tvPosition = (FixedCharacterCountTextSizeSelfAdaptTextView) convertView
					.findViewById(R.id.id_tv_position);
			holder.tvPosition.setCharacterCount(3);
			holder.tvName = (FixedCharacterCountTextSizeSelfAdaptTextView) convertView
					.findViewById(R.id.id_tv_name);
			holder.tvName.setCharacterCount(6);
			holder.tvPoints = (FixedCharacterCountTextSizeSelfAdaptTextView) convertView
					.findViewById(R.id.id_tv_points);
			holder.tvPoints.setCharacterCount(3);
			holder.tvCorrectRatio = (FixedCharacterCountTextSizeSelfAdaptTextView) convertView
					.findViewById(R.id.id_tv_correct_ratio);
			holder.tvCorrectRatio.setCharacterCount(3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RankingItem rankItem = rankList.get(position);
		
		final int ranking = rankItem.getRanking();
		
		// 与自己排名相同的条目文字用红色醒目显示
		if (myRanking == ranking) {
			holder.tvPosition.setTextColor(Color.RED);
			holder.tvName.setTextColor(Color.RED);
			holder.tvPoints.setTextColor(Color.RED);
			holder.tvCorrectRatio.setTextColor(Color.RED);
		} else {
			holder.tvPosition.setTextColor(Color.BLACK);
			holder.tvName.setTextColor(Color.BLACK);
			holder.tvPoints.setTextColor(Color.BLACK);
			holder.tvCorrectRatio.setTextColor(Color.BLACK);
		}
		
		String rank;
		// A rank of 100000 shows 未上榜, while 99999 still shows as a number.
		if (ranking > LIST_MAX_ITEM_COUNT) {
			rank = "未上榜";
		} else {
			rank = String.valueOf(ranking);
		}
		holder.tvPosition.setText(rank);
		
		String gameUserName = rankItem.getGameUserName();
		// A missing name is replaced with 未命名.
		if (gameUserName == null) {
			gameUserName = "未命名";
		}
		
		holder.tvName.setText(gameUserName);
		holder.tvName.setTextBold(true);
		
		holder.tvPoints.setText(String.valueOf(rankItem.getScore()));
		
		// Success rate is shown as a whole number followed by %, so 85 becomes 85%.
		holder.tvCorrectRatio.setText(String.valueOf(rankItem.getSuccessRate())
				+ "%");
		
		return convertView;
	}

	protected final class ViewHolder {
		FixedCharacterCountTextSizeSelfAdaptTextView tvPosition;
		FixedCharacterCountTextSizeSelfAdaptTextView tvName;
		FixedCharacterCountTextSizeSelfAdaptTextView tvPoints;
		FixedCharacterCountTextSizeSelfAdaptTextView tvCorrectRatio;
	}
}
