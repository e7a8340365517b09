/*
 * Runs a drag-and-drop gesture from a GestureEvent source across the registered GestureTarget
 * views. A press seen by onInterceptTouchEvent records its point in the inherited mOriginalX and
 * mOriginalY. startDrag then measures the press offset from that point, shows a DragView and marks
 * the gesture as happening. From then on, moves reach onTouchEvent, which drags the view and sends
 * enter, over and exit calls to the target under the finger. A release runs execute and then
 * cancelGesture.
 */
package vn.zenbeno.widget.gesture.observer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import vn.zenbeno.widget.gesture.BaseGestureObserver;
import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureTarget;
import vn.zenbeno.widget.gesture.dragdrop.DragView;

/**
 * This class represent the object will make some {@link BaseGestureObserver}
 * actions.
 */
public class GestureObserver extends BaseGestureObserver {

	/**
	 * findDroppable searches this list in order, so where targets overlap, the one nearer the
	 * front takes the point.
	 */
	private final ArrayList<GestureTarget> mDroppables = new ArrayList<GestureTarget>();

	private View mOriginalView;

	private GestureEvent mCurrentDraggable;

	private GestureData mCurrentArgs;

	private GestureTarget mLastDroppable;

	private DragView mCurrentDragView;

	public GestureObserver( Context context ) {
		super( context );
	}

	public void registerView( GestureTarget d ) {
		mDroppables.add( d );
	}

	/**
	 * Position 0 always inserts at the front, even into an empty list; another position inserts
	 * only when below the size, else the target is appended. With three targets, position 1 makes
	 * it second and position 5 makes it fourth; a negative position reaches ArrayList.add and
	 * throws.
	 */
	public void registerView( GestureTarget d, int position ) {
		if( position < mDroppables.size() || position == 0 )
			mDroppables.add( position, d );
		else
			mDroppables.add( d );
	}

	public void removeDroppable( GestureTarget d ) {
		mDroppables.remove( d );
	}

