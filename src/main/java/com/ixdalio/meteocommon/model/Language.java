/*
 * A catalogue of the supported interface languages. Each entry pairs a locale code with a string
 * resource for its name and a drawable for its flag. getLanguages builds a fresh list in a fixed
 * order on every call. getFromLocale searches that list and matches only the first two letters of
 * the locale, ignoring case.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.List;

public class Language {
	/**
	 * Equals the number of entries getLanguages adds and the number of locale constants below, so
	 * all three must change together.
	 */
	public static final int LANGUAGE_COUNT = 32;
	
	/**
	 * The codes mix language_COUNTRY forms with bare language forms. Lookup only ever compares
	 * their first two letters, so the country part plays no role in matching.
	 */
	public static final String ARABIC = "ar_AR";
	public static final String BULGARIAN = "bg";
	public static final String CHINESE = "zh_TW";
	public static final String CROATIAN = "hr";
	public static final String CZECH = "cs";
	public static final String DANISH = "da_DK";
	public static final String DUTCH = "nl_NL";
	public static final String ENGLISH = "en_US";
	public static final String FINNISH = "fi_FI";
	public static final String FRENCH = "fr_FR";
	public static final String GERMAN = "de_DE";
	public static final String GREEK = "el_EL";
	public static final String HEBREW = "he_HE";
	public static final String HINDI = "hi_IN";
	public static final String HUNGARIAN = "hu";
	public static final String INDONESIAN = "in_ID";
	public static final String ITALIAN = "it_IT";
	public static final String JAPANESE = "ja_JP";
	public static final String KOREAN = "ko_KO";
	public static final String MALAY = "ms_MY";
	public static final String NORVEGIAN = "no_NO";
	public static final String POLISH = "pl_PL";
	public static final String PORTUGUESE = "pt_PT";
	public static final String ROMANIAN = "ro_RO";
	public static final String RUSSIAN = "ru_RU";
	public static final String SLOVAK = "sk";
	public static final String SPANISH = "es_ES";
	public static final String SWEDISH = "sv_SE";
	public static final String THAI = "th_TH";
	public static final String TURKISH = "tr_TR";
	public static final String UKRAINIAN = "uk_UA";
	public static final String VIETNAMESE = "vi";
	
	
	private String locale;
	private int nameResourceId;
	private int flagResourceId = 0;
	

	/**
	 * @param locale
	 * @param nameResourceId
	 * 
	 * @param flagResourceId
	 */
	public Language(String locale, int nameResourceId, int flagResourceId) {
		this.locale = locale;
		this.nameResourceId = nameResourceId;
		this.flagResourceId = flagResourceId;
	}

	/**
	 * @return the nameResourceId
	 */
	public int getNameResourceId() {
		return nameResourceId;
	}

	/**
	 * @return the flagResourceId
	 */
	public int getFlagResourceId() {
		return flagResourceId;
	}

	/**
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * @return the supported languages
	 */
	public static List<Language> getLanguages() {
		// A new list is built on every call, so a caller can modify it without affecting other
		// callers. Its order decides which entry getFromLocale finds first.
		List<Language> languages = new ArrayList<Language>();
		languages.add(new Language(GERMAN, R.string.language_german, R.drawable.ic_flag_germany));
		languages.add(new Language(ENGLISH, R.string.language_english, R.drawable.ic_flag_uk));
		languages.add(new Language(SPANISH, R.string.language_spanish, R.drawable.ic_flag_spain));
		languages.add(new Language(FRENCH, R.string.language_french, R.drawable.ic_flag_france));
		languages.add(new Language(ITALIAN, R.string.language_italian, R.drawable.ic_flag_italy));
		languages.add(new Language(JAPANESE, R.string.language_japanese, R.drawable.ic_flag_japan));
		languages.add(new Language(PORTUGUESE, R.string.language_portuguese, R.drawable.ic_flag_portugal));
		languages.add(new Language(HINDI, R.string.language_hindi, R.drawable.ic_flag_india));
		languages.add(new Language(RUSSIAN, R.string.language_russian, R.drawable.ic_flag_russia));
		languages.add(new Language(ARABIC, R.string.language_arabic, R.drawable.ic_flag_arab));
		languages.add(new Language(KOREAN, R.string.language_korean, R.drawable.ic_flag_korea));
		languages.add(new Language(DUTCH, R.string.language_dutch, R.drawable.ic_flag_netherlands));
		languages.add(new Language(POLISH, R.string.language_poland, R.drawable.ic_flag_pologne));
		languages.add(new Language(TURKISH, R.string.language_turkish, R.drawable.ic_flag_turkey));
		languages.add(new Language(GREEK, R.string.language_greek, R.drawable.ic_flag_greece));
		languages.add(new Language(INDONESIAN, R.string.language_indonesian, R.drawable.ic_flag_indonesie));
		languages.add(new Language(MALAY, R.string.language_malay, R.drawable.ic_flag_malaisie));
		languages.add(new Language(ROMANIAN, R.string.language_romanian, R.drawable.ic_flag_roumanie));
		languages.add(new Language(THAI, R.string.language_thai, R.drawable.ic_flag_thai));
		languages.add(new Language(UKRAINIAN, R.string.language_ukrainian, R.drawable.ic_flag_ukraine));
		languages.add(new Language(NORVEGIAN, R.string.language_norwegian, R.drawable.ic_flag_norway));
		languages.add(new Language(DANISH, R.string.language_dansk, R.drawable.ic_flag_denmark));
		languages.add(new Language(SWEDISH, R.string.language_swedish, R.drawable.ic_flag_sweden));
		languages.add(new Language(FINNISH, R.string.language_finnish, R.drawable.ic_flag_finland));
		languages.add(new Language(BULGARIAN, R.string.language_bulgarian, R.drawable.ic_flag_bulgaria));
		languages.add(new Language(CZECH, R.string.language_czech, R.drawable.ic_flag_czech));
		languages.add(new Language(HEBREW, R.string.language_hebrew, R.drawable.ic_flag_israel));
		languages.add(new Language(CROATIAN, R.string.language_croatian, R.drawable.ic_flag_croatie));
		languages.add(new Language(SLOVAK, R.string.language_slovak, R.drawable.ic_flag_slovak));
		languages.add(new Language(HUNGARIAN, R.string.language_hungarian, R.drawable.ic_flag_hongrie));
		languages.add(new Language(CHINESE, R.string.language_chinese, R.drawable.ic_flag_china));
		languages.add(new Language(VIETNAMESE, R.string.language_vietnamese, R.drawable.ic_flag_vietnam));
		return languages;
	}
	
	public static Language getFromLocale(String locale) {
		List<Language> languages = getLanguages();
		for (Language language : languages) {
			// Both strings are cut to two letters, so the locale passed in needs at least two
			// characters or substring throws. For example, "en_GB" matches ENGLISH ("en_US"), and
			// "PT_br" matches PORTUGUESE.
			if (language.getLocale().substring(0,2).toLowerCase().equals(locale.toLowerCase().substring(0,2))) {
				return language;
			}
		}
		// Reached when no entry shares the two-letter prefix, for example "xx".
		return null;
	}

	@Override
	public String toString() {
		// Prints the raw resource ids, not the resolved name text.
		StringBuilder builder = new StringBuilder();
		builder.append("Language=[locale=");
		builder.append(locale);
		builder.append(" nameResourceId=");
		builder.append(nameResourceId);
		builder.append(" flagResourceId=");
		builder.append(flagResourceId);
		builder.append("]");
		return builder.toString();
	}
}
