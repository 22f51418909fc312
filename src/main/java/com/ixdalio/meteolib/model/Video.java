/*
 * Video is the shared view of a media item, either a movie or an image.
 */
package com.ixdalio.meteolib.model;

public interface Video {
	
	public static final int TYPE_MOVIE = 0;
	public static final int TYPE_IMAGE = 1;
	
	public String getThumbnailFile();
	public String getTitle();
	public int getVideoType();
	public String getImage();
	public String getMovie();
}
