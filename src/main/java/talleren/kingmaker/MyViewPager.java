/*
 * A ViewPager subclass with only the XML-inflation constructor, so layouts can declare it and it
 * behaves as a plain ViewPager.
 */
package talleren.kingmaker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The dashboard's banner pager.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
