// Stand-in for the sign-in/VIP service (no sign-in service here): the user is a guest who is not VIP;
// updateUserInfo tells the watchers.
package cn.pinode.serveradapter;

import android.content.Context;

import cn.pinode.serveradapter.model.LoginData;

import java.util.ArrayList;
import java.util.List;

public class UserCenter {
    private static UserCenter instance;
    LoginData data = new LoginData();
    private final List<Watcher> watchers = new ArrayList<>();

    public interface Watcher {
        void onChanged(LoginData data);
    }

    public static synchronized UserCenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenter();
        }
        return instance;
    }

    public LoginData getData() {
        return data;
    }

    public void setWatchers(Watcher watcher) {
        watchers.add(watcher);
    }

    public void updateUserInfo() {
        for (Watcher watcher : watchers) {
            watcher.onChanged(data);
        }
    }
}
