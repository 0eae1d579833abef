// Stand-in for the app's HTTP API server, which can't be had (see ApiServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static server.ApiServer.Failure;
import static server.ApiServer.array;
import static server.ApiServer.fail;
import static server.ApiServer.newId;
import static server.ApiServer.now;
import static server.ApiServer.obj;
import static server.ApiServer.str;

/**
 * Part of the server stand-in (see {@link ApiServer}): evidence (captures, uploads, lists, detail,
 * files, groups, web evidence, vouchers and letters, storage terms, live push, call recording).
 * Evidence rows live in table "evid"; raw status 1 not saved, 2 saved, 9 web capturing, 10 web
 * capture failed (to be applied again), 11 web capture queued again.
 */
final class EvidRoutes {
    /** Unit prices in 公证币 by item code (SaveEvidPayTipActivity's keys): per piece or per minute. */
    static final Map<String, Integer> PRICES = new LinkedHashMap<>();
    static final int PRELONG_PRICE = 1, PAPER_PRICE = 20, ELECTRON_PRICE = 10;
    static final long DAY = 24L * 3600 * 1000;

    static {
        PRICES.put("001", 2); // 通话录音 /分钟
        PRICES.put("002", 1); // 拍照 /张
        PRICES.put("003", 3); // 网页 /张
        PRICES.put("005", 1); // 录音 /分钟
        PRICES.put("015", 2); // 录像 /分钟
        PRICES.put("016", 2); // 直播标清 /分钟
        PRICES.put("018", 4); // 直播高清 /分钟
    }

    private EvidRoutes() {
    }

