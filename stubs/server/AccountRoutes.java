// Stand-in for the app's HTTP API server, which can't be had (see ApiServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import static server.ApiServer.fail;
import static server.ApiServer.obj;
import static server.ApiServer.str;

/** Part of the server stand-in (see {@link ApiServer}): accounts, codes, login and notary offices. */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(ApiServer s) {
        s.route("/api/getImgCodeUrl", r -> {
            String key = UUID.randomUUID().toString();
            s.imageCodes.put(key, String.format("%04d", s.random.nextInt(10000)));
            return obj("key", key, "imgUrl", "/imgcode?key=" + key);
        });
        s.route("/api/checkmobile.action", r -> obj("isReg", s.findByAccount(r.get("phone")) != null ? "0" : "1"));
        s.route("/api/sendMobileCodeNotImgNew.action", r -> {
            if (r.params.containsKey("imgKey")) s.useImageCode(r);   // RegisterOrgInfo's screen has no image code
            s.newCode(r.get("phone"));
            return null;
        });
        s.route("/api/sendregistercodeNew.action", r -> {
            s.useImageCode(r);
            s.newCode(r.get("phone"));
            return null;
        });
        s.route("/api/login.action", r -> {
            JsonObject u = s.findByAccount(r.get("account"));
            if (u == null || !r.get("password").equals(s.passwords.get(str(u, "userId")))) {
                throw fail("账号或密码错误");
            }
            if (u.get("userType").getAsInt() != r.getInt("userType")) {
                throw fail(r.getInt("userType") == 4 ? "该账号不是机构账号" : "该账号不是个人账号");
            }
            return login(s, u);
        });
        s.route("/api/loginByMobileCode.action", r -> {
            JsonObject u = s.findByAccount(r.get("phone"));
            if (u == null) throw fail("该手机尚未注册!");
            s.useCode(r.get("phone"), r.get("code"));
            return login(s, u);
        });
        s.route("/api/loginByUserId.action", r -> login(s, s.requireUser(r)));

        // person registration: step 1 sends the SMS code, step 2 creates the account
        s.route("/api/registerFirstStepNew.action", r -> {
            if (s.findByAccount(r.get("phone")) != null) throw fail("该手机号已注册");
            s.useImageCode(r);
            s.newCode(r.get("phone"));
            return obj("mobile", r.get("phone"));
        });
        s.route("/api/registerSecondStep.action", r -> {
            s.useCode(r.get("phone"), r.get("code"));
            JsonObject u = s.newUser(r.get("phone"), r.get("phone"), 2);
            s.passwords.put(str(u, "userId"), r.get("password"));
            return null;
        });
        // org registration
        s.route("/api/businessRegisterEmailCode.action", r -> {
            s.newCode(r.get("email"));
            return null;
        });
        s.route("/api/businessRegister1.action", r -> {
            if (s.findByAccount(r.get("accountName")) != null) throw fail("该账号已存在");
            s.useCode(r.get("email"), r.get("emailCode"));
            JsonObject u = s.newUser(r.get("accountName"), "", 4);
            u.addProperty("email", r.get("email"));
            s.passwords.put(str(u, "userId"), r.get("password"));
            return null;
        });
        s.route("/api/businessRegister.action", r -> {
            if (s.findByAccount(r.get("accountName")) != null) throw fail("该账号已存在");
            s.useCode(r.get("contactPhone"), r.get("mobileCode"));
            JsonObject u = s.newUser(r.get("accountName"), r.get("contactPhone"), 4);
            u.addProperty("email", r.get("email"));
            u.addProperty("unitName", r.get("unitName"));
            u.addProperty("contact", r.get("contactName"));
            s.passwords.put(str(u, "userId"), r.get("password"));
            return null;
        });
        s.route("/api/perfectInformation.action", r -> {
            JsonObject u = s.findByAccount(r.get("accountName"));
            if (u == null) throw fail("账号不存在");
            s.useCode(r.get("contactPhone"), r.get("mobileCode"));
            u.addProperty("unitName", r.get("unitName"));
            u.addProperty("contact", r.get("contactName"));
            u.addProperty("mobile", r.get("contactPhone"));
            return null;
        });
        s.route("/api/checkRecommendCode.action", r -> {
            for (JsonObject u : s.users.values()) {
                if (r.get("code").equalsIgnoreCase(str(u, "recommendCode"))) return null;
            }
            for (JsonObject o : s.orgs.values()) if (r.get("code").equalsIgnoreCase(str(o, "recommendCode"))) return null;
            throw fail("邀请码不存在");
        });

        // forgotten password: a person's is reset to a new one sent by SMS; an org sets its own
        s.route("/api/resetpwd.action", r -> {
            JsonObject u = s.findByAccount(r.get("phone"));
            if (u == null) throw fail("该手机尚未注册!");
            s.useCode(r.get("phone"), r.get("code"));
            String pwd = String.format("%06d", s.random.nextInt(1000000));
            s.codes.put(r.get("phone"), pwd);
            s.passwords.put(str(u, "userId"), app.util.CryptoUtil.encrypt(pwd));
            return obj("message", "新密码已通过短信发送，请查收");
        });
        s.route("/api/businessForgetPwdNew/sendCodeNew.action", r -> {
            JsonObject u = s.findByAccount(r.get("account"));
            String contact = r.get("phone");
            if (u == null || !(contact.equals(str(u, "mobile")) || contact.equals(str(u, "email")))) {
                throw fail("账号与联系方式不匹配");
            }
            s.useImageCode(r);
            s.newCode(contact);
            return null;
        });
        s.route("/api/businessForgetPwd/modifierPwd.action", r -> {
            JsonObject u = s.findByAccount(r.get("account"));
            if (u == null) throw fail("账号不存在");
            s.useCode(r.get("phone"), r.get("code"));
            s.passwords.put(str(u, "userId"), r.get("newPassword"));
            return obj("message", "密码修改成功");
        });
        s.route("/api/changePwd.action", r -> {
            JsonObject u = s.requireUser(r);
            if (!r.get("oldPassword").equals(s.passwords.get(str(u, "userId")))) throw fail("原密码错误");
            s.passwords.put(str(u, "userId"), r.get("newPassword"));
            return null;
        });

        // sub-accounts are activated with an SMS code and a new password
        s.route("/api/activateSonAccount.action", r -> {
            JsonObject u = s.users.get(r.get("userId"));
            if (u == null) throw fail("账号不存在");
            s.useCode(r.get("mobile"), r.get("code"));
            s.passwords.put(str(u, "userId"), r.get("password"));
            u.addProperty("isDisable", 0);
            return null;
        });

        // notary offices
        s.route("/api/listOrg.action", r -> {
            JsonArray all = new JsonArray();
            JsonArray city = new JsonArray();
            for (JsonObject o : s.orgs.values()) {
                all.add(o);
                // the app sends the located city (LocationHelper.getCityCode: the locality name)
                String at = r.get("adCode");
                if (!at.isEmpty() && (str(o, "citycode").equals(at) || str(o, "orgName").contains(at))) city.add(o);
            }
            return obj("allOrgList", all, "currCityOrg", city);
        });
        s.route("/api/selectOrg.action", r -> {
            JsonObject org = s.orgs.get(r.get("orgId"));
            JsonObject u = s.users.get(r.get("userId"));
            if (org == null || u == null) throw fail("公证处不存在");
            u.addProperty("orgId", str(org, "orgId"));
            guide(s, u, org);
            return obj("orgInfo", org, "appCallPhone", str(org, "orgPhone"),
                    "authority", str(u, "authority"), "tbBanner", banners(s, org));
        });
        // an office's page and banner picture
        s.route("/org.html", r -> {
            JsonObject org = s.orgs.get(r.get("orgId"));
            if (org == null) throw fail("公证处不存在");
            return ("<html><body><h1>" + str(org, "orgName") + "</h1><p>" + str(org, "orgAddress") + "</p><p>"
                    + str(org, "orgPhone") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
        s.route("/org.png", r -> s.letterPng(r.get("orgNum")));
        s.route("/stm/queryBalance.action", r -> {
            JsonObject u = s.requireUser(r);
            int token = s.payer(u).get("balance").getAsInt();
            return obj("token", token, "present", 0, "total", token, "points", u.get("points"), "payType", 0,
                    "lowBalance", 10, "notBalance", token <= 0 ? 1 : 0, "chargeServerList", EvidRoutes.priceItems());
        });
    }

    /** Logs the account in: a new token, and the user with its office. */
    private static JsonObject login(ApiServer s, JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        guide(s, u, s.orgs.get(str(u, "orgId")));
        return withOrg(s, u.deepCopy());
    }

    /** The first login to an office, or choice of it, brings the office's guide (an article message). */
    private static void guide(ApiServer s, JsonObject u, JsonObject org) {
        JsonObject joined = obj("userId", str(u, "userId"), "orgId", str(org, "orgId"));
        if (s.table("joined").contains(joined)) return;
        s.table("joined").add(joined);
        s.message(u, "ARTICLE", str(org, "orgName") + "办事指南", "办公地址、电话与办理须知")
                .addProperty("detailUrl", s.url() + "/org.html?orgId=" + str(org, "orgId"));
    }

    /** An office's home banners: its picture, opening its page. */
    private static JsonArray banners(ApiServer s, JsonObject org) {
        JsonArray a = new JsonArray();
        a.add(obj("bannerImg", s.url() + "/org.png?orgNum=" + str(org, "orgNum"),
                "bannerUrl", s.url() + "/org.html?orgId=" + str(org, "orgId")));
        return a;
    }

    private static JsonObject withOrg(ApiServer s, JsonObject u) {
        JsonObject org = s.orgs.get(str(u, "orgId"));
        u.add("orgInfo", org);
        u.addProperty("appCallPhone", str(org, "orgPhone"));
        u.add("tbBanner", banners(s, org));
        u.remove("balance");
        return u;
    }
}
