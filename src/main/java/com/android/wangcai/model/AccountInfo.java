/*
 * Holds five independent strings describing an account: its name, number, type, opening bank and
 * branch. Nothing is validated or derived, and every field stays null until its setter is called,
 * since only the implicit no-argument constructor exists.
 */
package com.android.wangcai.model;

public class AccountInfo {
	private String accountName;
	private String accountNumber;
	private String accountType;
	private String openingBank;
	private String branchName;
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getOpeningBank() {
		return openingBank;
	}
	public void setOpeningBank(String openingBank) {
		this.openingBank = openingBank;
	}
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	
}
