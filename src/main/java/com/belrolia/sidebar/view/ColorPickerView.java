/*
 * Draws a color picker with a saturation/value square, a vertical hue bar, an alpha bar and two
 * swatches with an arrow between them. The selection lives in hsv plus alpha, and each handle
 * position is a pixel point derived from them. onSizeChanged picks one of four layouts from the
 * aspect ratio, builds every rectangle and recomputes the points. onTouchEvent turns touches into
 * hsv and alpha updates and moves the points, then invalidates. onDraw paints everything from the
 * rectangles and points, so layout must have run before the drawing is meaningful.
 */
package com.belrolia.sidebar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrolia.sidebar.R;

/**
 * 颜色选择器视图
 */
public class ColorPickerView extends View {
	/**
	 * Shared by every drawing step; onDraw sets and clears its shader several times per frame, so
	 * each step must leave the shader null or set its own.
	 */
	private Paint paint;
	private Drawable hueDrawable; // 色相
	private Drawable targetDrawable; // 饱和度与亮度选择器
	private Drawable cursorDrawable; // 色相选择器
	private Drawable colorBgDrawable; // 颜色对照区域的背景图
	private Drawable svBgDrawable; // 饱和度与亮度区域的背景图
	/**
	 * Indexed by horizontal (0) and vertical (1); init fills both slots, and onDraw picks one by
	 * whether transRect is wider than tall.
	 */
	private final Drawable[] cursorDrawables = new Drawable[2]; // 透明度选择器
	private final Drawable[] transBgDrawables = new Drawable[2]; // 透明度的背景图
	/**
	 * The right arrow sits at index horizontal and the down arrow at index vertical; onDraw
	 * chooses between them by how the two swatches are arranged.
	 */
	private final Drawable[] arrowDrawables = new Drawable[2]; // 新旧颜色连接箭头

	/**
	 * Also stands in for any padding under 5 px in onMeasure and onSizeChanged, and sets the slack
	 * around each area that still counts as a touch on it in onTouchEvent.
	 */
	private float margin;
	private float hueWidth; // 色相宽度
	private float transHeight; // 透明度高度
	private float colorPanelHeight; // 颜色对照区域的高度
	private float colorPanelWidth; // 颜色对照区域的宽度
	/**
	 * Unscaled side of the saturation/value square; onSizeChanged divides the available size by
	 * sums of these dimensions to get a scale factor.
	 */
	private float hsvSize;
	private RectF hueRect = new RectF();
	private RectF svRect = new RectF();
	private RectF transRect = new RectF();
	private RectF colorPanelRect = new RectF();
	private RectF newColorRect = new RectF();
	/**
	 * Current selection as hue in degrees [0,360), saturation and value in [0,1]; it starts at hue
	 * 1 degree with full saturation and value.
	 */
	private final float[] hsv = { 1.0F, 1.0F, 1.0F }; // 色调，饱和度，亮度
	/**
	 * Only index 0 is ever written (by setHue and setColor), so it stays a fully saturated, full
	 * value color of the current hue and feeds the right end of the square's gradient.
	 */
	private final float[] untransHsv = { 1.0F, 1.0F, 1.0F };
	/**
	 * Alpha 0..255 kept apart from hsv; getColor combines the two.
	 */
	private int alpha = 255;
	/**
	 * The reference color shown in colorPanelRect, changed only by setColor, while newColorRect
	 * shows the live selection from getColor.
	 */
	private int color = 0xff000000;
	/**
	 * Used as array indexes for the paired drawables, not as flags; horizontal is 0 and vertical
	 * is 1.
	 */
	public int horizontal = 0;
	public int vertical = 1;
	/**
	 * Pixel positions of the three handles; a value of zero is treated by onDraw as not yet
	 * computed.
	 */
	private PointF svPoint = new PointF(); // 饱和度与亮度
	private PointF huePoint = new PointF();
	private PointF transPoint = new PointF(); // 透明度

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Maps a distance from the bar's top to a hue, with the top as 360 and the bottom as 0, and
	 * folds 360 into 0. With height 300 and offset 75 it gives 360 - 1.2 * 75 = 270.
	 */
	private float yToHue(float offset) {
		float f = 360.0F - 360.0F / this.hueRect.height() * offset;
		if (f == 360.0F) {
			f = 0.0F;
		}
		return f;
	}

	private static int hsvToColorWithAlpha(int alpha, float[] hsv) {
		return Color.HSVToColor(alpha, hsv);
	}

	private static int hsvToColor(float[] hsv) {
		return Color.HSVToColor(hsv);
	}

