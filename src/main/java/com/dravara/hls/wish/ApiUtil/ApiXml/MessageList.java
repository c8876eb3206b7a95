/*
 * Maps a message-list XML response: the total and unread counts as strings, plus the message items
 * nested under a messageList child of the root. hadUnread turns the unread count into a boolean;
 * the other accessors return values as parsed, or null when absent.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="messageList",strict = false)
public class MessageList {

    @Element(required = false)
    private String msgTotalNo;

    @Element(required = false)
    private String unreadMsgNo;

    /**
     * Items are read as item elements directly inside a messageList child of the root. The list
     * stays null when no item is present.
     */
    @Path("messageList")
    @ElementList(inline = true, required = false)
    private List<Messages> messageList;

    public String getMsgTotalNo() {
        return msgTotalNo;
    }

    public String getUnreadMsgNo() {
        return unreadMsgNo;
    }

    /**
     * Parses unreadMsgNo as an int, so "2" gives true and "0" gives false. The element must exist
     * and be numeric, otherwise parseInt throws.
     */
    public boolean hadUnread() {
        Boolean ret = false;
        if(Integer.parseInt(unreadMsgNo)>0){
            ret = true;
        }
        return ret;
    }

    public List<Messages> getMessageList() {
        return messageList;
    }

    /**
     * One message, read from an item element. Every field is optional.
     */
    @Root(name="item", strict = false)
    public static class Messages {

        @Element(required = false)
        private String imageURL;

        @Element(required = false)
        private String title;

        @Element(required = false)
        private Boolean read;

        @Element(required = false)
        private String messageID;

        @Element(required = false)
        private String dateTime;

        @Element(required = false)
        private String description;

        @Element(required = false)
        private String detailURL;

        /**
         * Returns the read flag as a Boolean, which is null when the element was absent.
         */
        public Boolean isReaded() {
            return read;
        }

        public String getDateTime() {
            return dateTime;
        }
        public String getDescription() {
            return description;
        }
        public String getDetailURL() {
            return detailURL;
        }
        public String getImageURL() {
            return imageURL;
        }

        public String getMessageID() {
            return messageID;
        }

        public String getTitle() {
            return title;
        }
    }
}
