/*
 * Holds one description string that observers get when a request fails; toString returns it
 * unchanged.
 */
package cn.mivaro.translator.util;

/**
 * 请求出错时交给观察者的信息
 */
public class ErrorInfo {
	private String descripe;

	public ErrorInfo(String descripe) {
		this.descripe = descripe;
	}

	public String getDescripe() {
		return descripe;
	}

	@Override
	public String toString() {
		return descripe;
	}
}
