/*
 * Holds a withdrawal: its number, its status, its amount figures as strings, the payout method and
 * account, and its times.
 */
package com.xb.xboardnext.vo;

/** A withdrawal order; ctime and etime in ms. */
public class OrderInfo {
    private String orderNo;
    private String status;
    /**
     * The amounts are kept as strings, so arithmetic needs parsing first.
     */
    private String payLimit;
    private String payNum;
    private String method;
    private String account;
    /**
     * A primitive, so it reads 0 when unset.
     */
    private long ctime;
    /**
     * Boxed, so it can be null, and unboxing a null etime into a long throws NullPointerException.
     */
    private Long etime;
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getPayLimit() { return payLimit; }
    public void setPayLimit(String payLimit) { this.payLimit = payLimit; }
    public String getPayNum() { return payNum; }
    public void setPayNum(String payNum) { this.payNum = payNum; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public long getCtime() { return ctime; }
    public void setCtime(long ctime) { this.ctime = ctime; }
    public Long getEtime() { return etime; }
    public void setEtime(Long etime) { this.etime = etime; }
}
