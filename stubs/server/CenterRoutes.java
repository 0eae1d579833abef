// Stand-in for the app's HTTP API server, which can't be had (see ApiServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.ApiServer.Failure;
import static server.ApiServer.fail;
import static server.ApiServer.newId;
import static server.ApiServer.now;
import static server.ApiServer.obj;
import static server.ApiServer.str;

/**
 * Part of the server stand-in (see {@link ApiServer}): the user center (profile, real name, avatar,
 * invitations and points, sub-accounts, messages, addresses, relations, bills and recharge, calling
 * numbers, feedback, common problems). Recharge orders are made but never paid: the Alipay
 * stand-in answers unpaid, so only {@link ApiServer#credit} adds a balance.
 */
final class CenterRoutes {
    /** Recharge items (RechargeActivity): money in yuan, tokens, tokens given. */
    private static final String[][] MONEY = {{"01", "10", "10", "0"}, {"02", "50", "50", "5"}, {"03", "100", "100", "15"}};
    private static final String[][] PROBLEMS = {
            {"什么是电子存证？", "电子存证是将拍照、录音、录像、网页、通话录音等电子数据实时加密保存到公证处的服务。"},
            {"公证币如何获得？", "在“我的-充值”中选择金额，通过支付宝支付即可获得公证币。"},
            {"证据保存期限到期怎么办？", "在证据详情中点击“延长保存期限”，选择年限并支付公证币即可。"},
            {"如何申请出证？", "在已存证的证据上点击“申请公证”，按提示填写信息并提交即可。"}};

    private CenterRoutes() {
    }

    static void register(ApiServer s) {
        // ---------------------------------------------------------------- profile and real name
        s.route("/userCenter/getUserInfo.action", r -> {
            JsonObject u = s.requireUser(r);
            return obj("account", str(u, "userAccount"), "realName", str(u, "realName"), "IDcard", str(u, "IDcard"),
                    "realnameState", str(u, "realnameState"), "userIdType", u.has("userIdType") ? u.get("userIdType") : 111,
                    "address", str(u, "address"), "detailAddr", str(u, "detailAddr"), "email", str(u, "email"),
                    "unitName", str(u, "unitName"), "contact", str(u, "contact"), "contactPhone", str(u, "mobile"),
                    "businessType", str(u, "businessType"), "recommendCode", str(u, "recommendCode"),
                    "distributionPromotionUrl", str(u, "distributionPromotionUrl"),
                    "isDistributor", !str(u, "recommendCode").isEmpty());
        });
        s.route("/api/updateuser.action", r -> {
            JsonObject u = s.requireUser(r);
            if (r.params.containsKey("realName")) {
                if (r.get("realName").trim().isEmpty()) throw fail("请输入姓名");
                u.addProperty("realName", r.get("realName").trim());
                u.addProperty("userIdType", r.getInt("userIdType"));
                u.addProperty("IDcard", r.get("idNum"));
            }
            if (r.params.containsKey("address")) u.addProperty("address", r.get("address"));
            if (r.params.containsKey("detailAddr")) u.addProperty("detailAddr", r.get("detailAddr"));
            return null;
        });
        s.route("/realname/twoElementsIdentityAuth.action", r -> {
            JsonObject u = s.requireUser(r);
            if (!r.get("name").trim().matches("[\\u4e00-\\u9fa5·]{2,20}")) throw fail("姓名格式不正确");
            if (!idNumberValid(r.get("idNum"))) throw fail("身份证号码与姓名不匹配");
            u.addProperty("realName", r.get("name").trim());
            u.addProperty("IDcard", r.get("idNum").toUpperCase());
            u.addProperty("userIdType", 111);
            u.addProperty("realnameState", "9");
            return null;
        });
        s.route("/realName/getRealNameInfo.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject parent = s.users.get(str(u, "parentId"));
            boolean sons = false, sonsReal = false;
            for (JsonObject o : s.users.values()) {
                if (!str(o, "parentId").equals(str(u, "userId"))) continue;
                sons = true;
                sonsReal |= "9".equals(str(o, "realnameState"));
            }
            return obj("auditState", str(u, "realnameState"), "existSonUser", sons ? "3" : "0",
                    "photoFront", str(u, "photoFront"), "photoReverse", str(u, "photoReverse"),
                    "parentAuditState", parent == null ? "" : str(parent, "realnameState"), "sonSuccessRealName", sonsReal);
        });
        s.route("/realName/uploadImage.action", r -> {
            s.requireUser(r);
            byte[] b = r.files.get("file");
            if (b == null || b.length == 0) throw fail("图片上传失败");
            String key = "img-" + newId();
            s.files.put(key, b);
            return obj("fileUrl", s.url() + "/realName/image.action?key=" + key);
        });
        s.route("/realName/image.action", r -> file(s, r.get("key")));
        s.route("/userCenter/addUserPhoto.action", r -> {
            JsonObject u = s.requireUser(r);
            byte[] b = r.files.get("file");
            if (b == null || b.length == 0) throw fail("头像上传失败");
            s.files.put("photo-" + str(u, "userId"), b);
            u.addProperty("photoUploadTime", String.valueOf(System.currentTimeMillis()));
            return obj("uploadTime", str(u, "photoUploadTime"));
        });
        s.route("/userCenter/getphoto.action", r -> file(s, "photo-" + r.get("userId")));
        s.route("/api/changeContactPhone.action", r -> {
            JsonObject u = s.requireUser(r);
            if (!r.get("password").equals(s.passwords.get(str(u, "userId")))) throw fail("登录密码错误");
            if (!r.get("contactPhone").matches("1\\d{10}")) throw fail("手机号码格式不正确");
            s.useCode(r.get("contactPhone"), r.get("mobileCode"));
            u.addProperty("contact", r.get("contact"));
            u.addProperty("mobile", r.get("contactPhone"));
            return null;
        });

