/*
 * Dialog that shows a list of names; tapping one stores its position and closes the dialog, after
 * which getPosition() reads it.
 */
package com.lanletro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanletro.ui.R;

import java.util.ArrayList;

/**
 * 列表选择对话框：点选一项后关闭，getPosition()返回所选位置
 */
public class CustomListDialog extends Dialog {
	/**
	 * Stays 0 if the dialog is closed without a tap, which looks the same as choosing the first
	 * name.
	 */
	private int position = 0;

	public CustomListDialog(Context context, int theme, ArrayList<String> names) {
		super(context, theme);
		setContentView(R.layout.custlistdialog);
		ListView list = (ListView) findViewById(R.id.namelist);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.custdialog_listitem, R.id.nameitem, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int ps, long id) {
				position = ps;
				dismiss();
			}
		});
	}

	public int getPosition() {
		return position;
	}
}
