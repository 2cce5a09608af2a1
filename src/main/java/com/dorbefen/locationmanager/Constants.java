/*
 * Holds text constants, each computed once when the class initializes by passing a literal through
 * StringDecoder.decode and then StringTransformer.transform.
 */
package com.dorbefen.locationmanager;

public class Constants {

	public static class Text {
		public static final String TEXT_A2 = StringTransformer.transform(StringDecoder.decode(""));
		public static final String TEXT_B = StringTransformer.transform(StringDecoder.decode(""));
		public static final String TEXT_C = StringTransformer.transform(StringDecoder.decode(""));
		public static final String TEXT_D = StringTransformer.transform(StringDecoder.decode(""));
	}
}
