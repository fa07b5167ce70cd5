package com.evvilix.fingerprinthome;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

public class MainActivity extends Activity {

	private SharedPreferences preferences;
	private boolean mEnableFastmode;
	private boolean mEnableVib;

	/**
	 * Matches by class name across all running services. Integer.MAX_VALUE means no services are
	 * skipped.
	 */
	private boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Button btn = findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second startService would rerun onStartCommand and request another identify,
				// so a running service is left alone.
				if (isServiceRunning(MainActivity.this, "com.evvilix.fingerprinthome.ProcessService") == false) {
					Intent startIntent = new Intent(MainActivity.this, ProcessService.class); // 启动服务的intent
					startService(startIntent); // 启动服务
				} else {
					Toast.makeText(MainActivity.this, "The service is running", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button btn2 = findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent stopIntent = new Intent(MainActivity.this, ProcessService.class);
				// Stopping a service that is not running does nothing.
				stopService(stopIntent);
			}
		});

		// The file name and keys must match ProcessService, which reads them only in its onCreate.
		// Both settings default to true.
		preferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		mEnableFastmode = preferences.getBoolean("EnableFastMode", true);
		mEnableVib = preferences.getBoolean("EnableVib", true);

		CheckBox cb = findViewById(R.id.cb);
		cb.setChecked(mEnableFastmode);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEnableFastmode = isChecked;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("EnableFastMode", mEnableFastmode);
				// Commit before the restart so the new service instance reads the new value.
				editor.commit();
				Intent intent = new Intent(MainActivity.this, ProcessService.class);
				// restart the running service so it picks up the new setting
				if (isServiceRunning(MainActivity.this, "com.evvilix.fingerprinthome.ProcessService") == true) {
					// Stop then start, because the service loads settings only in onCreate.
					stopService(intent);
					startService(intent); // 启动服务
				}
			}
		});

		CheckBox cb5 = findViewById(R.id.cb5);
		cb5.setChecked(mEnableVib);
		cb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mEnableVib = isChecked;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("EnableVib", mEnableVib);
				// Same restart rule as the fast-mode box.
				editor.commit();
				Intent intent = new Intent(MainActivity.this, ProcessService.class);
				// restart the running service so it picks up the new setting
				if (isServiceRunning(MainActivity.this, "com.evvilix.fingerprinthome.ProcessService") == true) {
					stopService(intent);
					startService(intent); // 启动服务
				}
			}
		});

		Button btn_wl = findViewById(R.id.btnwl);
		btn_wl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startIntent = new Intent(MainActivity.this, ListActivity.class);
				startActivity(startIntent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
