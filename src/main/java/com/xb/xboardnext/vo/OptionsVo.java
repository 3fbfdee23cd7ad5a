/*
 * Describes a proxy node for the picker: display label and name, its address and port, an icon, a
 * latency figure, and whether it is chosen.
 */
package com.xb.xboardnext.vo;

/** One proxy node of the list; num is its latency in ms (999 not measured yet). */
public class OptionsVo {
    private String label;
    private String name;
    private String value;
    private String server;
    private String host;
    private int port;
    private String imgSrc;
    /**
     * 999 is a marker, not a measurement. A node reading 999 has not been tested yet, while 120
     * means a 120 ms reply.
     */
    private int num;
    /**
     * Only a flag on this object; nothing here clears it on the other nodes.
     */
    private boolean selected;
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getImgSrc() { return imgSrc; }
    public void setImgSrc(String imgSrc) { this.imgSrc = imgSrc; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public OptionsVo() {}
    /**
     * Five Strings come before port, so swapping two of them compiles without warning.
     */
    public OptionsVo(String label, String name, String value, String server, String host, int port, String imgSrc, int num, boolean selected) {
        this.label = label;
        this.name = name;
        this.value = value;
        this.server = server;
        this.host = host;
        this.port = port;
        this.imgSrc = imgSrc;
        this.num = num;
        this.selected = selected;
    }
}
