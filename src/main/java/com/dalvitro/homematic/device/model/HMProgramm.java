package com.dalvitro.homematic.device.model;

import com.dalvitro.helper.ConvertDateTime;
import com.dalvitro.homematic.R;
import com.dalvitro.xmlapi.model.Program;

/**
 * Ein Programm der CCU; Tippen startet es.
 */
public class HMProgramm {

	private final Program program;

	public HMProgramm(Program program) {
		this.program = program;
	}

	public String getName() {
		return program.getName();
	}

	/** Zeit des letzten Laufs */
	public String getDateTime() {
		return ConvertDateTime.timestampToDateTime(program.getTimestamp());
	}

	/** @return Drawable Id (Integer): Programm aktiv oder nicht aktiv */
	public Object getActiveIcon() {
		return program.isActive() ? R.drawable.aktive : R.drawable.no_aktive;
	}

	public boolean isOperate() {
		return program.isOperate();
	}

	public boolean isVisible() {
		return program.isVisible();
	}

	/** ise_id fuer runprogram.cgi */
	public String getIseId() {
		return program.getId();
	}
}
