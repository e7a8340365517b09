/*
 * Drives a slide gesture in which a shadow bitmap of a source view follows the finger horizontally
 * toward a target, and fires target callbacks once the finger crosses the target's leading edge.
 * ACTION_DOWN records the touch origin; startGesture must then be called so offsets are measured
 * from that origin and the shadow is shown. While the gesture is running, onInterceptTouchEvent
 * returns true so later events reach onTouchEvent. On ACTION_UP the drop is resolved through
 * execute, and cancelGesture then tears down the shadow.
 */
package vn.zenbeno.widget.gesture.slide2action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import vn.zenbeno.widget.gesture.BaseGestureObserver;
import vn.zenbeno.widget.gesture.GestureArgs;
import vn.zenbeno.widget.gesture.GestureSource;
import vn.zenbeno.widget.gesture.GestureTarget;
import vn.zenbeno.widget.gesture.dragdrop.DragView;

public class SlideObserver extends BaseGestureObserver {

	/**
	 * Picks which edge of the target findTarget tests; it must be set before any move or up event
	 * while a gesture is running, since the switch dereferences it.
	 */
	private DIRECTION mDirection;

	private GestureTarget mSlideTarget;

	private GestureSource mSlideSource;

	private SlideTempView mSlideTempView;

	private View mOriginalView;

	private GestureArgs mCurrentArgs;

	/**
	 * Scratch buffer shared by startGesture, findTarget and clampDragViewX; each writes it before
	 * reading, so calls must not interleave their use.
	 */
	private int[] mTempCoor = new int[2];

	public SlideObserver( Context context ) {
		super( context );
	}

	public void setDirection( DIRECTION direction ) {
		mDirection = direction;
	}

	public void setSlideTarget( GestureTarget target ) {
		mSlideTarget = target;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		// Display size is refreshed at the start of each touch so the clamping below matches the
		// current rotation.
		if( ev.getAction() == MotionEvent.ACTION_DOWN ) {
			recordScreenSize();
		}
		final int x = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
		final int y = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );
		switch( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				mOriginalX = x;
				mOriginalY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelGesture();
				break;
			case MotionEvent.ACTION_UP:
				if( mIsHappening ) {
					execute( x, y );
				}
				cancelGesture();
				break;
		}
		// Returning true once startGesture has run hands all following events to onTouchEvent.
		return mIsHappening;
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		boolean result = false;
		if( mIsHappening ) {
			final int x = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
			final int y = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );
			switch( ev.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					mOriginalX = x;
					mOriginalY = y;
					break;
				case MotionEvent.ACTION_MOVE: {
					// The raw, unclamped x is passed here; clampDragViewX limits it to the span
					// between source and target.
					mSlideTempView.moveX( clampDragViewX( (int) ev.getRawX() ) );
					final int[] coordinate = mTempCoor;
					if( findTarget( x, y, coordinate ) ) {
						mSlideTarget.onOver( mSlideSource, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
								(int) mCurrentOffsetY, mSlideTempView, mCurrentArgs );
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					if( mIsHappening ) {
						execute( x, y );
					}
					cancelGesture();
					break;
				case MotionEvent.ACTION_CANCEL:
					cancelGesture();
					break;
			}
			result = true;
		}
		return result;
	}

	@Override
	public void startGesture( View firstView, GestureSource gestureSource, GestureArgs gestureArgs ) {
		mOriginalView = firstView;
		mSlideSource = gestureSource;
		mCurrentArgs = gestureArgs;
		mOriginalView.getLocationOnScreen( mTempCoor );
		final int viewX = mTempCoor[0];
		final int viewY = mTempCoor[1];
		// Touch point relative to the view's top-left corner. For a down at (250, 400) on a view
		// at (200, 380) this gives (50, 20), the registration point that keeps the shadow under
		// the finger.
		mCurrentOffsetX = mOriginalX - viewX;
		mCurrentOffsetY = mOriginalY - viewY;
		final Bitmap bitmap = mSlideSource.genGestureShadow();
		// With no shadow bitmap the gesture never starts and mIsHappening stays false.
		if( bitmap != null ) {
			final int registrationX = (int) mCurrentOffsetX;
			final int registrationY = (int) mCurrentOffsetY;
			mSlideTempView = new SlideTempView( this, bitmap, registrationX, registrationY, 0, 0,
					bitmap.getWidth(), bitmap.getHeight() );
			hideSoftKeyboard();
			mSlideTempView.show( mWindowToken, (int) mOriginalX, (int) mOriginalY );

			mIsHappening = true;
			if( mGestureListener != null ) {
				mGestureListener.onGestureStart( mSlideSource, viewX, viewY, mCurrentArgs );
			}
		}
	}

