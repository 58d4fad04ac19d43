/*
 * Maps a datapoint to a device category by its device-type prefix and its state type. Prefix
 * groups are tested in a fixed order and the first match returns, so a shorter prefix must come
 * after any longer one it also matches. Some groups additionally split by state type, such as RGBW
 * controllers by COLOR, PROGRAM or LEVEL, and remotes by PRESS_. Devices matching no prefix are
 * classified from the state type alone.
 */
package com.dalvitro.homematic.device;

/**
 * Ordnet einen Datenpunkt nach HomeMatic Geraetetyp (device_type der XML-API, z.B. "HM-LC-Sw1-Pl")
 * und Datenpunkttyp (z.B. "STATE", "LEVEL", "COLOR") einer Geraeteart zu.
 */
public class DeviceType {

	/** Die Geraetearten der App */
	public enum Type {
		liLICHTSCHALTER, diDIMMER, jaJALOUSIE, wiWINMATIC, keKEY_MATIC, feFENSTER, siSCHLIESSER,
		klKLIMA, rtHEIZUNGSTELLER_NEU, rtHEIZUNGSTELLER_HMIP, teTEMPERATURE_AND_HUMIDITY,
		senrdREGENSENSOR, ledLED_STATUSANZEIGE, dsSTATUSANZEIGE, sfALARM_SIRENE, goGONG,
		fbFERNBEDIENUNG, rgbRGBW_COLOR, rgbRGBW_PROGRAM, toTORMATIC, virRGBW_COLOR, virKELVIN,
		/**
		 * Returned when neither a prefix nor the state-type fallback matches.
		 */
		unUNBEKANNT
	}