	/**
	 * Loads every drawable and dimension once at construction; the layout and measure code depend
	 * on these dimensions being set first.
	 */
	private void init() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		Resources resources = getResources();
		this.hueDrawable = resources.getDrawable(R.drawable.color_picker_hue);
		this.targetDrawable = resources.getDrawable(R.drawable.color_picker_target);
		this.cursorDrawable = resources.getDrawable(R.drawable.color_picker_cursor);
		this.cursorDrawables[this.horizontal] = resources
				.getDrawable(R.drawable.color_picker_cursor_trans);
		this.cursorDrawables[this.vertical] = resources
				.getDrawable(R.drawable.color_picker_cursor);
		this.arrowDrawables[this.horizontal] = resources
				.getDrawable(R.drawable.color_picker_arrow_right);
		this.arrowDrawables[this.vertical] = resources
				.getDrawable(R.drawable.color_picker_arrow_down);
		this.transBgDrawables[this.horizontal] = resources
				.getDrawable(R.drawable.bg_trans_horizon);
		this.transBgDrawables[this.vertical] = resources
				.getDrawable(R.drawable.bg_trans_vertical);
		this.colorBgDrawable = resources.getDrawable(R.drawable.color_bg);
		this.svBgDrawable = resources.getDrawable(R.drawable.sv_bg);
		this.margin = resources.getDimension(R.dimen.color_picker_margin);
		this.hueWidth = resources.getDimension(R.dimen.color_picker_hue_width);
		this.transHeight = resources.getDimension(R.dimen.color_picker_trans_height);
		this.colorPanelHeight = resources
				.getDimension(R.dimen.color_picker_color_panel_height);
		this.colorPanelWidth = resources
				.getDimension(R.dimen.color_picker_color_panel_width);
		this.hsvSize = resources.getDimension(R.dimen.color_picker_hsv_size);
	}

	/**
	 * Saturation grows linearly from 0 at the square's left edge to 1 at its right edge; an offset
	 * of 150 in a 300 px square gives 0.5.
	 */
	private float xToSat(float offset) {
		return 1.0F / this.svRect.width() * offset;
	}

	/**
	 * Value is 1 at the top of the square and 0 at the bottom; an offset of 75 in a 300 px square
	 * gives 0.75.
	 */
	private float yToValue(float offset) {
		return 1.0F - 1.0F / this.svRect.height() * offset;
	}

	/**
	 * Combines the stored alpha with hsv, so the result carries the chosen transparency.
	 */
	public int getColor() {
		return hsvToColorWithAlpha(this.alpha, this.hsv);
	}

	public float getHue() {
		return this.hsv[0];
	}

	public float getSat() {
		return this.hsv[1];
	}

	/**
	 * Same hue, saturation and value as getColor, but fully opaque.
	 */
	public int getUntransColor() {
		return hsvToColor(this.hsv);
	}

	public float getValue() {
		return this.hsv[2];
	}

	/**
	 * Reads the hue from hsv through getHue, not from its argument; hue 0 lands on the bar's
	 * bottom and hue 180 in the middle.
	 */
	private float hueToY(float hue) {
		return hueRect.height() - getHue() * hueRect.height() / 360.0F + hueRect.top;
	}

	/**
	 * Paints in a fixed order: square, hue bar and cursor, alpha bar and cursor, the two swatches
	 * and arrow, and last the square's target so it sits on top.
	 */
	@Override
	@SuppressLint({ "NewApi", "DrawAllocation" })
	protected void onDraw(Canvas canvas) {
		// Positions still at zero (layout not done when setColor ran, or never set) are derived
		// from the current selection here; the hue point needs both coordinates zero, the others
		// either one.
		if ((this.huePoint.x == 0.0F) && (this.huePoint.y == 0.0F)) {
			this.huePoint = new PointF(hueRect.left, hueToY(getHue()));
		}
		if ((this.svPoint.x == 0.0F) || (this.svPoint.y == 0.0F)) {
			this.svPoint = new PointF(satToX(getSat()), valueToY(getValue()));
		}
		// Alpha 255 puts the handle at the right end of a horizontal bar or the bottom end of a
		// vertical one.
		if ((this.transPoint.x == 0.0F) || (this.transPoint.y == 0.0F)) {
			if (transRect.width() > transRect.height()) {
				this.transPoint = new PointF(transRect.left + 1.0F * transRect.width()
						* this.alpha / 255.0F, transRect.top);
			} else {
				this.transPoint = new PointF(transRect.left, transRect.top + 1.0F
						* transRect.height() * this.alpha / 255.0F);
			}
		}
		// Left and top are rounded while right and bottom are truncated, so the backgrounds fit
		// inside the float rectangle.
		svBgDrawable.setBounds(Math.round(svRect.left), Math.round(svRect.top),
				(int) svRect.right, (int) svRect.bottom);
		svBgDrawable.draw(canvas);
		// Layer type 1 is View.LAYER_TYPE_SOFTWARE, applied on API 11 and above where setLayerType
		// exists.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(1, null);
		}
		// Color -1 is opaque white; this runs from white at the left edge to the pure hue at the
		// right, giving the saturation axis.
		Object shader = new LinearGradient(svRect.left, svRect.top, svRect.right,
				svRect.top, -1, hsvToColor(this.untransHsv), Shader.TileMode.CLAMP);
		// Runs from opaque white at the top to opaque black (-16777216) at the bottom, giving the
		// value axis.
		Shader valueShader = new LinearGradient(svRect.left, svRect.top,
				svRect.left, svRect.bottom, -1, -16777216, Shader.TileMode.CLAMP);
		// MULTIPLY combines the two gradients, so the top left is white, the top right the pure
		// hue and the bottom edge black.
		shader = new ComposeShader(valueShader, (Shader) shader,
				PorterDuff.Mode.MULTIPLY);
		this.paint.setShader((Shader) shader);
		this.paint.setColor(hsvToColor(this.untransHsv));
		canvas.drawRect(svRect, paint);
		paint.setShader(null);
		// The hue bar is a ready-made drawable stretched over hueRect; only the cursor moves.
		hueDrawable.setBounds(Math.round(hueRect.left), Math.round(hueRect.top),
				Math.round(hueRect.right), Math.round(hueRect.bottom));
		hueDrawable.draw(canvas);
		// The cursor is placed with its right edge on the bar's left edge and centered on
		// huePoint.y; huePoint.x is not used here.
		int width = this.cursorDrawable.getIntrinsicWidth();
		int height = this.cursorDrawable.getIntrinsicHeight();
		int right = Math.round(hueRect.left);
		int top = Math.round(this.huePoint.y - height / 2);
		this.cursorDrawable.setBounds(right - width, top, right, height + top);
		this.cursorDrawable.draw(canvas);
		int left;
		int bottom;
		float size;
		// A bar wider than tall is drawn as a horizontal alpha bar, otherwise as a vertical one;
		// the touch and layout code use the same test.
		if (transRect.width() > transRect.height()) {
			width = this.transBgDrawables[this.horizontal].getIntrinsicWidth();
			height = this.transBgDrawables[this.horizontal].getIntrinsicHeight();
			// Scales the checkerboard to the bar's width while keeping its aspect ratio, then
			// centers it vertically; an intrinsic 100x10 image on a 300 px bar gets a height of
			// 30.
			size = transRect.width() / width * height;
			left = Math.round(transRect.left);
			right = (int) transRect.right;
			top = Math.round(transRect.top + (transRect.height() - size) / 2.0F);
			bottom = (int) (size + top);
			this.transBgDrawables[this.horizontal].setBounds(left, top, right, bottom);
			this.transBgDrawables[this.horizontal].draw(canvas);
			// Goes from the current color at alpha 0 to the same color opaque, drawn over the
			// checkerboard so the transparency shows.
			shader = new LinearGradient(transRect.left, transRect.top,
					transRect.right, transRect.top,
					Color.HSVToColor(0, this.hsv), hsvToColor(this.hsv),
					Shader.TileMode.CLAMP);
			this.paint.setShader((Shader) shader);
			canvas.drawRect(left, top, right, bottom, this.paint);
			// The horizontal cursor sits above the bar, with its bottom edge on the bar's top and
			// centered on transPoint.x.
			width = this.cursorDrawables[this.horizontal].getIntrinsicWidth();
			height = this.cursorDrawables[this.horizontal].getIntrinsicHeight();
			left = Math.round(this.transPoint.x - width / 2);
			this.cursorDrawables[this.horizontal]
					.setBounds(left, top - height, width + left, top);
			this.cursorDrawables[this.horizontal].draw(canvas);
		} else {
			width = this.transBgDrawables[this.vertical].getIntrinsicWidth();
			height = this.transBgDrawables[this.vertical].getIntrinsicHeight();
			// Scales the vertical checkerboard to the bar's height, keeps its aspect ratio and
			// centers it horizontally.
			size = width * (transRect.height() / height);
			left = Math.round(transRect.left + (transRect.width() - size) / 2.0F);
			right = (int) (size + left);
			top = Math.round(transRect.top);
			bottom = (int) transRect.bottom;
			this.transBgDrawables[this.vertical].setBounds(left, top, right, bottom);
			this.transBgDrawables[this.vertical].draw(canvas);
			shader = new LinearGradient(transRect.left, transRect.top,
					transRect.left, transRect.bottom,
					Color.HSVToColor(0, this.hsv), hsvToColor(this.hsv),
					Shader.TileMode.CLAMP);
			this.paint.setShader((Shader) shader);
			canvas.drawRect(left, top, right, bottom, this.paint);
			// The vertical cursor sits to the left of the checkerboard and is centered on
			// transPoint.y.
			width = this.cursorDrawables[this.vertical].getIntrinsicWidth();
			height = this.cursorDrawables[this.vertical].getIntrinsicHeight();
			top = Math.round(this.transPoint.y - height / 2);
			this.cursorDrawables[this.vertical]
					.setBounds(left - width, top, left, height + top);
			this.cursorDrawables[this.vertical].draw(canvas);
		}
		this.paint.setShader(null);
		// Draws the reference color over the checkerboard background, so a transparent reference
		// color still shows.
		left = Math.round(this.colorPanelRect.left);
		right = (int) this.colorPanelRect.right;
		top = Math.round(this.colorPanelRect.top);
		bottom = (int) this.colorPanelRect.bottom;
		this.colorBgDrawable.setBounds(left, top, right, bottom);
		this.colorBgDrawable.draw(canvas);
		// Sets the paint to the reference color set by setColor, in contrast to the live color
		// drawn into newColorRect below.
		this.paint.setColor(this.color);
		canvas.drawRect(this.colorPanelRect, this.paint);
		top = Math.round(this.newColorRect.top);
		bottom = (int) this.newColorRect.bottom;
		left = Math.round(this.newColorRect.left);
		right = (int) this.newColorRect.right;
		this.colorBgDrawable.setBounds(left, top, right, bottom);
		this.colorBgDrawable.draw(canvas);
		// The live swatch uses getColor, so it shows the current alpha as well.
		this.paint.setColor(getColor());
		canvas.drawRect(this.newColorRect, this.paint);
		// Swatches sharing a left edge are stacked, so the down arrow is centered in the gap
		// between them; otherwise the right arrow is centered between them side by side.
		if (this.colorPanelRect.left == this.newColorRect.left) {
			width = this.arrowDrawables[this.vertical].getIntrinsicWidth();
			height = this.arrowDrawables[this.vertical].getIntrinsicHeight();
			left = Math.round((this.colorPanelRect.left + this.colorPanelRect.right) / 2.0F
					- width / 2);
			top = Math.round((this.colorPanelRect.bottom + this.newColorRect.top) / 2.0F
					- height / 2);
			this.arrowDrawables[this.vertical].setBounds(left, top, width + left, height + top);
			this.arrowDrawables[this.vertical].draw(canvas);
		} else {
			width = this.arrowDrawables[this.horizontal].getIntrinsicWidth();
			height = this.arrowDrawables[this.horizontal].getIntrinsicHeight();
			left = Math.round((this.colorPanelRect.right + this.newColorRect.left) / 2.0F
					- width / 2);
			top = Math.round((this.colorPanelRect.top + this.newColorRect.bottom) / 2.0F
					- height / 2);
			this.arrowDrawables[this.horizontal].setBounds(left, top, width + left, height + top);
			this.arrowDrawables[this.horizontal].draw(canvas);
		}
		// The target is centered on svPoint and drawn last so it covers the square's edges.
		width = this.targetDrawable.getIntrinsicWidth();
		height = this.targetDrawable.getIntrinsicHeight();
		left = Math.round(this.svPoint.x - width / 2);
		top = Math.round(this.svPoint.y - height / 2);
		this.targetDrawable.setBounds(left, top, width + left, height + top);
		this.targetDrawable.draw(canvas);
	}

	/**
	 * Keeps both sizes when both specs are EXACTLY (1073741824 is MeasureSpec.EXACTLY); otherwise
	 * it derives the free side from the fixed one using width:height ratios of 7:8, 8:7 or 97:60.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		float topPadding = getPaddingTop();
		float bottomPadding = getPaddingBottom();
		float leftPadding = getPaddingLeft();
		float rightPadding = getPaddingRight();
		// Padding under 5 px is replaced by margin, the same rule onSizeChanged uses, so measuring
		// and layout agree.
		if (topPadding < 5.0F) {
			topPadding = this.margin;
		}
		if (bottomPadding < 5.0F) {
			bottomPadding = this.margin;
		}
		if (leftPadding < 5.0F) {
			leftPadding = this.margin;
		}
		if (rightPadding < 5.0F) {
			rightPadding = this.margin;
		}
		// Uses the raw spec sizes; with a spec height of 0 the float division gives Infinity (or
		// NaN when both are 0) rather than throwing, and NaN fails every comparison below.
		float ratio = 1.0F * specWidth / specHeight;
		// Only when both dimensions are fixed does it skip this block and keep the spec sizes
		// unchanged.
		if (widthMode != 1073741824 || heightMode != 1073741824) {
			// Width fixed: with width 700, height 1000 and 20 px padding, ratio 0.7 < 64/56, so
			// height = 8 * 660 / 7 + 40 = 794.
			if ((widthMode == 1073741824) && (heightMode != 1073741824)) {
				if (ratio < 64.0F / 56.0F) {
					height = Math.round(8.0F * (specWidth - leftPadding - rightPadding)
							/ 7.0F + topPadding
							+ bottomPadding);
				} else if (ratio >= 97.0F / 60.0F) {
					height = Math.round((specWidth - leftPadding - rightPadding) * 60.0F
							/ 97.0F + topPadding + bottomPadding);
				} else {
					height = Math.round(7.0F * (specWidth - leftPadding - rightPadding)
							/ 8.0F + topPadding
							+ bottomPadding);
				}
			} else if ((heightMode == 1073741824) && (widthMode != 1073741824)) {
				// Height fixed: the same three bands, solving for width from the inner height.
				if (ratio < 64.0F / 56.0F) {
					width = Math.round(7.0F * (height - topPadding - bottomPadding)
							/ 8.0F + leftPadding + rightPadding);
				} else if (ratio >= 97.0F / 60.0F) {
					width = Math.round((height - topPadding - bottomPadding) * 97.0F
							/ 60.0F + leftPadding + rightPadding);
				} else {
					width = Math.round(8.0F * (height - topPadding - bottomPadding)
							/ 7.0F + leftPadding + rightPadding);
				}
			} else {
				// Neither side fixed: the natural size from the dimension resources is used when
				// it fits in the spec sizes; otherwise the spec ratio picks the side to recompute.
				float desiredWidth = this.hsvSize + this.hueWidth + this.margin
						+ leftPadding + rightPadding;
				float desiredHeight = this.hsvSize + this.transHeight + this.colorPanelHeight
						+ 2.0F * this.margin + topPadding + bottomPadding;
				if ((desiredWidth <= width) && (desiredHeight <= height)) {
					width = Math.round(desiredWidth);
					height = Math.round(desiredHeight);
				} else if (ratio <= 56.0F / 64.0F) {
					height = Math.round(8.0F * (specWidth - leftPadding - rightPadding)
							/ 7.0F + topPadding
							+ bottomPadding);
				} else if (ratio >= 97.0F / 60.0F) {
					width = Math.round((specHeight - topPadding - bottomPadding) * 97.0F
							/ 60.0F + leftPadding + rightPadding);
				} else if (ratio >= 64.0F / 56.0F) {
					width = Math.round(8.0F * (height - topPadding - bottomPadding)
							/ 7.0F + leftPadding + rightPadding);
				} else {
					width = Math.round(7.0F * (height - topPadding - bottomPadding)
							/ 8.0F + leftPadding + rightPadding);
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Lays out all areas for the new size, choosing among four arrangements by the inner aspect
	 * ratio, then repositions every handle from the current selection.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float topPadding = getPaddingTop();
		float bottomPadding = getPaddingBottom();
		float leftPadding = getPaddingLeft();
		float rightPadding = getPaddingRight();
		if (topPadding < 5.0F) {
			topPadding = this.margin;
		}
		if (bottomPadding < 5.0F) {
			bottomPadding = this.margin;
		}
		if (leftPadding < 5.0F) {
			leftPadding = this.margin;
		}
		if (rightPadding < 5.0F) {
			rightPadding = this.margin;
		}
		// The inner size excludes padding (with margin for small padding), but the rectangles
		// below are placed from 0 using leftover gaps, so padding only affects the scale.
		float availableWidth = w - leftPadding - rightPadding;
		float availableHeight = h - topPadding - bottomPadding;
		float ratio = availableWidth / availableHeight;
		// Tall layout: the scale fits the square, margin and hue bar to the inner width, with the
		// alpha bar and swatches below.
		if (ratio <= 0.905F) {
			// 色相条在右侧，透明度条与颜色对照区在下方
			float scale = availableWidth / (this.hsvSize + this.margin + this.hueWidth);
			float hueW = this.hueWidth * scale;
			float transH = this.transHeight * scale;
			float panelW = this.colorPanelWidth * scale;
			float panelH = this.colorPanelHeight * scale;
			float svSize = scale * this.hsvSize;
			// The space left over across is split into three gaps (left, between square and bar,
			// right); with w = 400, svSize 300 and hueW 40 each gap is 20, so the square covers x
			// 20..320 and the bar 340..380.
			float gapX = (w - svSize - hueW) / 3.0F;
			// Four vertical gaps: above the square, square to alpha bar, alpha bar to swatches and
			// below the swatches.
			float gapY = (h - svSize - transH - panelH) / 4.0F;
			float svBottom = gapY + svSize;
			float svRight = svSize + gapX;
			this.svRect = new RectF(gapX, gapY, svRight, svBottom);
			float hueLeft = svRight + gapX;
			float hueRight = hueW + hueLeft;
			this.hueRect = new RectF(hueLeft, gapY, hueRight, svBottom);
			float transTop = svBottom + gapY;
			float transBottom = transH + transTop;
			// The alpha bar spans from the square's left edge to the hue bar's right edge, so it
			// is wider than tall and drawn horizontally.
			this.transRect = new RectF(gapX, transTop, hueRight, transBottom);
			float panelTop = transBottom + gapY;
			float panelBottom = panelTop + panelH;
			// Centers the pair of swatches: the space between them is two gaps plus the arrow's
			// width, and the rest is split evenly on both sides.
			float panelLeft = (w - 2.0F * panelW - 2.0F * gapX
					- this.arrowDrawables[0].getIntrinsicWidth()) / 2.0F;
			float panelRight = panelLeft + panelW;
			this.colorPanelRect = new RectF(panelLeft, panelTop, panelRight, panelBottom);
			float newColorLeft = 2.0F * gapX + panelRight
					+ this.arrowDrawables[0].getIntrinsicWidth();
			this.newColorRect = new RectF(newColorLeft, panelTop, panelW + newColorLeft,
					panelBottom);
		} else if (ratio >= 1.5866667F) {
			// 透明度条竖直排列，颜色对照区在最右侧上下排列
			float targetWidth = Math.round(97.0F * availableHeight / 60.0F);
			// Wide layout: everything sits in one row scaled to the inner height, with a vertical
			// alpha bar and the swatches stacked at the far right.
			float scale = availableHeight / this.hsvSize;
			float hueW = this.hueWidth * scale;
			float transW = this.transHeight * scale;
			float panelW = this.colorPanelWidth * scale;
			float panelH = this.colorPanelHeight * scale;
			float svSize = scale * this.hsvSize;
			// Five horizontal gaps around the square, hue bar, alpha bar (as wide as the hue bar,
			// per the 2 * hueW term) and swatch column; gapY centers the row vertically.
			float gapX = (w - svSize - 2.0F * hueW - panelW) / 5.0F;
			float gapY = (h - svSize) / 2.0F;
			float svBottom = gapY + svSize;
			float svRight = svSize + gapX;
			this.svRect = new RectF(gapX, gapY, svRight, svBottom);
			float hueLeft = svRight + gapX;
			float hueRight = hueW + hueLeft;
			this.hueRect = new RectF(hueLeft, gapY, hueRight, svBottom);
			float transLeft = hueRight + gapX;
			float transRight = transLeft + transW;
			this.transRect = new RectF(transLeft, gapY, transRight, svBottom);
			float panelLeft = transRight + gapX;
			float panelRight = panelLeft + panelW;
			// Centers the stacked swatches vertically with two gaps plus the arrow's height
			// between them.
			float panelTop = (h - 2.0F * panelH
					- this.arrowDrawables[0].getIntrinsicHeight() - 2.0F * gapY) / 2.0F;
			float panelBottom = panelTop + panelH;
			this.colorPanelRect = new RectF(panelLeft, panelTop, panelRight, panelBottom);
			float newColorTop = this.arrowDrawables[0].getIntrinsicHeight() + panelBottom
					+ 2.0F * gapY;
			this.newColorRect = new RectF(panelLeft, newColorTop, panelRight,
					newColorTop + panelH);
		} else if (ratio >= 1.1128572F) {
			// 透明度条竖直排列，颜色对照区在下方
			float targetWidth = Math.round(8.0F * availableHeight / 7.0F);
			// Middle band: square, hue bar and vertical alpha bar in a row with the swatches
			// below, scaled so square, margin and panel height fill the inner height.
			float scale = availableHeight / (this.hsvSize + this.margin + this.colorPanelHeight);
			float hueW = this.hueWidth * scale;
			float transW = this.transHeight * scale;
			float panelW = this.colorPanelWidth * scale;
			float panelH = this.colorPanelHeight * scale;
			float svSize = scale * this.hsvSize;
			float gapX = (w - svSize - hueW - transW) / 4.0F;
			float gapY = (h - svSize - panelH) / 3.0F;
			float svBottom = gapY + svSize;
			float svRight = svSize + gapX;
			this.svRect = new RectF(gapX, gapY, svRight, svBottom);
			float hueLeft = svRight + gapX;
			float hueRight = hueW + hueLeft;
			this.hueRect = new RectF(hueLeft, gapY, hueRight, svBottom);
			float transLeft = hueRight + gapX;
			this.transRect = new RectF(transLeft, gapY, transLeft + transW, svBottom);
			float panelTop = svBottom + gapY;
			float panelBottom = panelTop + panelH;
			float panelLeft = (w - 2.0F * panelW - 2.0F * gapX
					- this.arrowDrawables[0].getIntrinsicWidth()) / 2.0F;
			float panelRight = panelLeft + panelW;
			this.colorPanelRect = new RectF(panelLeft, panelTop, panelRight, panelBottom);
			float newColorLeft = 2.0F * gapX + panelRight
					+ this.arrowDrawables[0].getIntrinsicWidth();
			this.newColorRect = new RectF(newColorLeft, panelTop, panelW + newColorLeft,
					panelBottom);
		} else {
			// 色相条在右侧，透明度条与颜色对照区在下方，按高度缩放
			float targetWidth = Math.round(7.0F * availableHeight / 8.0F);
			// Near-square but narrower than the middle band: the same arrangement as the tall
			// layout, but the scale comes from the total stacked height instead of the width.
			float scale = availableHeight / (this.hsvSize + this.margin + this.transHeight
					+ this.margin + this.colorPanelHeight);
			float hueW = this.hueWidth * scale;
			float transH = this.transHeight * scale;
			float panelW = this.colorPanelWidth * scale;
			float panelH = this.colorPanelHeight * scale;
			float svSize = scale * this.hsvSize;
			float gapX = (w - svSize - hueW) / 3.0F;
			float gapY = (h - svSize - transH - panelH) / 4.0F;
			float svBottom = gapY + svSize;
			float svRight = svSize + gapX;
			this.svRect = new RectF(gapX, gapY, svRight, svBottom);
			float hueLeft = svRight + gapX;
			float hueRight = hueW + hueLeft;
			this.hueRect = new RectF(hueLeft, gapY, hueRight, svBottom);
			float transTop = svBottom + gapY;
			float transBottom = transH + transTop;
			this.transRect = new RectF(gapX, transTop, hueRight, transBottom);
			float panelTop = transBottom + gapY;
			float panelBottom = panelTop + panelH;
			float panelLeft = (w - 2.0F * panelW - 2.0F * gapX
					- this.arrowDrawables[0].getIntrinsicWidth()) / 2.0F;
			float panelRight = panelLeft + panelW;
			this.colorPanelRect = new RectF(panelLeft, panelTop, panelRight, panelBottom);
			float newColorLeft = 2.0F * gapX + panelRight
					+ this.arrowDrawables[0].getIntrinsicWidth();
			this.newColorRect = new RectF(newColorLeft, panelTop, panelW + newColorLeft,
					panelBottom);
		}
		// Handles are rebuilt from hsv and alpha for the new rectangles, so a selection made
		// before a resize keeps its place proportionally.
		this.huePoint = new PointF(hueRect.left, hueToY(getHue()));
		this.svPoint = new PointF(satToX(getSat()), valueToY(getValue()));
		if (transRect.width() > transRect.height()) {
			this.transPoint = new PointF(transRect.left + 1.0F * transRect.width()
					* this.alpha / 255.0F, transRect.top);
		} else {
			this.transPoint = new PointF(transRect.left, transRect.top + 1.0F
					* transRect.height() * this.alpha / 255.0F);
		}
	}

	/**
	 * Reads saturation from hsv, not the argument; saturation 0.5 in a 300 px square at left 20
	 * gives x = 170.
	 */
	private float satToX(float sat) {
		return getSat() * svRect.width() + svRect.left;
	}

	/**
	 * Reads value from hsv; value 1 maps to the square's top and 0 to its bottom.
	 */
	private float valueToY(float value) {
		return (1.0F - getValue()) * svRect.height() + svRect.top;
	}

	/**
	 * Down and move events both update the selection; areas are checked in order: square, slack
	 * around the square, hue bar, slack around it, alpha bar, slack around it, and anything else
	 * goes to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		default:
			handled = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			handled = true;
			// A zero-size rectangle at the touch point tests whether the touch lies inside the
			// square.
			if (svRect.intersects(x, y, x, y)) {
				this.svPoint = new PointF(x, y);
				setSat(xToSat(x - svRect.left));
				setValue(yToValue(y - svRect.top));
				// Any change to saturation or value resets alpha to opaque and moves the alpha
				// handle to its opaque end.
				setTransparent(255);
				if (transRect.width() > transRect.height()) {
					this.transPoint = new PointF(transRect.right, transRect.top);
				} else {
					this.transPoint = new PointF(transRect.left, transRect.bottom);
				}
				invalidate();
			} else {
				// The slack reaches a full margin past the left and top edges but half a margin
				// past the right and bottom, where it borders the hue bar and the alpha bar.
				boolean inSvX;
				boolean inSvY;
				if ((x >= svRect.left - this.margin)
						&& (x <= svRect.right + this.margin / 2.0F)) {
					inSvX = true;
				} else {
					inSvX = false;
				}
				if ((y >= svRect.top - this.margin)
						&& (y <= svRect.bottom + this.margin / 2.0F)) {
					inSvY = true;
				} else {
					inSvY = false;
				}
				// Touches in the slack are clamped onto the square's edge, so dragging past the
				// edge pins the selection to 0 or 1.
				if ((inSvX) && (inSvY)) {
					x = x < svRect.left ? svRect.left : x;
					x = x > svRect.right ? svRect.right : x;
					y = y < svRect.top ? svRect.top : y;
					y = y > svRect.bottom ? svRect.bottom : y;
					this.svPoint = new PointF(x, y);
					setSat(xToSat(x - svRect.left));
					setValue(yToValue(y - svRect.top));
					setTransparent(255);
					if (transRect.width() > transRect.height()) {
						this.transPoint = new PointF(transRect.right, transRect.top);
					} else {
						this.transPoint = new PointF(transRect.left, transRect.bottom);
					}
					invalidate();
				} else if (hueRect.intersects(x, y, x, y)) {
					this.huePoint = new PointF(hueRect.left
							- this.cursorDrawable.getIntrinsicWidth() / 2, y);
					// Exactly at the bottom, y is nudged up by 0.001; with height 300 yToHue then
					// returns about 0.0012 instead of 0.
					y = y == hueRect.bottom ? y - 0.001F : y;
					setHue(yToHue(y - hueRect.top));
					setSat(1.0F);
					setValue(1.0F);
					this.svPoint = new PointF(svRect.right, svRect.top);
					setTransparent(255);
					if (transRect.width() > transRect.height()) {
						this.transPoint = new PointF(transRect.right, transRect.top);
					} else {
						this.transPoint = new PointF(transRect.left, transRect.bottom);
					}
					invalidate();
				} else {
					boolean inHueX;
					boolean inHueY;
					if ((x >= hueRect.left - this.margin / 2.0F)
							&& (x <= hueRect.right + this.margin / 2.0F)) {
						inHueX = true;
					} else {
						inHueX = false;
					}
					if ((y >= hueRect.top - this.margin)
							&& (y <= hueRect.bottom + this.margin / 2.0F)) {
						inHueY = true;
					} else {
						inHueY = false;
					}
					// Near the hue bar, y is clamped into [top, bottom - 0.001] before conversion,
					// so hue stays just above 0 at the bottom and reaches 0 (wrapped from 360) at
					// the top.
					if ((inHueX) && (inHueY)) {
						x = x < hueRect.left ? hueRect.left : x;
						float clampedX = x > hueRect.right ? hueRect.right : x;
						y = y < hueRect.top ? hueRect.top : y;
						y = y >= hueRect.bottom ? hueRect.bottom - 0.001F : y;
						this.huePoint = new PointF(hueRect.left
								- this.cursorDrawable.getIntrinsicWidth() / 2, y);
						setHue(yToHue(y - hueRect.top));
						setSat(1.0F);
						setValue(1.0F);
						this.svPoint = new PointF(svRect.right, svRect.top);
						setTransparent(255);
						if (transRect.width() > transRect.height()) {
							this.transPoint = new PointF(transRect.right, transRect.top);
						} else {
							this.transPoint = new PointF(transRect.left, transRect.bottom);
						}
						invalidate();
					} else if (transRect.intersects(x, y, x, y)) {
						this.transPoint = new PointF(x, y);
						int newAlpha;
						if (transRect.width() > transRect.height()) {
							newAlpha = Math.round((x - transRect.left) / transRect.width()
									* 255.0F);
						} else {
							newAlpha = Math.round((y - transRect.top) / transRect.height()
									* 255.0F);
						}
						setTransparent(newAlpha);
						invalidate();
					} else {
						// The slack is a full margin on three sides but only half a margin above
						// the bar, where it borders the areas above it.
						boolean inTransX;
						boolean inTransY;
						if ((x >= transRect.left - this.margin)
								&& (x <= transRect.right + this.margin)) {
							inTransX = true;
						} else {
							inTransX = false;
						}
						if ((y >= transRect.top - this.margin / 2.0F)
								&& (y <= transRect.bottom + this.margin)) {
							inTransY = true;
						} else {
							inTransY = false;
						}
						// Clamping keeps alpha within 0..255 when dragging past the bar's ends.
						if ((inTransX) && (inTransY)) {
							x = x < transRect.left ? transRect.left : x;
							x = x > transRect.right ? transRect.right : x;
							y = y < transRect.top ? transRect.top : y;
							y = y > transRect.bottom ? transRect.bottom : y;
							this.transPoint = new PointF(x, y);
							int newAlpha;
							if (transRect.width() > transRect.height()) {
								newAlpha = Math.round((x - transRect.left)
										/ transRect.width() * 255.0F);
							} else {
								newAlpha = Math.round((y - transRect.top)
										/ transRect.height() * 255.0F);
							}
							setTransparent(newAlpha);
							invalidate();
						} else {
							// 触点不在任何区域附近，交给父类处理
							handled = super.onTouchEvent(event);
						}
					}
				}
			}
			break;
		}
		return handled;
	}

	/**
	 * Sets both the reference swatch and the live selection and moves every handle to match;
	 * called before layout, the rectangles are still empty, so the points end up at 0 and onDraw
	 * or onSizeChanged recompute them.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, this.hsv);
		this.alpha = Color.alpha(color);
		this.color = color;
		// Only the hue is copied, so the square's gradient keeps showing the fully saturated hue.
		this.untransHsv[0] = this.hsv[0];
		float hueOffset = hueRect.height() - getHue() * hueRect.height() / 360.0F;
		// Hue 0 gives an offset equal to the full height, which is swapped for 0 so the cursor
		// goes to the top; hue 90 on a 360 px bar gives offset 270.
		float hueY = hueOffset == hueRect.height() ? 0.0F : hueOffset;
		this.huePoint = new PointF(hueRect.left, hueY + hueRect.top);
		float satOffset = getSat() * svRect.width();
		float valueOffset = (1.0F - getValue()) * svRect.height();
		this.svPoint = new PointF(satOffset + svRect.left, valueOffset + svRect.top);
		if (transRect.width() > transRect.height()) {
			this.transPoint = new PointF(transRect.left + this.alpha / 255.0F
					* transRect.width(), transRect.top);
		} else {
			this.transPoint = new PointF(transRect.left, transRect.top + this.alpha / 255.0F
					* transRect.height());
		}
		invalidate();
	}

	/**
	 * Folds 360 into 0 and keeps the gradient hue in step; it does not redraw, so callers must
	 * call invalidate.
	 */
	public void setHue(float hue) {
		if (hue == 360.0F) {
			hue = 0.0F;
		}
		this.hsv[0] = hue;
		this.untransHsv[0] = hue;
	}

	/**
	 * Stores the value without clamping or redrawing; onTouchEvent only passes values in [0,1] and
	 * invalidates afterwards.
	 */
	public void setSat(float sat) {
		this.hsv[1] = sat;
	}

	/**
	 * Takes alpha as 0..255 without clamping and does not move the handle or redraw; those are
	 * left to the caller.
	 */
	public void setTransparent(int alpha) {
		this.alpha = alpha;
	}

	public void setValue(float value) {
		this.hsv[2] = value;
	}
}
