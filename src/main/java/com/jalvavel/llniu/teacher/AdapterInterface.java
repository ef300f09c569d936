package com.jalvavel.llniu.teacher;

import android.widget.ImageView;

import java.util.List;

/**
 * An implementer supplies display of head and list images, voice playback, and handling of script
 * strings by type.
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
     * @param recordPath 录音文件地址
     * @param voiceTimeLong 录音时间长度
     * @param voice_sort 录音位置
     */
    void showVoice(ImageView btn_voice, String recordPath, String voiceTimeLong, int voice_sort);
    
    /**
     * @param js_str js语句
     * @param js_type 语句类型
     */
    void jump(String[] js_str, int js_type);
}
