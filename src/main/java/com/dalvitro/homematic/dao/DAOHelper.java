package com.dalvitro.homematic.dao;

/**
 * Gemeinsame Werte fuer den Datenbank Zugriff.
 */
public class DAOHelper {

	/** Id der aktiven CCU. Jede Zeile der Datenbank gehoert zu einer CCU. */
	public static int CCU_ID = 1;
}
