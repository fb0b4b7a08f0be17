/*
 * Holds raw ESC/POS command byte sequences for setting printer text alignment and print mode.
 */
package plus.sbs.MtelRecharge;

public class EscPosCommands {

    public static final byte[] ALIGN_LEFT = {0x1b,'a',0x00};
    public static final byte[] ALIGN_CENTER = {0x1b,'a',0x01};
    public static final byte[] FONT_B_MODE = {27,33,3};
    public static final byte[] DOUBLE_WIDTH_MODE = {27,33,32};
}
