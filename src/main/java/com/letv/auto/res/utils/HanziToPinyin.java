/*
 * Turns a name into a list of tokens for sorting and search. Each Chinese character becomes a
 * token of its own, with its first pinyin reading in upper case, without tone marks and with ü
 * written as v. Each run of other letters or digits becomes one token whose source and target are
 * the same text. Blanks and other signs only end a run. One shared instance holds the output
 * format, which is only set in the constructor.
 */
package com.letv.auto.res.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Splits a name into tokens: each Chinese character becomes its pinyin (first reading, no tone),
 * each run of other letters and digits stays as written. Blanks and other signs only separate.
 */
public class HanziToPinyin {

    public static class Token {
        public String source;
        public String target;
    }

    private static final HanziToPinyin sInstance = new HanziToPinyin();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        StringBuilder run = new StringBuilder();
        // The loop runs one step past the end with a blank as a sentinel, so a run at the end of
        // the input is still flushed. A null input returns an empty list.
        for (int i = 0; input != null && i <= input.length(); i++) {
            char c = i < input.length() ? input.charAt(i) : ' ';
            String[] pinyin = null;
            try {
                // For a character that is not Chinese, pinyin4j returns null, which leaves han
                // false; the catch covers an invalid format combination.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (Exception e) {
                // not a Chinese character
            }
            boolean han = pinyin != null && pinyin.length > 0;
            // A pending run is closed before a Chinese character or a separator. Example: "Li雷 2"
            // gives "Li", then the token for 雷, then "2", flushed by the sentinel.
            if ((han || !Character.isLetterOrDigit(c)) && run.length() > 0) {
                add(tokens, run.toString(), run.toString());
                run.setLength(0);
            }
            if (han) {
                // For a character with several readings, only the first one in pinyin4j's list is
                // kept.
                add(tokens, String.valueOf(c), pinyin[0]);
            } else if (Character.isLetterOrDigit(c)) {
                run.append(c);
            }
        }
        return tokens;
    }

    private static void add(ArrayList<Token> tokens, String source, String target) {
        Token t = new Token();
        t.source = source;
        t.target = target;
        tokens.add(t);
    }
}
