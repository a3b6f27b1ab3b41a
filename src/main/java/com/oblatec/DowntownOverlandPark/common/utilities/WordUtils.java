package com.oblatec.DowntownOverlandPark.common.utilities;

import java.util.regex.Pattern;

public class WordUtils {

    /**
     * True when the regular expression is found anywhere in the text, so "dtop://event" matches
     * both "dtop://event" and "dtop://event/<id>".
     */
    public static boolean IsMatch(String text, String pattern) {
        return Pattern.compile(pattern).matcher(text).find();
    }
}
