package com.dalvitro.homematic.button.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Home Buttons der aktiven CCU in der angezeigten Reihenfolge.
 * DataBaseHelperSDK11.addHomeButtonToButtonList fuellt die Liste neu.
 */
public class HomeButtonList {

	private static List<HomeButton> list = new ArrayList<HomeButton>();

	public static List<HomeButton> getList() {
		return list;
	}
}
