/*
 * Holds a panel reply. data and type are untyped Objects, so readers check their runtime type;
 * message is plain text.
 */
package com.xb.xboardnext.vo;

/** A panel reply: data, message, and the checkout's payment type when there is one. */
public class ResultVo {
    private Object data;
    private String message;
    private Object type;
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Object getType() { return type; }
    public void setType(Object type) { this.type = type; }
}
