package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UiMetrics — 菜单底部软键栏的尺寸（触摸区 CraftScreen.hitBoxes[3] 与 Hero.handleTouch 的 290..320）。
 */
public class UiMetrics {

    /** 软键栏高度 */
    public static final int barHeight = 30;

    /** 软键文字的锚点：[0] 右软键（返回），[1] 左软键（确定） */
    public static final int[] softKeyAnchors = {Graphics.RIGHT | Graphics.BOTTOM, Graphics.LEFT | Graphics.BOTTOM};
}
