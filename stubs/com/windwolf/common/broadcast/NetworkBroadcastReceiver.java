// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// the action ExchangeBase broadcasts when a request is started without a network.
package com.windwolf.common.broadcast;

public class NetworkBroadcastReceiver {
	public static final String ACTION_NO_NETWORK = "com.windwolf.common.action.NO_NETWORK";
}
