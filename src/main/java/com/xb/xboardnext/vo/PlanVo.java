package com.xb.xboardnext.vo;

/** A plan of the plans tab. */
public class PlanVo {
    private int id;
    private int group_id;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getGroup_id() { return group_id; }
    public void setGroup_id(int group_id) { this.group_id = group_id; }
}
