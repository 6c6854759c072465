/*
 * Decides whether the app may open MainActivity, using a permission gate, a version check against
 * the app's Google Play listing, and a license lookup whose results are cached in shared
 * preferences. After the version check, continueToNext goes straight to MainActivity when the
 * DetailPref preferences file exists; otherwise it starts the license check. That check fetches
 * client details on a background thread into static fields and preferences. The main-thread result
 * handler then shows an error dialog, a cached logo, or downloads the logo and opens MainActivity.
 * initViews must run before the license check, because it alone assigns appInfo, iv and
 * pershelper.
 */
package com.velnetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.startup.IncorrectCodeListener;
import app.startup.KeyExpiredListener;
import app.startup.NoInternetOkListener;
import app.startup.NotAuthorizedListener;
import app.startup.SplashHost;
import app.startup.TrialExpiredListener;
import app.startup.UpdateCancelListener;
import app.startup.UpdateConfirmListener;
import app.startup.AppInfo;
import app.startup.PermissionGate;
import app.startup.core.PermissionHelper;

import common.util.text.version.VersionFormatter;

import f.b.a.l;
import f.b.b.b_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.materialdialog.MaterialDialog;

import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SplashScreenActivity extends Activity {
	/**
	 * Set from outside through setCurrentVersion and read by VersionCheckTask as the local
	 * version, so it must be assigned before that task finishes.
	 */
	public String currentVersion;
	/**
	 * Holds the logo decoded by LogoDownloadTask on its worker thread, and is then re-encoded to
	 * the cached PNG file.
	 */
	public Bitmap mIcon_val;
	public ImageView iv;
	public Context context;
	public PermissionHelper pershelper;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Handed to fetchClientInfo by LicenseCheckTask.
	 */
	public String code = "";
	public String requestId = "";
	/**
	 * Decides between the network path and the "License Expired" toast in startLicenseCheck.
	 */
	public Boolean licensed = false;
	public AppInfo appInfo;
	public AlertDialog.Builder builder;
	public TextView companyName;
	/**
	 * Joined with the package name to build the logo cache path and the DetailPref.xml path that
	 * continueToNext probes.
	 */
	private static final String BUILTIN_STORAGE_DIRECTORY_SDK8 = "/data/data/";
	public PermissionGate permissiongate;
	public String additionalMobile = "";
	public String smsPin = "";
	/**
	 * Written only by checkExpiry; true means the expiry date is before today.
	 */
	public boolean expiry = false;
	/**
	 * Set by fetchClientInfo when the matching service entry is active. It decides between the
	 * "not authorized" dialog and the mode-specific expiry dialogs.
	 */
	public boolean serviceFound = false;
	public static String soapAction = "http://tempuri.org/GetClientInfo";
	public static String soapNamespace = "http://tempuri.org/";
	public static String soapMethodName = "GetClientInfo";
	/**
	 * Endpoint for fetchClientInfo, taken from appInfo.getTitle() in startLicenseCheck.
	 */
	public static String WEB_URL = "";
	/**
	 * One of Demomode, Fullmode or Disablemode, mapped from LicenseType 1, 2 or 3. It stays empty
	 * when no active matching service entry is seen.
	 */
	public static String LicenceMode = "";
	public static String firmName = "";
	/**
	 * Raw ExpireDate text; checkExpiry reads only the part before the first "T".
	 */
	public static String expireDateFormat = "";
	public static String webserviceURL = "";
	public static String logoURL = "";
	public static String webSiteURL = "";
	public static String contactNo = "";
	public static String emailID = "";
	/**
	 * Both start empty, so a failed fetch leaves them unmatched against "0" and "1", and the
	 * Incorrect Code dialog is shown.
	 */
	public static String statusCode = "";
	public static String returnId = "";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 13 marks a reload while the permission settings screen was open, 12 a normal one
		int reloadState = permissiongate.permissionScreenOpened ? 13 : 12;
		outState.putInt("IS_RELOAD", reloadState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is the return from the permission settings screen; clearing the flag
		// first makes a later save record the normal reload state 12.
		if (requestCode == 11) {
			permissiongate.permissionScreenOpened = false;
			permissiongate.requestPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result is passed to the requester before categorizing, so the denied list reflects
		// this answer.
		permissiongate.permissionRequester.handlePermissionResult(requestCode, permissions, grantResults);
		ArrayList<String> denied = permissiongate.permissionRequester.categorizePermissions().get(0).denied;
		// proceed only when no permission was denied
		if (denied.isEmpty()) {
			permissiongate.proceedAfterPermissions();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The gate receives the saved bundle, which may carry the IS_RELOAD value written in
		// onSaveInstanceState.
		permissiongate = new PermissionGate(this, savedInstanceState, new SplashHost(this));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class VersionCheckTask extends AsyncTask<Void, Void, String> {
		public VersionCheckTask(SplashHost host) {
		}

		@Override
		public String doInBackground(Void... params) {
			String newVersion = null;

			try {
				// Fetches the listing page for this package with a 30 second timeout. Any failure,
				// including a missing version element, is caught and yields null.
				Document document = HttpConnection
						.connect(
								"https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
						.timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com").get();
				if (document != null) {
					Elements element = document.select("div[itemprop=softwareVersion]");
					if (element != null) {
						newVersion = element.first().ownText();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return newVersion;
		}

		@Override
		public void onPostExecute(String onLineVersion) {
			super.onPostExecute(onLineVersion);
			// A null or empty online version skips the comparison and continues as if up to date.
			if (onLineVersion != null && !onLineVersion.isEmpty()) {
				String ver = getCurrentVersion(SplashScreenActivity.this);
				String[] vals1 = ver.split("\\.");
				String[] vals2 = onLineVersion.split("\\.");
				// longest version part, so both versions are compared with equal part widths
				int max = 0;
				for (String s : vals1) {
					max = Math.max(max, s.length());
				}
				for (String s : vals2) {
					max = Math.max(max, s.length());
				}
				int cmp = VersionFormatter.normalisedVersion(vals1, max)
						.compareTo(VersionFormatter.normalisedVersion(vals2, max));
				// Clamps the comparison to -1, 0 or 1. Only -1, meaning local below online, offers
				// the update; equal or newer continues.
				int result = cmp > 0 ? 1 : (cmp < 0 ? -1 : 0);
				if (result == -1) {
					String updateMSG = "update " + onLineVersion
							+ " is available to download.Downloading the Latest update you will get the latest features";
					showUpdateDialog(updateMSG, SplashScreenActivity.this);
				} else
					continueToNext(SplashScreenActivity.this);
			} else
				continueToNext(SplashScreenActivity.this);
		}
	}

	public void checkExpiry() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int pos = expireDateFormat.indexOf("T");
			// With no "T" in the text, indexOf gives -1 and substring throws; the catch prints it
			// and leaves expiry unchanged.
			Date date1 = sdf.parse(expireDateFormat.substring(0, pos));
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			String currentdateformat = dateformat.format(c.getTime());
			Date date2 = sdf.parse(currentdateformat);
			// Dates are compared at day precision because today is formatted and reparsed as
			// yyyy-MM-dd. On the expiry day itself neither branch runs, so expiry keeps its
			// earlier value.
			if (date2.compareTo(date1) < 0) {
				expiry = false;
				System.out.println("expirydateformat is Greater than currentdateformat");
			}
			if (date2.compareTo(date1) > 0) {
				expiry = true;
				System.out.println("expirydateformat is less than currentdateformat");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LogoDownloadTask extends AsyncTask<String, Void, Object> {

		public LogoDownloadTask(ImageView imageView) {
			// passReference returns its argument untouched and the result is discarded, so the
			// constructor keeps no link to the view.
			passReference(SplashScreenActivity.this, new WeakReference(imageView));
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Object doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);
				url.openConnection();
				BufferedInputStream bis = new BufferedInputStream(url.openStream(), 8192);
				// Decodes the logo from the URL passed to execute; urls[0] is the logoURL given by
				// LicenseCheckTask.
				mIcon_val = BitmapFactory.decodeStream(bis);
				bis.close();
				// Same path that LicenseCheckTask probes, so a saved file lets later checks show
				// the logo without downloading it.
				File dir = new File(BUILTIN_STORAGE_DIRECTORY_SDK8 + getApplicationContext().getPackageName() + "/image_logo");
				dir.mkdirs();
				File myPath = new File(dir, "Companylogo.png");
				// Any old file is deleted before being rewritten with the freshly downloaded
				// bitmap.
				if (myPath.exists())
					myPath.delete();
				try (FileOutputStream fos = new FileOutputStream(myPath)) {
					getLogoBitmap(SplashScreenActivity.this).compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} catch (Exception e) {
			}

			return mIcon_val;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute((Bitmap) result);
			// MainActivity opens whatever the download result. The flags clear the task so the
			// splash screen is not left behind.
			Intent toMain = new Intent(SplashScreenActivity.this, MainActivity.class);
			toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(toMain);
			finish();
		}
	}

	public class LicenseCheckTask extends AsyncTask<String, Void, Void> {
		public LicenseCheckTask(SplashHost host) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(String... string) {
			// Runs the network lookup off the main thread; onPostExecute then reads the static
			// fields it filled.
			fetchClientInfo(code);
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success needs StatusCode "0" together with ReturnId "1"; anything else, including
			// the empty defaults after a failed fetch, shows the Incorrect Code dialog.
			if (statusCode.equals("0") && returnId.equals("1")) {
				checkExpiry();
				if (!expiry) {
					final String attachment_file_name = BUILTIN_STORAGE_DIRECTORY_SDK8
							+ getApplicationContext().getPackageName() + "/image_logo/Companylogo.png";
					File imagefilepath = new File(attachment_file_name);

					// A cached logo is decoded straight from disk; otherwise LogoDownloadTask
					// downloads it, caches it and opens MainActivity.
					if (imagefilepath.exists()) {
						try {
							FileInputStream in = new FileInputStream(imagefilepath);
							Bitmap myBitmap = BitmapFactory.decodeStream(in);
							getLogoView(SplashScreenActivity.this).setImageBitmap(myBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						SplashScreenActivity.LogoDownloadTask logoDownloadTask;
						logoDownloadTask = new SplashScreenActivity.LogoDownloadTask(
								getLogoView(SplashScreenActivity.this));
						logoDownloadTask.execute(logoURL);
					}
				} else {
					// Expired license: an inactive or absent service gets the generic refusal,
					// else the message depends on the license mode. Any other mode shows no
					// dialog.
					if (!serviceFound) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, 3);
						View title = (View) getLayoutInflater().inflate(R.layout.custom_dialog, null);
						TextView keyError = (TextView) title.findViewById(R.id.myTitle);
						keyError.setText("License Key");
						builder.setCustomTitle(title);
						builder.setMessage("You don't have authentication to use this service.");
						builder.setCancelable(false);
						builder.setPositiveButton("OK", new NotAuthorizedListener(SplashScreenActivity.this));
						builder.show();
					} else {
						if (LicenceMode.equalsIgnoreCase("Fullmode")
								|| LicenceMode.equalsIgnoreCase("Disablemode")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, 3);
							View title = (View) getLayoutInflater().inflate(R.layout.custom_dialog, null);
							TextView keyError = (TextView) title.findViewById(R.id.myTitle);
							keyError.setText("License Key");
							builder.setCustomTitle(title);
							builder.setMessage("Your LicenseKey has expired.Please contact your service provider to renew it.");
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new KeyExpiredListener(SplashScreenActivity.this));
							builder.show();
						} else if (LicenceMode.equalsIgnoreCase("Demomode")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, 3);
							View title = (View) getLayoutInflater().inflate(R.layout.custom_dialog, null);
							TextView keyError = (TextView) title.findViewById(R.id.myTitle);
							keyError.setText("License Key");
							builder.setCustomTitle(title);
							builder.setMessage(
									"Your Trial License has Expired. To continue using this service, get a valid user License.");
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new TrialExpiredListener(SplashScreenActivity.this));

							builder.show();
						}

					}
				}
			} else {
				builder = new AlertDialog.Builder(SplashScreenActivity.this, 3);
				View title = (View) getLayoutInflater().inflate(R.layout.custom_dialog, null);
				companyName = (TextView) title.findViewById(R.id.myTitle);
				companyName.setText("Failure");
				builder.setCustomTitle(title);
				builder.setMessage("Incorrect Code !!! Please Contact your Provider.");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new IncorrectCodeListener(SplashScreenActivity.this));

				builder.show();

			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	public static boolean deleteRecursive(File fileOrDirectory) {
		// Children are removed first, because File.delete only succeeds on an empty directory. The
		// first failing child stops the walk and returns false.
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {

			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
				if (!success) {

					return false;

				}
			}
		}

		return fileOrDirectory.delete();
	}

	public void clearAppData() {
		File file = getCacheDir();
		// The parent of the cache directory is the app's data directory. Everything in it except
		// "lib" is deleted.
		file = new File(file.getParent());
		if (file.exists()) {
			String[] fileNames = file.list();
			for (String fileName : fileNames) {
				if (!fileName.equals("lib")) {
					deleteRecursive(new File(file, fileName));
				}
			}

		}

	}

	/**
	 * Removes the cache directory itself along with its contents; any exception is ignored.
	 */
	public void clearCache() {
		try {
			File dir = this.getCacheDir();

			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	public void startLicenseCheck() {
		context = this;

		// appInfo comes from initViews, which must have run, or this call fails.
		appInfo.isSupported();

		if (true) {
			licensed = true;
		}
		// Must be set before the task starts, since fetchClientInfo sends its request to WEB_URL.
		WEB_URL = appInfo.getTitle();
		if (licensed) {
			if (isNetworkAvailable()) {

				prefs = getSharedPreferences("DetailPref", MODE_PRIVATE);
				// The editor is created here and used by fetchClientInfo on the worker thread.
				// clear() drops all old DetailPref keys when fetchClientInfo commits.
				prefsEditor = prefs.edit();

				prefsEditor.clear();
				requestId = appInfo.getMessage();

				// The host argument is ignored by the constructor, so null is accepted.
				LicenseCheckTask task = new LicenseCheckTask(null);
				task.execute();
				prefsEditor.putString("CODE", requestId);
			}

			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
				View title = (View) getLayoutInflater().inflate(R.layout.custom_dialog, null);
				companyName = (TextView) title.findViewById(R.id.myTitle);
				companyName.setText("Error");
				builder.setCustomTitle(title);
				builder.setMessage("Not Connected to Internet. Please Check Internet Connectivity.");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new NoInternetOkListener(this));

				builder.show();
			}

		} else if (!licensed) {
			Toast.makeText(context, " License Expired Contact Admin", Toast.LENGTH_SHORT).show();

		}
	}

	public static void initViews(SplashScreenActivity activity) {
		activity.iv = (ImageView) activity.findViewById(R.id.ivsplashcreenlogo);
		activity.appInfo = new AppInfo(activity);
		activity.pershelper = new PermissionHelper();

	}

	@SuppressLint("NewApi")
	public void showUpdateDialog(String update, Activity activity) {
		MaterialDialog dialog = new MaterialDialog(activity);
		dialog.setTitle("New update available!");
		dialog.setMessage(update);
		UpdateConfirmListener listener = new UpdateConfirmListener(SplashScreenActivity.this, dialog, activity);
		dialog.setPositiveButton("UPDATE", listener);
		UpdateCancelListener cancelListener = new UpdateCancelListener(SplashScreenActivity.this, dialog);
		dialog.setNegativeButton("CANCEL", cancelListener);
		dialog.show();
	}

	/**
	 * Static setters store the value on the given activity and hand the same value back.
	 */
	public static AlertDialog.Builder setDialogBuilder(SplashScreenActivity activity, AlertDialog.Builder builder) {
		activity.builder = builder;
		return activity.builder;
	}

	public static Bitmap setLogoBitmap(SplashScreenActivity activity, Bitmap logo) {
		activity.mIcon_val = logo;
		return activity.mIcon_val;
	}

	public static TextView setTitleView(SplashScreenActivity activity, TextView view) {
		activity.companyName = view;
		return activity.companyName;
	}

	public static String setCurrentVersion(SplashScreenActivity activity, String version) {
		activity.currentVersion = version;

		return activity.currentVersion;
	}

	/**
	 * Returns the given reference unchanged.
	 */
	public static WeakReference passReference(SplashScreenActivity activity, WeakReference ref) {
		return ref;
	}

	public static ImageView getLogoView(SplashScreenActivity activity) {
		return activity.iv;
	}

	public static Bitmap getLogoBitmap(SplashScreenActivity activity) {
		return activity.mIcon_val;
	}

	public static String getCurrentVersion(SplashScreenActivity activity) {

		return activity.currentVersion;
	}

	public static boolean isOnline(SplashScreenActivity activity) {
		return activity.isNetworkAvailable();
	}

	public static PermissionHelper getDataHelper(SplashScreenActivity activity) {
		return activity.pershelper;
	}

	public static AlertDialog.Builder getDialogBuilder(SplashScreenActivity activity) {
		return activity.builder;
	}

	public static TextView getTitleView(SplashScreenActivity splashScreenActivity) {
		return splashScreenActivity.companyName;
	}

	public static void continueToNext(SplashScreenActivity activity) {
		activity.continueToNext();
	}

	/**
	 * True only when there is an active network and it reports connected.
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public final void continueToNext() {
		// the stored client details mean the license check already ran
		String tempPackage = BUILTIN_STORAGE_DIRECTORY_SDK8 + getApplicationContext().getPackageName()
				+ "/shared_prefs/DetailPref.xml";
		File detailpath = new File(tempPackage);
		// Opens MainActivity with the task cleared and finishes this screen; a missing file
		// triggers the license check instead.
		if (detailpath.exists()) {
			Intent toMain = new Intent(SplashScreenActivity.this, MainActivity.class);
			toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(toMain);
			finish();

		} else
			startLicenseCheck();

	}

	@SuppressLint("NewApi")
	public void fetchClientInfo(String result) {
		f.b.a.j request = new f.b.a.j(soapNamespace, soapMethodName);
		requestId = appInfo.getMessage();
		request.b("request", requestId);
		request.b("systemId", "SYSTEM_ID_PLACEHOLDER");

		// The request goes to WEB_URL with soapAction; any failure in sending or reading the reply
		// is caught below, and nothing from this call is saved.
		l evnvelope = new l(110);
		evnvelope.n = true;
		evnvelope.b = request;
		evnvelope.b = request;
		b_2 httpTransportSE = new b_2(WEB_URL, 60000);
		try {
			httpTransportSE.a(soapAction, evnvelope);
			f.b.a.j response = (f.b.a.j) evnvelope.a;
			f.b.a.j info = null;
			info = (f.b.a.j) response.a(0);
			String firmNamevalue1 = info.b("FirmName").toString();
			firmName = firmNamevalue1;
			String memberStatusvalue1 = info.b("MemberStatus").toString();
			String expireDatevalue1 = info.b("ExpireDate").toString();
			expireDateFormat = expireDatevalue1;
			String webServicevalue1 = info.b("WebServiceUrl").toString();
			// WebServiceUrl and LogoUrl are trimmed because they are used later as URLs, logoURL
			// by LogoDownloadTask.
			webserviceURL = webServicevalue1.trim();
			String logoURLvalue1 = info.b("LogoUrl").toString();
			logoURL = logoURLvalue1.trim();
			String webSitevalue1 = info.b("WebSiteUrl").toString();
			webSiteURL = webSitevalue1;
			String contactvalue1 = info.b("ContactNo").toString();
			contactNo = contactvalue1;
			String emailvalue1 = info.b("EmailID").toString();
			emailID = emailvalue1;
			// first 10 characters are the mobile number, the rest is the SMS pin
			String additionalinfovalue = info.b("AdditionalContact").toString();
			// For example "abcdefghij42" gives mobile "abcdefghij" and pin "42". A non-empty value
			// shorter than ten characters throws, so later fields are not read and nothing is
			// committed.
			if (!(additionalinfovalue.equals("")) && !(additionalinfovalue.isEmpty())) {
				String additionalMobileValue = additionalinfovalue.substring(0, 10);
				String smsPinValue = additionalinfovalue.substring(10);
				additionalMobile = additionalMobileValue.trim();
				smsPin = smsPinValue.trim();
			}
			f.b.a.j soapStatus = (f.b.a.j) info.b("Status");
			String statuscodevalue1 = soapStatus.b("StatusCode").toString();
			statusCode = statuscodevalue1;
			String returnIdvalue1 = soapStatus.b("ReturnId").toString();
			returnId = returnIdvalue1;
			f.b.a.j soapSubNotes = (f.b.a.j) info.b("ApplicationInfoList");
			soapSubNotes.b("ApplicationInfo").toString();
			// Only entries whose ServiceID equals the fixed id affect serviceFound and
			// LicenceMode. With several matches the last one wins, and an unknown LicenseType
			// leaves LicenceMode unchanged.
			for (int j = 0; j < soapSubNotes.b(); j++) {
				f.b.a.j notesList = (f.b.a.j) soapSubNotes.a(j);
				String serviceIdvalue1 = notesList.b("ServiceID").toString();
				String isActivevalue1 = notesList.b("IsActive").toString();
				String licenseTypevalue1 = notesList.b("LicenseType").toString();
				if (serviceIdvalue1.equalsIgnoreCase("1000108")) {
					String serviceLog = "Service Id :" + serviceIdvalue1 + "Is Active" + isActivevalue1;
					if (isActivevalue1.equalsIgnoreCase("1")) {
						serviceFound = true;
						prefsEditor.putString("SERVICEIDFOUND", Boolean.toString(serviceFound));
						if (licenseTypevalue1.equalsIgnoreCase("1")) {
							LicenceMode = "Demomode";
							prefsEditor.putString("LICENSETYPE", LicenceMode);
						} else if (licenseTypevalue1.equalsIgnoreCase("2")) {
							LicenceMode = "Fullmode";
							prefsEditor.putString("LICENSETYPE", LicenceMode);
						} else if (licenseTypevalue1.equalsIgnoreCase("3")) {
							LicenceMode = "Disablemode";
							prefsEditor.putString("LICENSETYPE", LicenceMode);
						}
					} else if (!isActivevalue1.equalsIgnoreCase("1")) {
						serviceFound = false;
						prefsEditor.putString("SERVICEIDFOUND", Boolean.toString(serviceFound));
					}

				}

			}

			prefsEditor.putString("FIRMNAME", firmName);
			prefsEditor.putString("EXPIREDATE", expireDateFormat);
			prefsEditor.putString("WEBSERVICEURL", webserviceURL);
			prefsEditor.putString("LOGOURL", logoURL);
			prefsEditor.putString("WEBSITEURL", webSiteURL);
			prefsEditor.putString("CONTACTNO", contactNo);
			prefsEditor.putString("EMAILID", emailID);
			prefsEditor.putString("STATUSCODE", statusCode);
			prefsEditor.putString("RETURNID", returnId);
			prefsEditor.putString("SVCMOBILENO", additionalMobile);
			prefsEditor.putString("SVCSMSPIN", smsPin);
			// One commit writes every key together; this creates the DetailPref.xml file that
			// continueToNext checks to skip the license lookup on later launches.
			prefsEditor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