        // ---------------------------------------------------------------- invitations and points
        s.route("/api/submitRecommendCode.action", r -> {
            JsonObject u = s.requireUser(r);
            if (!str(u, "recommendCode").isEmpty()) throw fail("您已参加推荐活动");
            JsonObject inviter = null;
            for (JsonObject o : s.users.values()) if (r.get("code").equalsIgnoreCase(str(o, "recommendCode"))) inviter = o;
            boolean office = false;
            for (JsonObject o : s.orgs.values()) office |= r.get("code").equalsIgnoreCase(str(o, "recommendCode"));
            if (inviter == null && !office && !r.get("code").isEmpty()) throw fail("推荐码不存在");
            String code = "" + (char) ('A' + s.random.nextInt(26)) + (char) ('A' + s.random.nextInt(26))
                    + String.format("%04d", s.users.size() % 10000);
            u.addProperty("recommendCode", code);
            if (inviter != null) u.addProperty("inviterId", str(inviter, "userId"));
            u.addProperty("distributionPromotionUrl", s.url() + "/invite.html?code=" + code);
            if (inviter != null) inviter.addProperty("points", inviter.get("points").getAsInt() + 10);
            return obj("recommendCode", code, "distributionPromotionUrl", str(u, "distributionPromotionUrl"));
        });
        s.route("/api/getFriendsList.action", r -> {
            JsonObject u = pageOwner(s, r);
            List<JsonObject> friends = friends(s, str(u, "userId"));
            if (r.getInt("friendsType") == 2) {
                List<JsonObject> second = new ArrayList<>();
                for (JsonObject f : friends) second.addAll(friends(s, str(f, "userId")));
                friends = second;
            }
            JsonArray a = new JsonArray();
            for (JsonObject f : page(friends, Math.max(1, r.getInt("page")), 20)) {
                a.add(obj("userAccount", str(f, "userAccount"), "userPhoto", s.files.containsKey("photo-" + str(f, "userId"))
                        ? s.url() + "/userCenter/getphoto.action?userId=" + str(f, "userId") : ""));
            }
            return obj("friendList", a);
        });
        s.route("/api/getPointsAndFriendsAmount.action", r -> {
            JsonObject u = pageOwner(s, r);
            List<JsonObject> first = friends(s, str(u, "userId"));
            int second = 0;
            for (JsonObject f : first) second += friends(s, str(f, "userId")).size();
            List<JsonObject> sons = sons(s, u);
            return obj("points", u.get("points"), "firstFriendsAmount", first.size(), "secondFriendsAmount", second,
                    "totalStaffAmount", sons.size(), "totalPartnerAmount", first.size() + second,
                    "subAccountList", sonList(sons));
        });
        s.route("/userCenter/findSubAccountAndPoints.action", r ->
                obj("subAccountList", sonList(page(sons(s, s.requireUser(r)), Math.max(1, r.getInt("page")), 20))));

