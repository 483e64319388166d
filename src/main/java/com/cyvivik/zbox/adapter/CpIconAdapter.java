/*
 * Backs a list or grid of icons loaded from app assets, each drawn on a highlighted or gray
 * background depending on whether it is selected. Items are copied into the adapter's own list,
 * and getView recycles rows through a ViewHolder kept in the view's tag. Each bitmap is decoded at
 * most once and cached on its item. selectItem changes only the selection flags, and the new
 * backgrounds appear when getView next runs for those rows.
 */
package com.cyvivik.zbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CpIconAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<IconData> items = new ArrayList<>();

	public CpIconAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the contents instead of keeping the caller's list, so later edits to that list
	 * don't reach the adapter.
	 */
	public void setItems(List<IconData> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range position instead of throwing, which selectItem relies
		// on.
		return (position < 0 || position >= items.size()) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_cp_icon, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.label = (TextView) convertView.findViewById(R.id.tv_icon_name);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		IconData data = (IconData) getItem(position);
		loadIcon(holder.icon, data);
		holder.label.setText(data.getLabel());
		if (data.selected) {
			convertView.setBackgroundResource(R.drawable.shape_r_10_yellow_fe6100);
		} else {
			convertView.setBackgroundResource(R.drawable.shape_r_10_gray_4d);
		}
		return convertView;
	}

	private void loadIcon(ImageView icon, IconData data) {
		// A failed open is logged and leaves bitmap null, so the next bind tries again; the
		// ImageView then keeps whatever image it already showed.
		if (data.bitmap == null) {
			try (InputStream in = context.getAssets().open(data.pathName)) {
				data.bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException ignore) {
				Logger.logException("CpIconAdapter", ignore);
			}
		}
		if (data.bitmap != null) icon.setImageBitmap(data.bitmap);
	}

	/**
	 * An out-of-range index, e.g. which = -1, clears every selection and selects nothing.
	 */
	public void selectItem(int which) {
		for (IconData item : items) {
			item.selected = false;
		}

		IconData selectedItem = (IconData) getItem(which);
		if (selectedItem != null) {
			selectedItem.selected = true;
		}
	}

	public static class IconData {
		Bitmap bitmap;
		String pathName;
		boolean selected = false;

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getPathName() {
			return pathName;
		}

		public void setPathName(String pathName) {
			this.pathName = pathName;
		}

		public String getLabel() {
			return "";
		}

		@Override
		public String toString() {
			return "IconData{" +
					"pathName='" + pathName + '\'' +
					getLabel() +
					'}';
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
