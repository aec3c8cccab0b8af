/*
 * Bundles one image buffer with its dimensions and an ImageFormat tag.
 */
package com.api.stream.bean;

public class ImageInstance {

    /**
     * 图像宽度
     */
    public int width;

    /**
     * 图像高度
     */
    public int height;

    /**
     * 图像数据
     */
    public byte[] imgData;

    /**
     * 图像格式
     */
    public ImageFormat format;


    public ImageInstance() {
    }

    /**
     * Stores the given array reference itself, so later changes to the caller's array show through
     * imgData.
     */
    public ImageInstance(int width, int height, byte[] imgData, ImageFormat format) {
        this.width = width;
        this.height = height;
        this.imgData = imgData;
        this.format = format;
    }

    @Override
    public String toString() {
        // Logs the buffer's length instead of its bytes, and handles a null buffer.
        return new StringBuilder("ImageInstance{")
                .append("width=").append(width)
                .append(", height=").append(height)
                .append(imgData != null ? ", imgData.length=" + imgData.length : ", imgData is null")
                .append(", format=").append(format)
                .append('}')
                .toString();
    }

    /**
     * There are two formats; callers branching on the format must cover both.
     */
    public enum ImageFormat {
        IMG_1C8BIT, // 1通道8位图
        IMG_3C8BIT // 3通道8位图
    }
}
