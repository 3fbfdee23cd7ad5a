/*
 * One invite code and its creation time, as listed in MyInviteVo's codes.
 */
package com.xb.xboardnext.vo;

/** An invite code; created_at in seconds. */
public class InviteVo {
    private String code;
    /**
     * Seconds, so 1000 times smaller than a Java millisecond time.
     */
    private long created_at;
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public long getCreated_at() { return created_at; }
    public void setCreated_at(long created_at) { this.created_at = created_at; }
}
