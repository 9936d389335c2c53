package mdm.plugin.util.net;

/**
 * 异步请求结果回调，在发起请求的线程之外调用
 */
public class AsyncHttpResponseHandler {

	/**
	 * @param content 响应内容
	 */
	public void onSuccess(String content) {
	}

	/**
	 * @param error 异常
	 * @param content 响应内容，没有时为null
	 */
	public void onFailure(Throwable error, String content) {
	}
}
