/*
 * Base for fragments. It keeps the attached context, runs the subclass hooks once the host
 * activity is created, routes clicks to onEventClick, and offers the same loading dialog and
 * start-by-class helpers as the activity base.
 */
package com.jalvavel.llniu.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvavel.llniu.view.DialogLoadingManager;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    private DialogLoadingManager mLoadingManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for the dialog and for intents; because it is set in onAttach, those helpers need
        // the fragment to be attached.
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the hooks can use the fragment's view.
        doLogicBeforeInitView();
        initView();
        doLogicAfterInitView();
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading dialog before the fragment is destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    protected abstract void doLogicBeforeInitView();

    protected abstract void initView();

    protected abstract void doLogicAfterInitView();

    protected abstract void onEventClick(View v);

    @Override
    public void onClick(View v) {
        onEventClick(v);
    }

    protected void showProgressDialog(String msg) {
        if (mLoadingManager == null) {
            // Built lazily with the attached context and then reused.
            mLoadingManager = new DialogLoadingManager(mContext);
        }
        mLoadingManager.showLoadingDialog(msg, true);
    }

    protected void dismissProgressDialog() {
        if (mLoadingManager != null) {
            mLoadingManager.dismissDialog();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(mContext, cls).putExtras(bundle));
    }

    //结果返回到本Fragment的onActivityResult
    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(mContext, cls), requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(mContext, cls).putExtras(bundle), requestCode);
    }
}
