/*
 * A payment method's id and name, with a fee in two parts.
 */
package com.xb.xboardnext.vo;

/** A payment method with its handling fee. */
public class PaymentVo {
    private int id;
    private String name;
    /**
     * The percent is a String and needs parsing before any sum; the fixed part is an int.
     */
    private String handling_fee_percent;
    private int handling_fee_fixed;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getHandling_fee_percent() { return handling_fee_percent; }
    public void setHandling_fee_percent(String handling_fee_percent) { this.handling_fee_percent = handling_fee_percent; }
    public int getHandling_fee_fixed() { return handling_fee_fixed; }
    public void setHandling_fee_fixed(int handling_fee_fixed) { this.handling_fee_fixed = handling_fee_fixed; }
}
