package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import com.gn.codebase.myphone.AppResources.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One section per camera: a "header" row naming the side it faces, then megapixels, picture
 * sizes, video sizes, focus modes and video stabilization. Each camera is opened only to read its
 * parameters and released at once. A camera that cannot be opened (in use, or CAMERA not granted)
 * shows the camera_exception row instead.
 */
public class CameraSpecProvider extends SpecProvider {

    private void addRow(ArrayList<HashMap<String, String>> rows, String name, String value) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("name", name);
        row.put("value", value);
        rows.add(row);
    }

    /**
     * One size per line, written as width×height.
     */
    private String joinSizes(List<Camera.Size> sizes) {
        String result = "";
        for (Camera.Size size : sizes) {
            result += (result.isEmpty() ? "" : "\n") + size.width + "×" + size.height;
        }
        return result;
    }

    @Override
    public ArrayList<HashMap<String, String>> getSpecs(Context context) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            addRow(rows, context.getString(StringResources.camera_no), "");
        }

        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            int title = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? StringResources.camera_back
                    : (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? StringResources.camera_front
                    : StringResources.camera_unknow);
            addRow(rows, "header", context.getString(title));

            Camera camera = null;
            try {
                camera = Camera.open(i);
                Camera.Parameters parameters = camera.getParameters();

                // Megapixels of the largest picture size, rounded to one decimal.
                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                long pixels = 0;
                for (Camera.Size size : pictureSizes) {
                    pixels = Math.max(pixels, (long) size.width * size.height);
                }
                addRow(rows, context.getString(StringResources.camera_pixel), Math.round(pixels / 100000f) / 10f + " MP");
                addRow(rows, context.getString(StringResources.camera_pictures), joinSizes(pictureSizes));

                // No video sizes of its own means video uses the preview sizes.
                List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
                addRow(rows, context.getString(StringResources.camera_video),
                        joinSizes(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes()));

                addRow(rows, context.getString(StringResources.camera_focus),
                        TextUtils.join("\n", parameters.getSupportedFocusModes()));
                addRow(rows, context.getString(StringResources.camera_stabilization),
                        context.getString(parameters.isVideoStabilizationSupported() ? StringResources.enable : StringResources.disable));
            } catch (RuntimeException e) {
                addRow(rows, context.getString(StringResources.camera_exception), "");
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }

        return rows;
    }
}
