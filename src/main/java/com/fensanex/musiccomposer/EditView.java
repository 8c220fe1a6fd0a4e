/*
 * A custom view that hands drawing and touch handling to the score of the EditActivity it is
 * placed in.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EditView extends View {
	EditActivity editactivity;
	
	public EditView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // The context must be an EditActivity, or this cast throws.
	    editactivity= (EditActivity)context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		editactivity.score.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			return editactivity.score.onTouchEvent(event);
	}


}
