/*
 * Holds two lists, ilist of image entries and vlist of video entries, each entry a nested bean of
 * String fields. The setters store the given List object itself and the getters hand back that
 * same object, so changes a caller makes to a list show up here and no copy is kept.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, but serializing an instance also writes the lists, so it only succeeds if the List
 * implementations stored are serializable too; both element types are.
 */
public class PhotoInfo implements Serializable {

    private List<IlistBean> ilist;
    private List<VlistBean> vlist;

    /**
     * Returns null until setIlist runs, so iterating without a check throws NullPointerException.
     */
    public List<IlistBean> getIlist() {
        return ilist;
    }

    public void setIlist(List<IlistBean> ilist) {
        this.ilist = ilist;
    }

    public List<VlistBean> getVlist() {
        return vlist;
    }

    public void setVlist(List<VlistBean> vlist) {
        this.vlist = vlist;
    }

    public static class IlistBean implements Serializable {

        private String pic_id;
        private String t_id;
        private String pic_url;
        /**
         * pic_index and video_index are Strings, so sorting by them compares text, where "10"
         * sorts before "9"; parse them first for numeric order.
         */
        private String pic_index;
        private String mini_pic_url;

        public String getPic_id() {
            return pic_id;
        }

        public void setPic_id(String pic_id) {
            this.pic_id = pic_id;
        }

        public String getMini_pic_url() {
            return mini_pic_url;
        }

        public void setMini_pic_url(String mini_pic_url) {
            this.mini_pic_url = mini_pic_url;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getPic_index() {
            return pic_index;
        }

        public void setPic_index(String pic_index) {
            this.pic_index = pic_index;
        }
    }

    public static class VlistBean implements Serializable {

        private String video_id;
        private String t_id;
        private String video_url;
        private String video_index;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_index() {
            return video_index;
        }

        public void setVideo_index(String video_index) {
            this.video_index = video_index;
        }
    }
}
