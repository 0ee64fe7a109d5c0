/*
 * Hosts the app's bottom-tab screen, where the tab fragments share one container. Each tab tap
 * hides every existing fragment, resets all tab visuals, then shows its own fragment or adds it
 * the first time, in one transaction. initView takes back any fragments the fragment manager
 * restored after a recreation before choosing the first-tab fragment, so no duplicates are added.
 * On creation and on each new intent it parses a JPush notification payload into intent extras,
 * then reads those extras back to decide what to do. Two back presses within two seconds close the
 * screen.
 */
package com.jy.cailing.ldx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.jljz.ok.utils.ObjectUtils;
import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.ui.base.BaseActivity;
import com.jy.cailing.ldx.ui.base.BaseFragment;
import com.jy.cailing.ldx.ui.home.HomeFragment;
import com.jy.cailing.ldx.ui.mine.MineFragment;
import com.jy.cailing.ldx.ui.ring.RingFragment;
import com.jy.cailing.ldx.ui.web.WebFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.gyf.immersionbar.ImmersionBar;

public final class MainActivity extends BaseActivity {

    /**
     * Caches views by id so repeated tab lookups skip findViewById; entries stay until
     * _$_clearFindViewByIdCache is called.
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view for the id, or looks it up and caches it; a missing view yields null
     * and is not cached, so the next call searches again.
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

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long firstTime;
    /**
     * Set in initView to the time the tab screen was built, and read or replaced through
     * getLoadTime and setLoadTime.
     */
    private long loadTime;

    /**
     * The tab fragments stay null until they are created or restored, so every method that touches
     * them checks for null first.
     */
    private HomeFragment homeFragment;

    private WebFragment webFragment;

    private RingFragment ringFragment;
    private MineFragment mineFragment;

    /**
     * Chooses the home fragment over the web fragment for the first tab; this class leaves it at
     * false, so the first tab shows the web fragment.
     */
    private boolean DEFAULT_IS_HOME;
    private int lastPosition;
    /**
     * Intent that dealPushResponse starts again when a push action arrives; a "home" action clears
     * it so nothing is started.
     */
    private Intent lastIntent;
    private boolean isHaveXfc;
    private boolean isbz;

    /**
     * Action and haotudata taken from the latest push payload or intent extras.
     */
    private String action;
    private String haotudata;

    private NotificationCompat.Builder builder;

    private boolean isNotSplash;

    private String manufacturer;


