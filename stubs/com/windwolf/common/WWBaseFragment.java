// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// a support Fragment holding an ExchangeBase, with the exchange callbacks for subclasses to override.
package com.windwolf.common;

import android.support.v4.app.Fragment;

import com.windwolf.common.exchange.ExchangeBase;
import com.windwolf.common.exchange.ExchangeBean;

public class WWBaseFragment extends Fragment implements ExchangeBase.Callback {
	public ExchangeBase exchangeBase = new ExchangeBase();

	/** Worker thread, before the request. */
	public void beforeThreadRun() {
	}

	/** Worker thread, after the request: parse bean.getCallBackContent() here. */
	public void onParseDataRun(ExchangeBean bean) {
	}

	/** Main thread, last. */
	public void onAfterUIRun(ExchangeBean bean) {
	}
}
