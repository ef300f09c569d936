/*
 * Lists the device's video files, lets the user pick one and hands the chosen path back to the
 * caller. initView creates the adapter and starts a background thread that reads every video path
 * from the media store, sorted by title. The thread then messages handler, which fills the adapter
 * on the UI thread and preselects the first item. Row taps update the shared selected index and
 * videoPath. The title's right button checks the pick and returns it as the "video" extra with
 * RESULT_OK.
 */
package com.jalvavel.llniu.teacher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetVideoActivity extends BaseActivity {

    private ListView mVideoList;
    private VideoAdapter adapter;
    private List<String> mVideos;
    /**
     * Index of the ticked row; it starts at 0 so the first row's tick matches the path the handler
     * preselects.
     */
    private int selected = 0;
    /**
     * Path to return; null until the list loads with at least one entry or a row is tapped.
     */
    private String videoPath;

    /**
     * Built on the thread that creates the activity, so handleMessage runs there and may touch the
     * adapter. With an empty or null list the adapter is left alone and videoPath stays null, but
     * the progress dialog is still dismissed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideos != null && mVideos.size() > 0) {
                adapter.setDatas(mVideos);
                videoPath = (String) adapter.getItem(0);
            }
            dismissProgressDialog();
        }
    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_videolist);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("选择视频", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("确定");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);
    }

    private void initDatas() {
        showProgressDialog("正在加载数据...");
        new Thread() {
            @Override
            public void run() {
                // The list is replaced on this worker thread and read by handler only after the
                // message below is sent.
                mVideos = new ArrayList<>();
                ContentResolver mResolver = getContentResolver();
                String[] projection = {MediaStore.Video.Media.DATA};
                Cursor cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.TITLE);
                // No media store to read (no permission or provider): an empty list.
                if (cursor == null) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                // getCount rows are read by stepping forward from the first one; with zero rows
                // the loop body never runs.
                cursor.moveToFirst();

                int fileNum = cursor.getCount();

                for (int counter = 0; counter < fileNum; counter++) {
                    mVideos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    cursor.moveToNext();
                }
                cursor.close();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void initView() {
        mVideoList = (ListView) findViewById(R.id.video_list);
        adapter = new VideoAdapter(this);
        mVideoList.setAdapter(adapter);

        initDatas();
    }

    @Override
    protected void doLogicAfterInitView() {
        mVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row as the ticked one and as the path to return, and asks the
                // list to redraw its ticks.
                adapter.notifyDataSetChanged();
                selected = position;
                videoPath = (String) adapter.getItem(position);
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                returnVideoPath();
                break;
        }
    }

    private void returnVideoPath() {
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, "请选择一个视频文件后上传", Toast.LENGTH_SHORT).show();
        } else {
            File f = new File(videoPath);
            if (f.exists()) {
                // Size is truncated to whole MB. 150,000,000 bytes is about 146,484 KB and 143.05
                // MB, so 143 is rejected, while 104,000,000 bytes gives 99 and passes.
                float fileSizeMB = (float) f.length() / 1024;// KB
                fileSizeMB = fileSizeMB / 1024;// MB
                int videoSize = (int) (fileSizeMB);
                if (videoSize >= 100) {
                    Toast.makeText(this, "视频大小不能超过100MB", Toast.LENGTH_SHORT).show();
                    return;
                }

                String videoName = f.getName();
                // The extension check is case-sensitive, so a name ending in ".MP4" is refused.
                if (!videoName.endsWith(".mp4")) {
                    Toast.makeText(this, "请选择上传MP4格式的视频文件", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent data = new Intent();
            data.putExtra("video", videoPath);
            setResult(RESULT_OK, data);

            finish();
        }
    }

    /**
     * Keeps its own list of paths; setDatas replaces its contents rather than the list object,
     * then redraws.
     */
    private class VideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> mDatas;

        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mDatas = new ArrayList<String>();
        }

        public void setDatas(List<String> mData) {
            mDatas.clear();
            mDatas.addAll(mData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its child views are cached in a ViewHolder tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_get_video, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_get_video);
                holder.select = (ImageView) convertView.findViewById(R.id.item_get_video_select);
                holder.name = (TextView) convertView.findViewById(R.id.item_get_video_name);
                holder.size = (TextView) convertView.findViewById(R.id.item_get_video_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // A recycled row may still show the tick from another position, so it is hidden
                // first and shown again only for the selected index.
                if (holder.select.getVisibility() == View.VISIBLE) {
                    holder.select.setVisibility(View.GONE);
                }
                if (selected == position) {
                    holder.select.setVisibility(View.VISIBLE);
                }

                // Name and size come from the file on disk, with the size truncated to whole MB as
                // in returnVideoPath.
                File f = new File(mDatas.get(position));
                if (f.exists()) {
                    String videoName = f.getName();
                    float fileSizeMB = (float) f.length() / 1024;// KB
                    fileSizeMB = fileSizeMB / 1024;// MB
                    int videoSize = (int) (fileSizeMB);

                    holder.name.setText(videoName);
                    holder.size.setText(videoSize + "MB");
                }

                // The placeholder is set first, so a reused row drops the previous row's image
                // before Utils.showVideoBitmap is called for this path.
                holder.photo.setImageResource(R.drawable.default_1);
                Utils.showVideoBitmap(holder.photo, mDatas.get(position), 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView photo;
            ImageView play;
            ImageView select;
            TextView name;
            TextView size;
        }
    }

}
