/*
 * A Button with a public SheetInfo field, so a sheet record can travel with the view; the
 * constructors only pass through to Button.
 */
package jp.co.pelleno.blanksheets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class InfoHolderBtn extends Button {
	public SheetInfo info;

	public InfoHolderBtn(Context context) {
		super(context);
	}

	public InfoHolderBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoHolderBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