    /** The price list in the form BalanceBean.chargeServerList reads. */
    static JsonArray priceItems() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : PRICES.entrySet()) a.add(obj("itemCode", e.getKey(), "unitPrice", e.getValue()));
        return a;
    }

    static void register(ApiServer s) {
        // ---------------------------------------------------------------- captures and uploads
        s.route("/videotape/startCamera.action", r -> {
            requireFunction(s.requireUser(r), 8011);
            return sealedKey(capture(s, r, 6, "sjlx" + stamp() + ".mp4"));
        });
        s.route("/recording/startRecord.action", r -> sealedKey(capture(s, r, 8, "xcly" + stamp() + ".mp3")));
        s.route("/photo/uploadphotomsg.action", r -> {
            JsonObject c = capture(s, r, 5, r.get("fileName"));
            c.addProperty("fileMd5", r.get("fileMd5"));
            c.addProperty("mapType", r.getInt("mapType"));
            return obj("fileId", str(c, "fileId"));
        });
        s.route("/videotape/completeCamera.action", r -> complete(s, r, 6));
        s.route("/recording/completeRecording.action", r -> complete(s, r, 8));
        s.route("/photo/uploadPhoto.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = uploaded(s, u, r.get("fileId"), 5, r.get("fileName"));
            byte[] file = requireFile(r, "file");
            e.addProperty("fileMd5", r.get("fileMd5"));
            e.addProperty("comments", r.get("comments"));
            e.remove("duration");   // a photo has no duration (the app then prices one unit)
            if (!r.get("groupId").isEmpty()) e.addProperty("groupId", r.get("groupId"));
            if (!r.get("takePhotoTime").isEmpty()) e.addProperty("createTime", r.get("takePhotoTime"));
            save(s, u, e, PRICES.get("002"), "拍照存证");
            s.files.put(str(e, "evidId"), file);
            s.files.put(str(e, "evidId") + ".thumb", file);
            return obj("evidId", str(e, "evidId"));
        });
        s.route("/recording/uploadRecordFileDigest.action", r -> {
            JsonObject u = s.requireUser(r);
            uploaded(s, u, r.get("fileId"), 8, "");
            s.files.put(r.get("fileId") + ".digest", requireFile(r, "file"));
            return null;
        });
        s.route("/recording/uploadRecordFileCheck.action", r -> {
            JsonObject u = s.requireUser(r);
            if (!s.files.containsKey(r.get("fileId") + ".digest")) throw fail("请先上传录音摘要");
            JsonObject e = uploaded(s, u, r.get("fileId"), 8, r.get("fileName"));
            byte[] file = requireFile(r, "file");
            e.addProperty("fileMd5", r.get("fileMd5"));
            e.addProperty("comments", r.get("comments"));
            e.addProperty("callPhone", r.get("phone"));
            e.addProperty("duration", r.get("duration"));
            if (!r.get("startTime").isEmpty()) e.addProperty("createTime", r.get("startTime"));
            save(s, u, e, PRICES.get("005") * minutes(e), "录音存证");
            s.files.put(str(e, "evidId"), file);
            return obj("evidId", str(e, "evidId"));
        });
        s.route("/videotape/uploadVideotapeFileDigest.action", r -> {
            uploaded(s, s.requireUser(r), r.get("fileId"), 6, "");
            s.files.put(r.get("fileId") + ".digest", requireFile(r, "video"));
            if (r.files.containsKey("thumb")) s.files.put(r.get("fileId") + ".thumb", r.files.get("thumb"));
            return null;
        });
        s.route("/videotape/uploadVideotapeFileDigestCheck.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = uploaded(s, u, r.get("fileId"), 6, r.get("fileName"));
            byte[] video = requireFile(r, "video");
            e.addProperty("duration", r.get("duration"));
            save(s, u, e, PRICES.get("015") * minutes(e), "录像存证");
            s.files.put(str(e, "evidId"), video);
            if (r.files.containsKey("thumb")) s.files.put(str(e, "evidId") + ".thumb", r.files.get("thumb"));
            return obj("evidId", str(e, "evidId"));
        });

        // ---------------------------------------------------------------- lists, detail, files
        s.route("/evid/list.action", r -> list(s, r, "list"));
        s.route("/evid/searchEvids.action", r -> {
            r.params.put("searchContent", r.get("matchFiled"));
            return list(s, r, "list");
        });
        s.route("/evid/certifiedList.action", r -> {
            r.params.put("certified", "1");
            JsonObject page = list(s, r, "rows");
            return obj("certifiedList", page, "maxTestifySelectCount", 50);
        });
        s.route("/evid/evidStat.action", r -> {
            JsonObject u = s.requireUser(r);
            int total = 0, notYet = 0, already = 0, soon = 0;
            for (JsonObject e : visible(s, u)) {
                if (!typeMatches(e, r.get("evidType"))) continue;
                total++;
                if (saved(e)) already++;
                else notYet++;
                if (expiring(e)) soon++;
            }
            return obj("totalEvid", total, "notYetNum", notYet, "alreadyNum", already, "soonExpireNum", soon);
        });
        s.route("/evid/detail.action", r -> view(s, s.requireUser(r), evid(s, r, "evidId")));
        s.route("/evid/download.action", r -> {
            JsonObject e = evid(s, r, "evidId");
            byte[] b = s.files.get(str(e, "evidId") + ("1".equals(r.get("thumb")) ? ".thumb" : r.get("letter").isEmpty() ? "" : ".letter"));
            if (b == null) throw fail("文件不存在");
            return b;
        });
        s.route("/evid/delete.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = evid(s, r, "evidId");
            if ("1".equals(str(u, "delEvid"))) throw fail("您没有删除证据的权限");
            s.table("evid").remove(e);
            s.files.keySet().removeIf(k -> k.startsWith(str(e, "evidId")));
            return null;
        });
        s.route("/evid/update.action", r -> {
            JsonObject e = evid(s, r, "evidId");
            if (r.params.containsKey("comments")) e.addProperty("comments", r.get("comments"));
            if (r.params.containsKey("evidName")) {
                if (r.get("evidName").trim().isEmpty()) throw fail("名称不能为空");
                e.addProperty("evidName", r.get("evidName").trim());
            }
            return null;
        });
        s.route("/api/evid/getEvidStatus.do", r -> {
            JsonObject u = s.requireUser(r);
            JsonArray a = new JsonArray();
            for (String id : r.get("evidIds").split(",")) {
                JsonObject e = s.row("evid", "evidId", id.trim());
                a.add(obj("evidId", id.trim(), "status", e != null && visible(s, u, e) && saved(e) ? 2 : 8));
            }
            return a;
        });
        s.route("/evid/getObtainSonUserList.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonArray a = new JsonArray();
            for (JsonObject son : s.users.values()) {
                if (!str(son, "parentId").equals(str(u, "userId"))) continue;
                int n = 0;
                for (JsonObject e : s.table("evid")) if (str(e, "userId").equals(str(son, "userId")) && matches(e, r)) n++;
                a.add(obj("sonUserId", str(son, "userId"), "userAccount", str(son, "userAccount"),
                        "contact", str(son, "contact"), "obtainNum", n));
            }
            return obj("sonUserList", a);
        });
        s.route("/position/getPositionMsg.action", r -> {
            JsonObject e = evid(s, r, "evidId");
            if (!e.has("latitude")) throw fail("该证据没有位置信息");
            JsonObject p = obj("latitude", e.get("latitude"), "longitude", e.get("longitude"));
            return obj("mapType", e.has("mapType") ? e.get("mapType") : 1, "latitude", e.get("latitude"),
                    "longitude", e.get("longitude"), "position", array(Arrays.asList(p)));
        });

        // ---------------------------------------------------------------- groups
        s.route("/customize/groupList.action", r -> {
            JsonObject u = s.requireUser(r);
            List<JsonObject> groups = new ArrayList<>();
            groups.add(obj("groupId", "0", "groupName", "默认分组", "userId", str(u, "userId")));
            for (JsonObject g : s.table("group")) if (str(g, "userId").equals(str(u, "userId"))) groups.add(g);
            JsonArray a = new JsonArray();
            for (JsonObject g : groups) {
                int n = 0;
                for (JsonObject e : visible(s, u)) if (str(e, "groupId").equals(str(g, "groupId"))) n++;
                a.add(obj("groupId", str(g, "groupId"), "groupName", str(g, "groupName"), "count", n));
            }
            return obj("groupList", a);
        });
        s.route("/customize/addGroup.action", r -> {
            JsonObject u = s.requireUser(r);
            String name = r.get("groupName").trim();
            if (name.isEmpty()) throw fail("请输入分组名称");
            for (JsonObject g : s.table("group")) {
                if (str(g, "userId").equals(str(u, "userId")) && str(g, "groupName").equals(name)) throw fail("分组名称已存在");
            }
            JsonObject g = obj("groupId", newId(), "groupName", name, "userId", str(u, "userId"));
            s.table("group").add(g);
            return obj("groupId", str(g, "groupId"));
        });
        s.route("/customize/delGroup.action", r -> {
            JsonObject g = group(s, r);
            s.table("group").remove(g);
            for (JsonObject e : s.table("evid")) if (str(e, "groupId").equals(str(g, "groupId"))) e.addProperty("groupId", "0");
            return null;
        });
        s.route("/customize/updateGroup.action", r -> {
            String groupId = "0".equals(r.get("groupId")) || r.get("groupId").isEmpty() ? "0" : str(group(s, r), "groupId");
            for (String id : r.get("evidId").split(",")) {
                r.params.put("evidId", id.trim());
                evid(s, r, "evidId").addProperty("groupId", groupId);
            }
            return null;
        });

        // ---------------------------------------------------------------- web evidence
        s.route("/webevid/addwebthread.action", r -> {
            JsonObject u = s.requireUser(r);
            String url = r.get("webUrl").trim();
            if (!url.matches("(?i)https?://\\S+")) throw fail("网址格式不正确");
            JsonObject e = newEvid(s, u, newId(), 89, url, 9);
            e.addProperty("webUrl", url);
            s.files.put(str(e, "evidId"), ("网页存证 " + url + " " + now()).getBytes(StandardCharsets.UTF_8));
            return obj("evidId", str(e, "evidId"));
        });
        s.route("/webevid/reAddwebthread.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = evid(s, r, "webEvidId");
            if (saved(e)) throw new Failure(5, "该证据已存证", null);
            e.addProperty("status", 11);
            return null;
        });
        s.route("/webevid/toSaveEvid.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = evid(s, r, "evidId");
            if (saved(e)) throw new Failure(5, "该证据已存证", null);
            save(s, u, e, PRICES.get("003"), "网页存证");
            return null;
        });

        // ---------------------------------------------------------------- storage term
        s.route("/evid/getChargeConfig.action", r -> {
            JsonArray a = new JsonArray();
            for (int year : new int[]{1, 2, 3, 5}) a.add(obj("year", year, "price", String.valueOf(PRELONG_PRICE * year), "unit", "公证币"));
            return obj("priceList", a);
        });
        s.route("/evid/confirmPrelong.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject e = evid(s, r, "evidId");
            int year = r.getInt("year");
            if (!saved(e)) throw fail("证据尚未存证");
            if (year <= 0) throw fail("请选择延长年限");
            // as the app prices it: the duration in seconds times the price of the years, one unit without a duration
            int units = str(e, "duration").isEmpty() || e.get("evidType").getAsInt() == 5 || isWeb(e) ? 1 : (int) num(str(e, "duration"));
            s.spend(u, PRELONG_PRICE * year * units, "延长保存期限" + year + "年");
            long from = Math.max(e.get("expire").getAsLong(), System.currentTimeMillis());
            e.addProperty("expire", from + year * 365 * DAY);
            return null;
        });

        // ---------------------------------------------------------------- vouchers and letters
        s.route("/api/getSysUser.action", r -> {
            JsonObject u = s.requireUser(r);
            String org = str(u, "orgId");
            return obj("notaryList", array(Arrays.asList(obj("sysUserId", org + "-1", "name", "张公证员"),
                    obj("sysUserId", org + "-2", "name", "李公证员"))));
        });
        s.route("/evid/checkCustodyCertificatConfig.action", r -> obj("paper", true, "electron", true));
        s.route("/api/batchApplyVoucher.action", r -> {
            int paper = 0, elec = 0;
            List<JsonObject> evids = evids(s, r);
            for (JsonObject e : evids) {
                if (!saved(e)) throw new Failure(95, "所选证据未全部存证", null);
                if (e.get("paperLetter").getAsInt() == 0) paper++;
                if (e.get("electronLetter").getAsInt() == 0) elec++;
            }
            return obj("unPaperPay", paper, "unElecPay", elec, "custodianType", 3);
        });
        s.route("/api/getVoucherNew.action", r -> {
            JsonObject u = s.requireUser(r);
            evids(s, r);
            JsonObject v = null;
            for (JsonObject o : s.table("voucher")) if (str(o, "evidIds").equals(r.get("evidIds"))) v = o;
            JsonObject d = v != null ? v.deepCopy() : defaultAddress(s, u);
            d.addProperty("unitPrice", PAPER_PRICE);
            return obj("describe", d, "orderStatus", v == null ? 0 : v.get("orderStatus").getAsInt(), "isAllowVoucher", 1, "isOpen", true);
        });
        s.route("/api/getElectornVoucherNew.action", r -> {
            boolean applied = true;
            for (JsonObject e : evids(s, r)) applied &= e.get("electronLetter").getAsInt() == 1;
            return obj("isOpen", true, "electronPrice", ELECTRON_PRICE, "isApply", applied ? "1" : "0");
        });
        s.route("/api/addVoucherNew.action", r -> {
            JsonObject u = s.requireUser(r);
            List<JsonObject> evids = savedEvids(s, r);
            JsonObject address = s.row("address", "id", r.get("postId"));
            if (address == null || !str(address, "userId").equals(str(u, "userId"))) throw fail("请选择收件地址");
            int copies = Math.max(1, r.getInt("copies"));
            s.spend(u, PAPER_PRICE * copies * evids.size(), "申请纸质保管函");
            JsonObject v = address.deepCopy();
            v.addProperty("evidIds", r.get("evidIds"));
            v.addProperty("copies", copies);
            v.addProperty("orderNum", newId());
            v.addProperty("orderStatus", 1);
            v.addProperty("isSavedAddr", 1);
            v.addProperty("createTime", now());
            v.addProperty("notaryId", r.get("notaryId"));
            s.table("voucher").add(v);
            for (JsonObject e : evids) {
                e.addProperty("paperLetter", 1);
                e.addProperty("applyVoucher", 1);
            }
            return null;
        });
        s.route("/api/addElectroVoucherNew.action", r -> {
            JsonObject u = s.requireUser(r);
            List<JsonObject> evids = savedEvids(s, r);
            s.spend(u, ELECTRON_PRICE * evids.size(), "申请电子保管函");
            for (JsonObject e : evids) {
                e.addProperty("electronLetter", 1);
                s.files.put(str(e, "evidId") + ".letter", s.letterPng(str(e, "storageNo")));
                e.addProperty("applyVoucher", 1);
            }
            return null;
        });
        s.route("/evid/addCertified.action", r -> {
            for (JsonObject e : savedEvids(s, r)) e.addProperty("certified", 1);
            return null;
        });
        s.route("/evid/delCertified.action", r -> {
            for (JsonObject e : evids(s, r)) e.addProperty("certified", 0);
            return null;
        });

        // ---------------------------------------------------------------- live push
        s.route("/live/getPushUrl.action", r -> {
            JsonObject u = s.requireUser(r);
            int price = PRICES.get("720p".equals(r.get("ratio")) ? "018" : "016");
            int minutes = s.payer(u).get("balance").getAsInt() / price;
            if (minutes <= 0) throw fail("公证币余额不足，请先充值");
            String streamId = newId();
            s.table("stream").add(obj("streamId", streamId, "userId", str(u, "userId"), "ratio", r.get("ratio"),
                    "latitude", r.get("latitude"), "longitude", r.get("longitude"), "start", 0));
            return obj("streamId", streamId, "pushUrl", "rtmp://127.0.0.1/live/" + streamId, "positionTime", 60,
                    "allowRecordTime", minutes, "serverTime", System.currentTimeMillis());
        });
        s.route("/live/startPullStream.action", r -> {
            stream(s, r).addProperty("start", System.currentTimeMillis());
            return null;
        });
        s.route("/live/finishLiveVideo.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject st = stream(s, r);
            s.table("stream").remove(st);
            if (st.get("start").getAsLong() == 0) throw fail("直播尚未开始");
            long seconds = (System.currentTimeMillis() - st.get("start").getAsLong()) / 1000;
            JsonObject e = newEvid(s, u, str(st, "streamId"), 14, "zb" + stamp(), 1);
            e.addProperty("duration", String.valueOf(seconds));
            e.addProperty("ratio", str(st, "ratio"));
            e.addProperty("latitude", str(st, "latitude"));
            e.addProperty("longitude", str(st, "longitude"));
            JsonObject video = obj("videoUrl", s.url() + "/evid/download.action?evidId=" + str(e, "evidId"), "qcloudIsDeleted", "0");
            e.add("liveJsonArray", array(Arrays.asList(video)));
            s.files.put(str(e, "evidId"), new byte[0]);
            int price = PRICES.get("720p".equals(str(st, "ratio")) ? "018" : "016");
            int balance = s.payer(u).get("balance").getAsInt();
            save(s, u, e, Math.min(price * minutes(e), balance - balance % price), "直播存证");
            return null;
        });

        // ---------------------------------------------------------------- call recording
        s.route("/api/voice/getVoiceChannel.do", r -> {
            s.requireUser(r);
            return new com.google.gson.JsonPrimitive("C00");
        });
        s.route("/api/voice/call.do", r -> obj("sessionId", call(s, r, "C00"), "bindNum", orgPhone(s, s.requireUser(r))));
        s.route("/api/voiceForAli/bind.do", r -> {
            requireFunction(s.requireUser(r), 8001);
            return obj("subsId", call(s, r, "C02"), "phoneNoX", orgPhone(s, r.user));
        });
        s.route("/voice/o_addcalledphone.action", r -> {
            requireFunction(s.requireUser(r), 8001);
            call(s, r, "C01");
            throw new Failure(5, orgPhone(s, r.user), obj("appCallPhone", orgPhone(s, r.user)));
        });
        s.route("/api/voice/status.do", r -> {
            JsonObject u = s.requireUser(r);
            JsonObject c = s.row("call", "sessionId", r.get("sessionId"));
            if (c == null || !str(c, "userId").equals(str(u, "userId"))) throw fail("通话不存在");
            if ("todo".equals(str(c, "status"))) {
                // the recording service's call ends with the first poll after it was placed
                JsonObject e = newEvid(s, u, newId(), 4, "thly" + stamp() + ".mp3", 1);
                e.addProperty("callPhone", str(c, "phone"));
                e.addProperty("calledNumber", str(c, "calledphone"));
                try {
                    save(s, u, e, PRICES.get("001") * minutes(e), "通话录音存证");
                    s.files.put(str(e, "evidId"), new byte[0]);
                    c.addProperty("status", "success");
                } catch (Failure f) {
                    s.table("evid").remove(e);
                    c.addProperty("status", "fail");
                    c.addProperty("desc", f.getMessage());
                }
            }
            return obj("status", str(c, "status"), "desc", str(c, "desc"));
        });
        s.route("/voice/voiceRecord.action", r -> {
            JsonObject u = s.requireUser(r);
            JsonArray a = new JsonArray();
            for (JsonObject c : s.table("call")) {
                if (str(c, "userId").equals(str(u, "userId"))) {
                    a.add(obj("phone", str(c, "calledphone"), "phoneName", "", "time", str(c, "time")));
                }
            }
            return obj("recordList", a);
        });
    }

    // ---------------------------------------------------------------- helpers

    static void requireFunction(JsonObject u, int code) {
        if (!("," + str(u, "authority") + ",").contains("," + code + ",")) throw new Failure(999, "此功能已被关闭！", null);
    }

    private static String stamp() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** A capture started on the device: its file id, and the place it was taken. */
    private static JsonObject capture(ApiServer s, ApiServer.Request r, int type, String fileName) {
        JsonObject u = s.requireUser(r);
        JsonObject c = obj("fileId", newId(), "userId", str(u, "userId"), "evidType", type, "fileName", fileName,
                "time", System.currentTimeMillis(), "timeStr", String.valueOf(System.currentTimeMillis()));
        if (!r.get("latitude").isEmpty()) {
            c.addProperty("latitude", r.get("latitude"));
            c.addProperty("longitude", r.get("longitude"));
            c.addProperty("addStr", r.get("addStr"));
        }
        s.table("capture").add(c);
        return c;
    }

    /** The capture's answer with its file key wrapped as the app unwraps it (TakeVideoActivity.computeAesKey). */
    private static JsonObject sealedKey(JsonObject c) {
        String key = rsaPublicKey(c);
        String secure = md5(md5(str(c, "timeStr")).substring(6, 26));
        byte[] des = Arrays.copyOf(secure.getBytes(StandardCharsets.UTF_8), 8);
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des, "DES"));
            c.addProperty("key", key);
            return obj("fileId", str(c, "fileId"), "fileName", str(c, "fileName"), "time", c.get("time"),
                    "positionTime", 60, "timeStr", str(c, "timeStr"),
                    "abcdefg", app.util.CryptoUtil.toHex(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file key the app seals its frame records with: an RSA public key (CryptoUtils.encryptRsa); the capture keeps the private half. */
    private static String rsaPublicKey(JsonObject c) {
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            java.security.KeyPair pair = g.generateKeyPair();
            c.addProperty("privateKey", java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            return java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        return app.util.CryptoUtil.md5(text);
    }

    private static JsonObject complete(ApiServer s, ApiServer.Request r, int type) {
        JsonObject u = s.requireUser(r);
        JsonObject c = s.row("capture", "fileId", r.get("fileId"));
        if (c == null || !str(c, "userId").equals(str(u, "userId"))) throw fail("文件不存在");
        c.addProperty("fileMd5", r.get("fileMd5"));
        if (type == 6 && s.row("evid", "evidId", r.get("fileId")) == null) {
            JsonObject e = newEvid(s, u, r.get("fileId"), 6, str(c, "fileName"), 1);
            e.addProperty("fileMd5", r.get("fileMd5"));
            e.addProperty("duration", String.valueOf((System.currentTimeMillis() - c.get("time").getAsLong()) / 1000));
        }
        return null;
    }

    /** The evidence an upload goes to: the one made for its file id, or a new one; code 5 when it is saved already. */
    private static JsonObject uploaded(ApiServer s, JsonObject u, String fileId, int type, String name) {
        JsonObject e = s.row("evid", "evidId", fileId);
        if (e != null && saved(e)) throw new Failure(5, "该证据已上传", null);
        if (e != null) return e;
        JsonObject c = s.row("capture", "fileId", fileId);
        e = newEvid(s, u, fileId.isEmpty() || fileId.startsWith("tmp") ? newId() : fileId, type, name, 1);
        if (c != null) {
            for (String k : new String[]{"latitude", "longitude", "mapType", "fileMd5"}) if (c.has(k)) e.add(k, c.get(k));
            if (name.isEmpty()) e.addProperty("evidName", str(c, "fileName"));
        }
        return e;
    }

    private static byte[] requireFile(ApiServer.Request r, String part) {
        byte[] b = r.files.get(part);
        if (b == null) throw fail("文件上传失败");
        return b;
    }

    static JsonObject newEvid(ApiServer s, JsonObject u, String id, int type, String name, int status) {
        JsonObject e = obj("evidId", id, "userId", str(u, "userId"), "orgId", str(u, "orgId"), "evidType", type,
                "evidName", name, "status", status, "createTime", now(), "startTime", System.currentTimeMillis(),
                "duration", "0", "comments", "", "groupId", "0", "applyCustody", 0, "applyVoucher", 0,
                "paperLetter", 0, "electronLetter", 0, "certified", 0, "custodianType", 3, "expire", 0);
        s.table("evid").add(e);
        return e;
    }

    /** Charges for the evidence and stores it for a year. */
    private static void save(ApiServer s, JsonObject u, JsonObject e, int price, String what) {
        s.spend(u, price, what);
        store(s, e);
    }

    private static void store(ApiServer s, JsonObject e) {
        e.addProperty("status", 2);
        e.addProperty("storageNo", "CZ" + stamp() + (s.table("evid").indexOf(e) + 1));
        e.addProperty("storageTime", now());
        e.addProperty("expire", System.currentTimeMillis() + 365 * DAY);
    }

    private static long num(String text) {
        try {
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int minutes(JsonObject e) {
        long seconds = num(str(e, "duration"));
        return (int) Math.max(1, (seconds + 59) / 60);
    }

    private static boolean saved(JsonObject e) {
        int st = e.get("status").getAsInt();
        return st >= 2 && st <= 6;
    }

    private static boolean isWeb(JsonObject e) {
        int t = e.get("evidType").getAsInt();
        return t == 1 || t == 89;
    }

    private static long remainDays(JsonObject e) {
        return Math.floorDiv(e.get("expire").getAsLong() - System.currentTimeMillis(), DAY);
    }

    private static boolean expiring(JsonObject e) {
        return saved(e) && remainDays(e) <= 30;
    }

    private static boolean visible(ApiServer s, JsonObject u, JsonObject e) {
        String owner = str(e, "userId");
        JsonObject o = s.users.get(owner);
        return owner.equals(str(u, "userId")) || o != null && str(o, "parentId").equals(str(u, "userId"));
    }

    private static List<JsonObject> visible(ApiServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : s.table("evid")) {
            if (!visible(s, u, e)) continue;
            int st = e.get("status").getAsInt();
            // the page capture is done (1, to be saved), or failed (10) for a host under .invalid, which never answers
            if (st == 9 || st == 11) e.addProperty("status", str(e, "webUrl").matches("(?i)https?://[^/:]*\\.invalid\\b.*") ? 10 : 1);
            list.add(0, e);
        }
        return list;
    }

    /** The evidence named by a parameter, if the user may see it. */
    private static JsonObject evid(ApiServer s, ApiServer.Request r, String param) {
        JsonObject u = s.requireUser(r);
        JsonObject e = s.row("evid", "evidId", r.get(param));
        if (e == null || !visible(s, u, e)) throw fail("证据不存在");
        return e;
    }

    private static List<JsonObject> evids(ApiServer s, ApiServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : r.get("evidIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            r.params.put("_id", id.trim());
            list.add(evid(s, r, "_id"));
        }
        if (list.isEmpty()) throw fail("请选择证据");
        return list;
    }

    private static List<JsonObject> savedEvids(ApiServer s, ApiServer.Request r) {
        List<JsonObject> list = evids(s, r);
        for (JsonObject e : list) if (!saved(e)) throw fail("证据“" + str(e, "evidName") + "”尚未存证");
        return list;
    }

    private static JsonObject group(ApiServer s, ApiServer.Request r) {
        JsonObject g = s.row("group", "groupId", r.get("groupId"));
        if (g == null || !str(g, "userId").equals(str(s.requireUser(r), "userId"))) throw fail("分组不存在");
        return g;
    }

    private static JsonObject stream(ApiServer s, ApiServer.Request r) {
        JsonObject st = s.row("stream", "streamId", r.get("streamId"));
        if (st == null || !str(st, "userId").equals(str(s.requireUser(r), "userId"))) throw fail("直播不存在");
        return st;
    }

    private static JsonObject defaultAddress(ApiServer s, JsonObject u) {
        JsonObject d = null;
        for (JsonObject a : s.table("address")) {
            if (str(a, "userId").equals(str(u, "userId")) && (d == null || "1".equals(str(a, "isDefault")))) d = a;
        }
        return d == null ? obj("isSavedAddr", 0, "copies", 1) : d.deepCopy();
    }

    private static String orgPhone(ApiServer s, JsonObject u) {
        JsonObject org = s.orgs.get(str(u, "orgId"));
        return org == null ? "" : str(org, "orgPhone");
    }

    /** A call placed through the recording service, between a bound number of the user and another. */
    private static String call(ApiServer s, ApiServer.Request r, String mode) {
        JsonObject u = s.requireUser(r);
        // the app calls from the account's own mobile until another number is bound (CallingNumberListActivity)
        if (!r.get("phone").equals(str(u, "mobile")) && (s.row("phone", "phone", r.get("phone")) == null
                || !str(s.row("phone", "phone", r.get("phone")), "userId").equals(str(u, "userId")))) {
            throw new Failure(6, "您绑定的号码不是本机号码，请重新绑定！", null);
        }
        if (!r.get("calledphone").matches("\\d{3,12}")) throw fail("被叫号码格式不正确");
        if (s.payer(u).get("balance").getAsInt() < PRICES.get("001")) throw new Failure(10005, "公证币余额不足，请先充值", null);
        String id = newId();
        s.table("call").add(obj("sessionId", id, "userId", str(u, "userId"), "mode", mode, "phone", r.get("phone"),
                "calledphone", r.get("calledphone"), "status", "todo", "desc", "", "time", now()));
        return id;
    }

    // ---------------------------------------------------------------- lists

    private static boolean typeMatches(JsonObject e, String types) {
        if (types.isEmpty()) return true;
        int t = e.get("evidType").getAsInt();
        for (String x : types.split(",")) {
            int w = x.trim().isEmpty() ? -1 : Integer.parseInt(x.trim());
            if (w == t || (w == 1 || w == 89) && isWeb(e) || (w == 6 || w == 14) && (t == 6 || t == 14)) return true;
        }
        return false;
    }

    /** Whether an evidence passes the filters the list calls send (empty or missing = any). */
    private static boolean matches(JsonObject e, ApiServer.Request r) {
        boolean letter = e.get("applyVoucher").getAsInt() == 1, custody = e.get("applyCustody").getAsInt() == 1;
        String st = r.get("evidStatus"), notary = r.get("applyNotaryStatus"), soon = r.get("soonExpire");
        String text = r.get("searchContent").trim();
        long start = num(r.get("startTime"));
        long end = num(r.get("endTime"));
        long time = e.get("startTime").getAsLong();
        return typeMatches(e, r.get("evidType"))
                && (st.isEmpty() || "1".equals(st) == saved(e))
                && (!"1".equals(r.get("onlyStoraged")) || saved(e))
                && (notary.isEmpty() || "2".equals(notary) == (letter || custody))
                && (soon.isEmpty() || "1".equals(soon) == expiring(e))
                && (r.get("applyCustody").isEmpty() || "1".equals(r.get("applyCustody")) == custody)
                && (r.get("applyVoucher").isEmpty() || "1".equals(r.get("applyVoucher")) == letter)
                && (r.get("groupId").isEmpty() || r.get("groupId").equals(str(e, "groupId")))
                && (r.get("sonUserId").isEmpty() || r.get("sonUserId").equals(str(e, "userId")))
                && (!"1".equals(r.get("certified")) || e.get("certified").getAsInt() == 1)
                && (start <= 0 || time >= start) && (end <= 0 || time <= end)
                && (text.isEmpty() || str(e, "evidName").contains(text) || str(e, "comments").contains(text)
                || str(e, "webUrl").contains(text));
    }

    /** A page of the user's evidence under the request's filters, newest first. */
    private static JsonObject list(ApiServer s, ApiServer.Request r, String key) {
        JsonObject u = s.requireUser(r);
        int size = r.getInt("pageSize") > 0 ? r.getInt("pageSize") : 50;
        int page = Math.max(1, r.getInt("pageNo"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject e : visible(s, u)) if (matches(e, r)) all.add(e);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(view(s, u, all.get(i)));
        return obj(key, a, "total", all.size(), "delEvid", "1".equals(str(u, "delEvid")) ? "1" : "0", "maxSelectCount", 50);
    }

    /** An evidence as the beans read it, with the URLs of its files. */
    static JsonObject view(ApiServer s, JsonObject u, JsonObject e) {
        JsonObject v = e.deepCopy();
        String id = str(e, "evidId"), q = "?evidId=" + id + "&token=" + str(u, "token");
        v.addProperty("fileName", str(e, "evidName"));
        v.add("evidStatus", e.get("status"));
        v.addProperty("md5", str(e, "fileMd5"));
        v.addProperty("remark", str(e, "comments"));
        v.addProperty("endTime", e.get("startTime").getAsLong() + 1000 * num(str(e, "duration")));
        v.addProperty("detailUrl", s.url() + "/evid/detail.action" + q);
        v.addProperty("deleteUrl", s.url() + "/evid/delete.action" + q);
        v.addProperty("downloadUrl", s.url() + "/evid/download.action" + q);
        if (s.files.containsKey(id + ".thumb")) v.addProperty("thumbnailUrl", s.url() + "/evid/download.action" + q + "&thumb=1");
        v.addProperty("isHavePosition", e.has("latitude"));
        if (s.files.containsKey(id + ".letter")) v.addProperty("letterOfCreditUrl", s.url() + "/evid/download.action" + q + "&letter=1");
        JsonObject g = s.row("group", "groupId", str(e, "groupId"));
        v.addProperty("groupName", g == null ? "默认分组" : str(g, "groupName"));
        if (s.orgs.containsKey(str(e, "orgId"))) v.add("orgInfo", s.orgs.get(str(e, "orgId")));
        if (saved(e)) {
            long days = remainDays(e);
            v.addProperty("storageRemain", days);
            v.addProperty("showRemain", days <= 30 ? "1" : "0");
            v.addProperty("storageTerm", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                    .format(new java.util.Date(e.get("expire").getAsLong())));
            v.addProperty("storageRange", str(e, "storageTime").substring(0, 10) + " 至 " + str(v, "storageTerm"));
        }
        JsonObject owner = s.users.get(str(e, "userId"));
        if (owner != null) {
            v.addProperty("userRealName", str(owner, "realName"));
            v.addProperty("userCard", str(owner, "IDcard"));
        }
        return v;
    }
}
