/*
 * Links the comment field of frmOrderComment by ID, and throws if that view is missing or is not
 * an EditText. unbind sets the field to null and throws IllegalStateException if it is called
 * twice.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmOrderComment_ViewBinding implements Unbinder {
  private frmOrderComment target;

  public frmOrderComment_ViewBinding(frmOrderComment target, View source) {
    this.target = target;

    target.edComment = Utils.findRequiredViewAsType(source, R.id.edComment, "field 'edComment'", EditText.class);
  }

  @Override
  public void unbind() {
    frmOrderComment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edComment = null;
  }
}
