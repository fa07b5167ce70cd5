/*
 * Launches the app's launcher activity under Robolectric and prints its title and widget tree to
 * standard output, giving a text view of the main screen with no assertions. The activity class is
 * looked up from the manifest's MAIN/LAUNCHER entry instead of being named directly, then print
 * walks the content view depth first.
 */
package com.evvilix.fingerprinthome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, with Robolectric as its host, and prints the main screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; get(0) throws if the package declares no launcher activity.
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)
				.get(0);
		Class<? extends Activity> main = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println(screen.getTitle() + " (" + main.getSimpleName() + ")");
		print(screen.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// CheckBox is tested before TextView because CheckBox is a TextView subclass; in the other
		// order a box labelled Foo would print as <Foo> instead of [x] Foo.
		if (view instanceof CheckBox) {
			System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		} else if (view instanceof TextView) {
			System.out.println("<" + ((TextView) view).getText() + ">");
		} else if (view instanceof ViewGroup) {
			// Children print in layout order, and views that are neither text nor groups print
			// nothing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
