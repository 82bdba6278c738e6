/*
 * Shared, writable static maxima for the board's X and Y coordinates, readable anywhere without an
 * instance.
 */
package pen;

public class PadLimits {
    //===============================================================================
//----------------------板卡上的最大值---------------------
//===============================================================================
    public static float maxX = 21000;
    public static float maxY = 14800;
}
