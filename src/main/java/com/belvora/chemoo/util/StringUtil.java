/*
 * String helpers for display text: cleaning whitespace, colouring ranges, keywords or '#'-wrapped
 * topics with SpannableString, making a coloured range clickable on a TextView, and scanning for
 * characters outside a fixed set of ranges. Colour arguments are resource ids resolved through the
 * given Context, and every span is added with SPAN_EXCLUSIVE_EXCLUSIVE.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.belvora.chemoo.R;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * 格式化字符串 主要是去掉换行符并合并多余的空白
     */
    public static String format(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The first regex removes a CR followed by one or more LFs, and the second turns any run
        // of two or more whitespace characters into one space; "a\r\n\nb  c" becomes "ab c", while
        // a lone "\n" between words stays as it is.
        return str.toString().replaceAll("\r\n{1,}", "").replaceAll(("\\s{2,}"), " ");
    }

    public static SpannableString richText(String name, TextView tv, int start, int end, Context context, ClickableSpan span) {
        // The colour span and the clickable span cover the same start..end range, which must lie
        // within name or setSpan throws IndexOutOfBoundsException.
        SpannableString msp = getSpanString(name, start, end, R.color.blue_at, context);
        msp.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan; a
        // highlight colour of 0 is transparent, so no background shows on press.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(0);
        return msp;
    }

    /**
     * 文本高亮显示
     */
    public static SpannableString getSpanString(String string, int start, int end, int color, Context context) {
        SpannableString msp = new SpannableString(string);
        // The colour argument is a resource id, not an ARGB value.
        msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * 实现在一个文本中对与关键字的字体颜色高亮处理
     *
     * @param srcTxt  原始文本字符串
     * @param keyword 关键字
     * @param color   字体显示的颜色
     * @return 返回处理后的富文本
     */
    public static SpannableString getSpanString(final Context context, final String srcTxt,
                                                final String keyword, final int color) {

        SpannableString spannableString = null;

        // Both empty yields null; the empty-source branch below also leaves null, so callers must
        // handle a null return.
        if (TextUtils.isEmpty(srcTxt) && TextUtils.isEmpty(keyword)) {

        } else if (!TextUtils.isEmpty(srcTxt) && TextUtils.isEmpty(keyword)) {

            spannableString = new SpannableString(srcTxt);

        } else if (TextUtils.isEmpty(srcTxt) && !TextUtils.isEmpty(keyword)) {

        } else {

            spannableString = new SpannableString(srcTxt);
            // Only the first match is coloured: "abcab" with keyword "ab" colours 0..2.
            if(srcTxt.contains(keyword)) {
                int start = srcTxt.indexOf(keyword);
                int end = start + keyword.length();

                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableString;
    }

    //高亮显示文本中第一个以#号开头结尾的话题
    public static SpannableString getTopicSpanString(Context context, String originName){
       return getTopicSpanString(context, originName, false);
    }

    //高亮显示以#号开头结尾的话题，isLight为true时全部高亮，否则只高亮第一个
    public static SpannableString getTopicSpanString(Context context, String originName, boolean isLight){
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(originName)) {
            spannableString = new SpannableString("");
        } else {
            // At least two '#' are needed; with zero or one the text is returned uncoloured.
            if(originName.contains("#") && originName.indexOf("#") != originName.lastIndexOf("#")){
                String[] temp = originName.split("#", -1);
                spannableString = new SpannableString(originName);
                if(!isLight){
                    int startIndex = originName.indexOf("#");
                    // The end index is the position just past the second '#': for "hi #tag# x",
                    // temp[0] is "hi " and temp[1] is "tag", so end = 3+1+3+1 = 8 and start = 3,
                    // colouring "#tag#".
                    int endIndex = temp[0].length() + 1 + temp[1].length() + 1;
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_at)),
                            startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int tagNum = 0;
                    List<Integer> mark = new ArrayList<>();
                    for(int i = 0; i < originName.length(); i++){
                        if(originName.charAt(i) == '#'){
                            tagNum ++;
                            mark.add(i);
                        }
                    }

                    // With an odd count the last '#' has no partner and is dropped, so "#a#b#"
                    // gives marks 0,2 and colours 0..3.
                    if(tagNum%2 == 1){
                        mark.remove(mark.size() - 1);
                    }

                    if(mark.size() != 0){
                        // Marks are paired in order, 0 with 1, 2 with 3, so "#a#b#c#" colours 0..3
                        // and 4..7 but not "b" between them.
                        for(int i = 0; i < mark.size() - 1; i = i + 2){
                            int startIndex = mark.get(i);
                            int endIndex = mark.get(i + 1) + 1;
                            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_at)),
                                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

            } else {
                spannableString = new SpannableString(originName);
            }
        }

        return spannableString;
    }

    /**
     * 判断字符串是否为空值
     * 1、null
     * 2、""或只含空白
     * 3、"null"
     * @param str 字符串
     * @return 空值 true, 非空 false
     */
    public static boolean isEmpty(String str) {
        // Only the exact string "null" counts; " null " is not trimmed before that comparison and
        // so returns false.
        return str == null || str.trim().length() == 0 || str.equals("null");
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for tab, LF, CR, NUL and characters in the listed BMP ranges; any other
        // char, such as a surrogate half, returns false.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // The scan stops at the first char rejected by isEmojiCharacter, so one such char
            // makes the whole string count.
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

}
