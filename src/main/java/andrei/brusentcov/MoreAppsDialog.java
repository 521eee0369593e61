/*
 * Shows the given array in one ListView. A tap turns that row's AppID into a store link for
 * ActivityHelper.OpenLinkSafe and closes the dialog.
 */
package andrei.brusentcov;

import andrei.brusentcov.common.android.ActivityHelper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the promoted apps by name; a tap opens the app's store page.
 */
public class MoreAppsDialog extends Dialog {

	public static class AppAdData {
		public final String Name;
		public final String AppID;

		public AppAdData(String name, String appId) {
			Name = name;
			AppID = appId;
		}

		@Override
		public String toString() {
			// ArrayAdapter labels its rows with toString, so this return is the text each row
			// shows.
			return Name;
		}
	}

	public MoreAppsDialog(final Activity activity, final AppAdData[] apps) {
		super(activity);

		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<AppAdData>(activity, android.R.layout.simple_list_item_1, apps));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// apps[position] matches the tapped row because the adapter shows the same array
				// in the same order. The dialog closes even if the link could not open.
				ActivityHelper.OpenLinkSafe("market://details?id=" + apps[position].AppID, activity);
				dismiss();
			}
		});
		setContentView(list);
	}
}
