/*
 * Holds the two outputs of AdParser.parse, a request Result and its JSON; both fields start as
 * null.
 */
package com.ak.torch.callback;

import com.ak.base.Result;

import org.json.JSONObject;

public final class ParsedResult {
	public Result adRequest;
	public JSONObject json;
}
