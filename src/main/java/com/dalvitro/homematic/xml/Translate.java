/*
 * Turns a CCU label into display text. It trims the value, strips every "${" and "}", and then
 * swaps known room, function and system-variable keys for German text when the default locale's
 * language is "de", or for English text for any other language. Replacement is by substring, so a
 * key inside longer text is swapped in place and the rest is kept.
 */
package com.dalvitro.homematic.xml;

import java.util.Locale;

public class Translate {
		
	/**
	 * Keeps no state and reads the locale on each call, so a locale change applies from the next
	 * call on.
	 */
	public static String getString(String value) {
		String ret_str;
		String language = Locale.getDefault().getLanguage();
		
		// value must not be null, or trim throws. Values of length 0 or 1 after trimming are
		// returned as they are, without stripping or lookup.
		ret_str = value.trim();
		
		if(ret_str.length() > 1) {		
			// Both markers are removed wherever they occur, not only as a matching pair, so
			// "${roomKitchen}" becomes "roomKitchen" before the lookup.
			ret_str = ret_str.replace("${","");
			ret_str = ret_str.replace("}","");
	    
			if(language.equals("de")) {
	    	
				ret_str = ret_str.replace("roomLivingRoom", "Wohnzimmer");
				ret_str = ret_str.replace("roomKitchen", "K\u00fcche");
				ret_str = ret_str.replace("roomBedroom", "Schlafzimmer");
				ret_str = ret_str.replace("roomChildrensRoom1", "Kinderzimmer 1");
				ret_str = ret_str.replace("roomChildrensRoom2", "Kinderzimmer 2");
				ret_str = ret_str.replace("roomOffice", "B\u00fcro");
				ret_str = ret_str.replace("roomBathroom", "Badezimmer");
				ret_str = ret_str.replace("roomGarage", "Garage");
				ret_str = ret_str.replace("roomHWR", "Hauswirtschaftsraum");
				ret_str = ret_str.replace("roomGarden", "Garten");
				ret_str = ret_str.replace("roomTerrace", "Terrasse");
			
				ret_str = ret_str.replace("funcLight", "Licht");
				ret_str = ret_str.replace("funcHeating", "Heizung");
				ret_str = ret_str.replace("funcClimateControl", "Klima");
				ret_str = ret_str.replace("funcWeather", "Wetter");
				ret_str = ret_str.replace("funcEnvironment", "Umwelt");
				ret_str = ret_str.replace("funcSecurity", "Sicherheit");
				ret_str = ret_str.replace("funcLock", "Verschluss");
				ret_str = ret_str.replace("funcButton", "Taster");
				ret_str = ret_str.replace("funcCentral", "Zentrale");
				ret_str = ret_str.replace("funcEnergy", "Energiemanagement");
				
				// Longer keys come before keys they start with. "sysVarAlarmZone1Msg" must be
				// replaced before "sysVarAlarmZone1", or it would become "Alarmzone 1Msg"; the
				// same holds for the Presence keys and the message-count keys. For example,
				// "${sysVarAlarmZone1Msg}" ends as "Alarmmeldung Alarmzone 1".
				ret_str = ret_str.replace("sysVarAlarmZone1NotTriggered", "nicht ausgel\u00f6st");
				ret_str = ret_str.replace("sysVarAlarmZone1Triggered", "ausgel\u00f6st");
				ret_str = ret_str.replace("sysVarAlarmZone1Msg", "Alarmmeldung Alarmzone 1");
				ret_str = ret_str.replace("sysVarAlarmZone1", "Alarmzone 1");
				ret_str = ret_str.replace("sysVarPresenceNotPresent", "nicht anwesend");
				ret_str = ret_str.replace("sysVarPresencePresent", "anwesend");
				ret_str = ret_str.replace("sysVarPresenceMsg", "Anwesenheit");			
				ret_str = ret_str.replace("sysVarPresence", "Anwesenheit");
				ret_str = ret_str.replace("sysVarAlarmMessagesCount", "Anzahl Alarmmeldungen");
				ret_str = ret_str.replace("sysVarAlarmMessages", "Alarmmeldungen");
				ret_str = ret_str.replace("sysVarServiceMessagesCount", "Anzahl Servicemeldungen");
				ret_str = ret_str.replace("sysVarServiceMessages", "Servicemeldungen");
				
				ret_str = ret_str.replace("sysVarRainToday", "Regen heute");
				ret_str = ret_str.replace("sysVarRainYesterday", "Regen gestern");			
			}
			else {
			
				// Any language other than "de" takes this branch, so a French locale also gets
				// English text, and "${sysVarAlarmZone1Msg}" gives "alert message alarm zone 1".
				ret_str = ret_str.replace("roomLivingRoom", "Living-Room");
				ret_str = ret_str.replace("roomKitchen", "Kitchen");
				ret_str = ret_str.replace("roomBedroom", "Bedroom");
				ret_str = ret_str.replace("roomChildrensRoom1", "Children\u00b4s Room 1");
				ret_str = ret_str.replace("roomChildrensRoom2", "Children\u00b4s Room 2");
				ret_str = ret_str.replace("roomOffice", "Office");
				ret_str = ret_str.replace("roomBathroom", "Bathroom");
				ret_str = ret_str.replace("roomGarage", "Garage");
				ret_str = ret_str.replace("roomHWR", "HWR");
				ret_str = ret_str.replace("roomGarden", "Garden");
				ret_str = ret_str.replace("roomTerrace", "Terrace");
			
				ret_str = ret_str.replace("funcLight", "Light");
				ret_str = ret_str.replace("funcHeating", "Heatingsystem");
				ret_str = ret_str.replace("funcClimateControl", "Climate");
				ret_str = ret_str.replace("funcWeather", "Weather");
				ret_str = ret_str.replace("funcEnvironment", "Environment");
				ret_str = ret_str.replace("funcSecurity", "Security");
				ret_str = ret_str.replace("funcLock", "Lock");
				ret_str = ret_str.replace("funcButton", "Button");
				ret_str = ret_str.replace("funcCentral", "Central");
				ret_str = ret_str.replace("funcEnergy", "Energie-Management");
				
				ret_str = ret_str.replace("sysVarAlarmZone1NotTriggered", "not triggered");
				ret_str = ret_str.replace("sysVarAlarmZone1Triggered", "triggered");
				ret_str = ret_str.replace("sysVarAlarmZone1Msg", "alert message alarm zone 1");
				ret_str = ret_str.replace("sysVarAlarmZone1", "alert zone 1");
				ret_str = ret_str.replace("sysVarPresenceNotPresent", "not present");
				ret_str = ret_str.replace("sysVarPresencePresent", "present");
				ret_str = ret_str.replace("sysVarPresenceMsg", "Presence");			
				ret_str = ret_str.replace("sysVarPresence", "Presence");
				ret_str = ret_str.replace("sysVarAlarmMessagesCount", "Number of alarm messages");
				ret_str = ret_str.replace("sysVarAlarmMessages", "alert messages");
				ret_str = ret_str.replace("sysVarServiceMessagesCount", "Number of service messages");
				ret_str = ret_str.replace("sysVarServiceMessages", "service messages");
				
				ret_str = ret_str.replace("sysVarRainToday", "Rain Today");
				ret_str = ret_str.replace("sysVarRainYesterday", "Rain Yesterday");
				
			}
		}
		return ret_str;
	}

}
