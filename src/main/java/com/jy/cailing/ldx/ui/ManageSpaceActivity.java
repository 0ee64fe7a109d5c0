/*
 * Shows the manage-space layout and nothing more: view setup and data loading are empty, so the
 * screen is whatever the layout defines. It keeps the same id-to-view cache as the main tab
 * screen.
 */
package com.jy.cailing.ldx.ui;

import android.os.Bundle;
import android.view.View;

import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.ui.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ManageSpaceActivity extends BaseActivity {

    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view or finds and caches it; an id with no view gives null and is not
     * cached.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById != null) {
            map.put(Integer.valueOf(i), findViewById);
        } else {
            findViewById = null;
        }
        return findViewById;
    }

    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_manage_space;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }
}
