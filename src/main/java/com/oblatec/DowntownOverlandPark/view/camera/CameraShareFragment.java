/*
 * Lets the user share or save the picture held in CameraEditFragment.savedBitmap, which is also
 * shown as a thumbnail. There are five targets: three social apps, the device album and email.
 * Each tap first records the choice through Common.trackShare, and the social targets then check
 * that their app is installed. When no image has been written yet, a SaveImageTask compresses the
 * bitmap to a JPEG file on external storage on a worker thread and stores its content uri in
 * savedImageUri. It then asks the media scanner to index the file and runs the action named by its
 * constant, so later taps reuse that uri.
 */
package com.oblatec.DowntownOverlandPark.view.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class CameraShareFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Null until a save succeeds. Once set, taps skip saving and share the existing file
	 * directly.
	 */
	private Uri savedImageUri;
	/**
	 * The file behind savedImageUri, for the media scanner.
	 */
	private File savedImageFile;
	/**
	 * Passed to SaveImageTask to choose what onPostExecute does after saving; SAVE_IMAGE has no
	 * case there, so an album tap ends with just the saved toast.
	 */
	private static final int SHARE_VIA_TWITTER = 0;
	private static final int SHARE_VIA_FACEBOOK = 1;
	private static final int SHARE_VIA_INSTAGRAM = 2;
	private static final int SAVE_IMAGE = 3;
	private static final int SHARE_VIA_EMAIL = 4;

	/**
	 * Filled from resources in onCreateView; it is appended to social captions and used as the
	 * email subject.
	 */
	private String hashTag = "";

	/**
	 * Read at share time, not at save time, so a caption edited after the image is saved still
	 * reaches the next share.
	 */
	EditText shareMessageEditText;

	@Override
	public Menu getMenu()
	{
		return Menu.cameraShare;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.camera_share_fragment, container, false);
		hashTag = getString(R.string.hashtag);

		shareMessageEditText = (EditText) view.findViewById(R.id.share_edit_caption);

		ImageView imageThumbnail = (ImageView) view.findViewById(R.id.share_image_thumbnail);
		// The same static bitmap is what saveImageToExternalStorage compresses, so it must already
		// be set when this screen opens.
		imageThumbnail.setImageBitmap(CameraEditFragment.savedBitmap);

		view.findViewById(R.id.twitter).setOnClickListener(this);
		view.findViewById(R.id.facebook).setOnClickListener(this);
		view.findViewById(R.id.instagram).setOnClickListener(this);
		view.findViewById(R.id.album).setOnClickListener(this);
		view.findViewById(R.id.email).setOnClickListener(this);

		((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
		setHasOptionsMenu(true);

		View backButton = view.findViewById(R.id.go_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CameraFragment cameraFragment = new CameraFragment();
				((MainActivity) getActivity()).loadFragment(cameraFragment, false);
			}
		});

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		((MainActivity) getActivity()).mToolbar_title.setText(Menu.cameraEdit.title().toUpperCase());

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v)
	{
		// Each branch tracks first and then either starts a save, whose task shares afterwards, or
		// shares the already saved file at once.
		switch (v.getId())
		{
			case R.id.twitter:
				Common.trackShare(getContext(), "twitter", "camera", "");
				// The install check comes before anything is written, because the share intent is
				// pinned to one package and startActivity would find no receiver without it.
				if (Common.twitterInstalledOnDevice(getContext()))
				{
					if (savedImageUri == null)
					{
						new SaveImageTask(SHARE_VIA_TWITTER).execute();
					}
					else
					{
						shareUsingTwitter();
					}
				}
				else
				{

					Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_twitter), null, null);
				}
				break;

			case R.id.facebook:
				Common.trackShare(getContext(), "facebook", "camera", "");
				if (Common.facebookAppInstalledOnDevice(getContext()))
				{
					if (savedImageUri == null)
					{
						new SaveImageTask(SHARE_VIA_FACEBOOK).execute();
					}
					else
					{
						shareViaFB();
					}

				}
				else
				{

					Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_facebook), null, null);
				}
				break;
			case R.id.instagram:
				Common.trackShare(getContext(), "instagram", "camera", "");
				if (Common.instagramAppInstalledOnDevice(getContext()))
				{
					if (savedImageUri == null)
					{
						new SaveImageTask(SHARE_VIA_INSTAGRAM).execute();
					}
					else
					{
						shareUsingInstagram();
					}
				}
				else
				{

					Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_instagram), null, null);
				}

				break;
			case R.id.album:
				Common.trackShare(getContext(), "album", "camera", "");
				if (savedImageUri == null)
				{
					new SaveImageTask(SAVE_IMAGE).execute();
				}
				else
				{
					Toast.makeText(getContext(), getString(R.string.share_toast_image_already_saved), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.email:
				Common.trackShare(getContext(), "email", "camera", "");
				// Email needs no install check, because sendEmail offers a chooser instead of
				// pinning a package.
				if (savedImageUri == null)
				{
					new SaveImageTask(SHARE_VIA_EMAIL).execute();
				}
				else
				{
					sendEmail();
				}
		}

	}


	/**
	 * Runs on SaveImageTask's worker thread. It returns a FileProvider content uri whose authority
	 * is the package name plus ".provider", so a provider with that authority must be declared. It
	 * returns null when the JPEG could not be written.
	 */
	private Uri saveImageToExternalStorage()
	{
		FileOutputStream fileOutputStream;

		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

		File file = new File(extStorageDirectory + "/" + getString(R.string.app_name));

		if (!file.exists())
		{
			// mkdirs also creates any missing parent folders; the result is not checked here, so a
			// folder that cannot be made shows up as a failure to open the stream below.
			file.mkdirs();
		}
		// Date.toString has one-second resolution, so a second save within the same second reuses
		// the name and the branch below replaces the earlier file.
		String fileName = "Image-" + (new Date()).toString() + ".jpg";
		File imageFile = new File(file, fileName);
		if (imageFile.exists())
		{
			imageFile.delete();
		}
		try
		{
			fileOutputStream = new FileOutputStream(imageFile);
			// Quality 90 on the 0 to 100 scale; compress reports failure through its return value
			// rather than by throwing.
			boolean written = CameraEditFragment.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			// The stream is flushed and closed before the result is checked, so a failed compress
			// still releases the file.
			fileOutputStream.flush();
			fileOutputStream.close();
			// A write that failed leaves no image to share: null, so the next tap saves again.
			if (!written)
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// Set only after a successful write, so sendBroadcastToRefreshGallery always scans the
		// file behind the uri being returned.
		savedImageFile = imageFile;

		return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", imageFile);
	}


	/**
	 * Unlike the other targets, this sends only the image stream, with no caption text.
	 */
	private void shareViaFB()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
		// Pinning the package skips the system chooser and sends the intent straight to that app.
		shareIntent.setPackage("com.facebook.katana");

		startActivity(shareIntent);
	}


	private void shareUsingTwitter()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		// Caption, one space, then hashtag; a caption of "Fun day" becomes "Fun day " followed by
		// the hashtag, and an empty caption leaves just a leading space before it.
		i.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + hashTag);
		i.putExtra(Intent.EXTRA_STREAM, savedImageUri);
		i.setPackage("com.twitter.android");

		startActivity(i);
	}

	private void shareUsingInstagram()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + hashTag);
		i.putExtra(Intent.EXTRA_STREAM, savedImageUri);
		i.setPackage("com.instagram.android");

		startActivity(i);
	}

	private void sendEmail()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { " " });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, hashTag);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString());
		sendIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
		sendIntent.setType("image/*");
		// A chooser lets the user pick any app that accepts ACTION_SEND with an image type.
		startActivity(Intent.createChooser(sendIntent, "Choose an email provider :"));
	}


	/**
	 * On KitKat and later only the saved file is scanned; older versions broadcast a media-mounted
	 * event for the whole external storage root so the gallery rescans it.
	 */
	private void sendBroadcastToRefreshGallery()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The scanner reads files, so it is given the file's own uri.
			mediaScanIntent.setData(Uri.fromFile(savedImageFile));
			getContext().sendBroadcast(mediaScanIntent);
		}
		else
		{
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}


	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * dialog and the share intents stay on the main thread.
	 */
	private class SaveImageTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;
		int shareConstant;


		public SaveImageTask(int shareConstant)
		{
			this.shareConstant = shareConstant;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getString(R.string.share_progress_bar_saving_image));
			// A non-cancelable dialog keeps the user from tapping another target while the file is
			// being written.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Written on the worker thread and read in onPostExecute, which AsyncTask runs only
			// after doInBackground returns.
			savedImageUri = saveImageToExternalStorage();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// A screen that was left meanwhile, e.g. by a rotation, shares nothing; its dialog went
			// with its activity.
			if (getContext() == null)
			{
				return;
			}
			// A failed save leaves savedImageUri null, so the next tap tries the whole save again.
			if (savedImageUri == null)
			{
				progressDialog.dismiss();
				Toast.makeText(getContext(), getString(R.string.share_toast_image_not_saved), Toast.LENGTH_SHORT).show();
				return;
			}

			// The scan is requested before sharing, so the file is indexed whichever target was
			// chosen.
			sendBroadcastToRefreshGallery();

			switch (shareConstant)
			{
				case SHARE_VIA_TWITTER:
					shareUsingTwitter();
					break;
				case SHARE_VIA_FACEBOOK:
					shareViaFB();
					break;
				case SHARE_VIA_INSTAGRAM:
					shareUsingInstagram();
					break;
				case SHARE_VIA_EMAIL:
					sendEmail();
			}

			// The dialog is dismissed only after the share activity has been started, and the
			// saved toast follows every successful save, shares included.
			progressDialog.dismiss();

			Toast.makeText(getContext(), getString(R.string.share_toast_image_saved), Toast.LENGTH_SHORT).show();

		}
	}
}
