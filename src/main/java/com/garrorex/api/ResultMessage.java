/*
 * Serializable outcome pair of a success flag and a message, both set by its one constructor.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ResultMessage implements Serializable {
 public boolean Result = false;
 public String Message = "";

public ResultMessage(boolean result, String message)
{
	this.Result = result;
	this.Message = message;
}
}
