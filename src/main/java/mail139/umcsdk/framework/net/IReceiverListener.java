package mail139.umcsdk.framework.net;

/**
 * 接收回调参数
 */
public interface IReceiverListener {
	/**
	 * 接收回调实体
	 * 
	 * @param entity
	 */
	public void onReceive(AEntity entity);
}
