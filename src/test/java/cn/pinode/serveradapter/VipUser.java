package cn.pinode.serveradapter;

import cn.pinode.serveradapter.model.LoginData;

/** Tests only: makes the stand-in's user a VIP. */
public class VipUser {
    public static void make() {
        UserCenter.getInstance(null).data = new LoginData() {
            @Override
            public boolean isVip() {
                return true;
            }
        };
    }
}
