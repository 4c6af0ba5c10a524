// Stand-in for the WeChat sign-in service (an outside sign-in service; the first commit names no
// SDK for it, only the seven profile values LoginActivity keeps): signIn() answers with the
// profile in the system property wx.profile, "name=..;screen_name=..;iconurl=..;
// profile_image_url=..;gender=..;unionid=..;openid=..". Unset, the sign-in is cancelled: no answer.
package wxsignin;

import java.util.HashMap;
import java.util.Map;

public final class WeChatSignIn {

    public interface Listener {
        /** The profile: the seven keys above, "" for a key not given. */
        void onComplete(Map<String, String> profile);
    }

    private WeChatSignIn() {
    }

    public static void signIn(Listener listener) {
        String setting = System.getProperty("wx.profile");
        if (setting == null || setting.isEmpty()) {
            return;
        }
        Map<String, String> profile = new HashMap<>();
        for (String key : new String[]{"name", "screen_name", "iconurl", "profile_image_url", "gender", "unionid", "openid"}) {
            profile.put(key, "");
        }
        for (String part : setting.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                profile.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        listener.onComplete(profile);
    }
}
