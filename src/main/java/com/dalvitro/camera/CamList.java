package com.dalvitro.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste der IP Kameras aus der Datenbank: die Namen und die Modelle in gleicher Reihenfolge.
 * DataBaseHelperSDK11.getCam fuellt die gleichen Listen neu, damit die Adapter sie behalten koennen.
 */
public class CamList {

	public List<CamModel> camList = new ArrayList<CamModel>();
	private List<String> stringNameList = new ArrayList<String>();

	public CamList() {
	}

	public List<String> getStringNameList() {
		return stringNameList;
	}

	public CamModel get(int position) {
		return camList.get(position);
	}

	public int size() {
		return camList.size();
	}

	/** Beide Listen leeren */
	public void clear() {
		camList.clear();
		stringNameList.clear();
	}

	/** Kamera hinten anhaengen */
	public void add(CamModel cam) {
		camList.add(cam);
		stringNameList.add(cam.getName());
	}
}
