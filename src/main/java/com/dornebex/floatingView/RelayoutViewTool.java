/*
 * Scales a view and all of its descendants by a factor, in place. relayoutViewWithScale changes
 * each view through resetViewLayoutParams, which scales padding, positive width and height, and
 * margins. It then recurses into the children it reads through reflection from ViewGroup's private
 * mChildren array. A non-zero scaled spacing below 0.5 pixel becomes 1 rather than rounding down
 * to 0.
 */
package com.dornebex.floatingView;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class RelayoutViewTool {
    private static int convertFloatToInt(float f){
        BigDecimal bigDecimal = new BigDecimal(f);
        // Rounds half up: 2.5 becomes 3 and 2.4 becomes 2.
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
    public static void relayoutViewWithScale(View view, float scale) {

        if (view == null) {
            return ;
        }

        // The parent is resized before its children are visited, so a tree is changed from the top
        // down.
        resetViewLayoutParams(view, scale);

        if( view instanceof ViewGroup ){

            View[] children = null;
            try{
                // The children come from the private array rather than from getChildAt; null
                // entries in it are passed on and skipped by the null check at the top of the
                // call.
                Field field = ViewGroup.class.getDeclaredField("mChildren");
                field.setAccessible( true );
                children = (View[]) field.get(view);
            }catch (NoSuchFieldException e){
                e.printStackTrace();
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }

            if( children != null ){
                int cnt = children.length;
                for (int i=0; i < cnt; i++ ) {
                    View child = children[i];
                    relayoutViewWithScale(child, scale);
                }
            }
        }
    }

    /**
     * 重新设置控件的长度宽度和边距
     * @param view
     * @param scale
     */
    private static void resetViewLayoutParams(View view, float scale) {


        // Each padding is multiplied by scale; a result above 0 and below 0.5, such as padding 1
        // at scale 0.3 giving 0.3, is set to 1, and other values are rounded, so 2 at 0.4 becomes
        // 1.
        view.setPadding(
                (view.getPaddingLeft() * scale > 0)&&(view.getPaddingLeft() * scale) < 0.5 ? 1 : convertFloatToInt(view.getPaddingLeft() * scale),
                (view.getPaddingTop() * scale > 0)&&(view.getPaddingTop() * scale < 0.5) ? 1 : convertFloatToInt(view.getPaddingTop() * scale),
                (view.getPaddingRight() * scale > 0)&&(view.getPaddingRight() * scale < 0.5) ? 1 : convertFloatToInt(view.getPaddingRight() * scale),
                (view.getPaddingBottom() * scale > 0)&&(view.getPaddingBottom() * scale < 0.5) ? 1 : convertFloatToInt(view.getPaddingBottom() * scale));



        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (lp == null) {
            return ;
        }

        // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants and
        // are left as they are.
        if (lp.width > 0) {
            lp.width = convertFloatToInt(lp.width * scale);
        }
        if (lp.height > 0) {
            lp.height = convertFloatToInt(lp.height * scale);
        }

        // Margins exist only on MarginLayoutParams; other layout params keep just the scaled width
        // and height.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams)lp;
            //缩放后的边距大于0但小于0.5时，取整会变为0，故设定临界值为1
            marginLp.leftMargin = (marginLp.leftMargin * scale > 0)&&(marginLp.leftMargin * scale < 0.5) ? 1 : convertFloatToInt(marginLp.leftMargin * scale);
            marginLp.rightMargin = (marginLp.rightMargin * scale > 0)&&(marginLp.rightMargin * scale < 0.5) ? 1 : convertFloatToInt(marginLp.rightMargin * scale);
            marginLp.topMargin = (marginLp.topMargin * scale > 0)&&(marginLp.topMargin * scale < 0.5) ? 1 : convertFloatToInt(marginLp.topMargin * scale);
            marginLp.bottomMargin = (marginLp.bottomMargin * scale > 0)&&(marginLp.bottomMargin * scale < 0.5) ? 1 : convertFloatToInt(marginLp.bottomMargin * scale);
        }
    }

}
