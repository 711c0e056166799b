// Stand-in for the sign-in service's user data (no sign-in service here): a guest, who is not VIP.
package cn.pinode.serveradapter.model;

public class LoginData {
    public boolean isVip() {
        return false;
    }
}
