/*
 * Integer status codes and a flag; FLAG_ENABLED equals BuildConfig.DEBUG, since and-ing with true
 * changes nothing, so it is false in this build.
 */
package org.jz.virtual;

public class StatusCodes {

	public static final int CODE_201 = 201;

	public static final int CODE_OPENING_APP = 202;

	public static final int CODE_LOADING_DONE = 203;

 	public static final int CODE_ADDING_APP = 204;

    public static final boolean FLAG_ENABLED = BuildConfig.DEBUG & true;

    private static final int PRIVATE_CODE_205 = 205;

    private static final int PRIVATE_CODE_206 = 206;

    private static final int PRIVATE_CODE_207 = 207;

}
