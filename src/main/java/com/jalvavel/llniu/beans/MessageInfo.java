/*
 * Maps one push message to a row of the message table through xUtils annotations. Each field has
 * its own column name, and queries must use those names, for example msgIsRead and teacherId when
 * MainActivity counts unread messages.
 */
package com.jalvavel.llniu.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送消息，保存在本地数据库
 */
@Table(name = "message")
public class MessageInfo {

    /**
     * A new object holds 0 here; the database generates the key on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * Read state stored as a string; MainActivity counts a message as unread when this column
     * equals "n".
     */
    @Column(name = "msgIsRead")
    private String isRead;
    @Column(name = "msgTime")
    private String msgTime;
    @Column(name = "msgTitle")
    private String msgTitle;
    @Column(name = "msgContent")
    private String msgContent;
    @Column(name = "msgType")
    private String msgType;
    @Column(name = "msgOpt")
    private String msgOpt;
    @Column(name = "askId")
    private String askId;
    @Column(name = "courseName")
    private String courseName;
    @Column(name = "recordId")
    private String recordId;
    @Column(name = "userId")
    private String userId;
    /**
     * Compared with the stored t_id when counting unread messages; rows whose teacherId is empty
     * are counted for every teacher.
     */
    @Column(name = "teacherId")
    private String teacherId;

    public int getId() {
        return id;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgOpt(String msgOpt) {
        this.msgOpt = msgOpt;
    }

    public String getAskId() {
        return askId;
    }

    public void setAskId(String askId) {
        this.askId = askId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
