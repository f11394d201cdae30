package com.zs.yytMobile.view.datepicker;

/**
 * Интерфейс для оповещения подписчиков когда {@link WheelView} начала или закончил скролинг
 *
 */
public interface OnWheelScrollListener {
	
	/**
	 * Будет вызываться при начале скролинга {@link WheelView} 
	 * @param wheel колесо {@link WheelView} 
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Будет вызвана при конце скролинга {@link WheelView} 
	 * @param wheel колесо {@link WheelView} 
	 */
	void onScrollingFinished(WheelView wheel);
}
