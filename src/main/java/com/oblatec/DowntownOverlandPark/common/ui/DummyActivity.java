package com.oblatec.DowntownOverlandPark.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oblatec.DowntownOverlandPark.common.utilities.WordUtils;
import com.oblatec.DowntownOverlandPark.view.camera.CameraFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventDetailFragment;
import com.oblatec.DowntownOverlandPark.view.event.EventFragment;
import com.oblatec.DowntownOverlandPark.view.explore.ExploreFragment;
import com.oblatec.DowntownOverlandPark.view.explore.VendorDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpDetailFragment;
import com.oblatec.DowntownOverlandPark.view.help.HelpFragment;
import com.oblatec.DowntownOverlandPark.view.inbox.InboxFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;
import com.oblatec.DowntownOverlandPark.view.parking.ParkingFragment;
import com.oblatec.DowntownOverlandPark.view.sponsor.SponsorFragment;
import com.oblatec.DowntownOverlandPark.view.web.WebFragment;

public class DummyActivity extends Activity {

	private static final String SPONSORS_VIEW = "dtop://sponsor";
	private static final String INBOX_VIEW = "dtop://inbox";
	private static final String CAMERA_VIEW = "dtop://camera";

	private static final String MAP_VIEW = "dtop://map";

	private static final String HELPS_VIEW = "dtop://help";
	private static final String HELP_VIEW = "dtop://help/[a-zA-Z0-9].*";

	private static final String PARKING_VIEW = "dtop://parking";

	private static final String EXPLORE_VIEW = "dtop://vendor";
	private static final String VENDOR_VIEW = "dtop://vendor/[a-zA-Z0-9].*";

	private static final String EVENTS_VIEW = "dtop://event";
	private static final String EVENT_VIEW = "dtop://event/[a-zA-Z0-9].*";

	private String uriString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uriString = String.valueOf(getIntent().getData());
		Log.d("TEST", "OPENED DUMMY ACTIVITY " + uriString);
		// Routes that set no loadID leave whatever value an earlier link stored in that static
		// field.
		if (WordUtils.IsMatch(uriString, INBOX_VIEW)) {
			MainActivity.loadClass = InboxFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, CAMERA_VIEW)) {
			// The camera and parking routes pass a fixed marker string as the ID rather than text
			// taken from the link.
			MainActivity.loadID = "CameraLoad";
			MainActivity.loadClass = CameraFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, EVENT_VIEW)) {
			MainActivity.loadID = uriString.substring(uriString.lastIndexOf('/') + 1);
			MainActivity.loadClass = EventDetailFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, EVENTS_VIEW)) {
			MainActivity.loadClass = EventFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, VENDOR_VIEW)) {
			MainActivity.loadID = uriString.substring(uriString.lastIndexOf('/') + 1);
			MainActivity.loadClass = VendorDetailFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, EXPLORE_VIEW)) {
			MainActivity.loadClass = ExploreFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, PARKING_VIEW)) {
			MainActivity.loadClass = ParkingFragment.class;
			MainActivity.loadID = "ParkingLoad";
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, HELP_VIEW)) {
			MainActivity.loadClass = HelpDetailFragment.class;
			MainActivity.loadID = uriString.substring(uriString.lastIndexOf('/') + 1);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, HELPS_VIEW)) {
			MainActivity.loadClass = HelpFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}  else if (WordUtils.IsMatch(uriString, MAP_VIEW)) {
			MainActivity.loadClass = WebFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (WordUtils.IsMatch(uriString, SPONSORS_VIEW)) {
			MainActivity.loadClass = SponsorFragment.class;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else
			finish();
	}
}
