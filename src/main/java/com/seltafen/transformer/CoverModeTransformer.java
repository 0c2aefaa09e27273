/*
 * Gives a ViewPager a cover-flow look: the page at the current position is full size, while its
 * neighbours shrink toward 0.9 and slide inward so their edges tuck under it. Sizes are measured
 * on the first transformPage call and kept until reset clears them, so a change in pager size or
 * padding takes effect only after reset.
 */
package com.seltafen.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CoverModeTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    /**
     * Horizontal space freed on each side when a page shrinks from maxScale to minScale.
     */
    private float maxTranslateOffsetX;
    private float minScale = 0.9f;
    private float maxScale = 1f;
    private float viewWidth = 0;
    private int pageMargin;
    private float paddingRatio = 0;

    public CoverModeTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (paddingRatio == 0) {
            float paddingLeft = viewPager.getPaddingLeft();
            float paddingRight = viewPager.getPaddingRight();
            int width = viewPager.getMeasuredWidth();
            int childWidth = (int) (width - paddingLeft - paddingRight);
            // Position is shifted by this ratio so a page aligned with the left padding reads 0.
            // With 60 px padding on each side of a 1080 px pager, childWidth is 960 and the ratio
            // is 0.0625. With no left padding the ratio stays 0 and is recomputed on every call.
            paddingRatio = paddingLeft / childWidth;
        }
        position = position - paddingRatio;
        if (viewWidth == 0) {
            viewWidth = page.getWidth();
            // For a 960 px page this is 960 × (2 − 1 − 0.9) / 2 = 48 px, half of what the page
            // loses by shrinking to 0.9.
            maxTranslateOffsetX = viewWidth * (2 - maxScale - minScale) / 2;
        }

        // Pages one full step or more to the left stay at minimum scale and are pushed right by 48
        // px plus pageMargin, toward the centre.
        if (position <= -1f) {
            page.setTranslationX(maxTranslateOffsetX + pageMargin);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (position <= 1) {
            // Scale grows linearly as the page nears 0: at position 0.5, scaleFactor is 0.5, scale
            // is 0.95 and the shift is −0.5 × 48 = −24 px.
            float scaleFactor = Math.abs(1 - Math.abs(position));
            float scale = minScale + (maxScale - minScale) * scaleFactor;
            float translateValue = -(position * maxTranslateOffsetX);
            // The pageMargin term grows from 0 at ±0.5 to the full margin at ±1.
            if (position <= -0.5) {
                // position in (-1, -0.5]
                translateValue += pageMargin * Math.abs((Math.abs(position) - 0.5f) / 0.5f);
                page.setTranslationX(translateValue);
            } else if (position <= 0) {
                // position in (-0.5, 0]
                page.setTranslationX(translateValue);
            } else if (position >= 0.5) {
                // position in [0.5, 1]
                translateValue -= pageMargin * Math.abs((Math.abs(position) - 0.5f) / 0.5f);
                page.setTranslationX(translateValue);
            } else {
                // position in (0, 0.5)
                page.setTranslationX(translateValue);
            }
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-maxTranslateOffsetX - pageMargin);
        }
    }

    /**
     * Clears the cached measurements so the next transformPage call measures again.
     */
    public void reset() {
        this.maxTranslateOffsetX = 0;
        this.viewWidth = 0;
        this.paddingRatio = 0;
    }
}
