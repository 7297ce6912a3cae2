/*
 * Draws a progress indicator from two bitmaps: a background stretched over the whole view and a
 * foreground showing only the share given by the progress. The XML constructor reads the progress,
 * both bitmaps and the direction from attributes. Gen_TrackImgFGRect turns the progress into a
 * source rect on the foreground bitmap and a destination rect on the view, and onDraw paints with
 * them. The rects are rebuilt in set_Progress and onLayout, because the destination depends on the
 * view size, which is only known after layout.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telvanex.main.R;

public class TyVoice
		extends View {

	final int	_ProgressMin	= 0;		// 最小进度, 默认为0
	final int	_ProgressMax	= 100;		// 最大进度 , 默认为100
	int		_Progress		= 0;		// 当前进度
	Bitmap	_TrackImg		= null;		// 底图
	Bitmap	_TrackImgFG		= null; 	// 前景图
	
	int	_Orientation	= 0;		// 进度条走向, 0从左向右，1从下向上;
	
	Rect	_TrackImgRect		= null;		
	Rect	_TrackImgFGRectSrc	= null;		// 前景图将要显示的区域
	/**
	 * Destination area in view coordinates, scaled by the same fraction of progress as the source
	 * rect.
	 */
	Rect	_TrackImgFGRectDest	= null;		

	public TyVoice(Context context) {
		super(context);
	}

	public TyVoice(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TyVoice);

		_Progress = ta.getInt(R.styleable.TyVoice_Progress, 0);
		int trackImgId = ta.getResourceId(R.styleable.TyVoice_TrackImg, -1);
		if(-1 != trackImgId){
			_TrackImg = BitmapFactory.decodeResource(getResources(), trackImgId);
			_TrackImgRect = new Rect(0, 0, _TrackImg.getWidth(), _TrackImg.getHeight());
		}
		int trackImgFGId = ta.getResourceId(R.styleable.TyVoice_TrackImgFG, -1);
		if(-1 != trackImgFGId){
			_TrackImgFG = BitmapFactory.decodeResource(getResources(), trackImgFGId);
			// The view size is still zero here and _Orientation has only its default value, so
			// onLayout rebuilds these rects once both are set.
			Gen_TrackImgFGRect();
		}
		_Orientation = ta.getInt(R.styleable.TyVoice_Orientation, 0);
		ta.recycle();
		
	}

	public int get_Progress() {
		return _Progress;
	}

	/**
	 * Clamps to 0..100 and rebuilds the rects only when the value changes; for example 150 becomes
	 * 100 and -5 becomes 0.
	 */
	public void set_Progress(int p) {
		if(_Progress != p){
			if(p < _ProgressMin){
				p = _ProgressMin;
			}
			else if(p > _ProgressMax){
				p = _ProgressMax;
			}
			_Progress = p;
			Gen_TrackImgFGRect();
			invalidate();
		}
	}

	/**
	 * Does nothing without a foreground bitmap, so both foreground rects stay null in that case.
	 */
	private void Gen_TrackImgFGRect(){
		if(null == _TrackImgFG){
			return;
		}
		if(0 == _Orientation){
			// Left to right: with progress 40, a bitmap 200 px wide and a view 100 px wide, the
			// source right edge is 40/100*200 = 80 and the destination right edge is 40.
			_TrackImgFGRectSrc = new Rect(0, 0, (int)((_Progress + 0 - _ProgressMin)* 1.0 / (_ProgressMax - _ProgressMin) * _TrackImgFG.getWidth()), _TrackImgFG.getHeight());
			_TrackImgFGRectDest = new Rect(0, 0, (int)((_Progress + 0 - _ProgressMin)* 1.0 / (_ProgressMax - _ProgressMin) * getWidth()), getHeight());			
		}
		else{
			// Bottom to top: the top edge moves up from the bottom; with progress 40 and a height
			// of 50, the top is 50 - 20 = 30.
			_TrackImgFGRectSrc = new Rect(0, _TrackImgFG.getHeight() - (int)((_Progress + 0 - _ProgressMin)* 1.0 / (_ProgressMax - _ProgressMin) * _TrackImgFG.getHeight()), _TrackImgFG.getWidth(), _TrackImgFG.getHeight());
			_TrackImgFGRectDest = new Rect(0, getHeight() - (int)((_Progress + 0 - _ProgressMin)* 1.0 / (_ProgressMax - _ProgressMin) * getHeight()), getWidth(), getHeight());			
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// called after onMeasure
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Gen_TrackImgFGRect();
	}

	@Override 
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(null != _TrackImg){
			// A null source rect draws the whole background bitmap, stretched to fill the view.
			Rect rectDest = new Rect(0, 0, getWidth(), getHeight());
			c.drawBitmap(_TrackImg, null, rectDest, null);
			// The foreground is drawn only when a background bitmap is also set.
			if(null != _TrackImgFG){
				c.drawBitmap(_TrackImgFG, _TrackImgFGRectSrc, _TrackImgFGRectDest, null);
			}
		}		
	}	
}
