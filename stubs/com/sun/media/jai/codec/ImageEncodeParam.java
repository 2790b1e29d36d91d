/*
 * Stand-in for Java Advanced Imaging's codec interface com.sun.media.jai.codec.ImageEncodeParam:
 * the marker interface of encoding parameters (no clone(), see ImageDecodeParam).
 */
package com.sun.media.jai.codec;

public interface ImageEncodeParam extends java.io.Serializable
{
}
