/*
 * Holds the connected user's name and superuser flag in static fields, so one value is shared by
 * the whole process.
 */
package com.fenvevo.bkrs.privileges;

public class ConnUserObj {
	private static String userName;
	
	private static boolean superUser;

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		ConnUserObj.userName = userName;
	}

	public static boolean isSuperUser() {
		return superUser;
	}

	public static void setSuperUser(boolean superUser) {
		ConnUserObj.superUser = superUser;
	}
}
