package com.evvilix.fingerprinthome;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists installed apps with check boxes. Checked package names are stored as keys in the
 * "white_list" preferences, which ProcessService tests with contains().
 */
public class ListActivity extends Activity {

	private ListView mList;
	private AppAdapter mAdapter;
	private boolean loadFlag = false;

	private static final String WHITE_LIST = "white_list";
	protected static SharedPreferences preferences;

	/**
	 * True only when the GET_USAGE_STATS app op is MODE_ALLOWED. Any exception counts as not
	 * granted.
	 */
	static boolean isStatAccessPermissionSet(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			return (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			ProcessService.log("Error get ops state");
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		preferences = getSharedPreferences(WHITE_LIST, Activity.MODE_PRIVATE);
		getActionBar().setTitle("White List");
		mList = findViewById(R.id.list);
		mList.setFastScrollEnabled(true);

		// Without usage access, the user is sent to settings and loading waits for onStart after
		// they return.
		if (!isStatAccessPermissionSet(this)) {
			Toast.makeText(this, "Please allow usage access permission!!!", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
		} else {
			new LoadAppTask().execute();
			loadFlag = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (isStatAccessPermissionSet(this)) {
			// loadFlag stops onStart from loading a second time when onCreate already started a
			// task.
			if (!loadFlag) {
				new LoadAppTask().execute();
				loadFlag = true;
			}
		}
	}

	private class LoadAppTask extends AsyncTask<Void, Void, List<AppModel>> {
		private ProgressDialog prog;

		@Override
		protected List<AppModel> doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			// GET_UNINSTALLED_PACKAGES also lists packages uninstalled with their data kept.
			List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			List<AppModel> apps = new ArrayList<AppModel>();
			Iterator<ApplicationInfo> iter = infos.iterator();
			while (iter.hasNext()) {
				ApplicationInfo info = iter.next();
				AppModel app = new AppModel();
				app.title = pm.getApplicationLabel(info).toString();
				app.icon = pm.getApplicationIcon(info);
				app.packageName = info.packageName;
				// Only checked apps are stored, so a missing key means unchecked.
				app.checked = preferences.getBoolean(app.packageName, false);
				app.orig = app.checked;
				apps.add(app);
			}

			Collections.sort(apps);
			return apps;
		}

		@Override
		protected void onPostExecute(List<AppModel> result) {
			super.onPostExecute(result);
			// The dialog was shown in onPreExecute and must be closed before the list appears.
			prog.cancel();
			mAdapter = new AppAdapter(ListActivity.this, result);
			mList.setAdapter(mAdapter);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prog = new ProgressDialog(ListActivity.this);
			prog.setMessage("Loading");
			prog.setCancelable(false);
			prog.show();
		}

	}

	private class SaveTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog prog;

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences.Editor edit = preferences.edit();
			// Clear first so apps that were unchecked drop out. Only checked packages are written
			// back.
			edit.clear();
			List<AppModel> list = mAdapter.getList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).checked) {
					edit.putBoolean(list.get(i).packageName, true);
				}
			}
			// commit writes synchronously, which is acceptable on this background thread.
			edit.commit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prog = new ProgressDialog(ListActivity.this);
			prog.setMessage("saving");
			prog.setCancelable(false);
			prog.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.whitelist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		// Any menu item other than Up saves the list, once it has loaded.
		default:
			if (mAdapter != null) {
				new SaveTask().execute();
			}
			break;
		}

		return true;
	}
}
