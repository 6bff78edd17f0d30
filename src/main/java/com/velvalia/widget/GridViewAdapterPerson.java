/*
 * Adapts one page of up to four stage entries into person buttons inside a GridView. Each entry
 * map must hold Integer values under "stageNumber", "stageScore" and "phaseNumber". init copies a
 * page slice out of a given list, while updateData refreshes that slice in place from the static
 * mData. getView inflates a fresh row every time, sizes it from the grid height and wires its
 * click to the activity's startPersonStage, so gridView must be assigned before the grid asks for
 * views.
 */
package com.velvalia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewAdapterPerson extends BaseAdapter {
	/**
	 * Static, so every instance shares it; updateData reads pages from here.
	 */
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> mDataPerPage = new ArrayList<Map<String, Object>>();

	private static boolean isNeedUpdate = true;

	public HanziHeroActivity activity;

	public final class ViewHolder {
		public PersonButton buttonPerson;
	}

	private LayoutInflater mInflater;
	public GridView gridView;
	private View convertView;

	/**
	 * Leaves mDataPerPage empty, so getCount is 0 until init fills the page.
	 */
	public GridViewAdapterPerson(Context context) {
		activity = (HanziHeroActivity) context;
		mInflater = LayoutInflater.from(context);
	}

	public GridViewAdapterPerson(Context context,
			List<Map<String, Object>> data, int pageNumber) {
		init(context, data, pageNumber);
	}

	public void init(Context context, List<Map<String, Object>> data,
			int pageNumber) {
		mInflater = LayoutInflater.from(context);
		activity = (HanziHeroActivity) context;
		mDataPerPage = new ArrayList<Map<String, Object>>();

		// Page p covers indexes p*4 through p*4 + 3; page 2 of a ten-entry list yields only
		// entries 8 and 9.
		int firstEntryIndex = pageNumber * SIZE;
		int lastEntryIndex = firstEntryIndex + SIZE;

		int i = firstEntryIndex;
		while (i < data.size() && i < lastEntryIndex) {
			mDataPerPage.add(data.get(i));
			i++;
		}
	}

	/**
	 * Writes entry i into slot i % SIZE, so index 5 on page 1 lands in slot 1. mDataPerPage must
	 * already hold that many slots, since set throws IndexOutOfBoundsException on a missing one.
	 */
	public void updateData(int pageNumber) {
		int firstEntryIndex = pageNumber * SIZE;
		int lastEntryIndex = firstEntryIndex + SIZE;

		int i = firstEntryIndex;
		while (i < mData.size() && i < lastEntryIndex) {
			mDataPerPage.set(i % SIZE, mData.get(i));
			i++;
		}
	}

	/**
	 * The first argument is a slot index within the current page, not the stage number stored in
	 * the map.
	 */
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

	public static final int SIZE = 4, PADDING_VERTICAL = 5;
	private static int counter = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The passed-in convertView is always replaced by a new inflation, so rows are never
		// recycled.
		ViewHolder holder = new ViewHolder();
		try {
			convertView = mInflater.inflate(
					R.layout.questions_passed_person_grid_view, null);
			this.convertView = convertView;

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.buttonPerson = (PersonButton) convertView
					.findViewById(R.id.person_button_in_question_passed);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Row height is a quarter of the grid height minus padding, for example 400 / 4 - 5 = 95.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, gridView.getHeight() / SIZE
						- PADDING_VERTICAL);
		convertView.setLayoutParams(param);

		holder.buttonPerson.init();
		// The button shows a one-based number, while the click passes the zero-based stage number.
		holder.buttonPerson
				.setPersonNumber((Integer) mDataPerPage.get(position).get(
						"stageNumber") + 1);
		holder.buttonPerson.setPersonScore((Integer) mDataPerPage
				.get(position).get("stageScore"));
		holder.buttonPerson.getBackground().setAlpha(255);
		holder.buttonPerson.postInvalidate();

		final int phaseNumber, stageNumber;
		phaseNumber = (Integer) mDataPerPage.get(position).get("phaseNumber");
		stageNumber = (Integer) mDataPerPage.get(position).get("stageNumber");
		holder.buttonPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.startPersonStage(phaseNumber, stageNumber);
			}
		});
		return convertView;
	}

	public static void needUpdate() {
		isNeedUpdate = true;
	}

	public static void updateFinish() {
		isNeedUpdate = false;
	}
}
