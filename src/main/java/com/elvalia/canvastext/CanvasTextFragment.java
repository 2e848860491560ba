/*
 * Builds the typing panel and wires OK: a trimmed, non-empty text becomes a new TextData shown as
 * a centred CanvasTextView, the keyboard is hidden, and the fragment removes itself at once.
 */
package com.elvalia.canvastext;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The text typing panel: OK puts a non-empty text as a CanvasTextView in the middle of the container and closes the panel.
 */
public class CanvasTextFragment extends Fragment {

	/**
	 * Set by TextLibHelper when the panel opens or is restored; the fragment never sets it.
	 */
	ViewGroup viewContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.canvas_text_fragment, container, false);
		final EditText editText = (EditText) view.findViewById(R.id.canvas_text_edit);
		view.findViewById(R.id.canvas_text_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = editText.getText().toString().trim();
				if (message.length() > 0) {
					TextData textData = new TextData();
					textData.message = message;
					new CanvasTextView(getActivity(), textData).addCentred(viewContainer);
				}
				// The keyboard is hidden while the EditText is still attached, before the removal
				// below.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// commitNow removes the panel at once, so a lookup by its tag finds nothing after
				// OK.
				getFragmentManager().beginTransaction().remove(CanvasTextFragment.this).commitNow();
			}
		});
		return view;
	}
}
