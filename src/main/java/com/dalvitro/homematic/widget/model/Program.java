package com.dalvitro.homematic.widget.model;

/**
 * Widget fuer ein Programm der CCU.
 */
public class Program extends Widget {

	private static final long serialVersionUID = 1L;

	public Program(int widgetId, String iseId, String widgetType, String name) {
		super(widgetId, iseId, widgetType, name);
	}
}
