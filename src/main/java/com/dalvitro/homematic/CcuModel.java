/*
 * Holds one CCU record: its row id, a display name, the local connection and the remote MyHome
 * connection. DataBaseHelperSDK11.fillCcuList builds each instance from a row of the ccu table,
 * and saveCcu writes it back, replacing any row with the same id. All fields except the id can be
 * changed through setters.
 */
package com.dalvitro.homematic;

/**
 * Enthält alle Daten einer CCU (eine Zeile der CCU Tabelle): die lokale Verbindung (IP, User,
 * Passwort) und die Fernverbindung über MyHome (ID, User, Passwort, SSL, aktiv).
 */
public class CcuModel {

	/**
	 * The row's _id, with no setter. Saving replaces the row with this id, and activating the CCU
	 * copies it into DAOHelper.CCU_ID, which scopes every per-CCU table.
	 */
	private int id;
	private String name;
	private String ip;
	private String user;
	private String pass;
	private String myHomeId;
	private String myHomeUser;
	private String myHomePass;
	/**
	 * Stored as INTEGER 1 or 0; reading maps only 1 to true.
	 */
	private boolean myHomeSSL;
	private boolean myHomeActive;

	public CcuModel(int id, String name, String ip, String user, String pass, String myHomeId,
			String myHomeUser, String myHomePass, boolean myHomeSSL, boolean myHomeActive) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.user = user;
		this.pass = pass;
		this.myHomeId = myHomeId;
		this.myHomeUser = myHomeUser;
		this.myHomePass = myHomePass;
		this.myHomeSSL = myHomeSSL;
		this.myHomeActive = myHomeActive;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getMyHomeId() {
		return myHomeId;
	}

	public void setMyHomeId(String myHomeId) {
		this.myHomeId = myHomeId;
	}

	public String getMyHomeUser() {
		return myHomeUser;
	}

	public void setMyHomeUser(String myHomeUser) {
		this.myHomeUser = myHomeUser;
	}

	public String getMyHomePass() {
		return myHomePass;
	}

	public void setMyHomePass(String myHomePass) {
		this.myHomePass = myHomePass;
	}

	public boolean isMyHomeSSL() {
		return myHomeSSL;
	}

	public void setMyHomeSSL(boolean myHomeSSL) {
		this.myHomeSSL = myHomeSSL;
	}

	public boolean isMyHomeActive() {
		return myHomeActive;
	}

	public void setMyHomeActive(boolean myHomeActive) {
		this.myHomeActive = myHomeActive;
	}
}
