package mdm.plugin.util.net;

// WIP issue 9
public class AsyncHttpClient {
	public void addHeader(String name, String value) {
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
	}
}
