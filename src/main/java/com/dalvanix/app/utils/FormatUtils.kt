/*
 * Holds input validators and string or number formatters. Each validator compiles a regex and
 * calls matches(), which requires the whole input to match.
 */
package com.dalvanix.app.utils

import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

object FormatUtils {


    /**
     * 密码校验 [a-zA-Z0-9]
     */
    fun validatePassword(password: String): Boolean {
        // Accepts 6 to 12 ASCII letters or digits only: "abc123" passes, and "abc12" fails on
        // length.
        val REGEX_PASSWORD_LENGTH: String = "^[a-zA-Z0-9]{6,12}$"
        val pattern = Pattern.compile(REGEX_PASSWORD_LENGTH)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * 国内手机号码
     *
     * @throws PatternSyntaxException
     */
    @Throws(PatternSyntaxException::class)
    fun isChinaPhoneLegal(str: String): Boolean {
        // Requires exactly 11 digits with one of the listed prefixes, so "13812345678" matches as
        // 13 followed by 9 digits.
        val regExp: String =
                "13\\d{9}|14[57]\\d{8}|15[0-9]\\d{8}|16\\d{9}|17\\d{9}|18\\d{9}|19\\d{9}"
        val p: Pattern = Pattern.compile(regExp)
        val m: Matcher = p.matcher(str)
        return m.matches()
    }

    /**
     * 间隔 4个数分割
     */
    fun getSpaceString(str: String): String {
        val ss = str.toCharArray()
        var s = ""
        for (i in ss.indices) {
            // Puts a space before every fourth character after the first, so "123456789" becomes
            // "1234 5678 9".
            if (i % 4 == 0 && i > 0)
                s += " " + ss[i]
            else
                s += ss[i]
        }
        return s
    }

    /**
     * 判断邮箱地址格式是否正确
     */
    fun isEmail(email: String): Boolean {
        var flag = false
        try {
            val check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"
            val regex = Pattern.compile(check)
            val matcher = regex.matcher(email)
            flag = matcher.matches()
        } catch (e: Exception) {
            flag = false
        }

        return flag
    }

    /**
     * 正则表达式验证密码：6-12位，须同时含字母和数字
     */

    fun IsPasswLength(str: String) = match("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,12}$", str)

    /**
     * Compiles the pattern on every call. IsPasswLength's lookaheads reject input made only of
     * digits or only of letters: "abcdef" fails and "abc123" passes.
     */
    private  fun match(regex: String, str: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(str)
        return matcher.matches()
    }

    fun formatString(str: String): String {
        val ss = str.split("\\|".toRegex()).toTypedArray()
        var s = ""
        for (str1 in ss)
            // Every part gets a trailing newline, so "a|b" gives "a\nb\n" and an empty input gives
            // "\n".
            s = s + str1 + "\n"
        return s
    }

    fun formatDouble2(dou: Double): String {
        // Always prints two decimals using DecimalFormat's default half-even rounding: 0.5 gives
        // "0.50" and 3.14159 gives "3.14". The separator follows the default locale.
        val df = DecimalFormat("######0.00")
        return df.format(dou)
    }

    fun formatDouble4(dou: Double): String {
        val df = DecimalFormat("######0.0000")
        return df.format(dou)
    }
}
