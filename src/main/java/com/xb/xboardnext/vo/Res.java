/*
 * Pairs a success flag with an untyped payload. Gson fills data with plain maps, lists and
 * Doubles, not typed objects.
 */
package com.xb.xboardnext.vo;

/** A reply of the app's own endpoints: a success flag and data. */
public class Res {
    private boolean success;
    private Object data;
    public boolean getSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
