/*
 * Builds and reads WeChat Pay request bodies. CreateSign signs the sorted parameters, and
 * map2xmlString wraps them as CDATA elements under one xml root. xml2map reads a flat reply back
 * into a map.
 */
package com.dalvanix.app.utils

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.security.MessageDigest
import java.util.SortedMap

/**
 * WeChat Pay (v2) request helpers.
 */
object WXUtils {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /**
     * Each of the length characters is drawn independently from the letters and digits.
     */
    fun getRandomString(length: Int): String = (1..length).map { CHARS.random() }.joinToString("")

    /** Upper-case MD5 of the non-empty k=v pairs in key order, "sign" left out, then "&key=". */
    fun CreateSign(params: SortedMap<String, Any>, key: String): String {
        val sb = StringBuilder()
        for ((k, v) in params) {
            // The SortedMap gives the ascending key order that the signature depends on. For
            // example, {a=1, b=, c=3} with key K signs "a=1&c=3&key=K".
            if (k != "sign" && v.toString().isNotEmpty()) sb.append(k).append('=').append(v).append('&')
        }
        sb.append("key=").append(key)
        val digest = MessageDigest.getInstance("MD5").digest(sb.toString().toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02X", it) }
    }

    fun map2xmlString(params: Map<String, Any>): String {
        val sb = StringBuilder("<xml>")
        for ((k, v) in params) sb.append("<").append(k).append("><![CDATA[").append(v).append("]]></").append(k).append(">")
        return sb.append("</xml>").toString()
    }

    fun xml2map(xml: String): Map<String, String> {
        val map = HashMap<String, String>()
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            // nextText reads the element's text and moves to its end tag, so each child tag adds
            // one entry. The root xml tag is skipped.
            if (event == XmlPullParser.START_TAG && parser.name != "xml") map[parser.name] = parser.nextText()
            event = parser.next()
        }
        return map
    }
}
