/*
 * Turns an encoded app id into a decimal string by dropping a three-character suffix, keeping the
 * digits, taking every other digit and undoing a linear transform.
 */
package com.soldano.report.jrtt;

import android.text.TextUtils;

class DecryptUtil {


    /**
     * 解密函数
     *
     * @param encryptStr 待解密的字串
     * @return 返回解密后的字符串
     */
    protected static String decrypt(String encryptStr) {
        // Example: "a1b2c3d4xyz" loses its last 3 characters to give "a1b2c3d4", keeps digits
        // "1234", takes indexes 0 and 2 for "13", and (13 - 3) / 5 gives "2"; any remainder is
        // dropped. Under 3 characters throws from substring, and no digits throws from parseInt.
        int len = encryptStr.length();
        String numStr = encryptStr.substring(0, len - 3);
        numStr = getNumberText(numStr);
        numStr = getJumpNumberText(numStr);
        numStr = String.valueOf((Integer.parseInt(numStr) - 3) / 5);
        return numStr;
    }

    private static String getNumberText(String str) {
        if (TextUtils.isEmpty(str))
            throw new RuntimeException("参数str不能为空");

        StringBuilder sb = new StringBuilder("");
        String[] arr = str.split("");
        for (String s : arr) {
            // 当前字符不为空，且当前字符为数字时，将它添加到sb,否则忽略
            if ((!TextUtils.isEmpty(s)) && TextUtils.isDigitsOnly(s))
                sb.append(s);
        }
        return sb.toString();
    }

    private static String getJumpNumberText(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i+=2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }


}
