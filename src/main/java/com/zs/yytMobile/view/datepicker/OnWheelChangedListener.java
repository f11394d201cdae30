package com.zs.yytMobile.view.datepicker;

/**
 * Интерфейс, оповещающий подписчиков о изминении значения
 * колеса {@link WheelView}.
 */
public interface OnWheelChangedListener {
	
	/**
	 * Вызывается, когда значение колеса {@link WheelView} изменилось.
	 * @param wheel колесо {@link WheelView}, которое изменилось
	 * @param oldValue старое значение
	 * @param newValue новое значение
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
