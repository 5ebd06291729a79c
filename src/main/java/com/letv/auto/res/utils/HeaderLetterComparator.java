/*
 * Orders brand names by head letter. Two names made only of ASCII letters compare with plain
 * String.compareTo. Any other pair is compared by a head character from getHeaderLetter, where a
 * space (other symbols) sorts before '#' (digits), which sorts before 'A' to 'Z'. Ties on the head
 * go by whether each name literally starts with that character.
 */
package com.letv.auto.res.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Headerletter compare logic in brand page.
 *
 */
public class HeaderLetterComparator implements Comparator<String> {

    private static final char EMPTYCHAR = ' ';
    
    @Override
    public int compare(String lhs, String rhs) {
        // Stays 1 when the heads tie, lhs does not start with its head but rhs does, so rhs sorts
        // first.
        int result = 1;
        
        if(isEnglishWord(lhs) && isEnglishWord(rhs)){
            // Case-sensitive: "BMW" sorts before "audi" because 'B' (66) is below 'a' (97).
            result = lhs.compareTo(rhs);
        } else {
            char p1 = getHeaderLetter(lhs);
            char p2 = getHeaderLetter(rhs);
            if(p1 > p2){
                result = 1;
            } else if(p1 < p2) {
                result = -1;
            } else {
                // With equal heads, a name that literally starts with that character sorts ahead
                // of one whose head came from pinyin; two of a kind are equal.
                if(lhs.startsWith(Character.valueOf(p1).toString())) {
                    //前面的字頭短，在前面
                    result = rhs.startsWith(Character.valueOf(p2).toString()) ? 0 : -1;
                } else if(!rhs.startsWith(Character.valueOf(p2).toString())) {
                    //字頭相同，視為相等
                    result = 0;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Takes the upper-cased first character of the first token's target. A name that yields no
     * tokens keeps '#', which then fails both checks below and becomes a space.
     */
    private char getHeaderLetter(String brandName) {
        char headChar = '#';
        if(!TextUtils.isEmpty(brandName) && brandName.startsWith("长")) {
            //多音字
            headChar = 'C';
        } else {
            HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
            ArrayList<HanziToPinyin.Token> list = hanziToPinyin.get(brandName);
            for(HanziToPinyin.Token t : list) {
                headChar = t.target.toUpperCase().charAt(0);
                break;
            }
            if(!isPinYin(headChar)) {
                if(isNumber(headChar)) {
                    headChar = '#';
                } else {
                    //其余的排最前面
                    headChar = EMPTYCHAR;
                }
            }
        }
        return headChar;
    }

    private boolean isPinYin(char c) {
        return (c >= 'A' && c <= 'Z');
    }
    
    private boolean isNumber(char c) {
        return (c >= '0' && c <= '9');
    }
    
    private boolean isEnglishWord(String target) {
        if(TextUtils.isEmpty(target)) {
            return false;
        }
        // matches must cover the whole string, so "BMW" passes and "BMW3" does not.
        return target.matches("^[a-zA-Z]*");
    }
}