        // ---------------------------------------------------------------- sub-accounts
        s.route("/api/sonAccountList.action", r -> obj("SonAccountList",
                sonList(page(sons(s, s.requireUser(r)), Math.max(1, r.getInt("pageNo")), 50))));
        s.route("/api/addSonAccount.action", r -> {
            JsonObject u = s.requireUser(r);
            if (u.get("userType").getAsInt() != 4 || u.get("accountType").getAsInt() == 1) throw fail("只有机构主账号可以添加子账号");
            if (r.get("userAccount").trim().isEmpty()) throw fail("请输入子账号");
            if (s.findByAccount(r.get("userAccount")) != null) throw fail("该子账号已存在");
            if (!r.get("contactPhone").matches("1\\d{10}")) throw fail("手机号码格式不正确");
            JsonObject son = s.newUser(r.get("userAccount"), r.get("contactPhone"), 4);
            son.addProperty("accountType", 1);
            son.addProperty("isDisable", 2);
            son.addProperty("parentId", str(u, "userId"));
            son.addProperty("orgId", str(u, "orgId"));
            son.addProperty("contact", r.get("contact"));
            son.addProperty("delEvid", r.get("delEvid"));
            if ("1".equals(r.get("isRealName"))) {
                son.addProperty("realName", r.get("realName"));
                son.addProperty("IDcard", r.get("userIdCard"));
                son.addProperty("photoFront", r.get("frontCardFile"));
                son.addProperty("photoReverse", r.get("reverseCardFile"));
                son.addProperty("realnameState", idNumberValid(r.get("userIdCard")) ? "9" : "0");
            }
            // the first password is the one the app shows the user (SubAccountAddActivity.showAccountCreated)
            s.passwords.put(str(son, "userId"), app.util.CryptoUtil.encrypt("a123456"));
            return null;
        });
        s.route("/api/modifySonAccountInfo.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject son = s.users.get(r.get("sonUserId"));
            if (son == null || !str(son, "parentId").equals(str(u, "userId"))) throw fail("子账号不存在");
            if (r.params.containsKey("delEvid")) son.addProperty("delEvid", r.get("delEvid"));
            if (r.params.containsKey("contact")) son.addProperty("contact", r.get("contact"));
            if (r.params.containsKey("contactPhone")) son.addProperty("mobile", r.get("contactPhone"));
            if (r.getInt("isDisable") == 3) s.users.remove(str(son, "userId"));   // 删除子账号
            else if (son.get("isDisable").getAsInt() != 2 || r.getInt("isDisable") != 0) son.addProperty("isDisable", r.getInt("isDisable"));
            return null;
        });

        // ---------------------------------------------------------------- messages and business switches
        s.route("/api/checkBizOpen.action", r -> obj("testifyOpen", true, "custodyPaperOpen", true, "", true));
        s.route("/apppush/messageHint.action", r -> {
            JsonObject u = s.requireUser(r);
            boolean unread = false;
            JsonObject notice = null;
            for (JsonObject m : mine(s, "message", u)) {
                unread |= !m.get("read").getAsBoolean();
                if (notice == null && "NOTICE".equals(str(m, "msgType"))) notice = m;
            }
            JsonObject o = obj("msgHint", unread ? "YES" : "NO");
            if (notice != null) o.add("lastNotice", obj("msgId", str(notice, "msgId"), "msgTitle", str(notice, "msgTitle")));
            return o;
        });
        s.route("/apppush/messageList.action", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : mine(s, "message", s.requireUser(r))) {
                m.addProperty("read", true);
                a.add(m);
            }
            return obj("data", a);
        });
        s.route("/apppush/deleteSigleMsg.action", r -> {
            s.table("message").remove(mineRow(s, r, "message", "msgId", r.get("msgId")));
            return null;
        });
        s.route("/api/submitSuggest.action", r -> {
            JsonObject u = s.requireUser(r);
            if (r.get("content").trim().isEmpty()) throw fail("请输入反馈内容");
            s.table("suggest").add(obj("userId", str(u, "userId"), "content", r.get("content"), "time", now()));
            return null;
        });
        s.route("/api/getTextDescribe.action", r -> {
            JsonArray a = new JsonArray();
            for (String[] p : PROBLEMS) a.add(obj("title", p[0], "content", p[1]));
            return obj("text", a);
        });

        // ---------------------------------------------------------------- addresses
        s.route("/api/delivery/getPostAddressList.action", r -> obj("deliveryList", ApiServer.array(mine(s, "address", s.requireUser(r)))));
        s.route("/api/saveVoucherAddressNew.action", r -> {
            JsonObject u = s.requireUser(r);
            for (String k : new String[]{"addressee", "contact", "province", "detail"}) {
                if (r.get(k).trim().isEmpty()) throw fail("请填写完整的收件信息");
            }
            if (!r.get("contact").matches("1\\d{10}|\\d{3,4}-?\\d{7,8}")) throw fail("联系电话格式不正确");
            JsonObject a = r.get("id").isEmpty() ? null : mineRow(s, r, "address", "id", r.get("id"));
            if (a == null) {
                a = obj("id", newId(), "userId", str(u, "userId"), "isDefault", mine(s, "address", u).isEmpty() ? 1 : 0, "createTime", now());
                s.table("address").add(a);
            }
            for (String k : new String[]{"addressee", "contact", "province", "city", "area", "detail"}) a.addProperty(k, r.get(k));
            a.addProperty("postAddress", r.get("province") + r.get("city") + r.get("area") + r.get("detail"));
            a.addProperty("isSavedAddr", 1);
            return obj("postId", str(a, "id"));
        });
        s.route("/api/delivery/setDefaultAddress.action", r -> {
            JsonObject a = mineRow(s, r, "address", "id", r.get("addressId"));
            for (JsonObject o : mine(s, "address", r.user)) o.addProperty("isDefault", o == a ? 1 : 0);
            return null;
        });
        s.route("/api/delivery/delAddress.action", r -> {
            s.table("address").remove(mineRow(s, r, "address", "id", r.get("addressId")));
            return null;
        });

        // ---------------------------------------------------------------- relations
        s.route("/api/getRelationList.action", r -> obj("tbRelation", ApiServer.array(mine(s, "relation", s.requireUser(r)))));
        s.route("/userCenter/addRelation.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject o = obj("id", newId(), "userId", str(u, "userId"), "isDelete", 0);
            s.table("relation").add(relation(o, r));
            return null;
        });
        s.route("/userCenter/o_updateRelation.action", r -> {
            relation(mineRow(s, r, "relation", "id", r.get("relationId")), r);
            return null;
        });
        s.route("/userCenter/o_deleteRelation.action", r -> {
            s.table("relation").remove(mineRow(s, r, "relation", "id", r.get("relationId")));
            return null;
        });

        // ---------------------------------------------------------------- bills and recharge
        s.route("/stm/orderList.action", r -> {
            JsonObject p = s.payer(s.requireUser(r));
            int size = r.getInt("pageSize") > 0 ? r.getInt("pageSize") : 20;
            return obj("data", ApiServer.array(page(mine(s, "order", p), Math.max(1, r.getInt("pageNo")), size)));
        });
        s.route("/voice/getMoneyAndVmCurrency.action", r -> {
            JsonArray a = new JsonArray();
            for (String[] m : MONEY) {
                a.add(obj("itemCode", m[0], "everyMoney", m[1], "everyVmCurrency", m[2], "givenVm", m[3],
                        "hasFavorable", "0".equals(m[3]) ? 0 : 1));
            }
            return obj("moneyList", a);
        });
        s.route("/voice/recharge.action", r -> {
            JsonObject u = s.requireUser(r);
            for (String[] m : MONEY) {
                if (m[0].equals(r.get("itemCode")) && m[1].equals(r.get("money"))) {
                    String no = newId();
                    s.table("recharge").add(obj("outTradeNo", no, "userId", str(s.payer(u), "userId"), "money", m[1],
                            "tokens", m[2], "given", m[3], "paid", false, "time", now()));
                    return obj("orderString", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                            + "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + m[1] + "\",\"subject\":\"公证币充值"
                            + m[2] + "\"}&timestamp=" + now());
                }
            }
            throw fail("充值金额不正确");
        });

        // ---------------------------------------------------------------- calling numbers
        s.route("/voice/v_bindingphone.action", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : mine(s, "phone", s.requireUser(r))) a.add(obj("phone", str(p, "phone"), "isMain", p.get("isMain")));
            return obj("data", a);
        });
        s.route("/voice/v_isbinding.action", r -> {
            s.requireUser(r);
            if (!r.get("phone").matches("1\\d{10}")) throw fail("手机号码格式不正确");
            if (s.row("phone", "phone", r.get("phone")) != null) throw new Failure(5, "该号码已被绑定！", null);
            s.newCode(r.get("phone"));
            throw new Failure(6, "验证码发送成功", null);
        });
        s.route("/voice/o_binding.action", r -> {
            JsonObject u = s.requireUser(r);
            if (s.row("phone", "phone", r.get("phone")) != null) throw fail("该号码已被绑定！");
            if (r.get("code").isEmpty() || !r.get("code").equals(s.codes.get(r.get("phone")))) throw new Failure(3, "验证码错误", null);
            s.codes.remove(r.get("phone"));
            s.table("phone").add(obj("phone", r.get("phone"), "userId", str(u, "userId"), "isMain", mine(s, "phone", u).isEmpty()));
            throw new Failure(5, "绑定成功！", null);
        });
        s.route("/voice/markMainVoiceUser.action", r -> {
            JsonObject p = mineRow(s, r, "phone", "phone", r.get("phone"));
            for (JsonObject o : mine(s, "phone", r.user)) o.addProperty("isMain", o == p);
            return null;
        });
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] file(ApiServer s, String key) {
        byte[] b = s.files.get(key);
        if (b == null) throw fail("文件不存在");
        return b;
    }

    /** An 18-digit resident ID number with a valid check digit. */
    static boolean idNumberValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** A user's rows of a table, newest first. */
    private static List<JsonObject> mine(ApiServer s, String table, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.table(table)) if (str(o, "userId").equals(str(u, "userId"))) list.add(0, o);
        return list;
    }

    private static JsonObject mineRow(ApiServer s, ApiServer.Request r, String table, String key, String id) {
        JsonObject o = s.row(table, key, id);
        if (o == null || !str(o, "userId").equals(str(s.requireUser(r), "userId"))) throw fail("记录不存在");
        return o;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    /** The user whose invite page is asked for: the caller, or a staff member of the org's main account. */
    private static JsonObject pageOwner(ApiServer s, ApiServer.Request r) {
        JsonObject u = s.requireUser(r);
        JsonObject staff = s.users.get(r.get("userId"));
        return staff != null && str(staff, "parentId").equals(str(u, "userId")) ? staff : u;
    }

    private static List<JsonObject> friends(ApiServer s, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.users.values()) if (str(o, "inviterId").equals(userId)) list.add(o);
        return list;
    }

    private static List<JsonObject> sons(ApiServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.users.values()) if (str(o, "parentId").equals(str(u, "userId"))) list.add(o);
        return list;
    }

    private static JsonArray sonList(List<JsonObject> sons) {
        JsonArray a = new JsonArray();
        for (JsonObject o : sons) {
            a.add(obj("sonUserId", str(o, "userId"), "userAccount", str(o, "userAccount"), "accountName", str(o, "userAccount"),
                    "contact", str(o, "contact"), "contactPhone", str(o, "mobile"), "realName", str(o, "realName"),
                    "auditState", str(o, "realnameState"), "isDisable", o.get("isDisable"), "delEvid", str(o, "delEvid"),
                    "points", o.get("points")));
        }
        return a;
    }

    private static JsonObject relation(JsonObject o, ApiServer.Request r) {
        if (r.get("name").trim().isEmpty()) throw fail("请输入姓名");
        if (r.getInt("relationIdType") == 111 && !idNumberValid(r.get("card"))) throw fail("身份证号码不正确");
        o.addProperty("relationIdType", r.getInt("relationIdType"));
        o.addProperty("realName", r.get("name").trim());
        o.addProperty("relationShip", r.get("relationship"));
        o.addProperty("card", r.get("card"));
        o.addProperty("address", r.get("address"));
        o.addProperty("area", r.get("address"));
        o.addProperty("detailAddress", r.get("detailAddr"));
        return o;
    }
}
