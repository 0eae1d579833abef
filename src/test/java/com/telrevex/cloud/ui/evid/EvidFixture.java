package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.main.EvidListFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.ApiServer;

/** Evidence on the server for the managing tests, put there over HTTP the way the app's capture code does. */
public final class EvidFixture {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private EvidFixture() {
    }

    /** A new person account with a balance, logged in through the app; returns the main screen. */
    static Activity login(String name, String phone, int balance) throws Exception {
        Screens.next(Screens.launch()); // the app starts from its launcher, which opens the database
        Screens.account(name, phone, "abc123", false);
        ApiServer.start().credit(name, balance);
        return Screens.login(name, "abc123", false);
    }

    /**
     * A sub-account with its real name and ID-card photos, which certificates ask for, logged in through the app.
     * Its main account (name + "m", real-name checked too) pays and gets the balance. The main account sets it
     * up over HTTP as the app's sub-account and activation screens do.
     */
    public static Activity certifiedUser(String name, String phone, int balance) throws Exception {
        String main = name + "m", mainPhone = "139" + phone.substring(3);
        Screens.next(Screens.launch());
        Screens.account(main, mainPhone, "abc123", true);
        ApiServer.start().credit(main, balance);
        Screens.login(main, "abc123", true);
        call(new Request.Builder().url(url("/realname/twoElementsIdentityAuth.action") + "&name=张主&idNum=11010519491231002X").build());
        call(new Request.Builder().url(url("/api/addSonAccount.action") + "&userAccount=" + name + "&contactPhone=" + phone
                + "&contact=子&isRealName=1&realName=李子&userIdCard=11010519491231002X&frontCardFile=f.jpg&reverseCardFile=r.jpg").build());
        String sonId = call(new Request.Builder().url(url("/api/sonAccountList.action")).build())
                .getAsJsonArray("SonAccountList").get(0).getAsJsonObject().get("sonUserId").getAsString();
        // the first login opens the activation, which sets a password with the code sent by SMS
        call(new Request.Builder().url(url("/api/sendMobileCodeNotImgNew.action") + "&phone=" + phone).build());
        call(new Request.Builder().url(url("/api/activateSonAccount.action") + "&userId=" + sonId + "&mobile=" + phone
                + "&code=" + ApiServer.start().sentCode(phone) + "&password=" + java.net.URLEncoder.encode(app.util.CryptoUtil.encrypt("abc123"), "UTF-8")).build());
        return Screens.login(name, "abc123", true);
    }

    /** A postal address of the logged-in user, saved as the address screen saves it. */
    static void address(String addressee) throws Exception {
        call(new Request.Builder().url(url("/api/saveVoucherAddressNew.action") + "&addressee=" + addressee
                + "&contact=13912345678&province=广东省&city=深圳市&area=坪山区&detail=坪山大道1号").build());
    }

    /** A saved photo evidence of the logged-in user taken at the place given; returns its evidId. */
    static String photo(String name, double lat, double lon) throws Exception {
        JsonObject msg = call(new Request.Builder().url(url("/photo/uploadphotomsg.action") + "&fileName=" + name
                + "&fileMd5=m&mapType=1&latitude=" + lat + "&longitude=" + lon).build());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("image/jpeg"), jpeg())).build();
        return call(new Request.Builder().url(url("/photo/uploadPhoto.action") + "&fileName=" + name + "&fileMd5=m&fileId="
                + msg.get("fileId").getAsString()).post(body).build()).get("evidId").getAsString();
    }

    /** A web page of the logged-in user, submitted as the web screen submits it; the server captures it, to be saved. */
    static void web(String url) throws Exception {
        call(new Request.Builder().url(url("/webevid/addwebthread.action") + "&webUrl=" + url).build());
    }

    /**
     * A recorded call of the logged-in user from phone (bound first, with the code sent by SMS) to another
     * number, as the call-recording screen places it and polls it; returns the evidence's id.
     */
    static String callRecording(String phone, String called) throws Exception {
        HTTP.newCall(new Request.Builder().url(url("/voice/v_isbinding.action") + "&phone=" + phone).build()).execute().close();
        HTTP.newCall(new Request.Builder().url(url("/voice/o_binding.action") + "&phone=" + phone + "&code="
                + ApiServer.start().sentCode(phone)).build()).execute().close();
        String session = call(new Request.Builder().url(url("/api/voice/call.do") + "&phone=" + phone + "&calledphone=" + called)
                .build()).get("sessionId").getAsString();
        call(new Request.Builder().url(url("/api/voice/status.do") + "&sessionId=" + session).build());
        return call(new Request.Builder().url(url("/evid/list.action")).build()).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("evidId").getAsString();
    }

    /** A small JPEG picture. */
    static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        return jpg.toByteArray();
    }

    /** Puts evidence on the wait-apply list over HTTP, as the batch screen's 加入待出证 does. */
    static void waitApply(String evidIds) throws Exception {
        call(new Request.Builder().url(url("/evid/addCertified.action") + "&evidIds=" + evidIds)
                .post(RequestBody.create(null, new byte[0])).build());
    }

    /** The evidence as the server's detail gives it, or null when it has none. */
    static JsonObject detail(String evidId) throws Exception {
        String text = HTTP.newCall(new Request.Builder().url(url("/evid/detail.action") + "&evidId=" + evidId).build())
                .execute().body().string();
        JsonObject o = new JsonParser().parse(text).getAsJsonObject();
        return o.get("returnCode").getAsInt() == 0 ? o.getAsJsonObject("resultData") : null;
    }

    /** Opens the evidence tab of the main screen and waits until its list shows count rows. */
    static RecyclerView evidList(Activity main, int count) throws Exception {
        Screens.click(main, R.id.btn_evid);
        EvidListFragment f = null;
        for (Fragment x : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (x instanceof EvidListFragment) f = (EvidListFragment) x;
        }
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        rows(list, count);
        return list;
    }

    /** Waits until the list has count rows laid out, then gives the row at position. */
    static RecyclerView rows(RecyclerView list, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() != count || list.getChildCount() < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("rows " + list.getAdapter().getItemCount() + " shown " + list.getChildCount()
                        + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            Screens.idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            Thread.sleep(10);
        }
        return list;
    }

    private static String url(String path) {
        return ApiServer.start().url() + path + "?token=" + App.getUser().token;
    }

    private static JsonObject call(Request request) throws Exception {
        String text = HTTP.newCall(request).execute().body().string();
        JsonObject o = new JsonParser().parse(text).getAsJsonObject();
        if (o.get("returnCode").getAsInt() != 0) throw new AssertionError(text);
        return o.getAsJsonObject("resultData");
    }
}
