// Stand-in for com.luminous.pick's CustomGallery: one picked image file.
package com.luminous.pick;

public class CustomGallery {
	public String sdcardPath;

	public CustomGallery() {
	}
}
