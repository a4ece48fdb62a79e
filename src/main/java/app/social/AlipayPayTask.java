/*
 * Runs the Alipay payV2 call for an order string and forwards the returned result map as a Message
 * to the owner's handler.
 */
package app.social;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayPayTask implements Runnable {

	public final SocialPlugin owner;

	public final String orderInfo;

	public AlipayPayTask(SocialPlugin owner, String orderInfo) {
		this.owner = owner;
		this.orderInfo = orderInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(owner.activity);
		Map<String,String> result = alipay.payV2(orderInfo, true);
		Message msg = new Message();
		msg.obj = result;
		// The map travels in msg.obj and is unpacked by the owner's messageHandler.
		owner.messageHandler.sendMessage(msg);
	}
}
