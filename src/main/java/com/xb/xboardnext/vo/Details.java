/*
 * A commission row: the amount earned, the trade it came from, and when it was created.
 */
package com.xb.xboardnext.vo;

/** A commission record; amount in cents, created_at in seconds. */
public class Details {
    /**
     * In cents, so 1250 means 12.50.
     */
    private int get_amount;
    private String trade_no;
    /**
     * Seconds, not the milliseconds Java's Date expects.
     */
    private long created_at;
    public int getGet_amount() { return get_amount; }
    public void setGet_amount(int get_amount) { this.get_amount = get_amount; }
    public String getTrade_no() { return trade_no; }
    public void setTrade_no(String trade_no) { this.trade_no = trade_no; }
    public long getCreated_at() { return created_at; }
    public void setCreated_at(long created_at) { this.created_at = created_at; }
}
