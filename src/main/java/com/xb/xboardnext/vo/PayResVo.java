/*
 * Two untyped fields, so readers check each value's runtime type before use.
 */
package com.xb.xboardnext.vo;

/** A checkout reply: payment type and its link or code. */
public class PayResVo {
    private Object type;
    private Object data;
    public Object getType() { return type; }
    public void setType(Object type) { this.type = type; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
