/*
 * Converts Chinese text to toneless pinyin through one shared, lazily created pinyin4j format,
 * configured once in the constructor. Both the accessor and the conversion lock so that this
 * shared state stays consistent.
 */
package app.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于按拼音排序、分组）
 */
public final class PinyinHelper {
    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, so 女 becomes nv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) instance = new PinyinHelper();
        return instance;
    }

    /**
     * "北京" 转为 "beijing"；非汉字原样保留
     */
    public synchronized String toPinyin(String text) {
        try {
            // The last argument keeps characters that have no pinyin reading; every space is then
            // removed, including spaces from the input, so "a b" becomes "ab".
            return net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(text, format, "", true).replace(" ", "");
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
