/*
 * Declares a single no-argument, no-result hook that implementers run when called.
 */
package com.oblatec.DowntownOverlandPark.common.interfaces;

public interface Callback {
	public void callback();
}
