package com.dalvitro.xmlapi.model;

import java.util.ArrayList;

/**
 * The parsed objects of the last XML-API request, as the screens and the database read them.
 */
public class XmlApiValuesList {

	private ArrayList<Object> list = new ArrayList<Object>();

	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	/**
	 * Starts a new empty list; a list already handed to an adapter keeps its entries.
	 */
	public void clearDeviceList() {
		list = new ArrayList<Object>();
	}
}
