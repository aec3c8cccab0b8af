/*
 * Two recognition types: RGB colour images or IR infrared images.
 */
package com.api.stream.enumclass;

public enum EnumRecognitionType {
    RGB,
    IR;
}
