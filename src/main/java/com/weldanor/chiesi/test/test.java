/*
 * Android test case that queues one Volley string GET for a report page and prints the body;
 * errors are ignored and nothing is asserted.
 */
package com.weldanor.chiesi.test;

import android.test.AndroidTestCase;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class test extends AndroidTestCase{  
	
	    /**
	     * Returns right after queueing the request, so the test passes without waiting for the
	     * reply.
	     */
	    public void testParseJson() {  
		  	RequestQueue volley = Volley.newRequestQueue(getContext());
		  	
			StringRequest rqRequest=new StringRequest("http://203.0.113.10:8082/app/proxy/getReport?pageIndex=1&row=10", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					System.out.println("*****************msg:"+response);					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			volley.add(rqRequest);
			volley.start();
	    }  
	  
	}
