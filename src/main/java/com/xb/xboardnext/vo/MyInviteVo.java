/*
 * Groups a user's invite codes with a list of commission figures.
 */
package com.xb.xboardnext.vo;

/** The invite reply: codes and the commission figures. */
public class MyInviteVo {
    private java.util.List<InviteVo> codes;
    /**
     * Boxed Integers, so an element can be null.
     */
    private java.util.List<Integer> stat;
    public java.util.List<InviteVo> getCodes() { return codes; }
    public void setCodes(java.util.List<InviteVo> codes) { this.codes = codes; }
    public java.util.List<Integer> getStat() { return stat; }
    public void setStat(java.util.List<Integer> stat) { this.stat = stat; }
}
