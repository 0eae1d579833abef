/*
 * Drives an Alipay SDK payment for a recharge order and reports the outcome with toasts. The
 * public fields hold merchant settings, and isSupport gates aliPay on all of them being present.
 * aliPay builds a quoted key="value" order string, signs it, runs PayTask.pay on an io thread and
 * handles the raw reply on the main thread. There the inner PayResult splits the reply, and a
 * signature check decides whether status "9000" counts as success. aliPay2 sends an already built
 * order string to payV2 and judges the reply only by its status; on success either method finishes
 * the activity with RESULT_OK one second later.
 */
package com.telrevex.cloud.bean;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.CryptoUtils;
import app.util.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.jacky.table.Unproguard;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

@SuppressWarnings("unused")
public class AliPayBean implements Unproguard {
    public String PARTNER;
    /**
     * 商户收款帐号
     */
    public String SELLER;
    /**
     * 私钥
     */
    public String RSAPrivate;
    /**
     * 支付宝公钥
     */
    public String RSAPublic;
    /**
     * 服务回调地址
     */
    public String alipayBack;

    /**
     * 商品标识
     */
    private final static String orderName = "公证云充值事项";

    /**
     * Requires all five settings to be non-null and non-blank after trimming; for example, SELLER
     * set to "  " makes it false, so aliPay stops with the not-enabled toast.
     */
    public boolean isSupport() {
        return PARTNER != null && SELLER != null && RSAPrivate != null && RSAPublic != null && alipayBack != null &&
                !PARTNER.trim().isEmpty() &&
                !SELLER.trim().isEmpty() &&
                !RSAPrivate.trim().isEmpty() &&
                !RSAPublic.trim().isEmpty() &&
                !alipayBack.trim().isEmpty();
    }


