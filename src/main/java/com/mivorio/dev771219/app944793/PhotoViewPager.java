/*
 * A ViewPager with one extra public field that holds a page-change listener; its two constructors,
 * one for code and one for inflated layouts, pass straight to ViewPager.
 */
package com.mivorio.dev771219.app944793;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo viewers.
 */
public class PhotoViewPager extends ViewPager {
    public ViewPager.OnPageChangeListener onPageChangeListener;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
