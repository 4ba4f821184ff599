package org.brasafen.plugins;

/**
 * Keys and values of the results that plug-ins send to the game.
 */
public class ApiResult {
    public static final String kResult = "result";
    public static final String kErrorCode = "errorcode";
    public static final String kErrorMsg = "errormsg";

    public static final String successed = "success";
    public static final String failure = "failure";
    public static final String cancel = "cancel";
}
