/*
 * Shows one page of a stage map: a background image stretched to the view, with stage nodes drawn
 * at coordinates given in the background bitmap's own pixels and rating stars above passed stages.
 * onSizeChanged turns the view size into X and Y scale ratios that onDraw uses to place and size
 * every node sprite. onTouchEvent hit-tests those same sprites to report a tapped stage to the
 * listener. A thread started in onAttachedToWindow and interrupted in onDetachedFromWindow cycles
 * the current-stage animation frames and requests redraws. The node bitmaps and animation frames
 * are static, so they are decoded once and shared by every page.
 */
package com.velvalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvalia.database.StageNode;
import com.velvalia.hanzihero.R;
import com.velvalia.hanzihero.sprite.BitmapSprite;

import java.util.List;

public class MapPageView extends ImageView{
	private static final int CUR_STAGE_NODE_ANIM_FRAME_COUNT = 5;
	private static Bitmap[] bitmapsStageCurrent;
	/**
	 * Indexed in parallel with stageNodesOfCurPage: entry i gives the position of node i in
	 * background-bitmap pixels.
	 */
	private int[] stageNodeXCoordinates;
	private int[] stageNodeYCoordinates;
	private List<StageNode> stageNodesOfCurPage;
	private int stageCurrentAnimFrameIndex;

	/**
	 * Created lazily by onDraw, one per node, and reused on later draws; onTouchEvent hit-tests
	 * these.
	 */
	private BitmapSprite[] stageNodesSprite;
	private static Bitmap bitmapStar;
	private static Bitmap bitmapStageLocked;
	private static Bitmap bitmapStagePassed;
	/**
	 * Overwritten by the animation thread with the current frame, so every page shows the same
	 * frame.
	 */
	private static Bitmap bitmapStageCurrent;
	
	private int canvasWidth;
	private int canvasHeight;

	private int bgBitmapWidth;
	private int bgBitmapHeight;
	
	private float ratioX;
	private float ratioY;
	
	private int gotStarCount;
	private boolean isLocked;
	
	private OnStageSelectedListener onStageSelectedListener;

