/*
 * Holds the app's fixed zone id and two US-locale formats. Each SimpleDateFormat takes the default
 * zone when it is created, so its output follows whatever zone was the default when Constant
 * loaded.
 */
package com.oblatec.DowntownOverlandPark.common.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {
    /**
     * Downtown Overland Park's zone; MainActivity makes it the default.
     */
    public static final String TIME_ZONE = "America/Chicago";

    public static final SimpleDateFormat longestDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
    public static final SimpleDateFormat timeFormat12Hours = new SimpleDateFormat("h:mm a", Locale.US);
}
