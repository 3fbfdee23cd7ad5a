/*
 * Ties one of the user's notices and its read flag to the notice's own name, content and end time.
 */
package com.xb.xboardnext.vo;

/** A notice of the user with its read mark (N unread). */
public class NoticeUserVo {
    private String id;
    /**
     * A string flag: compare it with "N" to find unread notices.
     */
    private String read;
    /**
     * Reads null when unset.
     */
    private Notice notice;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRead() { return read; }
    public void setRead(String read) { this.read = read; }
    public Notice getNotice() { return notice; }
    public void setNotice(Notice notice) { this.notice = notice; }

    /**
     * A static nested type, so it can be built without an outer NoticeUserVo.
     */
    public static class Notice {
        private String name;
        private String content;
        private long etime;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public long getEtime() { return etime; }
        public void setEtime(long etime) { this.etime = etime; }
    }
}
