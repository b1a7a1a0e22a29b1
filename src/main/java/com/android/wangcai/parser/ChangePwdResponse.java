/*
 * Parses the change_pwd reply, with all parsing done by GenericInfoParser.
 */
package com.android.wangcai.parser;

/**
 * Reply of change_pwd: only its info element is read.
 */
public class ChangePwdResponse extends GenericInfoParser {

	public ChangePwdResponse() {
		super("change_pwd");
	}
}
