/*
 * Holds a version string, its release notes and a link, read through getters; version and remark
 * also have setters.
 */
package com.xb.xboardnext.vo;

/** The newest app version and its release notes. */
public class VersionVo {
    private String version;
    private String remark;
    private String url;
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getUrl() { return url; }
}
