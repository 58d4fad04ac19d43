package com.dalvitro.helper;

import java.security.SecureRandom;

/**
 * Makes and checks the backup password. It is part of the backup folder name on the FTP server,
 * so it has only letters and digits.
 */
public class PasswordGenerator
{
	/** Length of a made password and the least length a password must have. */
	private static final int LENGTH = 8;
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecureRandom random = new SecureRandom();

	/** @return true when the password has at least 8 characters and only letters and digits */
	public boolean checkPass(String pass)
	{
		return pass.length() >= LENGTH && pass.matches("[A-Za-z0-9]+");
	}

	/** @return a new random password of 8 letters and digits */
	public String getPass()
	{
		StringBuilder pass = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			pass.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return pass.toString();
	}
}
