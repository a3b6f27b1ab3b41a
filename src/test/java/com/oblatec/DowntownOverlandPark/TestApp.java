package com.oblatec.DowntownOverlandPark;

import com.facebook.soloader.SoLoader;
import com.oblatec.DowntownOverlandPark.common.WhiteLabel;

/**
 * The real WhiteLabel, with one line first: Robolectric leaves ApplicationInfo.nativeLibraryDir
 * null, so Fresco.initialize's SoLoader.init throws unless SoLoader is put in test mode.
 */
public class TestApp extends WhiteLabel {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
