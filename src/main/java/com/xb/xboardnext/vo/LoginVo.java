/*
 * Carries the account after sign-in, with the panel's auth fields next to the email and password
 * that were used.
 */
package com.xb.xboardnext.vo;

/** The signed-in account: the panel's auth_data and token plus the credentials entered. */
public class LoginVo {
    private String auth_data;
    /**
     * A primitive, so it is false when not set.
     */
    private boolean is_admin;
    private String token;
    private String email;
    private String password;
    public String getAuth_data() { return auth_data; }
    public void setAuth_data(String auth_data) { this.auth_data = auth_data; }
    public boolean getIs_admin() { return is_admin; }
    public void setIs_admin(boolean is_admin) { this.is_admin = is_admin; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public LoginVo() {}
    /**
     * Four of the five parameters are Strings, so passing them out of order still compiles. The
     * order is auth_data, is_admin, token, email, password.
     */
    public LoginVo(String auth_data, boolean is_admin, String token, String email, String password) {
        this.auth_data = auth_data;
        this.is_admin = is_admin;
        this.token = token;
        this.email = email;
        this.password = password;
    }
}
