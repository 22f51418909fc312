/*
 * Represents one language choice in the options menu, shown as a flag and a name. A tap compares
 * the chosen locale with the one stored by OptionDao and, when it differs or none is stored, saves
 * it, collapses the languages and options sections of the left menu adapter, closes the menu,
 * tells the activity the locale changed and logs an analytics event. One constructor reads all
 * three values from a Language, the other takes them directly.
 */
package com.ixdalio.meteocommon.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;

/**
 * Row that switches the app locale; view type LANGUAGE_VIEW_TYPE.
 */
public class LanguageItem extends MenuListItem {

	private int flagResourceId;
	private String locale;
	private int textResourceId;

	public LanguageItem(BaseActivity activity, Language lg) {
		super(activity);
		this.flagResourceId = lg.getFlagResourceId();
		this.locale = lg.getLocale();
		this.textResourceId = lg.getNameResourceId();
	}

	@Override
	protected int getViewType(int position) {
		return LANGUAGE_VIEW_TYPE;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.menuitem_language, parent, false);
		}
		ImageView iconView = (ImageView) v.findViewById(R.id.main_icon);
		iconView.setBackgroundResource(flagResourceId);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(textResourceId);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

		OptionDao optionDao = new OptionDao(getActivity());
		String oldLocale = optionDao.getLocale();
		// Choosing the stored locale again skips every step below.
		if (oldLocale == null || !oldLocale.equals(locale)) {
			optionDao.saveLocale(locale);

			// The casts require a BaseActivity whose left menu adapter implements
			// OptionsInterface, otherwise they throw ClassCastException.
			BaseActivity baseActivity = (BaseActivity) getActivity();
			((OptionsInterface) baseActivity.getLeftMenuAdapter())
					.closeLanguages(false);
			((OptionsInterface) baseActivity.getLeftMenuAdapter())
					.closeOptions(false);
			baseActivity.close();
			baseActivity.onLocaleChanged(locale);
			// The event carries the first two characters, e.g. "fr_FR" gives "fr"; a locale
			// shorter than two characters throws StringIndexOutOfBoundsException.
			Analytics.getInstance(baseActivity).onEvent(
					"language",
					locale.substring(0, 2));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		return false;
	}
	
	/**
	 * Lets any DoubleSideMenuActivity build the row, but a tap still casts getActivity() to
	 * BaseActivity.
	 */
	public LanguageItem(DoubleSideMenuActivity activity, String locale, int textResourceId, int flagResourceId) {
		super(activity);
		this.flagResourceId = flagResourceId;
		this.locale = locale;
		this.textResourceId = textResourceId;
	}
}
