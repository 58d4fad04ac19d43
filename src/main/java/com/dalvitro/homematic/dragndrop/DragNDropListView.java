package com.dalvitro.homematic.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are moved by touch: a long press on a row picks it up, the picked row's image
 * follows the finger, and lifting the finger drops it on the row below it (DropListener.onDrop(from, to)).
 * Dropped beside the list (left or right of it), the row is removed (RemoveListener.onRemove(from)).
 * The DragListener hears the start, the moves and the end of each drag.
 */
public class DragNDropListView extends ListView {

	private boolean mDragMode = false;
	private int mStartPosition;
	private int mDragPointOffset;	// finger to the top of the picked row
	private int mDownY;
	private int mDragY;
	private Bitmap mDragBitmap;

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
		}
		if (!mDragMode) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			if (mDragListener != null) {
				mDragListener.onDrag(x, y, this);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (x < 0 || x > getWidth()) {
					if (mRemoveListener != null) {
						mRemoveListener.onRemove(mStartPosition);
					}
				} else {
					int to = pointToPosition(x, y);
					if (to != INVALID_POSITION && mDropListener != null) {
						mDropListener.onDrop(mStartPosition, to);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragMode && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointOffset, null);
		}
	}

	// Zeile aufnehmen: Bild der Zeile merken, dann die Zeile dem DragListener melden
	private void startDrag(View item, int position) {
		if (item.getWidth() <= 0 || item.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));
		mStartPosition = position;
		mDragPointOffset = mDownY - item.getTop();
		mDragY = mDownY;
		mDragMode = true;
		if (mDragListener != null) {
			mDragListener.onStartDrag(item);
		}
		invalidate();
	}

	private void stopDrag() {
		mDragMode = false;
		View item = getChildAt(mStartPosition - getFirstVisiblePosition());
		if (item != null && mDragListener != null) {
			mDragListener.onStopDrag(item);
		}
		mDragBitmap = null;
		invalidate();
	}
}
