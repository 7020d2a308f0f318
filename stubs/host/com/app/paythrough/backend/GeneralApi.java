// Stand-in for the app's backend server: sign-in, wallet, notification, dashboard and report tiles, password change.
package com.app.paythrough.backend;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class GeneralApi {

    private final Backend b;
    /** Access tokens from getAccessToken not yet used by a sign-in. */
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private GeneralApi(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        GeneralApi api = new GeneralApi(b);
        b.registerOpen("getAccessToken", api::getAccessToken);
        b.registerOpen("getUserLogin", api::getUserLogin);
        b.register("notification", api::notification);
        b.register("userWallet", api::userWallet);
        b.register("serviceListDashboard", api::serviceListDashboard);
        b.register("changePassword", api::changePassword);
        b.register("reportDashboard", api::reportDashboard);
    }

    /** A fresh token for the sign-in call that follows. */
    private JSONObject getAccessToken(Call c) throws Exception {
        String token = b.newToken();
        accessTokens.add(token);
        return Backend.reply("200", "Token generated").put("JWTTOKEN", token);
    }

    /** username/password against agents.json; the access token of getAccessToken in header JWTTOKEN. */
    private JSONObject getUserLogin(Call c) throws Exception {
        String access = c.headers.getOrDefault("jwttoken", "");
        if (!accessTokens.remove(access)) {
            return Backend.reply("401", "Access token expired, please try again");
        }
        Agent a = b.agent(c.param("username"));
        if (a == null || !a.data.optString("password").equals(c.param("password"))) {
            return Backend.reply("202", "Invalid user id or password");
        }
        return Backend.reply("200", "Login successful")
                .put("csrId", a.csrId())
                .put("name", a.data.optString("name"))
                .put("supportNumber", a.data.optString("supportNumber"))
                .put("supportEmail", a.data.optString("supportEmail"))
                .put("companyName", a.data.optString("companyName"))
                .put("companyLogo", a.data.optString("companyLogo"))
                .put("JWTTOKEN", b.newSession(a));
    }

    private JSONObject notification(Call c) throws Exception {
        JSONObject n = b.data("notification");
        return Backend.reply("200", "Success").put("notification", new JSONObject().put("message", n.optString("message")));
    }

    private JSONObject userWallet(Call c) throws Exception {
        return Backend.reply("200", "Success").put("walletBalance", Backend.money(c.agent.wallet()));
    }

    /** The dashboard tiles of services.json; isServiceBlock "1" for the agent's blocked services. */
    private JSONObject serviceListDashboard(Call c) throws Exception {
        return Backend.reply("200", "Success").put("serviceList", tiles(c.agent, "serviceList"));
    }

    /** The report tiles of services.json (ids as ReportDashboardAdapter routes them). */
    private JSONObject reportDashboard(Call c) throws Exception {
        return Backend.reply("200", "Success").put("serviceList", tiles(c.agent, "reportList"));
    }

    private JSONArray tiles(Agent a, String list) throws Exception {
        JSONArray blocked = a.data.optJSONArray("blockedServices");
        JSONArray all = b.data("services").getJSONArray(list);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = new JSONObject(all.getJSONObject(i).toString());
            boolean block = false;
            for (int j = 0; blocked != null && j < blocked.length(); j++) {
                block |= blocked.optString(j).equals(s.optString("urlIdentifier"));
            }
            out.put(s.put("isServiceBlock", block ? "1" : "0"));
        }
        return out;
    }

    private JSONObject changePassword(Call c) throws Exception {
        String oldPassword = c.param("oldPassword"), newPassword = c.param("newPassword");
        synchronized (c.agent) {
            if (!c.agent.data.optString("password").equals(oldPassword)) {
                return Backend.reply("202", "Current password is wrong");
            }
            if (newPassword.isEmpty()) {
                return Backend.reply("202", "Enter a new password");
            }
            c.agent.data.put("password", newPassword);
        }
        return Backend.reply("200", "Password changed successfully");
    }
}
