/*
 * Holds a plan as the panel sends it, plus the figures the order screen works out for it.
 */
package com.xb.xboardnext.vo;

/**
 * A plan of the plans tab: the panel's fields (prices in cents, null where a period isn't sold) and the order
 * screen's figures: price_num the chosen period's price, value_num the discount, surplus_amount what an old plan
 * still covers, method_value the payment method's handling fee.
 */
public class PlanVo {
    private int id;
    private int group_id;
    private String name;
    private String content;
    /**
     * Boxed Longs, so an unsold period stays null, and unboxing one throws NullPointerException. A
     * month_price of 1500 is 15.00.
     */
    private Long month_price, quarter_price, half_year_price, year_price, onetime_price;
    /**
     * These doubles default to 0.0. Only price_num and method_value have setters here.
     */
    private double price_num, value_num, surplus_amount, method_value;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getGroup_id() { return group_id; }
    public void setGroup_id(int group_id) { this.group_id = group_id; }
    public String getName() { return name; }
    public String getContent() { return content; }
    public Long getMonth_price() { return month_price; }
    public Long getQuarter_price() { return quarter_price; }
    public Long getHalf_year_price() { return half_year_price; }
    public Long getYear_price() { return year_price; }
    public Long getOnetime_price() { return onetime_price; }
    public double getPrice_num() { return price_num; }
    public void setPrice_num(double price_num) { this.price_num = price_num; }
    public double getValue_num() { return value_num; }
    public double getSurplus_amount() { return surplus_amount; }
    public double getMethod_value() { return method_value; }
    public void setMethod_value(double method_value) { this.method_value = method_value; }
}
