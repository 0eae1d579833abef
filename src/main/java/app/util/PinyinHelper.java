package app.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（用于按拼音排序、分组）
 */
public final class PinyinHelper {
    private static PinyinHelper instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) instance = new PinyinHelper();
        return instance;
    }

    /**
     * "北京" 转为 "beijing"；非汉字原样保留
     */
    public synchronized String toPinyin(String text) {
        return transliterator.transliterate(text).replace(" ", "");
    }
}
