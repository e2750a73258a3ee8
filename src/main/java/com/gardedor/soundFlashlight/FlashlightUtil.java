package com.gardedor.soundFlashlight;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

/**
 * 闪光灯操作
 * 
 */
public class FlashlightUtil {
    /**
     * Shared across activities; only openFlashLight and closeFlashLight should open or release
     * this camera. An exception in openFlashLight releases the camera and drops the reference and
     * the parameters, so the next call opens it and sets torch again.
     */
    public static Camera camera;
    public static Parameters parameters;

    public static boolean autoLight = false;
    public static boolean autoSound = false;
    public static boolean brightness = false;
    public static String color;

    // 打开闪光灯
    public static void openFlashLight() {
        try {
            if (camera == null) {
                camera = Camera.open();
                camera.startPreview();
            }
            // Torch mode is applied only when it is not already on. closeFlashLight leaves
            // FLASH_MODE_OFF here, so the next open sets torch again.
            if (parameters == null
                    || !Parameters.FLASH_MODE_TORCH
                            .equals(parameters.getFlashMode())) {
                camera.setPreviewDisplay(MainActivity.surfaceHolder);
                parameters = camera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // Set only after the torch parameters took effect; a failure earlier in the try
                // leaves isOpen unchanged.
                MainActivity.isOpen = true;
            }
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            parameters = null;
        }
    }

    // 关闭闪光灯
    public static void closeFlashLight() {
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
