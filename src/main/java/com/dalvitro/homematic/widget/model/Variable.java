package com.dalvitro.homematic.widget.model;

/**
 * Widget fuer eine Systemvariable der CCU.
 */
public class Variable extends Widget {

	private static final long serialVersionUID = 1L;

	private String value;
	/** Typ der Variablen: "2" Logik, "4" Zahl, "16" Werteliste, "20" Text */
	private String stateType;
	private String stateUnit;
	/** Text zum Wert einer Logik Variablen (value_name_0 / value_name_1) */
	private String valueName;
	/** Werteliste, mit ';' getrennt */
	private String stateValueList;
	/** Angezeigter Wert (wird beim Zeichnen gesetzt) */
	private String valueBez;

	public Variable(int widgetId, String iseId, String widgetType, String name, String value, String stateType,
			String stateUnit, String valueName, String stateValueList, String valueBez) {
		super(widgetId, iseId, widgetType, name);
		this.value = value;
		this.stateType = stateType;
		this.stateUnit = stateUnit;
		this.valueName = valueName;
		this.stateValueList = stateValueList;
		this.valueBez = valueBez;
	}

	public String getValue() {
		return value;
	}

	public String getStateType() {
		return stateType;
	}

	public String getStateUnit() {
		return stateUnit;
	}

	public String getValueName() {
		return valueName;
	}

	public String getStateValueList() {
		return stateValueList;
	}

	public String getValueBez() {
		return valueBez;
	}

	public void setValueBez(String valueBez) {
		this.valueBez = valueBez;
	}
}
