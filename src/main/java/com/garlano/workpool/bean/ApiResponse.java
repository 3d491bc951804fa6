package com.garlano.workpool.bean;

/**
 * Api Response is used to store the response received from server-side.
 * Contains response received along with it's corresponding response code.
 * 
 */
public class ApiResponse {
	/*Used to store the response received from server-side*/
	public String response;
	
	/* Used to store the response code received from server-side */
	public int code;
}
