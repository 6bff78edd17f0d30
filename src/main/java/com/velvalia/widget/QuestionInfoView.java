/*
 * Shows stage question text and passes it to the activity's initStageQuestionInfo, with the view
 * width minus 5 dp and the height, whenever the text is set after layout and whenever the size
 * changes.
 */
package com.velvalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;

public class QuestionInfoView extends TextView {

	private String text;
	private HanziHeroActivity activity;
	
	public QuestionInfoView(Context context) {
		super(context);
	}

	public QuestionInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(HanziHeroActivity activity){
		this.activity = activity;
	}
	
	public void setQuestionInfo(String info){
		text = info;
		this.setText(info);
		
		if (this.getWidth() != 0 && this.getHeight() != 0) {
			activity.initStageQuestionInfo(
					text,
					this.getWidth()
							- Tools.dip2px(getContext(), 5),
					this.getHeight());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		
		// setActivity must be called before the first layout; text is still null here if
		// setQuestionInfo has not run yet.
		activity.initStageQuestionInfo(
				text,
				w
						- Tools.dip2px(getContext(),
								5),
				h);

	}
	
}
