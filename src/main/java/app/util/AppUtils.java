/*
 * Stateless Android helpers covering dp conversion, runtime permission requests, regex input
 * checks, lenient number and duration parsing, file URI sharing, network state, text input
 * filters, and contacts, media and process queries. The only shared state is the precompiled
 * ILLEGAL_CHARS pattern. The two requestPermissions overloads share filterDenied and
 * grantedResults, so the host's onRequestPermissionsResult is reached either through the system
 * dialog or by a direct call. parseIntOrZero backs both the duration parser and the media length
 * reader.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AppUtils {
    /**
     * Compiled once and shared by every filter that createIllegalCharFilter returns; it matches
     * any single character of the set, not a sequence.
     */
    private static final Pattern ILLEGAL_CHARS = Pattern.compile("[\\\\/:*?\"<>|]");

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px rather than 1.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 申请尚未授予的权限。没有要申请的权限时，立即回调宿主的 onRequestPermissionsResult。
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Only permissions not yet granted are requested, so when the system answers, the
        // callback's permissions array holds just this subset, not everything that was passed in.
        String[] denied = filterDenied(activity, permissions);
        if (denied.length > 0) {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        } else {
            // Nothing is missing, so the host's callback is invoked synchronously with the full
            // list and an all-granted result array; callers handle both paths in
            // onRequestPermissionsResult and can test the outcome with isAllGranted.
            activity.onRequestPermissionsResult(requestCode, permissions, grantedResults(permissions));
        }
    }

    /**
     * Same flow as the Activity variant, but the request goes through the fragment so the
     * fragment's own onRequestPermissionsResult receives the answer.
     */
    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        String[] denied = filterDenied(fragment.getContext(), permissions);
        if (denied.length > 0) {
            fragment.requestPermissions(denied, requestCode);
        } else {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantedResults(permissions));
        }
    }

    /**
     * Keeps the input order; an empty or fully granted input yields an empty array, which sends
     * the caller down the direct-callback branch.
     */
    private static String[] filterDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                denied.add(p);
        }
        return denied.toArray(new String[0]);
    }

    private static int[] grantedResults(String[] permissions) {
        // PERMISSION_GRANTED 为 0，新数组即全部已授予
        return new int[permissions.length];
    }

    /**
     * Only grantResults is examined; an empty array returns true because the loop never finds a
     * non-granted entry.
     */
    public static boolean isAllGranted(String[] permissions, int[] grantResults) {
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * 手机号
     */
    public static boolean isMobile(String s) {
        // Requires exactly 11 digits with a leading 1, so spaces, a plus sign or a country prefix
        // make it fail.
        return s != null && Pattern.matches("^1\\d{10}$", s);
    }

    /**
     * 邮箱
     */
    public static boolean isEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * 6-16位数字与字母的组合
     */
    public static boolean isLetterDigitMixed(String s) {
        // The two lookaheads demand at least one digit and one ASCII letter, and the class then
        // fixes the length: "abc123" passes, "abcdef" fails for lack of a digit, and "abc12" fails
        // with only 5 characters.
        return s != null && Pattern.matches("^(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}$", s);
    }

    /**
     * 只含数字或英文字母
     */
    public static boolean isAlphaNumeric(String s) {
        // The + quantifier makes the empty string fail.
        return s != null && Pattern.matches("^[0-9a-zA-Z]+$", s);
    }

    /**
     * 含有非 ASCII 字符（如中文）
     */
    public static boolean containsMultiByte(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            // Any char above 0x7F counts, so accented Latin letters return true as well as
            // Chinese.
            if (s.charAt(i) > 0x7F) return true;
        }
        return false;
    }

    /**
     * 身份证号（15位或18位）
     */
    public static boolean isIdCardNumber(String s) {
        // Only the length and character set are checked: either 15 digits, or 17 digits followed
        // by a digit or X/x.
        return s != null && Pattern.matches("^(\\d{15}|\\d{17}[0-9Xx])$", s);
    }

    public static String join(String[] items) {
        // Uses a comma separator with no spaces, e.g. {"a","b"} gives "a,b".
        return TextUtils.join(",", items);
    }

    public static String removeWhitespace(String s) {
        // \s removes spaces, tabs and line breaks anywhere in the string, not only at the ends;
        // null passes through unchanged.
        return s == null ? null : s.replaceAll("\\s", "");
    }

    public static int parseIntOrZero(String s) {
        // A null argument throws on trim() and lands in the catch just like malformed text, so
        // null, "", "12.5" and out-of-range values all return 0; surrounding blanks are allowed.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDoubleOrZero(String s) {
        // Follows the same lenient rule as parseIntOrZero: null or unparseable text gives 0.
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "时:分:秒"（或"分:秒"、纯秒数）转秒数，无法解析时为 0
     */
    public static int parseDurationSeconds(String duration) {
        int seconds = 0;
        // Each field multiplies the running total by 60 before adding, so "1:02:03" gives
        // ((1*60)+2)*60+3 = 3723 and "2:30" gives 150. A bad field counts as 0 but keeps its
        // position. duration must be non-null.
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + parseIntOrZero(part);
        }
        return seconds;
    }

    public static Uri getUriForFile(Context context, Intent intent, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        if (intent != null) {
            // The grants let the app receiving the intent read and write through the content URI;
            // with a null intent the caller has to grant access another way.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared in the manifest whose paths cover the file, otherwise this throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * @param dark true 时状态栏使用深色图标
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write keeps every other system UI flag already set on the decor view.
        int flags = decor.getSystemUiVisibility();
        if (dark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * @return 当前网络的 ConnectivityManager.TYPE_*，无网络时为 -1
     */
    public static int getNetworkTypeCategory(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Returns a ConnectivityManager.TYPE_* value such as TYPE_WIFI when connected; a network
        // that exists but is not connected also gives -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void setPushEnabled(boolean enabled, Context context) {
        // Stored under key "msg_push" in the "file_user" preference file.
        PrefUtil.putBoolean("file_user", "msg_push", enabled);
    }

    public static void dialPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void setIllegalCharFilter(EditText editText) {
        // setFilters replaces the whole filter array, so any filter set earlier, such as a
        // max-length filter, is dropped.
        editText.setFilters(new InputFilter[]{createIllegalCharFilter()});
    }

    /**
     * 过滤 \ / : * ? " < > | 等字符
     */
    public static InputFilter createIllegalCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence input = source.subSequence(start, end);
                // Returning null keeps the typed text unchanged; otherwise the inserted text comes
                // back with every listed character removed, e.g. pasting "a/b:c" inserts "abc".
                return ILLEGAL_CHARS.matcher(input).find() ? ILLEGAL_CHARS.matcher(input).replaceAll("") : null;
            }
        };
    }

    /**
     * 超出 maxLength 时截断并提示 tips
     */
    public static InputFilter createLengthFilter(int maxLength, final CharSequence tips) {
        return new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the insertion fits and a truncated, possibly
                // empty, sequence when it does not, so the toast appears only when input is cut;
                // tips must be non-null at that point.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) ToastUtils.showShortToastText(tips.toString());
                return result;
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        // The window token is taken from the focused view; with nothing focused there is no token
        // and the call does nothing.
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @return 媒体文件时长（毫秒），读取失败时为 0
     */
    public static int getVideoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // The duration metadata is a millisecond string; when it is absent, parseIntOrZero
            // turns the null into 0.
            return parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release runs on every path, and a failure while releasing is swallowed so it
                // cannot replace the return value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void addContact(Context context, String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name create a raw contact that is not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // The back reference to operation index 0 fills RAW_CONTACT_ID with the id produced by the
        // first insert, which is how the name row and the phone row attach to the new contact
        // within one batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        try {
            // applyBatch needs the contacts write permission; any failure is only printed, so the
            // caller gets no signal that nothing was added.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDeviceRooted() {
        // Any one of these four paths existing gives true; only file existence is tested.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * @return 应用进程的状态描述（前台/后台），用于日志
     */
    public static String checkAppState(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The app's process is found by matching the process name against the package
                // name.
                if (info.processName.equals(application.getPackageName())) {
                    // Any importance other than foreground is reported with its raw importance
                    // value appended.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            ? "app state: foreground" : "app state: background(" + info.importance + ")";
                }
            }
        }
        // Reached when the process list is null or no process carries the package name.
        return "app state: unknown";
    }
}
