/*
 * Stand-in for Java Advanced Imaging's codec interface com.sun.media.jai.codec.ImageDecodeParam:
 * the marker interface of decoding parameters. It declares no clone(), because implementors
 * declare their own clone() throwing CloneNotSupportedException.
 */
package com.sun.media.jai.codec;

public interface ImageDecodeParam extends java.io.Serializable
{
}
