/*
 * Shows an image in an AlertDialog that closes when the image is tapped, loading it either from a
 * path through xUtils or from a given bitmap. The context must be an Activity, since the
 * constructor casts it to set the owner.
 */
package com.jalvavel.llniu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImgDialog extends AlertDialog {


    private Context context;
    private ImageView img;

    public ImgDialog(Context context) {
        super(context);
        this.context = context;
        setOwnerActivity((Activity) context);
    }

    public void showImg(String imgPath) {
        // One ImageView for the dialog's life: AlertDialog installs its view only when first shown.
        if (img == null) {
            img = new ImageView(context);
        }


        // Decoded at most to the screen size stored in BaseActivity, fitted without cropping and
        // kept in the memory cache.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(BaseActivity.mWidth, BaseActivity.mHeight)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setUseMemCache(true).build();
        x.image().bind(img, imgPath, imageOptions);
        setView(img);
        show();
        // The click listener is set anew on each call, replacing the one before.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImgDialog.this.isShowing())
                    dismiss();
            }
        });
    }

    public void showImg(Bitmap bitmap) {
        // The same ImageView each call, as above. The bitmap is set after show.
        if (img == null) {
            img = new ImageView(context);
        }
        setView(img);
        show();
        img.setImageBitmap(bitmap);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImgDialog.this.isShowing())
                    dismiss();
            }
        });
    }

}
