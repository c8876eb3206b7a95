/*
 * Holds the dialling area codes for Hong Kong and Macau.
 */
package com.util;

public class ConstantUtils {

	public static final String  CODE_AREA_HK = "852";
	public static final String  CODE_AREA_MACAU = "853";
}
