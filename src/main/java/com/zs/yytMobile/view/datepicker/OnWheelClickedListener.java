package com.zs.yytMobile.view.datepicker;

/**
 * Оповещение о клике на элемент {@link WheelView}
 *
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method, будет вызываться при клике на элемент в {@link WheelView}
	 * @param wheel WheelView источник
	 * @param itemIndex индекс элемента
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
	
}
