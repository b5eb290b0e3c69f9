package cn.evledex.calendar.framework.net;

/**
 * 接收回调参数
 */
public interface IReceiverListener {
	/**
	 * 接收回调实体
	 * 
	 * @param entity
	 */
	abstract public void onReceive(AEntity entity);
}
