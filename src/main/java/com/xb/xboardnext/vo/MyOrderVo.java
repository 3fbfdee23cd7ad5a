/*
 * Holds an order's trade number and an untyped payment payload.
 */
package com.xb.xboardnext.vo;

/** An order of the order list; payData is the checkout's payment link or code while the order waits. */
public class MyOrderVo {
    private String trade_no;
    /**
     * Typed as Object, so a reader checks its runtime type before casting it.
     */
    private Object payData;
    public String getTrade_no() { return trade_no; }
    public void setTrade_no(String trade_no) { this.trade_no = trade_no; }
    public Object getPayData() { return payData; }
    public void setPayData(Object payData) { this.payData = payData; }
}
