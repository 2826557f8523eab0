/*
 * Holds a static instance slot and one PaymentManagerImpl per holder.
 */
package cn.jj.holder;

import cn.jj.payment2.PaymentManagerImpl;

public class ServiceHolder {
	
	public static ServiceHolder instance = null;
	
	public PaymentManagerImpl paymentManager = new PaymentManagerImpl();

}
