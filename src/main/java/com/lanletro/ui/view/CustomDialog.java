/*
 * City picker that passes only each city's name, in list order, to the list dialog, so the chosen
 * position indexes straight back into the same city list.
 */
package com.lanletro.ui.view;

import android.content.Context;

import com.lanletro.entity.reserve.ReserveConnectServer.CityData;

import java.util.ArrayList;

/**
 * 城市选择对话框
 */
public class CustomDialog extends CustomListDialog {
	public CustomDialog(Context context, int theme, ArrayList<CityData> cityList) {
		super(context, theme, names(cityList));
	}

	private static ArrayList<String> names(ArrayList<CityData> cityList) {
		ArrayList<String> names = new ArrayList<String>();
		for (CityData city : cityList) {
			names.add(city.cityName);
		}
		return names;
	}
}
