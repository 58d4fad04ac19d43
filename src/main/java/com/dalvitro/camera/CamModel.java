package com.dalvitro.camera;

/**
 * Enthält alle Daten einer IP Kamera
 * 
 */
public class CamModel
{
	public int id;
	public String name;
	public String url;
	public Codec codec;
	public String user;
	public String pass;
	public boolean activeHome;

	/**
	 * Aktuelle Zahl in der Liste der unterstützten Video Typen
	 * 
	 * @return Zahl in der Liste
	 */
	public int getCodecPosition()
	{
		// A null codec also yields 0, the same as JPEG.
		int codecPosition = 0;

		if (codec == CamModel.Codec.JPEG)
			codecPosition = 0;
		else if (codec == CamModel.Codec.MJPEG)
			codecPosition = 1;
		else if (codec == CamModel.Codec.RTSP)
			codecPosition = 2;
		return codecPosition;
	}

	/**
	 * Aktueller Video Typ als String
	 * 
	 * @return Aktueller Video Typ als String
	 */
	public String getCodecString()
	{
		// JPEG is also returned when codec is null.
		String codecString = "JPEG";

		if (codec == CamModel.Codec.JPEG)
			codecString = "JPEG";
		else if (codec == CamModel.Codec.MJPEG)
			codecString = "MJPEG";
		else if (codec == CamModel.Codec.RTSP)
			codecString = "RTSP";
		return codecString;
	}

	/**
	 * Video Typ der Kamera<br>
	 * JPEG (0)<br>
	 * MJPEG (1)<br>
	 * RTSP (2)<br>
	 * 
	 * @param position
	 *            Auswahl der Kamera
	 * @return Codec der Kamera
	 */
	public Codec getCodec(int position)
	{
		// Only the argument is read: any position outside 0 to 2 maps to JPEG, and the field is
		// left unchanged.
		Codec c = CamModel.Codec.JPEG;

		if (position == 0)
			c = CamModel.Codec.JPEG;
		else if (position == 1)
			c = CamModel.Codec.MJPEG;
		else if (position == 2)
			c = CamModel.Codec.RTSP;
		return c;
	}

	/**
	 * Video Codec der Kamera
	 * 
	 * @param position
	 *            Codec der Kamera
	 */
	public void setCodecPosition(int position)
	{
		// Positions outside 0 to 2, such as -1 or 3, fall back to JPEG, so this method never
		// leaves the field null.
		if (position == 0)
			this.codec = CamModel.Codec.JPEG;
		else if (position == 1)
			this.codec = CamModel.Codec.MJPEG;
		else if (position == 2)
			this.codec = CamModel.Codec.RTSP;
		else
			this.codec = CamModel.Codec.JPEG;
	}

	/**
	 * Video Codec der Kamera
	 * 
	 * @param cod
	 *            Codec der Kamera
	 */
	public void setCodec(String cod)
	{
		// Matching ignores case, so "mjpeg" gives MJPEG. Any other name gives JPEG, and a null
		// argument throws NullPointerException.
		String codUpper = cod.toUpperCase();
		if (codUpper.equals("JPEG"))
			codec = CamModel.Codec.JPEG;
		else if (codUpper.equals("MJPEG"))
			codec = CamModel.Codec.MJPEG;
		else if (codUpper.equals("RTSP"))
			codec = CamModel.Codec.RTSP;
		else
			codec = CamModel.Codec.JPEG;
	}

	/**
	 * Codec als Enum
	 * 
	 * @param codec
	 *            Codec als String
	 * @return Codec Enum
	 */
	public Codec getCodec(String codec)
	{
		CamModel.Codec c = CamModel.Codec.JPEG;
		// The parameter hides the field. Only the argument is read and the field is not changed;
		// null throws NullPointerException.
		String codUpper = codec.toUpperCase();

		if (codUpper.equals("JPEG"))
			c = CamModel.Codec.JPEG;
		else if (codUpper.equals("MJPEG"))
			c = CamModel.Codec.MJPEG;
		else if (codUpper.equals("RTSP"))
			c = CamModel.Codec.RTSP;
		return c;
	}

	public CamModel(int id, String name, String url, String codec, String user, String pass, boolean activeHome)
	{
		this.id = id;
		this.name = name;
		this.url = url;
		// Going through setCodec means an unknown codec name is stored as JPEG.
		setCodec(codec);
		this.user = user;
		this.pass = pass;
		this.activeHome = activeHome;
	}
	
	public CamModel(int id, String name, String url, CamModel.Codec codec, String user, String pass, boolean activeHome)
	{
		this.id = id;
		this.name = name;
		this.url = url;
		// Stored as given, so codec can be null here; the getters then report JPEG or 0.
		this.codec = codec;
		this.user = user;
		this.pass = pass;
		this.activeHome = activeHome;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public enum Codec
	{
		JPEG,
		MJPEG,
		RTSP;
	}

	public Codec getCodec()
	{
		return codec;
	}

	public void setCodec(Codec codec)
	{
		this.codec = codec;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPass()
	{
		return pass;
	}

	public void setPass(String pass)
	{
		this.pass = pass;
	}

	public boolean isActiveHome()
	{
		return activeHome;
	}

	public void setActiveHome(boolean activeHome)
	{
		this.activeHome = activeHome;
	}
}
