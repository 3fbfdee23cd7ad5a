/*
 * One object serves all three forms, so any field a form doesn't set stays null.
 */
package com.xb.xboardnext.vo;

/** Fields of a send-code, register or reset request. */
public class SendVo {
    private String email;
    private String password;
    /**
     * Only holds the repeated password; nothing here compares it with password.
     */
    private String confrimPwd;
    private String email_code;
    private String invite_code;
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getConfrimPwd() { return confrimPwd; }
    public void setConfrimPwd(String confrimPwd) { this.confrimPwd = confrimPwd; }
    public String getEmail_code() { return email_code; }
    public void setEmail_code(String email_code) { this.email_code = email_code; }
    public String getInvite_code() { return invite_code; }
    public void setInvite_code(String invite_code) { this.invite_code = invite_code; }

    public SendVo() {}
    /**
     * All five parameters are Strings, so a swapped pair compiles. The order is email, password,
     * confrimPwd, email_code, invite_code.
     */
    public SendVo(String email, String password, String confrimPwd, String email_code, String invite_code) {
        this.email = email;
        this.password = password;
        this.confrimPwd = confrimPwd;
        this.email_code = email_code;
        this.invite_code = invite_code;
    }
}