	public void removeAllDroppable() {
		mDroppables.clear();
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		boolean result = false;
		recordScreenSize();
		// Raw screen coordinates are clamped to the display size, which recordScreenSize measures
		// on the first event and keeps for every later one.
		final int x = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
		final int y = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );
		switch( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				mOriginalX = x;
				mOriginalY = y;
				// A new press starts with no hovered target, so the first move sends onDragEnter
				// rather than onDragOver.
				mLastDroppable = null;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// execute runs only on a release while a gesture is active. cancelGesture can be called
				// either way because it checks mIsHappening itself.
				if( mIsHappening && ev.getAction() == MotionEvent.ACTION_UP ) {
					execute( x, y );
				}
				cancelGesture();
				break;
		}
		// Once startDrag has set mIsHappening the parent intercepts, so the rest of the stream
		// goes to onTouchEvent; after a release or cancel it is false again.
		result = mIsHappening;
		return result;
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		boolean result = false;
		if( mIsHappening ) {
			recordScreenSize();
			final int x = clamp( (int) ev.getRawX(), 0, mDisplayMetrics.widthPixels );
			final int y = clamp( (int) ev.getRawY(), 0, mDisplayMetrics.heightPixels );
			switch( ev.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					mOriginalX = x;
					mOriginalY = y;
					break;
				case MotionEvent.ACTION_MOVE: {
					// The floating view follows the unclamped raw point, while the target lookup
					// uses the clamped x and y.
					mCurrentDragView.move( (int) ev.getRawX(), (int) ev.getRawY() );
					final int[] coordinate = mTempCoor;
					final GestureTarget droppable = findDroppable( x, y, coordinate );
					if( droppable != null ) {
						// The same target as on the last move gets onDragOver. A new target first
						// sends onDragExit to the previous one, then onDragEnter to itself.
						if( mLastDroppable == droppable ) {
							droppable.onDragOver( mCurrentDraggable, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
									(int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
						} else {
							if( mLastDroppable != null ) {
								mLastDroppable.onDragExit( mCurrentDraggable, coordinate[0], coordinate[1],
										(int) mCurrentOffsetX, (int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
							}
							droppable.onDragEnter( mCurrentDraggable, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
									(int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
						}
					} else {
						if( mLastDroppable != null ) {
							mLastDroppable.onDragExit( mCurrentDraggable, coordinate[0], coordinate[1],
									(int) mCurrentOffsetX, (int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
						}
					}
					// Stored even when null, so re-entering the same target later sends onDragEnter
					// again.
					mLastDroppable = droppable;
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
	public void startDrag( View firstView, GestureEvent gestureSource, GestureData gestureArgs ) {
		mCurrentDraggable = gestureSource;
		mOriginalView = firstView;
		mWindowToken = firstView.getWindowToken();
		mCurrentArgs = gestureArgs;
		mOriginalView.getLocationOnScreen( mTempCoor );
		final int viewX = mTempCoor[0];
		final int viewY = mTempCoor[1];
		// The press offset inside the source view comes from the last ACTION_DOWN point: a press
		// at (120, 340) on a view whose top-left is at (100, 300) gives (20, 40).
		mCurrentOffsetX = mOriginalX - viewX;
		mCurrentOffsetY = mOriginalY - viewY;
		Bitmap bitmap = mCurrentDraggable.getDragBitmap();
		int registrationX, registrationY;
		// A custom shadow is centred under the finger; otherwise the bitmap keeps the press
		// offset, so it first appears exactly over the source view.
		if( mIsCustomShadow ) {
			registrationX = bitmap.getWidth() / 2;
			registrationY = bitmap.getHeight() / 2;
		} else {
			registrationX = (int) mCurrentOffsetX;
			registrationY = (int) mCurrentOffsetY;
		}
		DragView dragView = genDragView( this, bitmap, registrationX, registrationY, 0, 0,
				bitmap.getWidth(), bitmap.getHeight() );
		mCurrentDragView = dragView;
		hideSoftKeyboard();
		dragView.show( mWindowToken, (int) mOriginalX, (int) mOriginalY, mIsSystemView );

		mIsHappening = true;
		if( mGestureListener != null ) {
			mGestureListener.onGestureBegin( mCurrentDraggable, (int) mOriginalX, (int) mOriginalY, mCurrentArgs );
		}
	}

	@Override
	public void cancelGesture() {
		// Only a running gesture is ended, so repeated calls do nothing and onGestureEnd is sent
		// once per gesture.
		if( mIsHappening ) {
			mIsHappening = false;
			if( mGestureListener != null ) {
				mGestureListener.onGestureEnd( mCurrentDraggable );
			}
			if( mCurrentDragView != null ) {
				mCurrentDragView.remove();
				mCurrentDragView = null;
			}
		}
	}

	/**
	 * Returns true whenever a target lies under the release point, accepted or not. The source
	 * learns the outcome through onDropCompleted, and onGestureDrop reaches the listener only for
	 * an accepted drop.
	 */
	@Override
	public boolean execute( float x, float y ) {
		boolean result = false;
		final int[] coordinate = mTempCoor;
		final GestureTarget droppable = findDroppable( (int) x, (int) y, coordinate );
		if( droppable != null ) {
			// The target under the release point gets onDragExit first, closing the hover begun by
			// onDragEnter, before the accept check.
			droppable.onDragExit( mCurrentDraggable, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
					(int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
			if( droppable.acceptDrop( mCurrentDraggable, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
					(int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs ) ) {
				droppable.onDrop( mCurrentDraggable, coordinate[0], coordinate[1], (int) mCurrentOffsetX,
						(int) mCurrentOffsetY, mCurrentDragView, mCurrentArgs );
				if( mGestureListener != null ) {
					mGestureListener.onGestureDrop( mCurrentDraggable, coordinate[0], coordinate[1], mCurrentArgs, droppable );
				}
				// Each target is cast to View here, so targets must be View subclasses.
				mCurrentDraggable.onDropCompleted( droppable, (View) droppable, true );
			} else {
				mCurrentDraggable.onDropCompleted( droppable, (View) droppable, false );
			}
			result = true;
		}
		return result;
	}

	// -----------------------------------
	// PRIVATE REGION

	private GestureTarget findDroppable( int x, int y, int[] coordinate ) {
		GestureTarget res = null;
		final ArrayList<GestureTarget> droppables = mDroppables;
		final Rect rect = TEMP;
		for( GestureTarget droppable : droppables ) {
			if( !droppable.isDropEnabled() ) {
				continue;
			}
			droppable.getHitRect( rect );
			droppable.getLocationOnScreen( coordinate );
			// getHitRect is in parent coordinates; shifting it by screen location minus left and
			// top puts it on screen. A target at left 10, top 20 with hit rect (10, 20, 110, 70)
			// and screen location (50, 200) moves by (40, 180) to (50, 200, 150, 250). A point at
			// (60, 210) then becomes (10, 10).
			rect.offset( coordinate[0] - droppable.getLeft(), coordinate[1] - droppable.getTop() );
			if( rect.contains( x, y ) ) {
				coordinate[0] = x - coordinate[0];
				coordinate[1] = y - coordinate[1];
				res = droppable;
				break;
			}
		}
		return res;
	}

	private void recordScreenSize() {
		if( mDisplayMetrics == null ) {
			mDisplayMetrics = new DisplayMetrics();
			( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay()
					.getMetrics( mDisplayMetrics );
		}
	}

	/**
	 * Lets subclasses supply their own DragView; startDrag passes the whole bitmap as the crop.
	 */
	protected DragView genDragView( Context context, Bitmap bitmap, int registrationX, int registrationY,
			int positionX, int positionY, int width, int height ) {
		return new DragView( context, bitmap, registrationX, registrationY, positionX, positionY, width, height );
	}
}
