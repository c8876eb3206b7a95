package com.dravara.hls.wish.ApiUtil.ApiXml;

/**
 * EventBus message: msg names the event, data carries its argument (e.g. a programId).
 */
public class MsgEvent {

    private String msg;
    private Object data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
