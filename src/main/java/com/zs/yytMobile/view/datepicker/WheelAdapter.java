package com.zs.yytMobile.view.datepicker;

/**
 * Wheel adapter
 * 
 * used  by WheelView
 */
public interface WheelAdapter {
	/**
	 * Return number of items
	 * @return количество элементов
	 */
	public int getItemsCount();
	
	/**
	 * Return text value of items
	 * @param index the элемент index
	 * @return the элемент текст
	 */
	public String getItem(int index);

	/**
	 * Return maximum length of text of items
	 * @return ее максимальная длинна текста
	 */
	public int getMaximumLength();
}
