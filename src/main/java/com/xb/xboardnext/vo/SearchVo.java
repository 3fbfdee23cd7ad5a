/*
 * Describes one site tile that is saved to the panel and cached by site root in FavoriteCache.
 */
package com.xb.xboardnext.vo;

/** A site tile of the search tab: type his/fav/def, code its address, value its icon data. */
public class SearchVo {
    /**
     * Every field starts as "", so a freshly built record never reads null until a setter puts one
     * in.
     */
    private String id = "";
    private String type = "";
    /**
     * The site root from WebActivity.siteRoot, which is also the key FavoriteCache keeps the
     * record under.
     */
    private String host = "";
    private String name = "";
    private String code = "";
    private String value = "";
    private String ico = "";
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getIco() { return ico; }
    public void setIco(String ico) { this.ico = ico; }
}
