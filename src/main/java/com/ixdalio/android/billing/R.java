package com.ixdalio.android.billing;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class string {
		public static final int language_folder = 0x7f080072;
		public static final int size_folder = 0x7f080107;
		public static final int values_folder = 0x7f080105;
		public static final int version_folder = 0x7f080177;
		public static final int google_licence_key = 0x7f08012d;
	}
}