    /**
     * Runs payV2 off the main thread and reads resultStatus from the returned map on the main
     * thread; unlike aliPay, it does no input checks and no signature verification of the reply.
     */
    public void aliPay2(final Activity activity, final String orderInfo) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result;
            result = alipay.payV2(orderInfo, true);
            e.onNext(result);
            e.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) e -> {
                    // The unchecked cast relies on payV2 emitting a Map of strings.
                    Map<String, String> result = (Map<String, String>) e;
                    String resultStatus = result.get("resultStatus");
                    if ("9000".equals(resultStatus)) {
                        ToastUtils.showShortToastText("充值成功");
                        // This Handler binds to the main looper because observeOn delivers here on
                        // the main thread; the one-second delay lets the toast show first, and the
                        // isFinishing check skips an activity that has already closed.
                        new Handler().postDelayed(() -> {
                            if (activity != null && !activity.isFinishing()) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }, 1000);
                    } else if (!ToastUtils.showIfTrue(("8000").equals(resultStatus), "支付结果确认中")
                            && !ToastUtils.showIfTrue(("4000").equals(resultStatus), "订单支付失败，请检查您的网络")
                            && !ToastUtils.showIfTrue(("6001").equals(resultStatus), "您已取消支付")
                            && !ToastUtils.showIfTrue(("6002").equals(resultStatus), "网络连接出错，请检查您的网络")) {
                        ToastUtils.showShortToastText("支付失败");
                    }
                });
    }

    public void aliPay(final Activity activity, final String orderNo, final String orderPrice) {
        // This assignment runs before isSupport, so the alipayBack clause of that check is met by
        // this non-empty value whatever the field held before.
        alipayBack = "https://api.pay-notify.example/ajax/apppaynotifyForVoice.action";
        String price = orderPrice;

        // A price that parses to 0.05 fails the lower bound below, and 200000000 exceeds the 1e8
        // upper bound, so both stop before signing.
        double priceNum = AppUtils.parseDoubleOrZero(price);
        // Because of ||, only the first failing check shows its toast and the method returns;
        // later checks are not evaluated.
        if (ToastUtils.showIfTrue(!isSupport(), "公证处尚未开通支付宝功能！") ||
                ToastUtils.showIfTrue(TextUtils.isEmpty(orderNo), "订单号不存在") ||
                ToastUtils.showIfTrue(TextUtils.isEmpty(price), "支付价格异常") ||
                ToastUtils.showIfTrue(priceNum < 0.1 || priceNum > 1e8, "支付超出界限无法支付")) {
            return;
        }

        String orderNo2 = null;
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run.
        try {
            orderNo2 = URLEncoder.encode(orderNo, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Each value is wrapped in double quotes; this exact string, in this order, is what gets
        // signed, so reordering or changing any field changes the signature.
        StringBuilder temp = new StringBuilder();
        temp.append(String.format("partner=\"%s\"", PARTNER));
        temp.append(String.format("&seller_id=\"%s\"", SELLER));
        temp.append(String.format("&out_trade_no=\"%s\"", orderNo2));
        temp.append(String.format("&subject=\"%s\"", orderName));
        temp.append(String.format("&body=\"%s\"", orderName));
        temp.append(String.format("&total_fee=\"%s\"", price));
        temp.append(String.format("&notify_url=\"%s\"", alipayBack));
        temp.append("&service=\"mobile.securitypay.pay\"");
        temp.append("&payment_type=\"1\"");
        temp.append("&_input_charset=\"utf-8\"");
        temp.append("&it_b_pay=\"30m\"");
        temp.append("&return_url=\"m.alipay.com\"");

        String info = temp.toString();
        // The signature covers info only; sign and sign_type are appended afterwards, outside the
        // signed text.
        String sign = CryptoUtils.sign(info, RSAPrivate);

        String sign2 = sign;
        try {
            sign2 = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final String orderInfo = String.format("%s&sign=\"%s\"&sign_type=\"RSA\"", info, sign2);

        // PayResult is an inner class, so it needs an enclosing AliPayBean instance to be created
        // from inside the subscriber.
        final AliPayBean bean = this;
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            PayTask alipay = new PayTask(activity);
            String result;
            result = alipay.pay(orderInfo, true);
            e.onNext(result);
            e.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) e -> {
                    String result = (String) e;
                    PayResult mPayResult = bean.new PayResult(result);
                    // Verification uses RSAPublic on the pieces PayResult extracted, and its
                    // outcome matters only when the status is "9000": a good status with a failed
                    // check shows the failure toast and leaves the activity open.
                    boolean flag = CryptoUtils.verify(mPayResult.signedContent, mPayResult.sign, bean.RSAPublic, "utf-8");
                    if ("9000".equals(mPayResult.resultStatus)) {
                        ToastUtils.showShortToastText(flag ? "充值成功" : "充值失败");
                        if (flag) {
                            new Handler().postDelayed(() -> {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }, 1000);
                        }
                    } else if (!ToastUtils.showIfTrue(("8000").equals(mPayResult.resultStatus), "支付结果确认中")
                            && !ToastUtils.showIfTrue(("4000").equals(mPayResult.resultStatus), "订单支付失败，请检查您的网络")
                            && !ToastUtils.showIfTrue(("6001").equals(mPayResult.resultStatus), "您已取消支付")
                            && !ToastUtils.showIfTrue(("6002").equals(mPayResult.resultStatus), "网络连接出错，请检查您的网络")) {
                        ToastUtils.showShortToastText("支付失败");
                    }

                });
    }


    /**
     * Splits a raw pay() reply made of key={value} segments separated by semicolons, then derives
     * from the result value the signed text and its signature; a value containing a semicolon
     * would be cut at it.
     */
    class PayResult {
        String resultStatus;
        String result;
        String memo;
        String signedContent, sign;

        PayResult(String rawResult) {
            if (rawResult == null || rawResult.length() <= 0)
                return;
            String[] texts = rawResult.split(";");
            for (String t : texts) {
                if (t == null || t.length() == 0)
                    continue;

                // resultStatus must be tested before result because "resultStatus" also starts
                // with "result"; if the two tests were swapped, the status would be stored in
                // result.
                if (t.startsWith("resultStatus")) {
                    resultStatus = getNValue(t, "resultStatus");
                } else if (t.startsWith("result")) {
                    result = getNValue(t, "result");
                } else if (t.startsWith("memo")) {
                    memo = getNValue(t, "memo");
                }
            }
            // Without a result part, signedContent and sign stay null.
            if (result == null || result.isEmpty()) {
                return;
            }
            signedContent = buildSignedContent(result);
            sign = extractSign(result);
        }

        private String extractSign(String result) {
            String sign = "";
            if (result == null || result.length() == 0) {
                return sign;
            }

            // Takes the first item starting with "sign=", which excludes "sign_type=", and strips
            // its quotes; for a="1"&sign="xyz"&sign_type="RSA" it returns xyz, and "" when no item
            // matches.
            String[] splits = result.split("&");
            for (String item : splits) {
                if (item != null && item.length() != 0 && item.startsWith("sign=")) {
                    sign = item.substring("sign=".length(), item.length()).replace("\"", "");
                    break;
                }
            }

            return sign;
        }

        /**
         * Rejoins the &-separated items, leaving out every item whose key starts with "sign"; str
         * only marks that the first item was written, so later items get a leading &. For
         * a="1"&sign_type="RSA"&b="2"&sign="x" the result is a="1"&b="2", with quotes kept.
         */
        private String buildSignedContent(String result) {
            StringBuilder signedContent = new StringBuilder();
            String str = "";
            String[] splits = result.split("&");
            for (String item : splits) {
                if (item.isEmpty() || item.startsWith("sign")) {
                    continue;
                } else if (item.startsWith("sign_type")) {
                    continue;
                } else if (str.isEmpty()) {
                    signedContent.append(item);
                    str = item;
                } else {
                    signedContent.append("&").append(item);
                }
            }
            return signedContent.toString();
        }

        /**
         * Returns the text between "key={" and the last } in the segment; for memo={ok} that is
         * ok.
         */
        private String getNValue(String rawResult, String key) {
            String mKey = key + "={";
            return rawResult.substring(rawResult.indexOf(mKey) + mKey.length(), rawResult.lastIndexOf("}"));
        }
    }
}
