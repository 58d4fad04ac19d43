package com.dalvitro.xmlapi.model;

/**
 * A system variable of the XML-API sysvarlist. The type is "2" logic, "4" number, "16" value list,
 * "20" text.
 */
public class SysVar {

	private String name;
	private int id;
	private String value;
	private String valueList;
	private String valueText;
	private String min;
	private String max;
	private String unit;
	private String type;
	private String subtype;
	private boolean visible;
	private String timestamp;
	private String valueName0;
	private String valueName1;

	public SysVar(String name, int id, String value, String valueList, String valueText, String min, String max,
			String unit, String type, String subtype, boolean visible, String timestamp, String valueName0, String valueName1) {
		this.name = name;
		this.id = id;
		this.value = value;
		this.valueList = valueList;
		this.valueText = valueText;
		this.min = min;
		this.max = max;
		this.unit = unit;
		this.type = type;
		this.subtype = subtype;
		this.visible = visible;
		this.timestamp = timestamp;
		this.valueName0 = valueName0;
		this.valueName1 = valueName1;
	}

	public String getName() {
		return name;
	}

	/** The ise_id. */
	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/** The entries of a value list, separated by ';'. */
	public String getValueList() {
		return valueList;
	}

	/** The text of the current value-list entry, when the CCU sends it. */
	public String getValueText() {
		return valueText;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public String getUnit() {
		return unit;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Unix seconds. */
	public String getTimestamp() {
		return timestamp;
	}

	/** Text of a logic variable for false. */
	public String getValueName0() {
		return valueName0;
	}

	/** Text of a logic variable for true. */
	public String getValueName1() {
		return valueName1;
	}

	/**
	 * The value-list entry that the value (an index) selects; the value itself when it selects none.
	 */
	public String getValueOfValueList() {
		String[] entries = valueList.split(";");
		try {
			int index = Integer.parseInt(value);
			if (index >= 0 && index < entries.length) {
				return entries[index];
			}
		} catch (NumberFormatException e) {
			// no index: the value is shown as it is
		}
		return value;
	}
}
