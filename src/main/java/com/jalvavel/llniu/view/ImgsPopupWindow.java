/*
 * Shows a full-screen black popup that pages through images by URL with a ViewPager. Each page is
 * an ImageView made only when the pager asks for it, filled by xUtils image loading with a
 * placeholder while loading and on failure. Tapping any page dismisses the whole popup, and the
 * pager opens at index.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalvavel.llniu.teacher.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * 全屏查看图片：左右滑动切换，点击关闭
 */
public class ImgsPopupWindow extends PopupWindow {

    public ImgsPopupWindow(Context context, final List<String> urls, int index) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FIT_CENTER shows the whole image scaled to fit the screen, keeping its aspect ratio.
        final ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.drawable.default_1)
                .setFailureDrawableId(R.drawable.default_1)
                .build();
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so the key and the
                // view are compared by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // urls is read each time a page is created, so the list must keep at least
                // getCount entries while the popup is open.
                x.image().bind(image, urls.get(position), options);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with addView above; the pager keeps only nearby pages alive and removes
                // the rest through here.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager knows the page count; ViewPager clamps index into 0
        // to size-1.
        pager.setCurrentItem(index);
        setContentView(pager);
        // Being focusable lets the popup receive key events such as Back.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }
}
