package com.dalvitro.homematic.device;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Zeilen fuer die Listen Ansichten (Raeume, Gewerke, Favoriten, ...).
 * Jede Zeile ist eine Map mit den Schluesseln "Name" und "url" (meist die ise_id).
 */
public class SubViews {

	private ArrayList<HashMap<String, Object>> viewSupList = new ArrayList<HashMap<String, Object>>();

	public SubViews() {
	}

	public void clearViews() {
		viewSupList.clear();
	}

	/** Zeile an der Position index einfuegen */
	public void addView(int index, String name, String url) {
		viewSupList.add(index, row(name, url));
	}

	/** Zeile hinten anhaengen */
	public void addView(String name, String url) {
		viewSupList.add(row(name, url));
	}

	public ArrayList<HashMap<String, Object>> getViewSupList() {
		return viewSupList;
	}

	public HashMap<String, Object> get(int index) {
		return viewSupList.get(index);
	}

	private HashMap<String, Object> row(String name, String url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Name", name);
		map.put("url", url);
		return map;
	}
}
