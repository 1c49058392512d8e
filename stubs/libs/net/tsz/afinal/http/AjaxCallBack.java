// Stand-in for the afinal HTTP library (not served by any registry): the callback of a FinalHttp
// request. FinalHttp calls these on the main thread; each is a no-op unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** Bytes received so far (current) of a download of count bytes. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status (300 or more), or 0 for an I/O error. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
