package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tip variant button. A selected button keeps its pressed look after the touch ends.
 */
public class TipButton extends Button {

	private boolean isButtonSelected = false;

	public TipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setIsButtonSelected(boolean isButtonSelected) {
		this.isButtonSelected = isButtonSelected;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed || isButtonSelected);
	}
}
