package com.ixdalio.android;

public final class R {

	public static final class string {
		
		public static final int language_folder = 2131230834;
		public static final int size_folder = 2131230983;
		public static final int values_folder = 2131230981;
		public static final int version_folder = 2131231095;
		
	}
	
}
