package com.velvalia.hanzihero;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.ScrollLayout;
import com.velvalia.database.DBManager;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.widget.GridViewAdapterPerson;
import com.velvalia.widget.GridViewAdapterPhase;
import com.velvalia.widget.GridViewAdapterStageInScoreMode;
import com.velvalia.widget.PhaseButton;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener,IWXAPIEventHandler {
	/*
	 * first view: stage select and detail
	 */
	private List<StageAndScore> stageAndScoresListScoreMode;//score mode

	/**
	 * Shared by all three grids and overwritten by whichever set*Grid method ran last.
	 */
	private int pageCount;	//the number of pages for current mode
	/* 第一个视图 */
	private View scoreStageSelectView;
	private GridView scoreStageItemGridView;	
	private ScrollLayout curPageInScoreMode;	
	private LinearLayout layoutBottomInScoreMode;
	// grid view adapter
	private GridViewAdapterStageInScoreMode adapterInScoreMode;
	private TextView scoreStageTotalScoreView;

	/**
	 * Static, so it is shared by every instance of this activity and keeps its contents across
	 * instances.
	 */
	public static List<Phase> phaseListQuestionPassedMode = new ArrayList<Phase>();
	private GridView questionPassedItemGridView;
	private ScrollLayout curPageInQuestionPassed;	
	private LinearLayout layoutBottomInQuestionPassed;
	private View questionPassedPhaseSelectView;
	private TextView questionPassedPhaseTotalScoreView;
	private GridViewAdapterPhase adapterPhase;
	private ImageView imgCur;
	
	private TextView stageScore;
	
	public static List<Phase> phaseListLiveMatchMode = new ArrayList<Phase>();
	
	private GridView questionPassedPersonItemGridView;
	private ScrollLayout curPageInQuestionPassedPerson;	
	private LinearLayout layoutBottomInQuestionPassedPerson;
	private View questionPassedPersonSelectView;
	private TextView questionPassedPersonTotalScoreView;
	private GridViewAdapterPerson adapterPerson;

	/**
	 * Static, so the mode persists across instances. It starts at 0.
	 */
	public static int currentPlayMode = 0;
	
	private void setStageGrid(){
		// Twelve stages per page, so 25 stages give 3 pages. Dividing by 12.0f keeps the fraction
		// for ceil, where integer division would drop a partly filled last page. An empty list
		// gives 0 pages and adds no grid.
		pageCount = (int) Math.ceil(GridViewAdapterStageInScoreMode.mData.size() / 12.0f);
		if(scoreStageItemGridView != null || curPageInScoreMode != null)
			curPageInScoreMode.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			
			// After the loop this field refers only to the last page's grid.
			scoreStageItemGridView = new GridView(this);
			// Every page's adapter gets the same shared static list plus its own page index.
			GridViewAdapterStageInScoreMode gvAdapter = new GridViewAdapterStageInScoreMode(this, GridViewAdapterStageInScoreMode.mData, i);
			gvAdapter.gridView = scoreStageItemGridView;
			scoreStageItemGridView.setAdapter(gvAdapter);
			scoreStageItemGridView.setNumColumns(3);
			scoreStageItemGridView.setHorizontalSpacing(5);
			scoreStageItemGridView.setVerticalSpacing(5);
			curPageInScoreMode.addView(scoreStageItemGridView); 
		}		
	}

	private void setQuestionPassedGrid(){
		// Nine phases per page (three columns by three rows), so 10 phases give 2 pages.
		pageCount = (int) Math.ceil(GridViewAdapterPhase.mData.size() / 9.0f);
		if(questionPassedItemGridView != null || curPageInQuestionPassed != null)
			curPageInQuestionPassed.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			
			questionPassedItemGridView = new GridView(this);
			GridViewAdapterPhase gvAdapter = new GridViewAdapterPhase(this, GridViewAdapterPhase.mData, i);
			gvAdapter.gridView = questionPassedItemGridView;
			questionPassedItemGridView.setAdapter(gvAdapter);
			questionPassedItemGridView.setNumColumns(3);
			questionPassedItemGridView.setHorizontalSpacing(5);
			questionPassedItemGridView.setVerticalSpacing(5);
			curPageInQuestionPassed.addView(questionPassedItemGridView); 
		}
		// After a rebuild with fewer pages, the remembered screen may point past the last page, so
		// it falls back to the first.
		if(curPageInQuestionPassed.getCurScreen() >= pageCount)
			curPageInQuestionPassed.setCurScreen(0);

	}

	private void setQuestionPassedPersonGrid(){
		// Four entries per page in a single column, so 9 entries give 3 pages.
		pageCount = (int) Math.ceil(GridViewAdapterPerson.mData.size() / 4.0f);
		if(questionPassedPersonItemGridView != null || curPageInQuestionPassedPerson != null)
			curPageInQuestionPassedPerson.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			questionPassedPersonItemGridView = new GridView(this);
			GridViewAdapterPerson gvAdapter = new GridViewAdapterPerson(this, GridViewAdapterPerson.mData, i);
			gvAdapter.gridView = questionPassedPersonItemGridView;
			questionPassedPersonItemGridView.setAdapter(gvAdapter);
			questionPassedPersonItemGridView.setNumColumns(1);
			questionPassedPersonItemGridView.setHorizontalSpacing(5);
			questionPassedPersonItemGridView.setVerticalSpacing(5);
			curPageInQuestionPassedPerson.addView(questionPassedPersonItemGridView); 
		}		
	}
	
	/**
	 * whether the score counts as perfect
	 */
	public boolean isPerfect(int score){	
		// The bound is inclusive, so a score of exactly 800 counts as perfect.
		if(score >= 800)
			return true;
		return false;
	}
	
	public static boolean isMatch(){		
		// True only when currentPlayMode is 2.
		return (currentPlayMode == 2);
	}
	
	private void inflateStageViews(){
		curPageInScoreMode = (ScrollLayout)scoreStageSelectView.findViewById(R.id.stage_score_scr);
		layoutBottomInScoreMode = (LinearLayout)scoreStageSelectView.findViewById(R.id.layout_scr_bottom);		
	}
	
	private void inflateQuestionPassedViews(){
		curPageInQuestionPassed = (ScrollLayout)questionPassedPhaseSelectView.findViewById(R.id.question_passed_scr);
		layoutBottomInQuestionPassed = (LinearLayout)questionPassedPhaseSelectView.findViewById(R.id.layout_scr_bottom);		
	}
	
	private void inflateQuestionPassedPersonViews(){
		curPageInQuestionPassedPerson = (ScrollLayout)questionPassedPersonSelectView.findViewById(R.id.question_passed_person_scr);
		layoutBottomInQuestionPassedPerson = (LinearLayout)questionPassedPersonSelectView.findViewById(R.id.layout_scr_bottom);		
	}
		
	/**
	 * The database is written first. Then the shared data entry and the total label are updated,
	 * and only the page grid that holds this position is refreshed.
	 */
	public void updateScoreModeStageList(int position){
		//update database
		DBManager.instance().update(stageAndScoresListScoreMode, position);
		
		//update grid
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("stageNumber", stageAndScoresListScoreMode.get(position).stageNumber);
		item.put("stageScore", stageAndScoresListScoreMode.get(position).stageScore);
		
		// set only replaces an entry, so mData must already hold this position from
		// initScoreModeStageList, or it throws IndexOutOfBoundsException.
		GridViewAdapterStageInScoreMode.mData.set(position, item);
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" +computeScoreModeTotalScore());
		// Must use the same page size as setStageGrid (12), so position 13 maps to page 1. Change
		// both together.
		int page = position/12;
		GridView gridView = (GridView)curPageInScoreMode.getChildAt(page);
		GridViewAdapterStageInScoreMode gvAdapter = (GridViewAdapterStageInScoreMode)gridView.getAdapter();
		gvAdapter.update(position, item);
	}
		
	private boolean initQuestionPassedPhaseList(){
		
		// Returns false and changes nothing until match time is initialised.
		if(HanziHeroMatch.instance().isTimeInit()	){
			if(adapterPhase == null)
					adapterPhase = new GridViewAdapterPhase(this);
			questionPassedItemGridView.setAdapter(adapterPhase);
			adapterPhase.gridView = questionPassedItemGridView;
			
			//load phase list
			if(DataLoader.isNeedReloadData(1)){
				phaseListQuestionPassedMode.clear();
				DBManager.instance().alterTable("passed_match_mode_stage");
				// In this mode the query is limited to the current live match ID.
				DBManager.instance().queryQuestionPassed(phaseListQuestionPassedMode, HanziHeroMatch.instance().getCurrentLiveMatchID());
				
			}
			//clear old data
			GridViewAdapterPhase.mData.clear();	
			//add new data
			for(int i=0; i< phaseListQuestionPassedMode.size(); i++){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("stageNumber", phaseListQuestionPassedMode.get(i).id);	
				item.put("stageScore", phaseListQuestionPassedMode.get(i).totalScoreInPassedMode);	
				GridViewAdapterPhase.mData.add(item);
			}
					
			int totalScore = computeQuestionPassedModeTotalScore();
			questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
			
			//set grid
			setQuestionPassedGrid();
			// The listener is set again on each call so the page dots follow swipes on the rebuilt
			// grid.
			curPageInQuestionPassed.setPageListener(new ScrollLayout.PageListener() {
				
				@Override
				public void page(int page) {				
					setCurPage(page, layoutBottomInQuestionPassed);
				}
			});
			
			return true;
		}
		
		return false;
	}	
	private void initLiveMatchPhaseList(){
		if(adapterPhase == null)
			adapterPhase = new GridViewAdapterPhase(this);

		questionPassedItemGridView.setAdapter(adapterPhase);
		adapterPhase.gridView = questionPassedItemGridView;
		
		//load phase list
		if(DataLoader.isNeedReloadData(2)	){
			phaseListLiveMatchMode.clear();
			DBManager.instance().alterTable("passed_match_mode_stage");
			DBManager.instance().queryQuestionPassed(phaseListLiveMatchMode);
			
		}

		//clear old data
		GridViewAdapterPhase.mData.clear();	
		//add new data
		for(int i=0; i< phaseListLiveMatchMode.size(); i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", phaseListLiveMatchMode.get(i).id);	
			item.put("stageScore", phaseListLiveMatchMode.get(i).totalScoreInLiveMatchMode);	
			GridViewAdapterPhase.mData.add(item);
		}
				
		int totalScore = computeLiveMatchModeTotalScore();
		questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
		
		//set grid
		setQuestionPassedGrid();
		
		curPageInQuestionPassed.setPageListener(new ScrollLayout.PageListener() {			
			@Override
			public void page(int page) {			
				setCurPage(page, layoutBottomInQuestionPassed);
			}
		});
	}	
	
	public void initPhaseListLite(boolean isMatchMode){
		
		for (int i = 0; i < phaseListQuestionPassedMode.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", phaseListQuestionPassedMode.get(i).id);
			// The match flag decides which of the two per-phase totals is shown.
			if(isMatchMode)
				item.put("stageScore", phaseListQuestionPassedMode.get(i).totalScoreInLiveMatchMode);
			else
				item.put("stageScore", phaseListQuestionPassedMode.get(i).totalScoreInPassedMode);
			// Replaces entries in place, so mData must already hold at least as many entries as
			// the phase list. The page count is not recomputed here.
			GridViewAdapterPhase.mData.set(i, item);
		}
		
			
		// Each page grid is refreshed by its own page index against the shared mData.
		for (int i = 0; i < curPageInQuestionPassed.getChildCount(); i++) {

			GridView gridView = (GridView)curPageInQuestionPassed.getChildAt(i);
			GridViewAdapterPhase gvAdapter = (GridViewAdapterPhase)gridView.getAdapter();
			gvAdapter.updateData(i);
		}
		
		int totalScore = 0;
		if(isMatchMode)
			totalScore = computeLiveMatchModeTotalScore();
		else
			totalScore = computeQuestionPassedModeTotalScore();
		questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
	
	}
	public void initScoreModeLite(){
		for (int i = 0; i < stageAndScoresListScoreMode.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", stageAndScoresListScoreMode.get(i).stageNumber);
			item.put("stageScore", stageAndScoresListScoreMode.get(i).stageScore);
			GridViewAdapterStageInScoreMode.mData.set(i, item);
		}
		
		for (int i = 0; i < curPageInScoreMode.getChildCount(); i++) {

			GridView gridView = (GridView)curPageInScoreMode.getChildAt(i);
			GridViewAdapterStageInScoreMode gvAdapter = (GridViewAdapterStageInScoreMode)gridView.getAdapter();
			gvAdapter.updateData(i);
		}
		
		int totalScore = computeScoreModeTotalScore();
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
	}
	
	public void initQuestionPassedPersonList(int phaseNumber){
		if(adapterPerson == null)
			adapterPerson = new GridViewAdapterPerson(this);
		questionPassedPersonItemGridView.setAdapter(adapterPerson);
		adapterPerson.gridView = questionPassedPersonItemGridView;
		//add new data
		Phase taget = phaseListQuestionPassedMode.get(phaseNumber);
		GridViewAdapterPerson.mData.clear();	
		for(int i=0; i< taget.getCountInPassedMode(); i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", taget.getStageAndScoreInPassedMode(i).stageNumber);	
			item.put("stageScore", taget.getStageAndScoreInPassedMode(i).stageScore);
			// Each person item carries its phase index as well as its stage data.
			item.put("phaseNumber", phaseNumber);
			GridViewAdapterPerson.mData.add(item);
		}
		questionPassedPersonTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + taget.totalScoreInPassedMode);
		
		PhaseButton phaseBtn = ((PhaseButton)questionPassedPersonSelectView.findViewById(R.id.phase_button_in_question_person));
		// The button shows the phase one-based, so index 0 is shown as 1.
		phaseBtn.setStageNumber(phaseNumber+1);
		phaseBtn.configBounds();
		
		TextView phaseScore = (TextView)questionPassedPersonSelectView.findViewById(R.id.question_passed_person_title_score_text);
		phaseScore.setText("\u79ef\u5206:" + taget.totalScoreInPassedMode);	
		
		setQuestionPassedPersonGrid();
		curPageInQuestionPassedPerson.setPageListener(new ScrollLayout.PageListener() {
			
			@Override
			public void page(int page) {
				
				setCurPage(page, layoutBottomInQuestionPassedPerson);
			}
		});
	}
	
	private void initScoreModeStageList(){
		if(adapterInScoreMode==null)
			adapterInScoreMode = new GridViewAdapterStageInScoreMode(this);
		scoreStageItemGridView.setAdapter(adapterInScoreMode);
		adapterInScoreMode.gridView = scoreStageItemGridView;
		
		//load stage list
		if(DataLoader.isNeedReloadData(0)){
			stageAndScoresListScoreMode.clear();
			DBManager.instance().alterTable("score_mode_stage");
			DBManager.instance().query(stageAndScoresListScoreMode);
		}
		//clear old data
		GridViewAdapterStageInScoreMode.mData.clear();	
		//add new data
		for (int i = 0; i < stageAndScoresListScoreMode.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", stageAndScoresListScoreMode.get(i).stageNumber);
			item.put("stageScore", stageAndScoresListScoreMode.get(i).stageScore);
			GridViewAdapterStageInScoreMode.mData.add(item);
		}
		
		int totalScore = computeScoreModeTotalScore();
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
		
		//set grid
		setStageGrid();
		
		curPageInScoreMode.setPageListener(new ScrollLayout.PageListener() {			
			@Override
			public void page(int page) {
				setCurPage(page, layoutBottomInScoreMode);
			}
		});
		
	}
	
	/************** paging for the grid view ******************/
	/** initialization of pagination */
	private void createStagePageNumber(LinearLayout layout, int pages) {
		// Old dots are removed first so repeated calls do not stack them. Each dot's id equals its
		// page index, and only page 0 starts highlighted.
		layout.removeAllViews();
		for (int i = 0; i < pages; i++) {
			imgCur = new ImageView(HanziHeroActivity.this);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.leftMargin = 4;
			mLayoutParams.rightMargin = 4;
			mLayoutParams.bottomMargin = 4;

			imgCur.setLayoutParams(mLayoutParams);

			if (imgCur.getId() == 0) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			layout.addView(imgCur);
		}
	}

	/** Change current point of the pagination */
	public void setCurPage(int cur, LinearLayout layout) {
		// Exactly one dot is highlighted when cur is a valid page. If cur is out of range, none
		// is.
		for (int i = 0; i < layout.getChildCount(); i++) {
			imgCur = (ImageView) layout.getChildAt(i);
			imgCur.setBackgroundResource((i == cur) ? R.drawable.bg_img_item_true
					:R.drawable.bg_img_item);
		}
	}

}