	// 当前关卡动画，只在视图位于窗口上时由animThread运行
	private Runnable curStageAnimation;
	private Thread animThread;
	
	
	public MapPageView(Context context, int pageBgId, 
			int[] nodesXCoords, int[] nodesYCoords, List<StageNode> stagesInPage) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
		// Decoding without density scaling keeps the bitmap's size equal to the pixel space the
		// node coordinates use.
		bfoOptions.inScaled = false;
		bfoOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bfoOptions.inPurgeable = true;
		bfoOptions.inInputShareable = true;
		
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), pageBgId, bfoOptions);
		this.setImageBitmap(bm);
		bgBitmapWidth = bm.getWidth();
		bgBitmapHeight = bm.getHeight();
	    setScaleType(ScaleType.FIT_XY);
	    
	    this.stageNodesOfCurPage = stagesInPage;
		stageNodesSprite = new BitmapSprite[stageNodesOfCurPage.size()];
	    
	    stageNodeXCoordinates = nodesXCoords;
	    stageNodeYCoordinates = nodesYCoords;
	    
	    // Decoded only while still null, so later pages reuse the bitmaps of the first.
	    if (bitmapStageLocked == null) {
	    	bitmapStageLocked = BitmapFactory.decodeResource(this.getResources(), R.drawable.stage_locked);
		}
	    if (bitmapStagePassed == null) {
	    	bitmapStagePassed = BitmapFactory.decodeResource(this.getResources(), R.drawable.stage_passed);
		}
	    if (bitmapStageCurrent == null) {
	    	bitmapStageCurrent = BitmapFactory.decodeResource(this.getResources(), R.drawable.stage_current);
		}
	    if (bitmapStar == null) {
	    	bitmapStar = BitmapFactory.decodeResource(this.getResources(), R.drawable.star_small);
	    }
	    
	    initAnimation();

		//当前关卡动画帧往返切换并刷新，线程在onAttachedToWindow启动，在onDetachedFromWindow结束
		curStageAnimation = new Runnable() {
			private boolean isAdding;
			@Override
			public void run() {
				while (true) {
					try {
						// Interrupting the thread ends the loop here; an interrupt arriving
						// outside the sleep stays pending and makes the next sleep throw at once.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// 视图已离开窗口
						return;
					}
					// Starting at index 0 with isAdding false, the frames shown every 200ms run 0,
					// 1, 2, 3, 4, 3, 2, 1, 0, 1 and so on: stepping past either end turns around
					// and moves back by two.
					bitmapStageCurrent = bitmapsStageCurrent[stageCurrentAnimFrameIndex];
					if(isAdding){
						stageCurrentAnimFrameIndex++;
						if(stageCurrentAnimFrameIndex >= CUR_STAGE_NODE_ANIM_FRAME_COUNT){
							isAdding = false;
							stageCurrentAnimFrameIndex -= 2;
						}
					}else{
						stageCurrentAnimFrameIndex--;
						if(stageCurrentAnimFrameIndex < 0){
							isAdding = true;
							stageCurrentAnimFrameIndex += 2;
						}
					}
					postInvalidate();
				}
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh thread is needed on each attach, since a Thread cannot be started again once its
		// run has ended.
		animThread = new Thread(curStageAnimation);
		animThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animThread.interrupt();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		canvasWidth = w;
		canvasHeight = h;
		// Example: an 800px-wide view over a 1000px-wide background gives ratioX 0.8.
		ratioX = canvasWidth * 1.0f / bgBitmapWidth;
		ratioY = canvasHeight * 1.0f / bgBitmapHeight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int LENGTH = stageNodesOfCurPage.size();
		for (int index = 0; index < LENGTH; ++index) {
			Bitmap bmp = bitmapStageLocked;
			StageNode stage = stageNodesOfCurPage.get(index);
			switch (stage.getState()) {
			case StageNode.STAGE_STATE_LOCKED:
				bmp = bitmapStageLocked;
				break;
			case StageNode.STAGE_STATE_PASSED:
				bmp = bitmapStagePassed;
				break;
			default:
				bmp = bitmapStageLocked;
				break;
			}
			
			// The current-progress marker overrides whatever bitmap the state chose.
			if (stage.isCurrentProgress()) {
				bmp = bitmapStageCurrent;
			}

			// The smaller ratio sets node size: below 0.5 nodes shrink to two thirds, from 0.5 to
			// just below 1 they scale by the ratio, and at 1 or more they keep their natural size.
			float ratio = ratioX < ratioY ? ratioX : ratioY;
			float stageWidth = bmp.getWidth();
			float stageHeight = bmp.getHeight();
			if(ratio < 0.5f){
				stageWidth = stageWidth*2/3;
				stageHeight = stageHeight*2/3;
			}else if(ratio < 1f){
				stageWidth = stageWidth*ratio;
				stageHeight = stageHeight*ratio;
			}
			// Centres the node on its scaled coordinate: x 200 with ratioX 0.75 and a 30px node
			// gives 150 - 15 = 135.
			final float POS_X = stageNodeXCoordinates[index] * ratioX - stageWidth / 2;
			final float POS_Y = stageNodeYCoordinates[index] * ratioY - stageHeight / 2;
			if (stageNodesSprite[index] == null) {
				stageNodesSprite[index] = new BitmapSprite
					(bmp, POS_X, POS_Y, stageWidth, stageHeight );
			} else {
				stageNodesSprite[index].setBitmap(bmp);
				stageNodesSprite[index].setPosX(POS_X);
				stageNodesSprite[index].setPosY(POS_Y);
				stageNodesSprite[index].setWidth(stageWidth);
				stageNodesSprite[index].setHeight(stageHeight);
			}
			
			stageNodesSprite[index].drawOnCanvas(canvas);
			
			switch (stage.getState()) {
			case StageNode.STAGE_STATE_PASSED:
				int starNumber = stage.getRecordRating();
				float stageSpritePosX = stageNodesSprite[index].getPosX();
				float stageSpritePosY = stageNodesSprite[index].getPosY();
				float stageSpriteWidth = stageNodesSprite[index].getWidth();
				float starPosX, starPosY;
				float alterPosX, alterPosY;
				
				int starWidth = bitmapStar.getWidth();
				int starHeight = bitmapStar.getHeight();
				// Stars scale by the ratio only strictly between 0.5 and 1; in every other case,
				// including ratios of 1 or more, they are drawn at two thirds of their natural
				// size.
				if(ratio > 0.5f && ratio < 1f){
					starWidth = (int)(starWidth * (ratio));
					starHeight = (int)(starHeight * (ratio));
				}else{
					starWidth = (int)(starWidth * (2/3f));
					starHeight = (int)(starHeight * (2/3f));
				}
				
				// Ratings 1 and 3 share a star centred 5px above the node; rating 2 draws a pair
				// instead, and any other rating draws none.
				switch (starNumber) {
				case 1:
				case 3:
					int starVerticalGap  = 5;
					starPosX = stageSpritePosX + stageSpriteWidth / 2 - starWidth/2;
					starPosY = stageSpritePosY - starHeight - starVerticalGap;
					canvas.drawBitmap(bitmapStar, null,
							new RectF(starPosX, starPosY,starPosX + starWidth,
									starPosY + starHeight), null);

					//3星
					if (starNumber == 3) {

						// The two side stars touch the centre star horizontally and sit 8px lower
						// than it.
						int alterHorizontalGap = 0;
						int alterVerticalGap = 8;
						
						alterPosX = starPosX - starWidth - alterHorizontalGap;
						alterPosY = starPosY + alterVerticalGap;
						canvas.drawBitmap(bitmapStar, null,
								new RectF(alterPosX, alterPosY,alterPosX + starWidth,
										alterPosY + starHeight), null);

						alterPosX = starPosX + starWidth + alterHorizontalGap;
						alterPosY = starPosY + alterVerticalGap;
						canvas.drawBitmap(bitmapStar, null,
								new RectF(alterPosX, alterPosY,alterPosX + starWidth,
										alterPosY + starHeight), null);
					}
					break;
				case 2:
					float starGap = 2;
					float starVerticalgapToStageNodes = 2;

					//start from left one
					starPosX = stageSpriteWidth / 2 + stageSpritePosX - starGap / 2 - starWidth; 
					starPosY = stageSpritePosY  - starVerticalgapToStageNodes - starHeight;
					alterPosX = stageSpriteWidth / 2 + stageSpritePosX + starGap / 2; 
					alterPosY = stageSpritePosY  - starVerticalgapToStageNodes - starHeight;
					
					canvas.drawBitmap(bitmapStar, null,
							new RectF(starPosX, starPosY,starPosX + starWidth,
									starPosY + starHeight), null);
					canvas.drawBitmap(bitmapStar, null,
							new RectF(alterPosX, alterPosY,alterPosX + starWidth,
									alterPosY + starHeight), null);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only lifting a finger selects a node; the first node in list order whose sprite contains
		// the point is reported, and the event is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float touchX = event.getX();
			float touchY = event.getY();
			final int LENGTH = stageNodesSprite.length;
			for (int index = 0; index < LENGTH; ++index) {
				if (stageNodesSprite[index].contains(touchX, touchY)) {
					StageNode stage = stageNodesOfCurPage.get(index);
					notifyOnStageSelectedListener(stage);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnStageSelectedListener(OnStageSelectedListener onStageSelectedListener) {
		this.onStageSelectedListener = onStageSelectedListener;
	}

	private void notifyOnStageSelectedListener(StageNode stage) {
		// Without a listener, a tap on a node is still consumed but has no effect.
		if (onStageSelectedListener != null) {
			onStageSelectedListener.onSelected(stage);
		}
	}
	
	//初始化当前关卡动画
	private void initAnimation() {
		final Bitmap bitmapAnimSequence = BitmapFactory.decodeResource(getResources(),
				R.drawable.cur_stage_node_anim);
		// The sequence image holds the frames side by side, so each frame is a fifth of its width
		// at full height.
		final int FRAME_WIDTH = bitmapAnimSequence.getWidth() / CUR_STAGE_NODE_ANIM_FRAME_COUNT;
		final int FRAME_HEIGHT = bitmapAnimSequence.getHeight();
		bitmapsStageCurrent = new Bitmap[CUR_STAGE_NODE_ANIM_FRAME_COUNT];
		for (int frame = 0; frame < CUR_STAGE_NODE_ANIM_FRAME_COUNT; ++frame) {
			bitmapsStageCurrent[frame] = Bitmap.createBitmap(bitmapAnimSequence, FRAME_WIDTH * frame, 0, FRAME_WIDTH, FRAME_HEIGHT);
		}
	}
	
	public interface OnStageSelectedListener {
		void onSelected(StageNode stage);
	}
	
	
}
