/*
 * View-level helpers: typed view lookup, activity launching, a press-darkening touch effect
 * selected by the ColorFilter int, clickable spans, ripple backgrounds, and showing one fragment
 * per container by class name. Each call works only on the views or fragment manager it is given.
 * The one shared value is PRESSED_COLOR, used both as the pressed overlay and as the ripple color.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ViewUtil {

    /**
     * colorFilter 属性的取值：0 不处理，1 按下时变暗
     */
    @IntDef({ColorFilter.NONE, ColorFilter.PRESSED_DARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorFilter {
        int NONE = 0;
        int PRESSED_DARK = 1;
    }

    /**
     * Black at 0x33 alpha, which is 51 of 255, about 20% opacity.
     */
    private static final int PRESSED_COLOR = 0x33000000;

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the result is
        // assigned, and a missing id gives null.
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Dialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, int requestCode) {
        // Launching through the fragment routes the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getContext(), cls), requestCode);
    }

    public static void applyColorFilter(View view, @ColorFilter int colorFilter) {
        // Only PRESSED_DARK installs a listener; NONE or a null view leaves the view untouched.
        if (view == null || colorFilter != ColorFilter.PRESSED_DARK) return;
        // setOnTouchListener replaces any touch listener already on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ImageViews darken their image, while other views darken their background.
                Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
                if (drawable == null) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // SRC_ATOP draws the translucent black only over the drawable's opaque
                        // pixels, so transparent areas stay clear.
                        drawable.setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        drawable.clearColorFilter();
                        break;
                }
                v.invalidate();
                // Returning false lets the view's normal touch handling, including its click
                // listener, continue.
                return false;
            }
        });
    }

    /**
     * 将 text 的 [start, end) 设为可点击并着色
     */
    public static void setClickableText(TextView textView, String text, int start, int end, final int color,
                                        final boolean underline, final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // start and end must lie within text, otherwise setSpan throws IndexOutOfBoundsException.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link color and underline with
                // the given choices.
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the span is drawn, but taps never reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored block that would otherwise flash behind the
        // span when it is tapped.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 给视图加上按下水波纹效果，保留原背景
     */
    public static void setRipple(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Drawable background = view.getBackground();
        // With no background, a white mask bounds the ripple to the view; with a background, the
        // background itself bounds it.
        Drawable mask = background == null ? new ColorDrawable(Color.WHITE) : null;
        // The existing background becomes the ripple's content layer, so it keeps drawing
        // underneath.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(PRESSED_COLOR), background, mask));
    }

    /**
     * 在 containerId 中显示 fragmentClass 的实例（按类名复用），隐藏其他
     */
    public static void switchFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The class name doubles as the fragment tag, so this method creates at most one instance
        // per class.
        String tag = fragmentClass.getName();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            // Only fragments in the same container are hidden, and the target is skipped so it is
            // not hidden and shown in the same transaction.
            if (f.getId() == containerId && !tag.equals(f.getTag())) ft.hide(f);
        }
        Fragment target = fm.findFragmentByTag(tag);
        if (target == null) {
            // instantiate needs a public no-argument constructor on the fragment class.
            ft.add(containerId, Fragment.instantiate(activity, tag), tag);
        } else {
            ft.show(target);
        }
        // Allowing state loss lets this run after onSaveInstanceState without throwing, at the
        // price of the switch being lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
