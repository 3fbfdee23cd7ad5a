package com.xb.xboardnext.vo;

/** An order of the order list. */
public class MyOrderVo {
    private String trade_no;
    public String getTrade_no() { return trade_no; }
    public void setTrade_no(String trade_no) { this.trade_no = trade_no; }
}
