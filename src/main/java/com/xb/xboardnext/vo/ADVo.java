/*
 * A single-field holder for an ad's content string, read and written through its accessors.
 */
package com.xb.xboardnext.vo;

/** An ad: content holds an inline base64 image. */
public class ADVo {
    private String content;
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
