/*
 * Declares how an ad request is built, addressed and typed, and how raw response bytes become a
 * ParsedResult.
 */
package com.ak.torch.callback;

import com.ak.http.HttpRequest;

public interface AdParser {
	int getRequestType();

	ParsedResult parse(byte[] bytes);

	String getUrl();

	HttpRequest buildRequest();
}
