package com.dalvitro.homematic.button.model;

/**
 * Ein Home Button (eine Zeile der Home-Button Tabelle der aktiven CCU).
 * Ein neuer Button (Menue "Button hinzufuegen") hat die Id 0 und leere Texte.
 */
public class HomeButton {

	private int id = 0;
	private String name = "";
	private String type = "";
	/** ise_id des Datenpunkts, Programm- oder Variablen Id, Paketname oder Web Adresse */
	private String url = "";
	/** "big", "medium", "small" oder "" */
	private String size = "";
	/** Pfad zum Hintergrundbild oder "" */
	private String backgroundImage = "";
	/** eigener Text des Buttons oder "" (dann gilt der Name) */
	private String buttonText = "";

	public HomeButton() {
	}

	public HomeButton(int id, String name, String type, String url, String size, String backgroundImage, String buttonText) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.url = url;
		this.size = size;
		this.backgroundImage = backgroundImage;
		this.buttonText = buttonText;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getSize() {
		return size;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Text des Buttons: der eigene Text, sonst der Name
	 */
	public String getButtonText() {
		if (buttonText == null || buttonText.equals(""))
			return name;
		return buttonText;
	}

	/**
	 * Beschriftung des Buttons: der Text und darunter der Wert (falls vorhanden)
	 * 
	 * @param value Wert des Datenpunkts oder der Variablen, null = kein Wert
	 */
	public String createButtonText(String value) {
		if (value == null)
			return getButtonText();
		return getButtonText() + "\n" + value;
	}
}
