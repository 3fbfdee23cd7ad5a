/*
 * Names a plan group and lists its plans by id.
 */
package com.xb.xboardnext.vo;

/** A plan group: its id, its name and the ids of the plans it lists. */
public class PlanGroup {
    private String sid;
    private String name;
    /**
     * These ids are Strings while PlanVo.id is an int, so plan 7 matches the entry "7".
     */
    private java.util.List<String> ids;
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getName() { return name; }
    public java.util.List<String> getIds() { return ids; }
    public void setIds(java.util.List<String> ids) { this.ids = ids; }
}
