/*
 * The saved form of a coupon, holding the camelCase fields that CouponVo also has.
 */
package com.xb.xboardnext.vo;

/** A saved coupon; etime in ms, a limit of -1 is unlimited. */
public class MyCouponVo {
    private String name;
    private String code;
    /**
     * Milliseconds, like CouponVo's etime.
     */
    private long etime;
    /**
     * 0 is not the unlimited marker: an unset limit reads as 0, while unlimited is -1.
     */
    private int limitUse;
    private int limitUser;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public long getEtime() { return etime; }
    public void setEtime(long etime) { this.etime = etime; }
    public int getLimitUse() { return limitUse; }
    public void setLimitUse(int limitUse) { this.limitUse = limitUse; }
    public int getLimitUser() { return limitUser; }
    public void setLimitUser(int limitUser) { this.limitUser = limitUser; }
}
