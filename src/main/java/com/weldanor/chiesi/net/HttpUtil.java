/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient, configured once with a
 * 30-second timeout and with circular redirects allowed. The public httpRequest and
 * httpRequestAddToken first check connectivity and report NONET straight to the caller's
 * ResponseHandler when offline. Otherwise the private httpRequest optionally adds the
 * Authorization header and sends a GET or POST. JsonObjectHttpResponseHandler turns each reply
 * into an onFinish call, mapping timeouts and error statuses to ResultCode values and setErroMsg
 * messages; on a 401 it opens LoginActivity instead. Binary requests skip these checks and go
 * through BinaryDataHttpResponseHandler.
 */
package com.weldanor.chiesi.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldanor.chiesi.LoginActivity;
import com.weldanor.chiesi.R;
import com.weldanor.chiesi.utils.LogUtils;
import com.weldanor.chiesi.utils.NetworkUtils;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {



	/**
	 * Method selectors for the private httpRequest; any other value sends no request, and the
	 * handler is never called.
	 */
	public static final int GET = -200;
	public static final int POST = -201;



	

	public interface BinaryResponseHandler {

		public void onProgress(int bytesWritten, int totalSize);

		public void onSuccess(int statusCode, Header[] headers,	byte[] binaryData);
		
		public void onFailure(int statusCode, Header[] headers,
				byte[] binaryData, Throwable error);

	}

	/**
	 * Adapts the library's binary handler to BinaryResponseHandler; the handler passed in must be
	 * non-null, since every callback is forwarded to it without a check.
	 */
	private static class BinaryDataHttpResponseHandler extends	BinaryHttpResponseHandler {
		/**
		 * BinaryHttpResponseHandler rejects responses whose Content-Type is not in this list, so
		 * they reach onFailure rather than onSuccess.
		 */
		private static String[] mAllowedContentTypes = new String[] {
				"image/jpeg", "image/png", "image/jpg",
				"application/octet-stream",
				"application/vnd.android.package-archive",
		};

		private BinaryResponseHandler handler;

		private Context context;

		public BinaryDataHttpResponseHandler(Context context,
				BinaryResponseHandler handler) {
			super(mAllowedContentTypes);
			this.handler = handler;
			this.context = context;
		}

	
		@Override
		public void onFailure(int statusCode, Header[] headers,	byte[] binaryData, Throwable error) {
			LogUtils.d("Tourguide", "[BinaryResponseHandler]--->statusCode:"
					+ statusCode + "--->"
					+ "error:" + error.getMessage());
			handler.onFailure(statusCode, headers, binaryData, error);
		}


		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			handler.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			handler.onSuccess(statusCode, headers, binaryData);
		}

	}
	
	private static final String ENCODING_GBK = "GBK";
	private static final String ENCODING_UTF_8 = "UTF-8";
	
	
	
	
	/**
	 * Every request in the app uses this one client; getClient exposes it, so settings changed
	 * there affect all later calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static{
		client.setTimeout(30*1000);
		client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}
	
	public static AsyncHttpClient getClient(){
		return client;
	}
	
	private static String HEADER="Authorization";
	

	private static void httpRequest(Context context,String url,int method,boolean tokenFlag,RequestParams params,AsyncHttpResponseHandler handler) {
		
		
		    
		    // The token is read from SharedPrefUtilis at the time of each call.
		    if(tokenFlag){
		    	client.addHeader(HEADER, SharedPrefUtilis.getToken());
		    }

			switch (method) {
			case POST:
				if(params==null){
					client.post(url, handler);
				}else{
					client.post(context, url, params, handler);
				}
				break;
			case GET:
				if(params==null){
					client.get(url, handler);
				}else{
					client.get(url, params, handler);
				}
				break;
			}
			
			LogUtils.i("Tourguide", "url-->"+url+"token-->"+tokenFlag+"params-->"+(params==null?"null":params.toString()));
	}

	/**
	 * Turns raw replies into ResponseHandler.onFinish calls with decoded text; mHandler may be
	 * null, in which case only logging and the login redirect happen.
	 */
	private static class JsonObjectHttpResponseHandler extends AsyncHttpResponseHandler{
	        protected ResponseHandler mHandler;
	        private Context mContext;
	        private String mApiAddress;
	        		
	        public JsonObjectHttpResponseHandler(Context context, String apiAddress, ResponseHandler handler) {
	        	mContext=context;
				mApiAddress=apiAddress;
	        	mHandler=handler;
	        	setCharset(ENCODING_GBK);
			}
	        
	        @Override
	        public void onStart() {
	        	super.onStart();
	        	if (mHandler != null) {
	            	mHandler.onStart();
	            }
	        }
	        
	        @Override
	        public void onProgress(int bytesWritten, int totalSize) {
	        	super.onProgress(bytesWritten, totalSize);
	            if (mHandler != null) {
	            	mHandler.onProgress(bytesWritten, totalSize);
	            }
	        }
	        
	        /**
	         * Every reply ends here: a 401 opens LoginActivity for result with request code 1 and
	         * returns without calling mHandler, so the caller gets no completion callback;
	         * mContext must be an Activity then, or the cast fails.
	         */
	        protected void onFinish(boolean isSuccess, int statusCode, String data, String ETag) {
	        	LogUtils.i("Tourguide", "[JSONObjectHttpResponseHandler] -->URL: "+mApiAddress+"--statusCode:"+statusCode+
						(isSuccess?"succuss":"failure")+"->data"+(data==null?"":data.toString()));
	        	
	        	// Token rejected: ask the user to log in again
	        	if(statusCode==ResultCode.TOKENFAILURE){
	        		Intent login_intent=new Intent(mContext,LoginActivity.class);
	        		((Activity) mContext).startActivityForResult(login_intent, 1);
	        		return;
	        	}
	        	
	        	if(mHandler!=null){
	        		mHandler.onFinish(isSuccess, statusCode, data, ETag);
	        	}
	        }
	        
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
	        	
	        	String ETag = null;
	        	String response =null;
	        	
	        	if(binaryData!=null){
	        		response = new String(binaryData);
	        	}

	            try {
	            	// Example: a 200 with an ETag header gives onFinish(true, 200, body, etag),
	            	// and a 401 gives the body's parsed error or the token-failure message.
	            	switch (statusCode) {
					case ResultCode.SUCCESS:
						// The last header named exactly ETag wins; headers are only scanned on a
						// 200 reply.
						for(Header header:headers){
							if(header.getName().equals("ETag")){
								LogUtils.i("Tourguide", "ETag"+header.getValue());
								ETag = header.getValue();
							}
						}
						onFinish(true, statusCode, response, ETag);
						break;
					case ResultCode.TOKENFAILURE:
						onFinish(false, statusCode,setErroMsg(mContext, ResultCode.TOKENFAILURE,response), null);
						break;
					default:
						onFinish(false, statusCode, response, null);
						break;
					}
	    			
	            } catch (Exception e) {
	            	// Any exception in the try lands here, including one thrown from the caller's
	            	// onFinish, and triggers a further onFinish with the local-error message.
	            	e.printStackTrace();
	            	onFinish(false, statusCode, setErroMsg(mContext,ResultCode.LOCALERROR,response), null);
	            } 
	        }
	        
	        @Override
	    	public void onFailure(int statusCode, Header[] headers,
	    			byte[] binaryData, Throwable e) {

				String response = null;
	        	
				if(binaryData!=null){
					response = new String(binaryData);
				}
				

		         // Timeout exceptions replace the HTTP status with a local code, so the switch
		         // below can pick a timeout message.
		         if(e instanceof ConnectTimeoutException){statusCode=ResultCode.CONNECTIMEOUT;}
		         if(e instanceof SocketTimeoutException){statusCode=ResultCode.SOCKTIMEOUT;}
	        	  // Listed codes get setErroMsg text. For example, a 404 with an empty body yields
	        	  // the RESPONSEERROR message, but a 400 with an empty body yields null because
	        	  // setErroMsg has no FAILURE case. Other codes pass the raw body through.
	        	  switch (statusCode) {
				case ResultCode.NODATA:	
					onFinish(false, statusCode, setErroMsg(mContext,ResultCode.NODATA,response),null);	
					break;
				case ResultCode.RESPONSEERROR:			
					onFinish(false, statusCode, setErroMsg(mContext,ResultCode.RESPONSEERROR,response),null);
					break;
				case ResultCode.CONNECTIMEOUT:
					onFinish(false, statusCode, setErroMsg(mContext,ResultCode.CONNECTIMEOUT,response),null);
					break;
				case ResultCode.SOCKTIMEOUT:
					onFinish(false, statusCode, setErroMsg(mContext,ResultCode.SOCKTIMEOUT,response),null);
					break;	
				case ResultCode.FAILURE:
					onFinish(false, statusCode, setErroMsg(mContext, ResultCode.FAILURE, response), null);
					break;
				default:
					onFinish(false, statusCode, response, null);
					break;
				}    		
			   }
	        
	    }
	

	
		/**
		 * Public entry without a token; after reporting NONET it returns without sending anything.
		 */
		public static void httpRequest(Context context,int method, String url,RequestParams params,ResponseHandler handler) {
			if(checkNetWork(context, handler)){
				httpRequest(context,url, method, false, params, new JsonObjectHttpResponseHandler(context, url, handler));
			}			
		}

	
		public static void httpRequestAddToken(Context context,int method, String url,RequestParams params, ResponseHandler handler) {
			if(checkNetWork(context, handler)){
				httpRequest(context,url, method, true, params, new JsonObjectHttpResponseHandler(context, url, handler));
			}
			
		}

	
	
	/**
	 * Returns false when no network is available, first reporting NONET and its message to the
	 * handler if one is given.
	 */
	private static boolean checkNetWork(Context context,ResponseHandler handler) {
		   if (!NetworkUtils.isNetworkAvailable(context)) {
				if (handler != null)
					handler.onFinish(false,ResultCode.NONET, setErroMsg(context,ResultCode.NONET,null), null);
				return false;
			} 
			return true;
	};
	

	/**
	 * Callback contract for JSON-text requests: onStart and onProgress are relayed from the
	 * client, and onFinish carries the outcome, with isSuccess true only for a 200 reply.
	 */
	public interface ResponseHandler {
		
		void onFinish(boolean isSuccess, int statusCode,String data, String ETag);
		void onProgress(int bytesWritten, int totalSize);
		void onStart();
	}

	

	
	
	/**
	 * A non-empty body is always parsed with parseErroJson, whatever errorCode is; only an empty
	 * or null body falls back to a string resource, and codes without a case return null.
	 */
	private static  String setErroMsg(Context context,int errorCode,String response) {
		if(response!=null && response.length()!=0){
			return parseErroJson(response);
		}else{
			switch (errorCode) {
			case ResultCode.NONET:
				return context.getString(R.string.error_no_net);
			case ResultCode.NODATA:
				return context.getString(R.string.error_no_data);
			case ResultCode.RESPONSEERROR:
				return context.getString(R.string.error_respones_erro);
			case ResultCode.CONNECTIMEOUT:
				return context.getString(R.string.error_sockt_timeout);
			case ResultCode.SOCKTIMEOUT:
				return context.getString(R.string.error_sockt_timeout);
			case ResultCode.LOCALERROR:
				return context.getString(R.string.error_other_erro);
			case ResultCode.OTHERERROR:
				return context.getString(R.string.error_other_erro);
			case ResultCode.TOKENFAILURE:
				return context.getString(R.string.error_token_failure);
			case ResultCode.SYSTEMERROR:
				return context.getString(R.string.error_system_erro);
			default:
				return null;
			}
		}	
	}
	
    
    /**
     * Expects a body like {"detail":{"non_field_errors":[...]}} and returns the first array
     * element as text; a missing key, a wrong type or an empty array throws JSONException and
     * yields the fixed fallback message.
     */
    public static String parseErroJson(String string){
    	String erro;
    	try {
			JSONObject jsonObject = new JSONObject(string);
			JSONObject json_detail = jsonObject.getJSONObject("detail");
			JSONArray json_array= json_detail.getJSONArray("non_field_errors");
			erro = json_array.get(0).toString();
		} catch (JSONException e) {
			erro="数据解析异常";
			e.printStackTrace();
		}
    	return erro;
    }

    
    /**
     * Binary requests skip the network check and the token header; the response goes straight to
     * the given handler.
     */
    public static void getBinaryData(Context context,String url,BinaryResponseHandler response) {
		client.get(url, new BinaryDataHttpResponseHandler(context,response));
	}
    
    public static void postBinaryData(Context context,String url,BinaryResponseHandler response) {
		client.post(url, new BinaryDataHttpResponseHandler(context,response));
	}

}
