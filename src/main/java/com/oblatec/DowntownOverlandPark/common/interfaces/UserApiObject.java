/*
 * Declares an empty marker type, with no methods for implementers to provide.
 */
package com.oblatec.DowntownOverlandPark.common.interfaces;

public interface UserApiObject {
}
