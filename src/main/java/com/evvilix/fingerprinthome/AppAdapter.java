package com.evvilix.fingerprinthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Backs the white-list ListView. Rows toggle the model's checked flag directly, so the list
 * returned by getList is what SaveTask stores.
 */
public class AppAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AppModel> mList;

	public AppAdapter(Context context, List<AppModel> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<AppModel> getList() {
		return mList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Out-of-range positions get no view instead of an IndexOutOfBoundsException from the
		// list.
		if (position >= getCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_item, parent, false);
		}

		AppModel model = mList.get(position);

		ImageView icon = view.findViewById(R.id.icon);
		icon.setImageDrawable(model.icon);

		TextView name = view.findViewById(R.id.name);
		name.setText(model.title);
		final CheckBox check = view.findViewById(R.id.check);
		// Clear any listener before restoring state, so setting a recycled row's check state
		// reports no change.
		check.setOnCheckedChangeListener(null);
		check.setChecked(model.checked);

		view.setClickable(true);
		// The click handler reads the position from the tag, which is reset every time the row is
		// rebound.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ck = v.findViewById(R.id.check);
				int pos = (Integer) v.getTag();
				// Flip both the widget and the model so they stay in step. Only the model is
				// saved.
				if (ck.isChecked()) {
					ck.setChecked(false);
					mList.get(pos).checked = false;
				} else {
					ck.setChecked(true);
					mList.get(pos).checked = true;
				}
			}
		});

		return view;
	}

}
