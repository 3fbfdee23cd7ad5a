/*
 * Carries what a new-notice notification shows (icon, title, text, count) together with where
 * tapping it leads.
 */
package com.xb.xboardnext.vo;

/** A notification of a new notice and the tab and menu item it opens. */
public class NoticVo {
    private String group;
    private int icon;
    private String title;
    private String text;
    private int count;
    /**
     * fragmentIdx picks the tab and openIdx the menu item. Both are ints that read 0 when unset.
     */
    private int fragmentIdx;
    private int openIdx;
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getFragmentIdx() { return fragmentIdx; }
    public void setFragmentIdx(int fragmentIdx) { this.fragmentIdx = fragmentIdx; }
    public int getOpenIdx() { return openIdx; }
    public void setOpenIdx(int openIdx) { this.openIdx = openIdx; }
}
