/*
 * Swaps each lowercase ASCII letter for the uppercase letter at the same array index, in the
 * displayed text only; the text the field holds keeps its original case.
 */
package com.telrevex.cloud.widget;

import android.text.method.ReplacementTransformationMethod;

/**
 * 机构代码输入框：小写字母显示为大写。
 */
public class OrgNumTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
