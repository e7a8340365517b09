package com.cynoza.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// Applies view transforms through a zero-length, fill-after animation on old platform versions.
public final class ViewTransformAnimation extends Animation {
    public static final boolean PRE_HONEYCOMB = (Integer.valueOf(Build.VERSION.SDK).intValue() < 11);

    private static final WeakHashMap<View, ViewTransformAnimation> sAnimators = new WeakHashMap();
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float translationX;
    private float translationY;
    private final Camera camera = new Camera();
    private float alpha = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final WeakReference<View> viewRef;

    public static ViewTransformAnimation getInstance(View view) {
        ViewTransformAnimation result = sAnimators.get(view);
        if (result != null && result == view.getAnimation()) {
            return result;
        }
        result = new ViewTransformAnimation(view);
        sAnimators.put(view, result);
        return result;
    }

    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        this.viewRef = new WeakReference(view);
    }

    private void recordBounds() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            computeBounds(this.bounds, view);
        }
    }

    private void computeMatrix(Matrix m, View view) {
        float width = (float) view.getWidth();
        float height = (float) view.getHeight();
        float pivotX = this.hasPivot ? this.pivotX : width / 2.0f;
        float pivotY = this.hasPivot ? this.pivotY : height / 2.0f;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;
        if (!(rotationX == 0.0f && rotationY == 0.0f && rotationZ == 0.0f)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(m);
            camera.restore();
            m.preTranslate(-pivotX, -pivotY);
            m.postTranslate(pivotX, pivotY);
        }
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (!(scaleX == 1.0f && scaleY == 1.0f)) {
            m.postScale(scaleX, scaleY);
            m.postTranslate((-(pivotX / width)) * ((scaleX * width) - width), (-(pivotY / height)) * ((scaleY * height) - height));
        }
        m.postTranslate(this.translationX, this.translationY);
    }

    private void computeBounds(RectF bounds, View view) {
        bounds.set(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
        Matrix m = this.matrix;
        m.reset();
        computeMatrix(m, view);
        m.mapRect(bounds);
        bounds.offset((float) view.getLeft(), (float) view.getTop());
        if (bounds.right < bounds.left) {
            float left = bounds.right;
            bounds.right = bounds.left;
            bounds.left = left;
        }
        if (bounds.bottom < bounds.top) {
            float top = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = top;
        }
    }

    private void invalidateUnion() {
        View view = (View) this.viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF bounds = this.tempBounds;
            computeBounds(bounds, view);
            bounds.union(this.bounds);
            ((View) view.getParent()).invalidate((int) Math.floor((double) bounds.left), (int) Math.floor((double) bounds.top), (int) Math.ceil((double) bounds.right), (int) Math.ceil((double) bounds.bottom));
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            t.setAlpha(this.alpha);
            computeMatrix(t.getMatrix(), view);
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            recordBounds();
            this.translationX = translationX;
            invalidateUnion();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            recordBounds();
            this.translationY = translationY;
            invalidateUnion();
        }
    }

    public void setX(float x) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            setTranslationX(x - ((float) view.getLeft()));
        }
    }

    public void setY(float y) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            setTranslationY(y - ((float) view.getTop()));
        }
    }
}
