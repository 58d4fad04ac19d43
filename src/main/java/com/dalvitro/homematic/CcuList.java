package com.dalvitro.homematic;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste der CCUs aus der Datenbank: die Namen und die Modelle in gleicher Reihenfolge.
 * DataBaseHelperSDK11.getCcu fuellt die gleichen Listen neu, damit die Adapter sie behalten koennen.
 */
public class CcuList {

	private List<String> stringNameList = new ArrayList<String>();
	private List<CcuModel> ccuList = new ArrayList<CcuModel>();

	public CcuList() {
	}

	public List<String> getStringNameList() {
		return stringNameList;
	}

	public List<CcuModel> getCcuList() {
		return ccuList;
	}

	/** Beide Listen leeren */
	public void clear() {
		stringNameList.clear();
		ccuList.clear();
	}

	/** CCU hinten anhaengen */
	public void add(CcuModel ccu) {
		stringNameList.add(ccu.getName());
		ccuList.add(ccu);
	}
}
