/*
 * Carries three integer counts (coins, diamonds and VIT) behind plain accessors, plus a text form
 * of all three.
 */
package com.ck.sdk.bean;

public class GameMsg {
	private int coinNum;

	private int diamondNum;

	private int VIT;
	
	public int getCoinNum() {
		return coinNum;
	}

	public int getDiamondNum() {
		return diamondNum;
	}

	public int getVIT() {
		return VIT;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	public void setVIT(int vIT) {
		VIT = vIT;
	}

	@Override
	public String toString() {
		// For example, coinNum 5, diamondNum 2 and VIT 10 give "GameMsg [coinNum=5, diamondNum=2,
		// VIT=10]".
		return "GameMsg [coinNum=" + coinNum + ", diamondNum=" + diamondNum
				+ ", VIT=" + VIT + "]";
	}

}
