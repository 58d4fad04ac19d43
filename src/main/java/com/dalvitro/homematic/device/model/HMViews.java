package com.dalvitro.homematic.device.model;

import java.util.ArrayList;

/**
 * Die Zeilen (HM* und VIR* Modelle) einer Auswahl, in der Reihenfolge der Anzeige.
 */
public class HMViews {

	private final ArrayList<Object> list = new ArrayList<Object>();

	public ArrayList<Object> getList() {
		return list;
	}

	public void clearList() {
		list.clear();
	}
}