	/**
	 * @param deviceType HomeMatic Geraetetyp
	 * @param stateType Datenpunkttyp
	 * @return die Geraeteart, unUNBEKANNT wenn der Typ nicht bekannt ist
	 */
	public static Type getType(String deviceType, String stateType) {
		// Null inputs become "", so the startsWith and equals calls below cannot throw; a null
		// device type is classified by state type only.
		if (deviceType == null) deviceType = "";
		if (stateType == null) stateType = "";

		// RGBW Controller: Kanal 1 Dimmer, Kanal 2 Farbe, Kanal 3 Programm
		if (deviceType.startsWith("HM-LC-RGBW") || deviceType.startsWith("HmIP-BSL") || deviceType.startsWith("HmIP-MP3P")) {
			if (stateType.equals("COLOR")) return Type.rgbRGBW_COLOR;
			if (stateType.equals("PROGRAM")) return Type.rgbRGBW_PROGRAM;
			if (stateType.equals("LEVEL")) return Type.diDIMMER;
			// Runs after the COLOR, PROGRAM and LEVEL checks, so an HmIP-MP3P LEVEL is still a
			// dimmer and only its remaining types are a gong.
			if (deviceType.startsWith("HmIP-MP3P")) return Type.goGONG;
			if (stateType.startsWith("PRESS_")) return Type.fbFERNBEDIENUNG;
			return Type.liLICHTSCHALTER;
		}
		// Virtuelle Lampen der CCU (Farbe als "rgb(r,g,b,w)", Weiss in Kelvin)
		if (deviceType.startsWith("VIR-LG-")) {
			// Virtual lamps: RGBW and WHITE have their own categories, LEVEL is a dimmer and
			// anything else a switch.
			if (stateType.equals("RGBW")) return Type.virRGBW_COLOR;
			if (stateType.equals("WHITE")) return Type.virKELVIN;
			if (stateType.equals("LEVEL")) return Type.diDIMMER;
			return Type.liLICHTSCHALTER;
		}
		if (deviceType.startsWith("HM-LC-Sw") || deviceType.startsWith("HM-ES-PMSw") || deviceType.startsWith("HmIP-PS")
				|| deviceType.startsWith("HmIP-BSM") || deviceType.startsWith("HmIP-FSM")) {
			// PRESS_ datapoints on switch actuators are treated as remote keys, all others as
			// switches.
			if (stateType.startsWith("PRESS_")) return Type.fbFERNBEDIENUNG;
			return Type.liLICHTSCHALTER;
		}
		// Every datapoint of these devices, including STATE, is a dimmer.
		if (deviceType.startsWith("HM-LC-Dim") || deviceType.startsWith("HmIP-BDT") || deviceType.startsWith("HmIP-PDT")
				|| deviceType.startsWith("HmIP-FDT")) return Type.diDIMMER;
		if (deviceType.startsWith("HM-LC-Bl1") || deviceType.startsWith("HM-LC-Ja1") || deviceType.startsWith("HmIP-BROLL")
				|| deviceType.startsWith("HmIP-FROLL") || deviceType.startsWith("HmIP-BBL") || deviceType.startsWith("HmIP-FBL")) return Type.jaJALOUSIE;
		if (deviceType.startsWith("HM-Sec-Win")) return Type.wiWINMATIC;
		if (deviceType.startsWith("HM-Sec-Key")) return Type.keKEY_MATIC;
		if (deviceType.startsWith("HM-Sec-SC") || deviceType.startsWith("HM-Sec-RHS") || deviceType.startsWith("HM-Sec-TiS")
				|| deviceType.startsWith("HmIP-SWDO") || deviceType.startsWith("HmIP-SRH")) return Type.feFENSTER;
		if (deviceType.startsWith("HM-SCI-3")) return Type.siSCHLIESSER;
		if (deviceType.startsWith("HM-CC-TC")) return Type.klKLIMA;
		if (deviceType.startsWith("HM-CC-RT-DN") || deviceType.startsWith("HM-TC-IT-WM")) return Type.rtHEIZUNGSTELLER_NEU;
		// Must stay before the HmIP-STH check below, because "HmIP-STHO".startsWith("HmIP-STH") is
		// true.
		if (deviceType.startsWith("HmIP-STHO")) return Type.teTEMPERATURE_AND_HUMIDITY;
		if (deviceType.startsWith("HmIP-eTRV") || deviceType.startsWith("HmIP-WTH") || deviceType.startsWith("HmIP-BWTH")
				|| deviceType.startsWith("HmIP-STH")) return Type.rtHEIZUNGSTELLER_HMIP;
		if (deviceType.startsWith("HM-WDS")) return Type.teTEMPERATURE_AND_HUMIDITY;
		if (deviceType.startsWith("HM-Sen-RD-O")) return Type.senrdREGENSENSOR;
		if (deviceType.startsWith("HM-OU-LED16")) return Type.ledLED_STATUSANZEIGE;
		if (deviceType.startsWith("HM-OU-CF")) return Type.goGONG;
		if (deviceType.startsWith("HM-Dis-")) {
			if (stateType.startsWith("PRESS_")) return Type.fbFERNBEDIENUNG;
			return Type.dsSTATUSANZEIGE;
		}
		if (deviceType.startsWith("HM-Sec-Sir") || deviceType.startsWith("HM-Sec-SFA") || deviceType.startsWith("HmIP-ASIR")) return Type.sfALARM_SIRENE;
		if (deviceType.startsWith("HmIP-MOD-TM") || deviceType.startsWith("HmIP-MOD-HO")) return Type.toTORMATIC;
		if (deviceType.startsWith("HM-PB-") || deviceType.startsWith("HM-RC") || deviceType.startsWith("HM-PBI-")
				|| deviceType.startsWith("HM-Swi-3") || deviceType.startsWith("HM-SwI-3") || deviceType.startsWith("HmIP-WRC")
				|| deviceType.startsWith("HmIP-BRC") || deviceType.startsWith("HmIP-KRC") || deviceType.startsWith("HmIP-RC8")) return Type.fbFERNBEDIENUNG;

		// Unbekanntes Geraet: nach dem Datenpunkt
		if (stateType.startsWith("PRESS_")) return Type.fbFERNBEDIENUNG;
		// For unmatched devices, any temperature or humidity type still counts as a
		// temperature/humidity sensor.
		if (stateType.equals("TEMPERATURE") || stateType.equals("ACTUAL_TEMPERATURE") || stateType.equals("HUMIDITY")
				|| stateType.equals("ACTUAL_HUMIDITY")) return Type.teTEMPERATURE_AND_HUMIDITY;
		return Type.unUNBEKANNT;
	}
}
