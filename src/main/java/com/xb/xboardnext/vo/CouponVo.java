/*
 * Holds one coupon in two shapes side by side: snake_case fields with times in seconds, and
 * camelCase ones with times in milliseconds.
 */
package com.xb.xboardnext.vo;

/** A coupon as the panel checks it (times in s), saved with ms times and limits. */
public class CouponVo {
    private String name;
    private String code;
    private String email;
    private long started_at;
    private long ended_at;
    /**
     * stime and etime are separate fields from started_at and ended_at, and nothing here converts
     * between them. A start of 90 s corresponds to 90000 here.
     */
    private long stime;
    private long etime;
    private int limit_use;
    private int limit_use_with_user;
    /**
     * limitUse and limitUser likewise stand apart from limit_use and limit_use_with_user. Any int
     * left unset reads as 0.
     */
    private int limitUse;
    private int limitUser;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public long getStarted_at() { return started_at; }
    public void setStarted_at(long started_at) { this.started_at = started_at; }
    public long getEnded_at() { return ended_at; }
    public void setEnded_at(long ended_at) { this.ended_at = ended_at; }
    public long getStime() { return stime; }
    public void setStime(long stime) { this.stime = stime; }
    public long getEtime() { return etime; }
    public void setEtime(long etime) { this.etime = etime; }
    public int getLimit_use() { return limit_use; }
    public void setLimit_use(int limit_use) { this.limit_use = limit_use; }
    public int getLimit_use_with_user() { return limit_use_with_user; }
    public void setLimit_use_with_user(int limit_use_with_user) { this.limit_use_with_user = limit_use_with_user; }
    public int getLimitUse() { return limitUse; }
    public void setLimitUse(int limitUse) { this.limitUse = limitUse; }
    public int getLimitUser() { return limitUser; }
    public void setLimitUser(int limitUser) { this.limitUser = limitUser; }
}
