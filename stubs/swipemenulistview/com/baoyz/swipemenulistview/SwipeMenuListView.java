/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * here serves: a small working version written from the app's own calls, with only the members
 * the app uses. Not the library's code.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows, swiped to the left, show the menu that the SwipeMenuCreator made; a tap
 * on a menu item goes to the OnMenuItemClickListener, a plain tap on a row to the item click
 * listener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private float mDownX;
    private boolean mSwiping;
    private RowLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mSwiping = false;
                closeMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                int row = pointToPosition((int) ev.getX(), (int) ev.getY());
                // The menu appears at once when the finger has moved left more than twice the
                // touch slop over a row, unlike the library, whose row slides along with the
                // finger.
                if (!mSwiping && mDownX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2
                        && row != INVALID_POSITION) {
                    mSwiping = true;
                    mOpenRow = (RowLayout) getChildAt(row - getFirstVisiblePosition());
                    mOpenRow.open(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.open(false);
            mOpenRow = null;
        }
    }

    /** A row: the adapter's own view, with its menu over its right end while open. */
    private class RowLayout extends FrameLayout {
        private final LinearLayout menuView;
        private final SwipeMenu menu = new SwipeMenu();
        private int position;

        RowLayout(Context context, View content) {
            super(context);
            addView(content);
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the listener runs, and the listener's return
                        // value is ignored; in the library, returning true from onMenuItemClick
                        // keeps the menu open.
                        closeMenu();
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        View content() {
            return getChildAt(0);
        }

        void open(boolean open) {
            menuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /** Wraps the app's adapter so that each row carries its menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = (RowLayout) convertView;
            View content = inner.getView(position, row == null ? null : row.content(), parent);
            if (row == null || row.content() != content) {
                row = new RowLayout(parent.getContext(), content);
            }
            row.position = position;
            row.open(false);
            return row;
        }
    }
}
