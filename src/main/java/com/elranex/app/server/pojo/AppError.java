/*
 * Catalogue of application errors implementing IError, where each constant pairs a short code with
 * a message. getErrorCode prefixes the namespace, so APP_DO_NOT_EXIST reports "APP.0003" and its
 * message is returned unchanged.
 */
package com.elranex.app.server.pojo;

import com.elranex.common.server.exception.error.IError;

public enum AppError implements IError 
{
	APP_PROVIDER_ALREADY_EXISTS("0000","The app provider already exists"),
	
	APP_PROVIDER_DO_NOT_EXIST("0001","The app provider do not exist"),
	
	APP_NAME_ALREADY_EXISTS("0002","The app name already exists"),
	
	APP_DO_NOT_EXIST("0003","The app do not exist"),
	
	APP_TYPE_ALREADY_EXISTS("0004","The app type already exists"),
	
	APP_TYPE_DO_NOT_EXIST("0005","The app type do not exist"),
	
	INVALID_SIGNATURE("0006","The signature is invalid"),
	
	APP_KEY_ALREADY_EXIST("0007","The auto-generated app key is same with an existing app key, please try again"),

	APP_KEY_DO_NOT_EXIST("0008","App key do not exist"),

	APP_ID_ALREADY_EXISTS("0009","The app ID already exists");
	
	private static final String ns = "APP";
	
	String errorCode;
	
	String errorMessage;

	AppError(String errorCode,String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}
	/**
	 * Round-trips APP_ID_ALREADY_EXISTS through toString and valueOf, which works because toString
	 * is not overridden and returns the constant's name. It then prints that constant's message.
	 */
	public static void main(String[] args) {
		System.out.println(AppError.valueOf(AppError.APP_ID_ALREADY_EXISTS.toString()).getErrorMessage());
	}

	public String getNamespace()
	{
		return ns;
	}

	public String getErrorCode()
	{
		return ns+"."+this.errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

}
