/*
 * Serializable type that declares no fields beyond a fixed serialVersionUID.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 帮助中心第三级（HelpTwoModel 的 sanji 列表元素）
 */
public class HelpThreeModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
