package com.dalvitro.homematic.widget.model;

/**
 * Widget zum Aktualisieren aller Werte von der CCU (ise_id "0", Typ "SYNC_BUTTON").
 */
public class SyncButton extends Widget {

	private static final long serialVersionUID = 1L;

	public SyncButton(int widgetId, String name) {
		super(widgetId, "0", "SYNC_BUTTON", name);
	}
}
