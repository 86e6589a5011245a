package support.res.attrs;

import com.elvator.support.R;

/**
 * Attribute ids of the support views.
 */
public final class Styleable {
    public static final int[] FontAwesomeText = R.styleable.FontAwesomeText;
    public static final int FontAwesomeText_fa_icon = R.styleable.FontAwesomeText_fa_icon;
}
