/*
 * Contract between menu rows and the search list owner for results, favorite deletion, search text
 * and refresh; Search groups a query's text, country and language.
 */
package com.ixdalio.meteocommon.menu;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public interface SearchInterface extends OnAddressesFoundListener {
	
	public static class Search {
		public String text;
		public String country;
		public String language;
	}
	
	void refreshItems();
	
	void removeSearchResult();
	
	void setSearchResult(List<MeteoAddress> addresses);
	
	void deleteFavorite(FavoriteItem favoriteItem);

	String getSearchText();

}