	@Override
	public void cancelGesture() {
		// Guarded so the repeated call after execute, or a stray cancel, fires onGestureEnd only
		// once.
		if( mIsHappening ) {
			mIsHappening = false;
			if( mGestureListener != null ) {
				mGestureListener.onGestureEnd( mSlideSource );
			}
			if( mSlideTempView != null ) {
				mSlideTempView.remove();
				mSlideTempView = null;
			}
		}
	}

	@Override
	public boolean execute( float x, float y ) {
		boolean result = false;
		final int[] coordinate = mTempCoor;
		// Exit is always reported before acceptance is asked; onGestureCompleted then gets the
		// outcome, and the result is true whenever the edge was reached, whether accepted or not.
		if( findTarget( (int) x, (int) y, coordinate ) ) {
			mSlideTarget.onExit( mSlideSource, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
					(int) mCurrentOffsetY, mSlideTempView, mCurrentArgs );
			if( mSlideTarget.acceptGesture( mSlideSource, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
					(int) mCurrentOffsetY, mSlideTempView, mCurrentArgs ) ) {
				mSlideTarget.onExcute( mSlideSource, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
						(int) mCurrentOffsetY, mSlideTempView, mCurrentArgs );
				mSlideSource.onGestureCompleted( mSlideTarget, (View) mSlideTarget, true );
			} else {
				mSlideSource.onGestureCompleted( mSlideTarget, (View) mSlideTarget, false );
			}
			result = true;
		}
		return result;
	}

	// -----------------------------------
	// PRIVATE REGION

	private boolean findTarget( int x, int y, int[] coordinate ) {
		// getHitRect is in parent coordinates; offsetting by screen position minus left/top moves
		// it to screen space. A target at left 100 whose screen x is 300 shifts by 200.
		final Rect rect = new Rect();
		mSlideTarget.getHitRect( rect );
		mSlideTarget.getLocationOnScreen( coordinate );
		rect.offset( coordinate[0] - mSlideTarget.getLeft(), coordinate[1] - mSlideTarget.getTop() );
		final boolean result;
		// Only one axis is tested, so reaching the leading edge counts regardless of the other
		// coordinate.
		switch( mDirection ) {
			case LEFT_TO_RIGHT:
				result = x >= rect.left;
				break;
			case RIGHT_TO_LEFT:
				result = x <= rect.right;
				break;
			case TOP_TO_BOTTOM:
				result = y >= rect.top;
				break;
			case BOTTOM_TO_TOP:
				result = y <= rect.bottom;
				break;
			default:
				result = false;
				break;
		}
		if( result ) {
			// On success the point becomes target-local: x 350 on a target at screen x 300 gives
			// 50.
			coordinate[0] = x - coordinate[0];
			coordinate[1] = y - coordinate[1];
		}
		return result;
	}

	private void recordScreenSize() {
		( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) )
				.getDefaultDisplay()
				.getMetrics( mDisplayMetrics );
	}

	private int clampDragViewX( int val ) {
		if( mIsHappening ) {
			mOriginalView.getLocationOnScreen( mTempCoor );
			// The bounds are swapped when the target lies left of the source, so right-to-left
			// slides clamp correctly.
			int valMin = mTempCoor[0];
			mSlideTarget.getLocationOnScreen( mTempCoor );
			int valMax = mTempCoor[0];
			if( valMin > valMax ) {
				int temp = valMin;
				valMin = valMax;
				valMax = temp;
			}
			// After clamping, the registration x from startGesture is added to the clamped value.
			val = clamp( val, valMin, valMax ) + mSlideTempView.getRegistationX();
		}
		return val;
	}

	protected DragView genDragView( Context context, Bitmap bitmap, int registrationX, int registrationY,
			int positionX, int positionY, int width, int height ) {
		return new DragView( context, bitmap, registrationX, registrationY, positionX, positionY, width, height );
	}

	// -----------------------------------
	// SUB CLASS REGION

	public enum DIRECTION {
		/**
		 * Names the edge to be crossed: left or right edge for horizontal slides, top or bottom
		 * for vertical ones.
		 */
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP;
	}
}
