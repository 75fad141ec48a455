/*
 * Hands out a new Gson on each call, either plain for payloads or pretty-printing for debug
 * output.
 */
package nz.co.belrirex.communication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class GsonUtils {

	static Gson getDefaultSerializer() {
		return new Gson();
	}

	static Gson getDefaultPrettySerializer() {
		return new GsonBuilder().setPrettyPrinting().create();
	}
}
