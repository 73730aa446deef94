package com.jalronor.map;

/**
 * 定位/逆地理编码得到的位置（OnLocationGetListener 回调参数）
 */
public class PositionEntity {
}