    @Override
    public int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
    }


    /**
     * Shows the chosen first-tab fragment and marks tab one selected, which makes a later tap on
     * tab one return early. initView must have created or restored that fragment first, otherwise
     * requireNonNull throws.
     */
    private void setDefaultFragment() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(true);
        bar.init();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (DEFAULT_IS_HOME) {
            BaseFragment defaultFragment = homeFragment;
            Objects.requireNonNull(defaultFragment);
            addOrShow(transaction, defaultFragment).commit();
        } else {
            BaseFragment defaultFragment = webFragment;
            Objects.requireNonNull(defaultFragment);
            addOrShow(transaction, defaultFragment).commit();
        }

        ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(R.color.tab_text_on));
        ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(R.mipmap.tab_one_on);

        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(true);
    }

    /**
     * A fragment that the fragment manager brought back after a recreation is already added, so
     * the others are hidden and it is shown; a new one is added.
     */
    private FragmentTransaction addOrShow(FragmentTransaction transaction, BaseFragment fragment) {
        if (!fragment.isAdded()) {
            return transaction.add(R.id.fl_container, fragment);
        }
        hideFragment(transaction);
        return transaction.show(fragment);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Records when the screen was built; getLoadTime exposes it.
        loadTime = System.currentTimeMillis();
        // After a recreation the fragment manager has restored the tab fragments, so they are
        // taken back instead of being created again.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof WebFragment) {
                webFragment = (WebFragment) fragment;
            } else if (fragment instanceof RingFragment) {
                ringFragment = (RingFragment) fragment;
            } else if (fragment instanceof MineFragment) {
                mineFragment = (MineFragment) fragment;
            }
        }
        // Only the first tab's fragment is created up front; ring and mine wait for the first tap
        // on their tab.
        if (DEFAULT_IS_HOME) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
        } else {
            if (webFragment == null) {
                webFragment = new WebFragment();
            }
        }
        setDefaultFragment();

        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setOnClickListener(v -> {
            // Tapping the tab that is already shown does nothing, so no transaction is built.
            if (((LinearLayout) _$_findCachedViewById(R.id.ll_one)).isSelected()) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // Every existing fragment is hidden before one is shown, so the tapped tab's fragment
            // is the only visible one after the commit.
            hideFragment(transaction);

            // Turns all four tabs off; the lines below then turn this tab back on.
            updateDefault();

            MobclickAgent.onEvent(MainActivity.this, "home");

            ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();

            // A fragment that is still null is created and added; one that exists, including one
            // restored in initView, is only shown.
            if (DEFAULT_IS_HOME) {
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fl_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
            } else {
                if (webFragment == null) {
                    webFragment = new WebFragment();
                    transaction.add(R.id.fl_container, webFragment);
                } else {
                    transaction.show(webFragment);
                }
            }


            ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(R.color.tab_text_on));
            ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(R.mipmap.tab_one_on);

            ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(true);

            // The hide steps and the show or add step take effect together when this commit runs.
            transaction.commit();
        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setOnClickListener(v -> {

        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setOnClickListener(v -> {

            if (((LinearLayout) _$_findCachedViewById(R.id.ll_three)).isSelected()) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            hideFragment(transaction);

            updateDefault();

            MobclickAgent.onEvent(MainActivity.this, "ring");

            ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();

            // The ring fragment is created on the first tap of tab three and reused on later taps.
            if (ringFragment == null) {
                ringFragment = new RingFragment();
                transaction.add(R.id.fl_container, ringFragment);
            } else {
                transaction.show(ringFragment);
            }

            ((TextView) _$_findCachedViewById(R.id.tv_three)).setTextColor(getResources().getColor(R.color.tab_text_on));
            ((ImageView) _$_findCachedViewById(R.id.iv_three)).setImageResource(R.mipmap.tab_three_on);

            ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setSelected(true);

            transaction.commit();

        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setOnClickListener(v -> {

            if (((LinearLayout) _$_findCachedViewById(R.id.ll_four)).isSelected()) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            hideFragment(transaction);

            updateDefault();

            MobclickAgent.onEvent(MainActivity.this, "mine");

            ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();

            // The mine fragment follows the same rule: created on the first tap of tab four, shown
            // afterwards.
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                transaction.add(R.id.fl_container, mineFragment);
            } else {
                transaction.show(mineFragment);
            }

            ((TextView) _$_findCachedViewById(R.id.tv_four)).setTextColor(getResources().getColor(R.color.tab_text_on));
            ((ImageView) _$_findCachedViewById(R.id.iv_four)).setImageResource(R.mipmap.tab_four_on);

            ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setSelected(true);

            transaction.commit();

        });

    }

    /**
     * Resets every tab, including the hidden second one, to its off colour and icon; the tapped
     * tab then turns itself on.
     */
    private void updateDefault() {
        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setSelected(false);

        ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(R.color.tab_text_off));
        ((TextView) _$_findCachedViewById(R.id.tv_two)).setTextColor(getResources().getColor(R.color.tab_text_off));
        ((TextView) _$_findCachedViewById(R.id.tv_three)).setTextColor(getResources().getColor(R.color.tab_text_off));
        ((TextView) _$_findCachedViewById(R.id.tv_four)).setTextColor(getResources().getColor(R.color.tab_text_off));

        ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(R.mipmap.tab_one_off);
        ((ImageView) _$_findCachedViewById(R.id.iv_two)).setImageResource(R.mipmap.tab_two_off);
        ((ImageView) _$_findCachedViewById(R.id.iv_three)).setImageResource(R.mipmap.tab_three_off);
        ((ImageView) _$_findCachedViewById(R.id.iv_four)).setImageResource(R.mipmap.tab_four_off);
    }

    /**
     * Queues a hide for each fragment that exists; fragments not yet created are skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (webFragment != null) {
            transaction.hide(webFragment);
        }
        if (ringFragment != null) {
            transaction.hide(ringFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onBackPressed() {

        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 gives
        // 1500, which is within 2000, so the screen finishes; a press at 12500 instead gives 2500,
        // which shows the toast again and resets the time.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            Toast.makeText(MainActivity.this, "请再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setVisibility(View.GONE);

        // handleOpenClick must run first: it copies the notification's url into the "intent" extra
        // and its haotudata into the "haotudata" extra, and dealPushResponse then reads both.
        handleOpenClick(getIntent());


        dealPushResponse(getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps lastPosition across a recreation under "last_position"; onRestoreInstanceState
        // reads it back.
        outState.putInt("last_position", lastPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastPosition = savedInstanceState.getInt("last_position");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setVisibility(View.GONE);

        // An intent that arrives while the screen is open goes through the same parse-then-handle
        // order as in onCreate.
        handleOpenClick(intent);

        dealPushResponse(intent);


    }


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; getHandler shares it.
     */
    private final Handler handler = new Handler();


    /**
     * Reads the action and haotudata extras and resets isNotSplash on every call. It acts only
     * when the action is non-empty, and a null intent is skipped.
     */
    private void dealPushResponse(Intent intent) {
        isNotSplash = false;
        if (intent != null) {
            action = intent.getStringExtra("intent");
            haotudata = intent.getStringExtra("haotudata");
            if (ObjectUtils.isNotEmpty(action)) {

                // A "home" action makes this screen the target: isNotSplash is set and lastIntent
                // is cleared so no other screen is started.
                if ("home".equals(action)) {
                    isNotSplash = true;
                    lastIntent = null;
                }

                if (lastIntent != null) {
                    startActivity(lastIntent);
                }
                // The extra is removed from getIntent(), the activity's own intent, so a later
                // read of that intent does not repeat the same action.
                getIntent().removeExtra("intent");
            }
        }
    }

    /**
     * Field names read from the JPush notification payload; n_extras holds a nested JSON string
     * with the app's own keys.
     */
    private final String KEY_MSGID = "msg_id";
    private final String KEY_WHICH_PUSH_SDK = "rom_type";
    private final String KEY_TITLE = "n_title";
    private final String KEY_CONTENT = "n_content";
    private final String KEY_EXTRAS = "n_extras";

    // Parses the push payload of an opened notification and reports the open to JPush
    private void handleOpenClick(Intent intent) {
        // A null intent stops here with a NullPointerException.
        Objects.requireNonNull(intent);
        // The payload is the intent's data URI string when there is one, otherwise the
        // JMessageExtra string extra, or null when there are no extras.
        String data =
                intent.getData() != null ? intent.getDataString()
                        : intent.getExtras() == null ? null : intent.getExtras().getString("JMessageExtra");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String msgId = jsonObject.optString(KEY_MSGID);
                byte whichPushSDK = (byte) jsonObject.optInt(KEY_WHICH_PUSH_SDK);
                jsonObject.optString(KEY_TITLE);
                jsonObject.optString(KEY_CONTENT);
                String extras = jsonObject.optString(KEY_EXTRAS);

                // Example: n_extras of {"url":"home"} has no haotudata, so action becomes "home"
                // and is stored as the "intent" extra, which dealPushResponse then handles as the
                // home case.
                JSONObject myjson = TextUtils.isEmpty(extras) ? null : new JSONObject(extras);
                // haotudata wins over url: when the extras carry both, only haotudata is copied
                // into the intent.
                if (myjson != null && myjson.has("haotudata")) {
                    haotudata = myjson.getString("haotudata");
                    intent.putExtra("haotudata", haotudata);
                } else {
                    if (myjson != null && myjson.has("url")) {
                        action = myjson.getString("url");
                        // An empty url becomes null, and that null is what gets stored in the
                        // "intent" extra.
                        action = TextUtils.isEmpty(action) ? null : action;
                        intent.putExtra("intent", action);
                    }
                }

                // The open is reported only when parsing succeeds; a JSONException skips the
                // report.
                JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK);
            } catch (JSONException e) {
                // A malformed payload clears action, so no action from the bad payload is kept.
                action = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * These accessors expose the handler, the notification builder, the load time and the isbz
     * flag held by this activity.
     */
    public final Handler getHandler() {
        return handler;
    }

    public final boolean getIsbz() {
        return isbz;
    }


    public final void setIsbz(boolean isbz) {
        this.isbz = isbz;
    }

    public final NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public final long getLoadTime() {
        return loadTime;
    }

    public final void setBuilder(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

}
