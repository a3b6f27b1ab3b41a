package com.oblatec.DowntownOverlandPark.common.camera;

import lombok.Data;

/**
 * One photo on the device, by its file path.
 */
@Data
public class ImageData {
    private final String path;
}
