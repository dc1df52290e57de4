/*
 * Input filter that blanks an edit only when the entire inserted text is one listed code point. A
 * static set is filled once at class load from inclusive code-point ranges and single codes, and
 * filter then does a single whole-string lookup against it.
 */
package com.talverix.b7buyer.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 *         输入框emoji限制
 */
public class EmojiFilter implements InputFilter {
    /**
     * Holds each listed code point as its own String. A code point above 0xFFFF is therefore
     * stored as a two-char surrogate pair, and a lookup must match that exact pair.
     */
    private static Set<String> emojiSet = null;
    
    static {
        emojiSet = new HashSet<String>();
        //emoticons
        addRange(emojiSet, 0x1F601, 0x1F64F);
        //dingbats
        addRange(emojiSet, 0x2702, 0x27B0);
        //transport-map
        addRange(emojiSet, 0x1F680, 0x1F6C0);
        addCode(emojiSet, 0x24C2);
        //enclosed characters
        addRange(emojiSet, 0x1F170, 0x1F251);
        //more emoticons
        addRange(emojiSet, 0x1F600, 0x1F636);
        //more  transport-map
        addRange(emojiSet, 0x1F681, 0x1F6C5);
        //additional symbols
        addRange(emojiSet, 0x1F30D, 0x1F567);
        addCode(emojiSet, 0x1F004);
        addCode(emojiSet, 0x1F0CF);
        addRange(emojiSet, 0x1F300,  0x1F30D);
        addRange(emojiSet, 0x1F5FB, 0x1F5FF);
        //other
        addCode(emojiSet, 0xA9);
        addCode(emojiSet, 0xAE);
        addCode(emojiSet, 0x23);
        addCode(emojiSet, 0x203C);
        addCode(emojiSet, 0x2049);
        addCode(emojiSet, 0x20E3);
        addCode(emojiSet, 0x2122);
        addCode(emojiSet, 0x2139);
        addRange(emojiSet, 0x2194, 0x2199);
        addRange(emojiSet, 0x21A9, 0x21AA);
        addRange(emojiSet, 0x231A, 0x231B);
        addRange(emojiSet, 0x23E9, 0x23EC);
        addCode(emojiSet, 0x23F0);
        addCode(emojiSet, 0x23F3);
        addRange(emojiSet, 0x25AA, 0x25AB);
        addRange(emojiSet, 0x25FB, 0x25FE);
        addRange(emojiSet, 0x2600, 0x26FE);
        addRange(emojiSet, 0x2934, 0x2935);
        addRange(emojiSet, 0x2B05, 0x2B07);
        addRange(emojiSet, 0x2B1B, 0x2B1C);
        addCode(emojiSet, 0x2B50);
        addCode(emojiSet, 0x2B55);
        addCode(emojiSet, 0x3030);
        addCode(emojiSet, 0x303D);
        addCode(emojiSet, 0x3297);
        addCode(emojiSet, 0x3299);
    }
    
    
    /**
     * source is the whole inserted text, not only start to end. Returning an empty string drops
     * the insertion, and returning source keeps it unchanged. For example, typing one listed
     * symbol removes it, but the same symbol followed by a letter is a longer string that is not
     * in the set, so it passes through.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        
        for (int index = 0; index < source.length(); index++) {
            //FIXME 需要兼容代理对和非代理对形式的unicode字符
        }
        if (emojiSet.contains(source.toString())) {
            return "";
        } else {
            return source;
        }
    }
    
    /**
     * Adds every code point from beginCode to endCode inclusive. A reversed range or a null set
     * adds nothing, and overlapping ranges collapse in the set.
     */
    private static void addRange(Set<String> set, int beginCode, int endCode) {
        if (set == null || beginCode > endCode) {
            return;
        }
        for (int code = beginCode; code <= endCode; code++) {
            emojiSet.add(new String(new int[]{code}, 0 , 1));
        }       
    }
    
    private static void addCode(Set<String> set, int code) {
        if (set == null) {
            return;
        }
        emojiSet.add(new String(new int[]{code}, 0 , 1));
    }
    
    /**
     * equals matches two ranges with the same start and end, and otherwise falls back to identity.
     */
    private class CodeRange {
        int start;
        int end;
        @Override
        public boolean equals(Object o) {
            if(o instanceof CodeRange) {
                CodeRange range = (CodeRange)o;
                if (range.start == start && range.end == end) {
                    return true;
                }
            }
            return super.equals(o);
        }
    }
    
}
