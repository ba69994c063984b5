/*
 * A Preference that inflates the two_in_one_line layout and, once the standard binding is done,
 * passes the bound view to a caller-supplied listener.
 */
package shu.aio.digital;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 定制一条两个分类目列表
 *
 */

public class TwoInOneLine extends Preference {
	public TwoInOneLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnBindCompleteListener {
		public void onBindComplete(View view);
	}

	public OnBindCompleteListener bindCompleteListener;

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Called without a null check, so bindCompleteListener must be assigned before the
		// preference is bound; it runs after super.onBindView, so the default binding is already
		// applied.
		bindCompleteListener.onBindComplete(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Set before super.onCreateView so the inherited inflation uses this layout.
		setLayoutResource(R.layout.two_in_one_line);
		return super.onCreateView(parent);
	}

}
