/*
 * Holds a function's or procedure's properties, source text and argument description together with
 * its flags, so they can travel as one value between function-object code. Every field has a plain
 * getter and setter with no checks or conversion, and an unset field reads as null, 0 or false.
 */
package com.fenvevo.bkrs.db;

/**
 * 代表函数的内容，为了方便在函数对象内传参数时，用 <br>
 */
public class FuncData {
	private String funcLanguage = null;

	private String funcSource = null;

	private String funcVolatility = null;

	/**
	 * Starts at 0, so a holder whose count was never set reads as taking no arguments.
	 */
	private int funcArgCount = 0;

	private String funcArgTypes = null;

	private String funcArguments = null;

	private String funcReturn = null;

	private boolean funcStrict = false;

	private boolean funcDefiner = false;

	private boolean funcRetSet = false;

	/**
	 * Like the other flags, stays false until its setter changes it.
	 */
	private boolean isProcedure = false;
	
	private boolean isPipelined = false;

	public FuncData() {
		super();
	}

	public int getFuncArgCount() {
		return funcArgCount;
	}

	public String getFuncArgTypes() {
		return funcArgTypes;
	}

	public String getFuncArguments() {
		return funcArguments;
	}

	public boolean isFuncDefiner() {
		return funcDefiner;
	}

	public String getFuncLanguage() {
		return funcLanguage;
	}

	public boolean isFuncRetSet() {
		return funcRetSet;
	}

	public String getFuncReturn() {
		return funcReturn;
	}

	public String getFuncSource() {
		return funcSource;
	}

	public boolean isFuncStrict() {
		return funcStrict;
	}

	public String getFuncVolatility() {
		return funcVolatility;
	}

	/**
	 * The accessor for isProcedure is named isIsProcedure, while the pipelined flag uses
	 * isPipelined and setPipelined.
	 */
	public boolean isIsProcedure() {
		return isProcedure;
	}

	public void setIsProcedure(boolean isProcedure) {
		this.isProcedure = isProcedure;
	}

	public void setFuncVolatility(String funcVolatility) {
		this.funcVolatility = funcVolatility;
	}

	public void setFuncStrict(boolean funcStrict) {
		this.funcStrict = funcStrict;
	}

	public void setFuncSource(String funcSource) {
		this.funcSource = funcSource;
	}

	public void setFuncReturn(String funcReturn) {
		this.funcReturn = funcReturn;
	}

	public void setFuncRetSet(boolean funcRetSet) {
		this.funcRetSet = funcRetSet;
	}

	public void setFuncLanguage(String funcLanguage) {
		this.funcLanguage = funcLanguage;
	}

	public void setFuncDefiner(boolean funcDefiner) {
		this.funcDefiner = funcDefiner;
	}

	public void setFuncArguments(String funcArguments) {
		this.funcArguments = funcArguments;
	}

	public void setFuncArgTypes(String funcArgTypes) {
		this.funcArgTypes = funcArgTypes;
	}

	public void setFuncArgCount(int funcArgCount) {
		this.funcArgCount = funcArgCount;
	}

	/**
	 * @return the isPipelined
	 */
	public boolean isPipelined() {
		return isPipelined;
	}

	/**
	 * @param isPipelined the isPipelined to set
	 */
	public void setPipelined(boolean isPipelined) {
		this.isPipelined = isPipelined;
	}
}
