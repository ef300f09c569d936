package com.jalvavel.llniu.teacher;

import android.widget.ImageView;

import java.util.List;

/**
 * An implementer supplies display of head and list images, voice playback, and the jump to another
 * screen from a row.
 */
public interface AdapterInterface {
	/**
	 * @param img_url 用户头像地址
	 */
	void showImgHead(String img_url);
	
	/**
	 * @param img_url 图片地址
	 * @param sort 图片位置
	 */
    void showImgs(List<String> img_url, int sort);
    
    /**
     * @param btn_voice 播放按钮
     * @param voiceTimeLong 录音时间长度
     * @param recordPath 录音文件地址
     * @param voice_sort 录音位置
     */
    void showVoice(ImageView btn_voice, String voiceTimeLong, String recordPath, int voice_sort);
    
    /**
     * @param labels 跳转参数
     * @param position 条目位置
     */
    void jump(String[] labels, int position);
}
