/*
 * Bean with a setter for every field; ordering uses only loginTime, and equality is the default
 * identity, so two beans with the same account are still different list entries.
 */
package com.lanvadex.msdk.api;

/**
 * One saved account or phone of the login history; sorts newest login first.
 */
public class UserInfoBean implements Comparable<UserInfoBean> {
    private String account;
    private String upwd;
    private String phone;
    private String token;
    private String loginTime = "0";
    private boolean istemp;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getUpwd() { return upwd; }
    public void setUpwd(String upwd) { this.upwd = upwd; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getLoginTime() { return loginTime; }
    public void setLoginTime(String loginTime) { this.loginTime = loginTime; }
    public boolean getIstemp() { return istemp; }
    public void setIstemp(boolean istemp) { this.istemp = istemp; }

    @Override
    public int compareTo(UserInfoBean other) {
        // The arguments are swapped so larger times come first: "200" sorts before "100", and
        // equal times compare as 0.
        return Long.compare(time(other.loginTime), time(loginTime));
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so such a
     * loginTime counts as 0 and sorts last.
     */
    private static long time(String loginTime) {
        try {
            return Long.parseLong(loginTime);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
