/*
 * Gives an object an etag string that can be read and replaced.
 */
package com.oblatec.DowntownOverlandPark.common.interfaces;

public interface ETaggable {
	public String getEtag();

	public void setEtag(String etag);
}
