/*
 * Subclasses fill in three hooks instead of overriding onCreate. Because setContentView runs
 * first, initView and initData may both look up views. The cache pair offers findViewById under an
 * overridable name, and clearing does nothing here.
 */
package com.jy.cailing.ldx.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Sets the layout from setLayoutId, then calls initView and initData, in that order, from onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract int setLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        initView(savedInstanceState);
        initData();
    }

    /**
     * A plain lookup; subclasses that keep a view cache override it.
     */
    public View _$_findCachedViewById(int id) {
        return findViewById(id);
    }

    public void _$_clearFindViewByIdCache() {
    }
}
