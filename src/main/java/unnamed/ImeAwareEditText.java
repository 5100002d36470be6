/*
 * An EditText that offers an input connection only while the owning panel's softInputShown flag is
 * true; otherwise it returns null, so no input method can type into it.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class ImeAwareEditText extends EditText {
	   public final VoiceSearchPanel owner;

	   public ImeAwareEditText(VoiceSearchPanel owner, Context context) {
	      super(context);
	      this.owner = owner;
	   }

	   @Override
	   public final InputConnection onCreateInputConnection(EditorInfo info) {
	      return this.owner.softInputShown ? super.onCreateInputConnection(info) : null;
	   }
	}
