package com.jalronor.map;

/**
 * 定位结果回调接口
 *
 */
public interface OnLocationGetListener {

	/**
	 * 定位结果回调.
	 *
	 * @param positionEntity
	 *            定位得到的位置
	 */
	void onLocationGet(PositionEntity positionEntity);

	/**
	 * 逆地理编码回调.
	 *
	 * @param positionEntity
	 *            逆地理编码得到的位置
	 */
	void onRegecodeGet(PositionEntity positionEntity);
}
