package com.cynoza.view;

import android.view.View;

import com.cynoza.view.animation.ViewTransformAnimation;

public final class ViewTranslationCompat {
    private static final class BaseTranslationImpl {
        static void setTranslationX(View v, float value) {
            v.setTranslationX(value);
        }

        static void setTranslationY(View v, float value) {
            v.setTranslationY(value);
        }

        static void setX(View v, float value) {
            v.setX(value);
        }

        static void setY(View v, float value) {
            v.setY(value);
        }
    }

    public static void setTranslationXCompat(View view, float value) {
        if (ViewTransformAnimation.PRE_HONEYCOMB) {
            ViewTransformAnimation.getInstance(view).setTranslationX(value);
        } else {
            BaseTranslationImpl.setTranslationX(view, value);
        }
    }

    public static void setTranslationYCompat(View view, float value) {
        if (ViewTransformAnimation.PRE_HONEYCOMB) {
            ViewTransformAnimation.getInstance(view).setTranslationY(value);
        } else {
            BaseTranslationImpl.setTranslationY(view, value);
        }
    }

    public static void setXCompat(View view, float value) {
        if (ViewTransformAnimation.PRE_HONEYCOMB) {
            ViewTransformAnimation.getInstance(view).setX(value);
        } else {
            BaseTranslationImpl.setX(view, value);
        }
    }

    public static void setYCompat(View view, float value) {
        if (ViewTransformAnimation.PRE_HONEYCOMB) {
            ViewTransformAnimation.getInstance(view).setY(value);
        } else {
            BaseTranslationImpl.setY(view, value);
        }
    }
}
