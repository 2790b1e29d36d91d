/*
 * Stand-in for the vendor database server's image codec package (ORDSYS.ORDImgExtCodec_Pkg), the
 * native functions the image code reaches through
 * {? = call ORDSYS.ORDImgExtCodec_Pkg.NAME(?, ...)} on the default connection.
 *
 * ServerCall hands such a call to the public static method NAME(Object[] params) of this class:
 * params[i] is parameter i as bound (index 0 unused; BLOB/BFILE objects as given), and the method
 * stores the OUT values into the array (params[1] = Integer return code). A NAME with no method here
 * fails with "PLS-00302: component 'NAME' must be declared". The image parts add their functions.
 */
package oracle.jdbc.driver;

public class ImgExtCodecPkg
{
}
