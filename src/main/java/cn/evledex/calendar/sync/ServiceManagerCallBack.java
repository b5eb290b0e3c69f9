/*
 * Callback that receives the ServiceRequest once a service connection is established.
 */
package cn.evledex.calendar.sync;

public interface ServiceManagerCallBack {
	public void serviceConnected(ServiceRequest serviceRequest);
}
