package com.dravara.hls.wish.ItemAdapter.MsgItem;

/**
 * One mailbox row: title, HTML text and date of a message.
 */
public class MsgItem {
    private String msgTitle;
    private String msgText;
    private String dateTime;
    private boolean selected;

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDatetime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isSelected() {
        return selected;
    }
}
