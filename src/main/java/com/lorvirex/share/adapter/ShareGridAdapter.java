/*
 * A grid adapter over platform names that picks one text colour for all of its cells from the
 * brightness of the popup's background.
 */
package com.lorvirex.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvirex.CustomStyle;

import java.util.List;

/**
 * The share grid's cells: each shows a platform's name, dark on a light popup and light on a dark
 * one.
 */
public class ShareGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;
	private int textColor;

	public ShareGridAdapter(Context context, List<String> names, String style) {
		this.context = context;
		this.names = names;
		int bg = CustomStyle.getSocialPopUpBg(style);
		// Weighted brightness, 299/587/114 per thousand for red, green and blue, tested against
		// 128 on a 0-255 scale. The light 0xF0FFFFFF gives 255000 and black text, the dark
		// 0xF0333333 gives 51000 and white text; alpha is ignored.
		boolean light = Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 > 128000;
		textColor = light ? Color.BLACK : Color.WHITE;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when it is a TextView; the padding is 30 pixels, not dp.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setText(names.get(position));
		cell.setTextColor(textColor);
		cell.setTextSize(16);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 30, 0, 30);
		return cell;
	}
}
