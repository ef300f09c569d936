/*
 * Shared base for screens. onCreate records the screen size, registers the activity in a static
 * list, sets the layout, locks portrait and then calls the subclass hooks in a fixed order. Clicks
 * from any view that uses the activity as its listener are routed to onEventClick. The class also
 * owns a lazily created loading dialog, shortcuts for starting activities by class, and finishAll,
 * which closes every screen still in the list.
 */
package com.jalvavel.llniu.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.view.DialogLoadingManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    //屏幕宽高
    public static int mWidth, mHeight;
    //语音条的最小、最大宽度
    public static int mMinItemWidth, mMaxItemWidth;

    /**
     * Holds every activity from its onCreate until its onDestroy; because it is static, it spans
     * all screens of the process.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    protected ImageView title_left;
    protected TextView title_name;
    protected TextView title_right;
    /**
     * A subclass can set this to false before super.onCreate reaches the check, for example in a
     * field initializer, to leave rotation free.
     */
    protected boolean isPortrait = true;

    private DialogLoadingManager mLoadingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Rewritten by each new activity; on a screen 1080 pixels wide the limits are 162 and 756
        // pixels.
        mMinItemWidth = (int) (mWidth * 0.15f);
        mMaxItemWidth = (int) (mWidth * 0.7f);
        activities.add(this);
        // The layout is set before the hooks run, so initTitles and findViewById calls inside the
        // hooks can find their views.
        setContentLayout();
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        doLogicBeforeInitView();
        initView();
        doLogicAfterInitView();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the window it belongs
        // to.
        dismissProgressDialog();
        activities.remove(this);
        super.onDestroy();
    }

    protected abstract void setContentLayout();

    protected abstract void doLogicBeforeInitView();

    protected abstract void initView();

    protected abstract void doLogicAfterInitView();

    protected abstract void onEventClick(View v);

    @Override
    public void onClick(View v) {
        onEventClick(v);
    }

    /**
     * 标题栏：左侧返回图标，中间标题，右侧文字按钮（默认隐藏），资源为0时使用布局中的默认值
     */
    protected void initTitles(String title, int leftRes, int rightRes) {
        // The layout must contain title_left, title_name and title_right, or the lookups return
        // null and setText throws.
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right = (TextView) findViewById(R.id.title_right);
        title_name.setText(title);
        if (leftRes != 0) {
            title_left.setImageResource(leftRes);
        }
        if (rightRes != 0) {
            // The right resource is applied as a background, not as text or an image.
            title_right.setBackgroundResource(rightRes);
        }
    }

    protected void showProgressDialog(String msg) {
        // The dialog manager is built on first use and then reused, so repeated calls share one
        // dialog.
        if (mLoadingManager == null) {
            mLoadingManager = new DialogLoadingManager(this);
        }
        mLoadingManager.showLoadingDialog(msg, true);
    }

    protected void dismissProgressDialog() {
        if (mLoadingManager != null) {
            mLoadingManager.dismissDialog();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        // putExtras copies the bundle's entries into the intent's extras.
        startActivity(new Intent(this, cls).putExtras(bundle));
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtras(bundle), requestCode);
    }

    /**
     * 关闭所有界面
     */
    public static void finishAll() {
        // Looping over a copy keeps the loop from being disturbed when activities remove
        // themselves from the list in onDestroy.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
