/*
 * Describes one row of the account menu, pairing a label with the fragment to show.
 */
package com.xb.xboardnext.vo;

/** An item of the account menu: the fragment it opens and whether it needs an account. */
public class MyListVo {
    private String name;
    /**
     * Holds a fragment object, not a class, so the instance is made when the item is built.
     */
    private androidx.fragment.app.Fragment frame;
    private boolean auth;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public androidx.fragment.app.Fragment getFrame() { return frame; }
    public void setFrame(androidx.fragment.app.Fragment frame) { this.frame = frame; }
    public boolean getAuth() { return auth; }
    public void setAuth(boolean auth) { this.auth = auth; }

    public MyListVo() {}
    public MyListVo(String name, androidx.fragment.app.Fragment frame, boolean auth) {
        this.name = name;
        this.frame = frame;
        this.auth = auth;
    }
}
